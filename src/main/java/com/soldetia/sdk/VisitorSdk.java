/*
 * Sends login, login-record, online-time, event and ad reports for one player to a game SDK server
 * as HTTP requests, and passes each reply to a callback. Each report method builds a URL from a
 * format template, signs some requests with an MD5 of their sorted parameters plus the SDK key,
 * and posts it through the hosting activity's Handler, tagged with an SdkCmdType ordinal.
 * handleMessage turns that ordinal back into a type and routes the JSON reply to the matching
 * onUpReport method, which calls the callback stored by the request. init must run first, because
 * every request needs the context. login sets openId; a successful openid report then sets
 * user_id, which every later signed report uses as its openid.
 */
package com.soldetia.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorSdk implements SdkBase {
    /**
     * Set only by init; every request casts it to BingoActivity or BingoAppCompatActivity to reach
     * a Handler, so it must be one of those two.
     */
    private Context context;
    /**
     * Sent in the openid report; login fills it with the IMEI when it is still empty, unless
     * setOpenId has given a value first.
     */
    public String openId = "";
    /**
     * Empty until an openid report succeeds; until then, later reports sign and send an empty
     * openid.
     */
    public String user_id = "";
    /**
     * Shared by login and upReportOpenId, so the openid report sent after a permission grant
     * answers the callback that login stored.
     */
    public SdkCallBack loginCallBack = null;
    public SdkCallBack upReportOnlineTimeCallBack = null;
    public SdkCallBack upReportEventCallBack = null;
    public SdkCallBack upReportLoginCallBack = null;
    public SdkCallBack upReportAdvActivateCallBack = null;
    public SdkCallBack upReportAdvActionCallBack = null;
    /**
     * The arguments must follow the placeholder order, openid, game_identify, time, sign,
     * login_time, logout_time, which differs from the field order in the signed string.
     */
    public String upOnlineTimeUrl = "https://api.gamesdk.example/game/online_time?openid=%s&game_identify=%s&time=%d&sign=%s&login_time=%d&logout_time=%d&openid_is_uid=1";
    public String loginUrl = "https://api.gamesdk.example/game/openid_report?game_identify=%s&openid=%s&time=%d&sign=%s&photo=%s&nickname=%s&channel_identify=%s&openid_is_uid=0";
    public String upLoginUrl = "https://api.gamesdk.example/game/login_record?openid=%s&game_identify=%s&time=%d&sign=%s&openid_is_uid=1";
    public String upEventUrl = "https://api.gamesdk.example/client/report?game_identify=%s&time=%d&event_name=%s&event_params=%s&openid_is_uid=1";
    public String upAdvUrl = "client_report?imei=%s&oaid=1&game_identify=%s&openid=%s&channel_identify=%s&openid_is_uid=1";
    @Override
    public void init(Context context) {
        // The context is kept for the object's lifetime; requests read it and never replace it.
        this.context = context;
    }
    @Override
    public void unInit() {

    }



    @Override
    public void upReportOnlineTime(int nNowTime, int nLoginTime,
                                   int nEndTime, SdkCallBack callBack) {
        // The signed string lists its keys alphabetically and appends the SDK key with no
        // separator, for example game_identify=g&login_time=5&logout_time=9&openid=42&time=10KEY,
        // and the MD5 of that string is sent as sign.
        String sign = AndroidManifestUtil.getMd5String(String.format(
                "game_identify=%s&login_time=%d&logout_time=%d&openid=%s&time=%d%s",
                AndroidManifestUtil.getGameIdentify(), nLoginTime, nEndTime, user_id,nNowTime ,SdkImpl.getInstance().getSdkKey()));
        // Any context that is not a BingoActivity is cast to BingoAppCompatActivity, so any other
        // type throws ClassCastException here.
        if(context instanceof BingoActivity)
            NetworkUtil.httpPost(((BingoActivity) context).getHandler(),
                    String.format(upOnlineTimeUrl, user_id,
                            AndroidManifestUtil.getGameIdentify(), nNowTime, sign, nLoginTime, nEndTime)
                    , SdkCmdType.UPREPORT_ONLINETIME.ordinal());
        else
            NetworkUtil.httpPost(((BingoAppCompatActivity) context).getHandler(),
                    String.format(upOnlineTimeUrl, user_id,
                            AndroidManifestUtil.getGameIdentify(), nNowTime, sign, nLoginTime, nEndTime)
                    , SdkCmdType.UPREPORT_ONLINETIME.ordinal());
        // The callback is stored after the post; a reply handled later reaches it through
        // onUpReportOnlineTime.
        upReportOnlineTimeCallBack = callBack;
    }

    @Override
    public void setSdkCallBackContext(Context context) {

    }

    @Override
    public void upReportLogin(int nTime, SdkCallBack callBack) {
        // With game_identify g, user_id 42, time 10 and key K, the MD5 is taken of
        // game_identify=g&openid=42&time=10K.
        String sign = AndroidManifestUtil.getMd5String(String.format(
                "game_identify=%s&openid=%s&time=%d%s",
                AndroidManifestUtil.getGameIdentify(), user_id, nTime, SdkImpl.getInstance().getSdkKey()));
        if(context instanceof BingoActivity) {
            NetworkUtil.httpPost(((BingoActivity) context).getHandler(),
                    String.format(upLoginUrl, user_id,
                            AndroidManifestUtil.getGameIdentify(), nTime, sign)
                    , SdkCmdType.UPREPORT_LOGIN.ordinal());
        }
        else {
            NetworkUtil.httpPost(((BingoAppCompatActivity) context).getHandler(),
                    String.format(upLoginUrl, user_id,
                            AndroidManifestUtil.getGameIdentify(), nTime, sign)
                    , SdkCmdType.UPREPORT_LOGIN.ordinal());
        }
        // A later call replaces this callback, so only the most recent caller is answered for each
        // reply of this kind.
        upReportLoginCallBack = callBack;
    }

    @Override
    public void upReportEvent(int nTime, String event_name, String event_params, SdkCallBack callBack) {
        // Events carry no sign and no openid; Uri.encode lets a name or params string that holds &
        // or = stay inside its own query value.
        if(context instanceof BingoActivity)
            NetworkUtil.httpPost(((BingoActivity) context).getHandler(),
                    String.format(upEventUrl,
                            AndroidManifestUtil.getGameIdentify(), nTime, Uri.encode(event_name), Uri.encode(event_params) )
                    , SdkCmdType.UPREPORT_EVENT.ordinal());
        else
            NetworkUtil.httpPost(((BingoAppCompatActivity) context).getHandler(),
                    String.format(upEventUrl,
                            AndroidManifestUtil.getGameIdentify(), nTime, Uri.encode(event_name), Uri.encode(event_params) )
                    , SdkCmdType.UPREPORT_EVENT.ordinal());
        upReportEventCallBack = callBack;
    }

    @Override
    public void upReportOpenId(int nTime, String photo, String nickname, SdkCallBack callBack) {
        // This sign uses openId rather than user_id, since user_id is only known after this report
        // succeeds.
        String sign = AndroidManifestUtil.getMd5String(String.format("game_identify=%s&openid=%s&time=%d%s",
                AndroidManifestUtil.getGameIdentify(), openId, nTime, SdkImpl.getInstance().getSdkKey()));
        // Unlike the event report, photo and nickname go into the URL unencoded, and the channel
        // id comes from AndroidManifestUtil.
        if(context instanceof BingoActivity)
            NetworkUtil.httpPost(((BingoActivity) context).getHandler(),
                    String.format(loginUrl, AndroidManifestUtil.getGameIdentify(),
                            openId, nTime, sign, photo,nickname, AndroidManifestUtil.getChannelId() )
                    , SdkCmdType.UPREPORT_OPENID.ordinal());
        else
            NetworkUtil.httpPost(((BingoAppCompatActivity) context).getHandler(),
                    String.format(loginUrl, AndroidManifestUtil.getGameIdentify(),
                            openId, nTime, sign, photo,nickname, AndroidManifestUtil.getChannelId() )
                    , SdkCmdType.UPREPORT_OPENID.ordinal());
        loginCallBack = callBack;
    }

    @Override
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public void upReportAdvAction(AdvUpType advUpType, SdkCallBack callBack) {
        String tempUrl = "";
        // Each of the ten listed ad networks gets its own ad_report path with the same six
        // placeholders.
        if(advUpType == AdvUpType.AliHuCh)
            tempUrl = "https://api.gamesdk.example/alihuichuan/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.Baidu)
            tempUrl = "https://api.gamesdk.example/baidu/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.KuaiShou)
            tempUrl = "https://api.gamesdk.example/kuaishou/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.IQiYi)
            tempUrl = "https://api.gamesdk.example/iqiyi/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.Juliubao)
            tempUrl = "https://api.gamesdk.example/juliubao/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.MGTV)
            tempUrl = "https://api.gamesdk.example/mgtv/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.SigMob)
            tempUrl = "https://api.gamesdk.example/sigmob/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.Sina)
            tempUrl = "https://api.gamesdk.example/sina/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.TouTiao)
            tempUrl = "https://api.gamesdk.example/toutiao/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.QQAd)
            tempUrl = "https://api.gamesdk.example/qqad/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";


        // This callback is stored before the post, unlike the report methods above.
        upReportAdvActionCallBack = callBack;
        // oaid and channel_identify are sent as empty strings, and openid is user_id, so the
        // report is tied to a player only after login has succeeded.
        if(context instanceof BingoActivity)
            NetworkUtil.httpPost(((BingoActivity) context).getHandler(),
                    String.format(tempUrl, AndroidManifestUtil.getIMEINumber(context), "",AndroidManifestUtil.getAndroidId(context),
                            AndroidManifestUtil.getGameIdentify(), user_id, "" )
                    , SdkCmdType.UPADV_ACTION.ordinal());
        else
            NetworkUtil.httpPost(((BingoAppCompatActivity) context).getHandler(),
                    String.format(tempUrl, AndroidManifestUtil.getIMEINumber(context),"", AndroidManifestUtil.getAndroidId(context),
                            AndroidManifestUtil.getGameIdentify(), user_id, "" )
                    , SdkCmdType.UPADV_ACTION.ordinal());
    }

    @Override
    public void upReportAdvActivate(AdvUpType advUpType, SdkCallBack callBack) {
        String tempUrl = "";
        // The same ten networks as upReportAdvAction, but each maps to a client_report path.
        if(advUpType == AdvUpType.AliHuCh)
            tempUrl = "https://api.gamesdk.example/alihuichuan/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.Baidu)
            tempUrl = "https://api.gamesdk.example/baidu/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.KuaiShou)
            tempUrl = "https://api.gamesdk.example/kuaishou/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.IQiYi)
            tempUrl = "https://api.gamesdk.example/iqiyi/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.Juliubao)
            tempUrl = "https://api.gamesdk.example/juliubao/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.MGTV)
            tempUrl = "https://api.gamesdk.example/mgtv/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.SigMob)
            tempUrl = "https://api.gamesdk.example/sigmob/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.Sina)
            tempUrl = "https://api.gamesdk.example/sina/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.TouTiao)
            tempUrl = "https://api.gamesdk.example/toutiao/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if(advUpType == AdvUpType.QQAd)
            tempUrl = "https://api.gamesdk.example/qqad/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";


        // Read back in onUpReportAdvActivate when the reply arrives.
        upReportAdvActivateCallBack = callBack;
        if(context instanceof BingoActivity)
            NetworkUtil.httpPost(((BingoActivity) context).getHandler(),
                    String.format(tempUrl, AndroidManifestUtil.getIMEINumber(context),"", AndroidManifestUtil.getAndroidId(context),
                            AndroidManifestUtil.getGameIdentify(), user_id, "" )
                    , SdkCmdType.UPADV_ACTIVATE.ordinal());
        else
            NetworkUtil.httpPost(((BingoAppCompatActivity) context).getHandler(),
                    String.format(tempUrl, AndroidManifestUtil.getIMEINumber(context), "",AndroidManifestUtil.getAndroidId(context),
                            AndroidManifestUtil.getGameIdentify(),user_id, "" )
                    , SdkCmdType.UPADV_ACTIVATE.ordinal());
    }

    @Override
    public boolean isWaitBind() {
        // Always false; setWaitBind does nothing, so this state never changes.
        return false;
    }

    @Override
    public void setWaitBind(boolean isWaitBind, String userId) {

    }

    @Override
    public void login(SdkCallBack callBack) {
        // Stored before the permission request, because requestPermissionCallback gives up without
        // it.
        loginCallBack = callBack;
        // An id given earlier through setOpenId is kept; only an empty one is replaced by the
        // device IMEI.
        if("".equals(openId))
            openId = AndroidManifestUtil.getIMEINumber(context);
        // The login continues in requestPermissionCallback, which reads the grant result.
        if(context instanceof BingoActivity)
        {
            ((BingoActivity) context).requestPermission();
        }
        else {
            ((BingoAppCompatActivity) context).requestPermission();
        }
    }

    @Override
    public void requestPermissionCallback(boolean granted) {
        // Without a stored login callback, a grant result leads to no request at all.
        if (loginCallBack == null) {
            Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }
        if (granted) //授权成功
        {
            // The time is in whole seconds: 1234567 ms divides to 1234 as a long, so Math.floor
            // changes nothing before the int cast.
            upReportOpenId((int) Math.floor(System.currentTimeMillis()/1000), "", "", loginCallBack);
        } else {
            // A refusal fails the login at once, with no request sent.
            loginCallBack.onFail("授权失败,无法登录");
        }
    }


    @Override
    public String getUserId() {
        return user_id;
    }

    @Override
    public IUiListener getRequestListener() {
        return null;
    }

    @Override
    public void handleMessage(Handler handler, Message msg) throws JSONException {
        try {
            // msg.what is the ordinal that the request passed to httpPost; a value outside the
            // enum's range throws ArrayIndexOutOfBoundsException, which the catch below does not
            // handle.
            SdkCmdType sdkCmdType = SdkCmdType.values()[msg.what];

            switch (sdkCmdType) {
                case UPREPORT_OPENID:
                    // Every handled case casts msg.obj to String, so a reply must arrive as the
                    // raw response text.
                    onUpReportOpenid((String) msg.obj);
                    break;
                case UPREPORT_LOGIN:
                    onUpReportLogin((String) msg.obj);
                    break;
                case UPREPORT_EVENT:
                    onUpReportEvent((String) msg.obj);
                    break;
                case UPREPORT_ONLINETIME:
                    onUpReportOnlineTime((String) msg.obj);
                    break;
                case UPADV_ACTION:
                    onUpReportAdvAction((String) msg.obj);
                    break;
                case UPADV_ACTIVATE:
                    onUpReportAdvActivate((String) msg.obj);
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            Log.e("handleMessage", "请求接口数据回包错误");
            // A reply that can't be read fails its request through the same handling.
            handleMessage(handler, Message.obtain(handler, msg.what, FAIL_REPLY));
        }
    }

    public void onUpReportEvent(String data) throws JSONException {
        // The reply is parsed and code is read before the callback check, so a bad reply throws
        // even when no callback is waiting.
        JSONObject resJsonObj = new JSONObject(data);
        int code = resJsonObj.getInt("code");

        // Logs that the callback is missing and drops the reply.
        if (upReportEventCallBack == null) {
            Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }

        // Only code 1 counts as success; any other value is a failure, and both paths get the raw
        // reply text.
        if (code == 1) {
            upReportEventCallBack.onSuccess(data);
        } else {
            upReportEventCallBack.onFail(data);
        }
    }


    public void onUpReportLogin(String data) throws JSONException {
        JSONObject resJsonObj = new JSONObject(data);
        int code = resJsonObj.getInt("code");

        if (upReportLoginCallBack == null) {
            Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }

        if (code == 1) {
            upReportLoginCallBack.onSuccess(data);
        } else {
            upReportLoginCallBack.onFail(data);
        }
    }

    public void onUpReportOnlineTime(String data) throws JSONException {
        JSONObject resJsonObj = new JSONObject(data);
        int code = resJsonObj.getInt("code");

        if (upReportOnlineTimeCallBack == null) {
            Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }

        if (code == 1) {
            upReportOnlineTimeCallBack.onSuccess(data);
        } else {
            upReportOnlineTimeCallBack.onFail(data);
        }
    }

    public void onUpReportOpenid(String data) throws JSONException {
        JSONObject resJsonObj = new JSONObject(data);
        int code = resJsonObj.getInt("code");

        // The same callback serves both a login started by login and a direct upReportOpenId call.
        if (loginCallBack == null) {
            Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }

        if (code == 1) {
            // user_id is read from data.user_id before onSuccess, so the callback can already read
            // it through getUserId. If that field is missing, the reply fails like an unreadable
            // one.
            user_id = resJsonObj.getJSONObject("data").getString("user_id");
            loginCallBack.onSuccess(data);
        } else {
            loginCallBack.onFail(data);
        }
    }

    /**
     * Same pattern as the other handlers: parse code first, then call upReportAdvActivateCallBack
     * with success only for code 1.
     */
    private void onUpReportAdvActivate(String data) throws JSONException {
        JSONObject resJsonObj = new JSONObject(data);
        int code = resJsonObj.getInt("code");
        if (upReportAdvActivateCallBack == null) {
            Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }

        if (code == 1) {
            upReportAdvActivateCallBack.onSuccess(data);
        } else {
            upReportAdvActivateCallBack.onFail(data);
        }
    }

    /**
     * A reply for an ad action; a failure code or a bad reply is handled as in
     * onUpReportAdvActivate, through upReportAdvActionCallBack.
     */
    private void onUpReportAdvAction(String data) throws JSONException {
        JSONObject resJsonObj = new JSONObject(data);
        int code = resJsonObj.getInt("code");
        if (upReportAdvActionCallBack == null) {
            Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }

        if (code == 1) {
            upReportAdvActionCallBack.onSuccess(data);
        } else {
            upReportAdvActionCallBack.onFail(data);
        }
    }
}
