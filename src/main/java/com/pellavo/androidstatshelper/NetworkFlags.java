/*
 * Flag ids 1 and 2 that NetworkHelper checks for transmit and receive bytes.
 */
package com.pellavo.androidstatshelper;

class NetworkFlags {
    public static int txFlag = 1;
    public static int rxFlag = 2;
}
