/*
 * Stand-in for the attribution SDK AppLog (no registry serves it): nothing is sent; init and each
 * event are written to the configured logger, and the OAID handed out is the device's, derived
 * from its Android id.
 */
package com.bytedance.applog;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class AppLog {
    private static Context context;
    private static InitConfig config;

    public static void init(Context context, InitConfig config) {
        AppLog.context = context;
        AppLog.config = config;
        log("init aid=" + config.aid + " channel=" + config.channel);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        observer.onOaidLoaded(new IOaidObserver.Oaid(UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString()));
    }

    static void log(String msg) {
        if (config != null && config.logger != null) config.logger.log("AppLog " + msg, null);
    }
}
