package com.pellavo.androidstatshelper;

/**
 * Bit numbers of the process memory metrics in MemoryHelper's feature flags.
 */
class MemoryFlags {
    public static int privateMemoryFlag = 1;
    public static int pssMemoryFlag = 2;
    public static int processMemoryFlag = 3;
    public static int swapPssFlag = 4;
    public static int javaHeapFlag = 5;
}
