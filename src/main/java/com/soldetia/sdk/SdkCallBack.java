/*
 * Result callback for SDK requests: success JSON or failure text.
 */
package com.soldetia.sdk;

public interface SdkCallBack {
    void onSuccess(String jsonStr);
    void onFail(String str);
}
