/*
 * Two public static, non-final int flags: first is 1 and second is 2.
 */
package com.pellavo.androidstatshelper;

class ProbeFlags {
    public static int first = 1;
    public static int second = 2;
}
