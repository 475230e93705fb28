/*
 * Follows the same flow as BingoActivity but extends AppCompatActivity. Its handler receives
 * network replies and SDK commands and passes them to the SDK. It forwards QQ login results to the
 * Tencent SDK and reports runtime-permission outcomes through requestPermissionCallback. The
 * handler exists only after onCreate, so getHandler returns null until then.
 */
package com.soldetia.sdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

public class BingoAppCompatActivity extends AppCompatActivity {

    /**
     * The handler is static and holds only a weak reference, so pending messages do not keep a
     * destroyed activity alive.
     */
    static public class MyHandler extends Handler
    {
        private final WeakReference<BingoAppCompatActivity> bingoAppCompatActivity;

        public MyHandler(BingoAppCompatActivity w)
        {
            bingoAppCompatActivity = new WeakReference<BingoAppCompatActivity>(w);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // msg.what is used as an index into SdkCmdType.values(), so it must be an ordinal of
            // that enum. Any other value throws ArrayIndexOutOfBoundsException.
            SdkCmdType cmd = SdkCmdType.values()[msg.what];
            // The SDK receives these commands, the ad reports' replies included, together with
            // this handler so its replies come back here; NONE is ignored.
            switch (cmd) {
                case COMMAND_SENDAUTH:
                case GET_USERINFO:
                case UPREPORT_EVENT:
                case UPREPORT_LOGIN:
                case UPREPORT_ONLINETIME:
                case UPREPORT_OPENID:
                case UPADV_ACTIVATE:
                case UPADV_ACTION:
                    BingoAppCompatActivity activity = bingoAppCompatActivity.get();
                    // A reply that comes after the activity is gone is dropped.
                    if (activity == null) break;
                    try {
                        // The SDK is given the activity's handler field, so any request it starts
                        // from here replies to this same handler.
                        SdkImpl.getInstance().getSdk().handleMessage(activity.getHandler(), msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    public MyHandler bingoHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bingoHandler = new MyHandler(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is offered to the Tencent SDK first, with the SDK's shared request
        // listener, whatever its request code.
        Tencent.onActivityResultData(requestCode, resultCode, data, SdkImpl.getInstance().getSdk().getRequestListener());
        // Tencent API request returning a login result
        if(requestCode == 10100) {
            // The login data is also passed to handleResultData, but only when the result code
            // equals Tencent.REQUEST_LOGIN.
            if(resultCode == Tencent.REQUEST_LOGIN) {
                Tencent.handleResultData(data, SdkImpl.getInstance().getSdk().getRequestListener());
            }
        }
    }

    /**
     * With no missing permissions, true is reported at once. Otherwise the system dialog opens and
     * the answer comes back in onRequestPermissionsResult under request code 1.
     */
    public void requestPermission() {
        ArrayList<String> permissions = getLackPermissions();
        int size = permissions.size();
        if (size > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
        } else {
            SdkImpl.getInstance().getSdk().requestPermissionCallback(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            boolean denied = false;

            // A single denial makes the outcome false even if every other permission was granted.
            // An empty result array leaves denied false and reports true.
            for(int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                }
            }

            if (denied) {
                SdkImpl.getInstance().getSdk().requestPermissionCallback(false);
            } else {
                SdkImpl.getInstance().getSdk().requestPermissionCallback(true);
            }
        }

    }

    /**
     * Returns, in a fixed order, those of the six checked permissions that are not yet granted. An
     * empty list means nothing needs to be requested.
     */
    private ArrayList<String> getLackPermissions() {
        ArrayList<String> permissionList = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.INTERNET);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        return permissionList;
    }

    public MyHandler getHandler()
    {
        return bingoHandler;
    }

}
