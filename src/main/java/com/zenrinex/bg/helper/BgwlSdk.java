/*
 * Wraps a third-party login and event-reporting SDK: init registers the app as a visitor with the
 * game key, login passes the returned user id to LoginHelper, and the upReport methods send typed
 * events as JSON strings. Each ad event method tags its payload with an id, the current account id
 * from LoginHelper, a finish flag and a fixed channel string, so those reports carry whatever
 * account LoginHelper holds when they are called.
 */
package com.zenrinex.bg.helper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.soldetia.sdk.SdkCallBack;
import com.soldetia.sdk.SdkInterface;
import com.soldetia.sdk.SdkType;
import com.zenrinex.bg.CConstant;
import com.zenrinex.bg.MainActivity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BgwlSdk {

    /**
     * Holds the data object of the last login reply whose code was 1; it stays null until such a
     * reply arrives.
     */
    public static JSONObject data;
    public static void init(Context context) {
        SdkInterface.init(context, SdkType.Visitor, CConstant.game_key);
    }

    public static void login() {
        SdkInterface.login(new SdkCallBack() {
            public void onSuccess(String str) {
                try {
                    JSONObject reply = new JSONObject(str);
                    // Only code 1 counts as success; any other reply, or a parse error, is just
                    // logged and the game is not started from here.
                    if (reply.getInt("code") == 1){
                        data = reply.getJSONObject("data");
                        String openid = data.getString("user_id");
                        // The device report is sent before onGetAccount replaces LoginHelper's
                        // account id and starts the game.
                        upReportImei();
                        LoginHelper.onGetAccount(openid);
                    }
                    Log.e("onSuccess1",str);
                }catch (Exception e){
                    Log.e("onSuccess1",e.getMessage());
                }

            }
            public void onFail(String str){}
        });
    }

    public static void upReportImei() {
        String imei = MainActivity.getInstance().getIMEINumber();

        try {
            JSONObject obj_param = new JSONObject();
            obj_param.put("imei", imei);
            obj_param.put("channel_identify", CConstant.channelID);
            obj_param.put("deduct", 0);    //抵扣状态
            obj_param.put("phone_models", Build.MODEL);
            upReportEvent("imei", obj_param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void upReportEvent(String type,String params){
        // The timestamp is whole seconds since the epoch, truncated by integer division: 5,500 ms
        // becomes 5. Both callbacks are empty, so the outcome of a report is not observed.
        SdkInterface.upReportEvent((int)(new Date().getTime()/1000),type,params,new SdkCallBack() {
            public void onSuccess(String str){}
            public void onFail(String str){}
        });
    }

    public static void upReportVideoEvent(int id, Boolean finished) {
        upReportEvent("video",genJsonStr(String.valueOf(id), finished,"csj"));
    }

    public static void upReportFullScreenVideoEvent(int id, Boolean finished) {
        upReportEvent("full",genJsonStr(String.valueOf(id), finished,"csj"));
    }

    public static void upReportFullOpenEvent(int id, Boolean finished) {
        upReportEvent("open",genJsonStr(String.valueOf(id), finished,"csj"));
    }

    public static void upReportBannerEvent(int id, Boolean finished) {
        upReportEvent("banner",genJsonStr(String.valueOf(id), finished,"csj"));
    }

    public static void upReportScreenEvent(int id, Boolean finished) {
        upReportEvent("screen",genJsonStr(String.valueOf(id), finished,"csj"));
    }

    public static void upReportStreamEvent(int id, Boolean finished) {
        upReportEvent("stream",genJsonStr(String.valueOf(id), finished,"csj"));
    }

    /**
     * Example: id "7" with value true yields a JSON object with id "7", finish 1 and the given
     * event channel; if building it throws, "{}" is returned instead.
     */
    public static String genJsonStr(String id, boolean value, String eventChannel) {
        try {
            JSONObject obj_param = new JSONObject();
            obj_param.put("id", id);
            obj_param.put("openid", LoginHelper.s_accountId);
            obj_param.put("finish", value ? 1 : 0);
            obj_param.put("event_channel", eventChannel);
            return obj_param.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "{}";
    }
}
