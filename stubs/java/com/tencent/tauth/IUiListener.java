/*
 * Stand-in for the QQ sign-in SDK (no registry serves it): the listener of a login answer.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
