/*
 * Sends attribution and login reports for the configured ad channel. A lazily created singleton
 * keeps the Context and the latest OAID in static fields. `init` must run before `checkChannel` so
 * the SDK listeners get a Context. `checkChannel` either starts the AppLog SDK or registers an
 * OAID listener whose callback posts a client report through the app handler. Both paths store the
 * OAID that `sendKsApiAdComplete` later sends, while `reportOpenId` separately posts an MD5-signed
 * openid report.
 */
package com.zenrinex.bg;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.kwai.monitor.log.OAIDListener;
import com.kwai.monitor.log.TurboAgent;
import com.qq.e.comm.util.Md5Util;
import com.zenrinex.bg.helper.LoginHelper;
import com.zenrinex.bg.helper.NetworkUtil;

public class KSApiMsg {
    private static final String TAG = "KSApiMsg";

    static private KSApiMsg _instance = null;
    static private Context _context = null;
    /**
     * Stays empty until an OAID callback fires, and `sendKsApiAdComplete` sends whatever value it
     * holds at that moment.
     */
    static private String _OAID = "";

    KSApiMsg(){

    }
    /**
     * Lazy creation without locking, so the null check and assignment are not synchronized across
     * threads.
     */
    public static KSApiMsg Instance(){
        if (_instance == null){
            _instance = new KSApiMsg();
        }
        return _instance;
    }

    public void init(Context context){
        _context = context;
    }

    public void reportOpenId(){
        AppExt.APPHandler handler = MainActivity.getInstance().getAppHandler();
        if (handler != null) {
            // Whole seconds, e.g. 1700000000123 ms becomes 1700000000, and this same value goes
            // into both the signature and the query so they agree.
            long time = System.currentTimeMillis() / 1000;
            // The key is appended straight after the time value with no separator, and the channel
            // id is not part of the signed string.
            String sign = Md5Util.encode("game_identify=" + CConstant.wxAppid + "&openid=" + LoginHelper.s_accountId + "&time=" + time + CConstant.game_key);
            String burl = String.format(CConstant.fyhdAddress + "game/openid_report?game_identify=%s&time=%d&openid=%s&sign=%s&channel_identify=%s", CConstant.wxAppid, time, LoginHelper.s_accountId, sign, CConstant.channelID);
            // Nothing is sent or queued when the handler is null.
            NetworkUtil.httpPost(handler, burl, NetworkUtil.OPENID_REPORT, -1, -1);
        }
    }

    public void checkChannel(){
        // Channel types that match no case fall through and report nothing.
        switch (CConstant.channelType) {
            case "TTSDK":
                initToutiaoSdk();
                break;
            case "IQYAPI":
                sendApi("iqiyi/client_report");
                break;
            case "BDAPI":
                sendApi("baidu/client_report");
                break;
            case "GDTAPI":
                sendApi("qqad/client_report");
                break;
            case "TTAPI":
                sendApi("toutiao/client_report");
                break;
            case "KSAPI":
                sendApi("kuaishou/client_report");
                break;
        }
    }

    private void sendApi(String report_url){
        // The post happens only inside the callback, so no report goes out unless an OAID is
        // delivered; the time here is in milliseconds, unlike `reportOpenId`.
        TurboAgent.registerOAIDListener(_context, new OAIDListener() {
            @Override
            public void OnOAIDValid(String oaid) {
                _OAID = oaid;
                AppExt.APPHandler handler = MainActivity.getInstance().getAppHandler();
                String imei = MainActivity.getInstance().getIMEINumber();
                Log.i(TAG, "sendapk: " + report_url);
                String burl = String.format(CConstant.fyhdAddress + report_url + "?game_identify=%s&time=%d&imei=%s&oaid=%s&openid=%s&channel_identify=%s",
                        CConstant.wxAppid, System.currentTimeMillis(), imei, _OAID, LoginHelper.s_accountId, CConstant.channelID);
                NetworkUtil.httpPost(handler, burl, NetworkUtil.FYHD_STAT, -1, -1);
            }
        });
    }

    public void sendKsApiAdComplete(){
        // Gated on the channel type, and it sends the stored OAID even if no callback has set it
        // yet.
        if (CConstant.checkChannelType("KSAPI")){
            AppExt.APPHandler handler = MainActivity.getInstance().getAppHandler();
            String imei = MainActivity.getInstance().getIMEINumber();
            Log.i(TAG, "sendKSAd: ");
            String burl = String.format(CConstant.fyhdAddress + "kuaishou/ad_report?game_identify=%s&time=%d&imei=%s&oaid=%s&openid=%s&channel_identify=%s",
                    CConstant.wxAppid, System.currentTimeMillis(), imei, _OAID, LoginHelper.s_accountId, CConstant.channelID);
            NetworkUtil.httpPost(handler, burl, NetworkUtil.FYHD_STAT, -1, -1);
        }
    }

    private void initToutiaoSdk(){
        InitConfig config = new InitConfig(CConstant.channelAppid, CConstant.channelID);
        config.setUriConfig(0);
        config.setLogger((s, throwable) -> {
            Log.d(TAG,s,throwable);
        });

        config.setEnablePlay(true);
        config.setAbEnable(false);
        config.setAutoStart(true);
        AppLog.init(_context, config);
        //游戏注册登录
        GameReportHelper.onEventRegister("wechat", true);
        // Login is reported with an empty method string, right after the register event above.
        GameReportHelper.onEventLogin("", true);
        // 取得 OAID 后上报一次付费事件
        AppLog.setOaidObserver(new IOaidObserver() {
            @Override
            public void onOaidLoaded(IOaidObserver.Oaid oaid) {
                _OAID = oaid.id;
                // Each OAID load overwrites the stored id and reports one purchase event with
                // amount 1.
                GameReportHelper.onEventPurchase("", "", "", 1, "", "", true, 1);
            }
        });
    }
}
