/* Stand-in for the QQ SDK: told how a QQ request ends. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
