/*
 * Listener interface with a single onExit method that takes no arguments.
 */
package com.xd.sdk.common.callback;

public interface IExitCallback {
    void onExit();
}
