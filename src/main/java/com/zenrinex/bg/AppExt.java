/*
 * A JavaScript bridge between the game page and the app's ad code. Page calls arrive on the
 * instance methods, and each ad request is posted to the UI thread and forwarded to the AdHelper
 * singleton. The static getConfig starts the ad-config request through NetworkUtil, and the reply
 * comes back to APPHandler on the main looper. APPHandler loads AdCodes from a good reply and then
 * shows the login button. genJsonStr builds the payload that answers the page.
 */
package com.zenrinex.bg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.zenrinex.bg.ad.AdCodes;
import com.zenrinex.bg.ad.AdHelper;
import com.zenrinex.bg.helper.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game page's bridge, registered on the WebView as "AppExt". The page's JavaScript calls run
 * on the WebView's bridge thread, so the ad calls are moved to the UI thread.
 */
public class AppExt {
    private static final String TAG = "AppExt";
    /**
     * Used to hop onto the UI thread and to pass onGameReady on; kept for the bridge's whole life.
     */
    private final MainActivity activity;

    public AppExt(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onGameReady() {
        // Called directly on the bridge thread; unlike the ad calls, it is not posted to the UI
        // thread here.
        activity.onGameReady();
    }

    @JavascriptInterface
    public void showBanner(final int eventId, final int cbId, final String posid, final int statId) {
        // eventId and cbId travel with the request so the answer the page gets back names the same
        // pair.
        activity.runOnUiThread(() -> AdHelper.getInstance().showBanner(eventId, cbId, posid, statId));
    }

    @JavascriptInterface
    public void showStream(final int eventId, final int cbId, final String posid, final int statId) {
        activity.runOnUiThread(() -> AdHelper.getInstance().showStream(eventId, cbId, posid, statId));
    }

    @JavascriptInterface
    public void showFullAd(final int eventId, final int cbId, final String posid, final int statId) {
        activity.runOnUiThread(() -> AdHelper.getInstance().showFullAd(eventId, cbId, posid, statId));
    }

    @JavascriptInterface
    public void showRewardAd(final int eventId, final int cbId, final String posid, final int statId) {
        activity.runOnUiThread(() -> AdHelper.getInstance().showRewardAd(eventId, cbId, posid, statId));
    }

    @JavascriptInterface
    public void closeBannerAd() {
        activity.runOnUiThread(() -> AdHelper.getInstance().closeBannerAd());
    }

    //拉取广告配置,回包后预加载广告并显示登录按钮
    public static void getConfig() {
        // channelID is the empty string until CConstant.initCfg has read the manifest, so that
        // must run first.
        String url = String.format(CConstant.fyhdAddress + "game/ad_config?game_identify=%s&channel_identify=%s",
                CConstant.wxAppid, CConstant.channelID);
        // The GET_CONFIG tag is what lets APPHandler.handleMessage route the reply to the
        // ad-config branch.
        NetworkUtil.httpPost(MainActivity.getInstance().getAppHandler(), url, NetworkUtil.GET_CONFIG, -1, -1);
    }

    //开屏广告
    public static void openScreen() {
        // The splash code is read from AdCodes, which APPHandler fills only after a config reply
        // with code 1.
        AdHelper.getInstance().showSplashAd(AdCodes.getInstance().getCode(AdCodes.TYPE_SPLASH_AD));
    }

    public static String genJsonStr(int eventId, int cbId, boolean success, String param) {
        // The cast picks the Object overload; without it this call would select itself and
        // recurse.
        return genJsonStr(eventId, cbId, success, (Object) param);
    }

    /**
     * The JSON handed to the page's nativeCallJS. If building it fails, "{}" is returned.
     */
    public static String genJsonStr(int eventId, int cbId, boolean success, Object param) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("eventId", eventId);
            obj.put("cbId", cbId);
            obj.put("success", success);
            // wrap keeps a String as it is, so genJsonStr(7, 21, true, "") yields
            // {"eventId":7,"cbId":21,"success":true,"param":""}.
            obj.put("param", JSONObject.wrap(param));
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{}";
    }

    /**
     * Receives the app's NetworkUtil replies on the main thread: msg.what is the request's tag and
     * the reply text is under "result".
     */
    public static class APPHandler extends Handler {
        public APPHandler() {
            // The main looper makes handleMessage run on the UI thread whichever thread
            // NetworkUtil replies from.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            String result = msg.getData().getString("result");
            if (msg.what == NetworkUtil.GET_CONFIG) {
                try {
                    JSONObject reply = new JSONObject(result);
                    // Only code 1 loads the ad codes; any other code leaves AdCodes as it was.
                    if (reply.getInt("code") == 1) {
                        AdCodes.getInstance().init(reply.getJSONObject("data"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "ad config: " + e.getMessage());
                }
                // Reached after success, another code or a parse error alike, so login stays
                // possible without ad config.
                MainActivity.getInstance().showLoginBtn();
            } else {
                // Replies with any other tag are only logged.
                Log.i(TAG, msg.what + ": " + result);
            }
        }
    }
}
