/*
 * Stand-in for the attribution SDK TurboAgent (no registry serves it): nothing is sent; the OAID
 * handed out is the device's, derived from its Android id, and the registration is logged.
 */
package com.kwai.monitor.log;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class TurboAgent {
    public static void registerOAIDListener(Context context, OAIDListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String oaid = UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
        Log.i("TurboAgent", "OAID " + oaid);
        listener.OnOAIDValid(oaid);
    }
}
