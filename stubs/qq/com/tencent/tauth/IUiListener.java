// Stand-in for the QQ open SDK (com.tencent.tauth): what QQ answers to a share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
