/*
 * Stand-in for the QQ sign-in SDK (no registry serves it). There is no QQ app here: login starts
 * nothing and no session is kept. QQ's answer comes back to the host activity as a result Intent
 * whose extra KEY_RESPONSE holds the login JSON (openid, access_token, expires_time):
 * onActivityResultData reads it for the login request (REQUEST_LOGIN), handleResultData for any
 * result that the caller hands over itself, so one answer reaches the listener once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String KEY_RESPONSE = "key_response";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            handleResultData(data, listener);
        }
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        try {
            if (response == null) throw new JSONException("no login answer");
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
    }
}
