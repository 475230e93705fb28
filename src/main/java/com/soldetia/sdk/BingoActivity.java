/*
 * Connects the SDK to the Android activity lifecycle. It owns the Handler that receives network
 * replies and SDK commands, passes QQ login results from onActivityResult to the Tencent SDK, and
 * runs the runtime-permission request. The handler is created in onCreate, so getHandler returns
 * null before that and any SDK work started earlier has no handler to reply to. Every permission
 * outcome, granted or denied, is reported through the SDK's requestPermissionCallback.
 */
package com.soldetia.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

public class BingoActivity extends Activity {

    /**
     * The handler is static and holds only a weak reference, so queued messages do not keep a
     * finished activity in memory.
     */
    static public class MyHandler extends Handler
    {
        private final WeakReference<BingoActivity> bingoActivityWeakReference;

        public MyHandler(BingoActivity w)
        {
            bingoActivityWeakReference = new WeakReference<BingoActivity>(w);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // msg.what must be an SdkCmdType ordinal. A value outside the enum's range throws
            // ArrayIndexOutOfBoundsException on the handler's thread.
            SdkCmdType cmd = SdkCmdType.values()[msg.what];
            // Every listed command, the ad reports' replies included, goes to the SDK with this
            // activity's handler, so follow-up requests reply to the same handler; NONE is ignored.
            switch (cmd) {
                case COMMAND_SENDAUTH:
                case GET_USERINFO:
                case UPREPORT_EVENT:
                case UPREPORT_LOGIN:
                case UPREPORT_ONLINETIME:
                case UPREPORT_OPENID:
                case UPADV_ACTIVATE:
                case UPADV_ACTION:
                    BingoActivity activity = bingoActivityWeakReference.get();
                    // A reply that comes after the activity is gone is dropped.
                    if (activity == null) break;
                    try {
                        // The SDK receives the activity's handler field, which is this same
                        // handler once onCreate has run.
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
        // Every result goes to the Tencent SDK first, with the SDK's shared request listener,
        // whatever its request code.
        Tencent.onActivityResultData(requestCode, resultCode, data, SdkImpl.getInstance().getSdk().getRequestListener());
        // Tencent API request returning a login result
        if(requestCode == 10100) {
            // The login data is passed to handleResultData as well, but only when the result code
            // equals Tencent.REQUEST_LOGIN.
            if(resultCode == Tencent.REQUEST_LOGIN) {
                Tencent.handleResultData(data, SdkImpl.getInstance().getSdk().getRequestListener());
            }
        }
    }

    /**
     * If nothing is missing, the callback fires at once with true and no dialog is shown.
     * Otherwise the answer arrives later in onRequestPermissionsResult under request code 1.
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

            // One denial among several grants is enough to report false. An empty grantResults
            // array, as after an interrupted request, leaves denied false and reports true.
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
     * Checks six fixed permissions in order and returns only those not yet granted, keeping that
     * order. An empty list means requestPermission reports success without asking.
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
