/*
 * Stand-in for the QQ open SDK's entry class (com.tencent.tauth.Tencent), which no public registry
 * serves. It keeps only what the SDK calls: the switch that allows the QQ SDK to read device
 * information.
 */
package com.tencent.tauth;

public class Tencent {

    private static volatile boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
