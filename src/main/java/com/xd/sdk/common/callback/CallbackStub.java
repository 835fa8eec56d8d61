/*
 * Abstract Callback base that adds an onStart hook whose default does nothing.
 */
package com.xd.sdk.common.callback;

public abstract class CallbackStub<T> implements Callback<T> {

    public void onStart() {
    }
}
