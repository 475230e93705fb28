/*
 * Runs a WeChat login for the game and sends play-time, login, event and ad reports to the game
 * server. init registers the WeChat API. login asks the host activity for permissions,
 * requestPermissionCallback sends the WeChat auth request, and requestAuth trades the returned
 * code for user info whose user_id the report methods then send. Each request is posted through
 * NetworkUtil.httpPost with a SdkCmdType ordinal. handleMessage routes the reply by that ordinal
 * to an on* handler, which calls the callback saved for that kind of request. The context given to
 * init must be a BingoActivity or a BingoAppCompatActivity, because login and the report methods
 * that post a request cast it to one of the two to get its handler.
 */
package com.soldetia.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WxSdk implements SdkBase {
    /**
     * Created and registered in regToWx and used by requestPermissionCallback to send the auth
     * request, so init must run before login.
     */
    private IWXAPI api;
    /**
     * The host activity passed to init. It is cast to BingoActivity or BingoAppCompatActivity to
     * reach its handler, and AndroidManifestUtil reads device ids through it.
     */
    private Context context;

    public WxSdk() {
    }

    /**
     * The context is stored first because regToWx needs it to create the API.
     */
    @Override
    public void init(Context context) {
        this.context = context;
        regToWx();
    }

    /**
     * Creates the API for the app id that AndroidManifestUtil reads and registers that same id,
     * which requestPermissionCallback later also puts into the request state.
     */
    private void regToWx() {
        String appId = AndroidManifestUtil.getWXAppId();
        this.api = WXAPIFactory.createWXAPI(context, appId, true); //AppId为微信的AppID开放平台申请到的 app ID
        this.api.registerApp(appId); //注册app到微信
    }

    /**
     * There is one callback slot per kind of request, and replies reach the callbacks only by
     * kind. A second request of the same kind made before the first reply replaces the callback
     * that the first reply will reach.
     */
    public SdkCallBack loginCallBack = null;
    public SdkCallBack upReportOnlineTimeCallBack = null;
    public SdkCallBack upReportLoginCallBack = null;
    public SdkCallBack upReportEventCallBack = null;
    public SdkCallBack upReportAdvActivateCallBack = null;
    public SdkCallBack upReportAdvActionCallBack = null;


    /**
     * This only saves the callback and asks the host activity for permissions. The login goes on
     * when requestPermissionCallback gets the result, and that method needs the loginCallBack set
     * here. A context of any other type throws ClassCastException in the else branch.
     */
    @Override
    public void login(SdkCallBack cb) {
        this.loginCallBack = cb;
        //申请权限
        if (context instanceof BingoActivity) ((BingoActivity)context).requestPermission();
        else ((BingoAppCompatActivity)context).requestPermission();
    }

    @Override
    public void upReportOnlineTime(int time, int login_time, int logout_time, SdkCallBack back) {
        // The signed string lists its keys alphabetically and appends the SDK key with no
        // separator. With game g1, login 100, logout 200, user u9 and time 3 it reads
        // game_identify=g1&login_time=100&logout_time=200&openid=u9&time=3 followed by the key.
        // The same time is sent in the URL, so the two must stay equal.
        String sign =  AndroidManifestUtil.getMd5String( String.format("game_identify=%s&login_time=%d&logout_time=%d&openid=%s&time=%d%s"
                , AndroidManifestUtil.getGameIdentify() ,  login_time , logout_time , user_id , time , SdkImpl.getInstance().getSdkKey() )  );
        // The arguments follow the order of upOnlineTimeUrl: the openid slot takes user_id, then
        // game, time, sign, login time and logout time. user_id comes from the last login reply or
        // from setWaitBind.
        if (context instanceof BingoActivity) NetworkUtil.httpPost( ((BingoActivity)context).getHandler() , String.format(upOnlineTimeUrl , user_id , AndroidManifestUtil.getGameIdentify() , time , sign , login_time , logout_time ) , SdkCmdType.UPREPORT_ONLINETIME.ordinal()  );
        else NetworkUtil.httpPost( ((BingoAppCompatActivity)context).getHandler() , String.format(upOnlineTimeUrl , user_id , AndroidManifestUtil.getGameIdentify() , time , sign , login_time , logout_time ) , SdkCmdType.UPREPORT_ONLINETIME.ordinal()  );
        // The callback is saved after the post. onUpReportOnlineTime reads it when handleMessage
        // routes the UPREPORT_ONLINETIME reply.
        this.upReportOnlineTimeCallBack = back;
    }

    @Override
    public void upReportLogin(int time, SdkCallBack back) {

        // The sign follows the same rule as upReportOnlineTime without the two time fields: keys
        // in alphabetical order, SDK key appended. time must equal the time sent in the URL.
        String sign =  AndroidManifestUtil.getMd5String( String.format("game_identify=%s&openid=%s&time=%d%s"
                , AndroidManifestUtil.getGameIdentify() ,  user_id , time , SdkImpl.getInstance().getSdkKey() )  );
        // upLoginUrl takes openid (user_id), game, time and sign in that order.
        if (context instanceof BingoActivity) NetworkUtil.httpPost( ((BingoActivity)context).getHandler() , String.format(upLoginUrl , user_id , AndroidManifestUtil.getGameIdentify() , time , sign ) , SdkCmdType.UPREPORT_LOGIN.ordinal()  );
        else NetworkUtil.httpPost( ((BingoAppCompatActivity)context).getHandler() , String.format(upLoginUrl , user_id , AndroidManifestUtil.getGameIdentify() , time , sign ) , SdkCmdType.UPREPORT_LOGIN.ordinal()  );
        this.upReportLoginCallBack = back;
    }

    @Override
    public void upReportEvent(int time, String event_name , String event_params , SdkCallBack back) {
        // event_name and event_params go into the query URL-encoded. This request carries no sign.
        if (context instanceof BingoActivity) NetworkUtil.httpPost(((BingoActivity)context).getHandler()
                ,String.format(upEventUrl , AndroidManifestUtil.getGameIdentify() , time , Uri.encode(event_name), Uri.encode(event_params) ) , SdkCmdType.UPREPORT_EVENT.ordinal());
        else NetworkUtil.httpPost(((BingoAppCompatActivity)context).getHandler()
                ,String.format(upEventUrl , AndroidManifestUtil.getGameIdentify() , time ,Uri.encode(event_name) , Uri.encode(event_params) )  , SdkCmdType.UPREPORT_EVENT.ordinal());
        // onUpReportEvent reads this callback when the UPREPORT_EVENT reply arrives.
        this.upReportEventCallBack = back;
    }

    /**
     * Each branch differs only in the network's path segment and keeps the same six parameters in
     * the same order, so the single format call below fits every branch.
     */
    @Override
    public void upReportAdvActivate(AdvUpType type, SdkCallBack cb) {
        String url = "";
        if (type == AdvUpType.AliHuCh  ) url = "https://api.gamesdk.example/alihuichuan/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.Baidu) url = "https://api.gamesdk.example/baidu/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.KuaiShou) url = "https://api.gamesdk.example/kuaishou/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.IQiYi) url = "https://api.gamesdk.example/iqiyi/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.Juliubao) url = "https://api.gamesdk.example/juliubao/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.MGTV) url = "https://api.gamesdk.example/mgtv/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.SigMob) url = "https://api.gamesdk.example/sigmob/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.Sina) url = "https://api.gamesdk.example/sina/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.TouTiao) url = "https://api.gamesdk.example/toutiao/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.QQAd) url = "https://api.gamesdk.example/qqad/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        // Unlike the other report methods, this callback is saved before the post.
        // onUpReportAdvActivate reads it.
        this.upReportAdvActivateCallBack = cb;
        // The format fills imei, oaid, androidid, game_identify, openid (given user_id) and
        // channel_identify in turn. The IMEI and Android id are read through the context.
        if (context instanceof BingoActivity)  NetworkUtil.httpPost( ((BingoActivity)context).getHandler() , String.format( url , AndroidManifestUtil.getIMEINumber(context) , "" , AndroidManifestUtil.getAndroidId(context) , AndroidManifestUtil.getGameIdentify() , user_id , AndroidManifestUtil.getChannelId() )
                                                                        , SdkCmdType.UPADV_ACTIVATE.ordinal());
        else NetworkUtil.httpPost( ((BingoAppCompatActivity)context).getHandler() , String.format( url , AndroidManifestUtil.getIMEINumber(context) , "" , AndroidManifestUtil.getAndroidId(context) , AndroidManifestUtil.getGameIdentify() , user_id , AndroidManifestUtil.getChannelId() )
                , SdkCmdType.UPADV_ACTIVATE.ordinal());
    }

    /**
     * Works like upReportAdvActivate, but it targets each network's ad_report path, and the reply
     * comes back as UPADV_ACTION to onUpReportAdvAction.
     */
    @Override
    public void upReportAdvAction(AdvUpType type, SdkCallBack cb) {
        String url = "";
        if (type == AdvUpType.AliHuCh  ) url = "https://api.gamesdk.example/alihuichuan/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.Baidu) url = "https://api.gamesdk.example/baidu/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.KuaiShou) url = "https://api.gamesdk.example/kuaishou/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.IQiYi) url = "https://api.gamesdk.example/iqiyi/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.Juliubao) url = "https://api.gamesdk.example/juliubao/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.MGTV) url = "https://api.gamesdk.example/mgtv/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.SigMob) url = "https://api.gamesdk.example/sigmob/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.Sina) url = "https://api.gamesdk.example/sina/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.TouTiao) url = "https://api.gamesdk.example/toutiao/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        else if (type == AdvUpType.QQAd) url = "https://api.gamesdk.example/qqad/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        // onUpReportAdvAction reads this callback.
        this.upReportAdvActionCallBack = cb;
        if (context instanceof BingoActivity)  NetworkUtil.httpPost( ((BingoActivity)context).getHandler() , String.format( url , AndroidManifestUtil.getIMEINumber(context) , "" , AndroidManifestUtil.getAndroidId(context) , AndroidManifestUtil.getGameIdentify() , user_id , AndroidManifestUtil.getChannelId() )
                , SdkCmdType.UPADV_ACTION.ordinal());
        else NetworkUtil.httpPost( ((BingoAppCompatActivity)context).getHandler() , String.format( url , AndroidManifestUtil.getIMEINumber(context) , "" , AndroidManifestUtil.getAndroidId(context) , AndroidManifestUtil.getGameIdentify() , user_id , AndroidManifestUtil.getChannelId() )
                , SdkCmdType.UPADV_ACTION.ordinal());
    }

    /**
     * Nothing is released here.
     */
    @Override
    public void unInit() {}

    /***
     * 获取微信登录需要的请求权限的返回
     */
    @Override
    public void requestPermissionCallback(boolean res) {
        if ( res ) Log.e("1111" , "Success requestPermissionCallback");
        else Log.e("1111" , "Fail requestPermissionCallback");
        // When permission is granted, a SendAuth request for the user-info scope is sent through
        // the API created in init. handleMessage expects the answer as a COMMAND_SENDAUTH message
        // carrying a SendAuth.Resp.
        if ( res ) {
            SendAuth.Req req = new SendAuth.Req();
            String appId = AndroidManifestUtil.getWXAppId();
            req.scope = "snsapi_userinfo";
            // The state carries the app id. requestAuth does not check resp.state when the
            // response arrives.
            req.state = appId;
            this.api.sendReq(req);
            Log.e("1111" , "snsapi_userinfo requestPermissionCallback");
        }
        else {
            // A denial ends the login here. login must have set loginCallBack first, or this line
            // throws NullPointerException.
            this.loginCallBack.onFail("授权失败,无法登录");
            Log.e("1111" , "loginCallBack requestPermissionCallback");
        }
    }

    @Override
    public IUiListener getRequestListener() {
        // No IUiListener is used by this SDK.
        return null;
    }

    /**
     * Must be the Activity that hosts the login result. requestAuth and onGetUserInfo cast it to
     * Activity and finish it when the login ends.
     */
    public Context sdkCallBackContext = null;
    @Override
    public void setSdkCallBackContext(Context context) {
        this.sdkCallBackContext = context;
    }
    /**
     * Plain login: sends the WeChat code with rear_auth=0 and openid_is_uid=0 and without an
     * openid.
     */
    public String loginUrl = "https://api.gamesdk.example/game/userinfo?game_identify=%s&code=%s&channel_identify=%s&imei=%s&rear_auth=0&openid_is_uid=0";
    /**
     * Bind login: also sends the stored user_id in the openid slot, with rear_auth=1. requestAuth
     * uses it only while isWait is true.
     */
    public String bindLoginUrl = "https://api.gamesdk.example/game/userinfo?game_identify=%s&code=%s&channel_identify=%s&imei=%s&openid=%s&rear_auth=1&openid_is_uid=1";
    /**
     * In this URL and in upLoginUrl the openid parameter receives user_id, which matches
     * openid_is_uid=1.
     */
    public String upOnlineTimeUrl = "https://api.gamesdk.example/game/online_time?openid=%s&game_identify=%s&time=%d&sign=%s&login_time=%d&logout_time=%d&openid_is_uid=1";
    public String upLoginUrl = "https://api.gamesdk.example/game/login_record?openid=%s&game_identify=%s&time=%d&sign=%s&openid_is_uid=1";
    public String upEventUrl = "https://api.gamesdk.example/client/report?game_identify=%s&time=%d&event_name=%s&event_params=%s&openid_is_uid=1";
    public String upAdvUrl = "https://api.gamesdk.example/kuaishou/client_report?imei=%s&oaid=1&game_identify=%s&openid=%s&channel_identify=%s&openid_is_uid=1";
    /**
     * Set by setOpenId and replaced by the openid of a successful login reply. No request in this
     * class sends it.
     */
    public String openId = "";
    /**
     * Sent in the openid slot of the online-time, login and ad reports and of the bind login. Each
     * successful login reply replaces it.
     */
    public String user_id = "";
    /**
     * While this is true, the next successful WeChat code is exchanged through bindLoginUrl.
     * requestAuth clears it before posting.
     */
    public boolean isWait = false;

    @Override
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Does nothing and never calls back, so back is dropped.
     */
    @Override
    public void upReportOpenId(int time, String app_openid, String channelId, SdkCallBack back) {
    }

    @Override
    public String getUserId() {
        return this.user_id ;
    }

    @Override
    public boolean isWaitBind() {
        return this.isWait;
    }

    @Override
    public void setWaitBind(boolean isWait, String userId) {
        this.isWait = isWait;
        // The visitor's user_id is kept, because the bind request sends it.
        this.user_id = userId;
    }

    /**
     *  处理网络请求的回包
     * @throws JSONException
     */
    @Override
    public void handleMessage(Handler handler, Message msg) throws JSONException {
        // msg.what is turned back into a kind by indexing values(), so it must be a SdkCmdType
        // ordinal as posted by the methods above. A value out of range throws
        // ArrayIndexOutOfBoundsException before the try.
        SdkCmdType type = SdkCmdType.values()[msg.what];
        try {
            // Kinds not listed are ignored. Every reply except COMMAND_SENDAUTH arrives as the raw
            // response string.
            switch ( type ) {
                case COMMAND_SENDAUTH: {
                    // A successful response starts a second request, whose reply returns as
                    // GET_USERINFO.
                    requestAuth( handler , (SendAuth.Resp) msg.obj );
                    break;
                }
                case GET_USERINFO: {
                    String data = (String)msg.obj;
                    onGetUserInfo( data );
                    Log.e("GETUSERINFO" , data);
                    break;
                }
                case UPREPORT_ONLINETIME: {
                    String data = (String)msg.obj;
                    onUpReportOnlineTime( data );
                    break;
                }
                case UPREPORT_LOGIN: {
                    String data = (String)msg.obj;
                    onUpReportLogin( data );
                    break;
                }
                case UPREPORT_EVENT: {
                    String data = (String)msg.obj;
                    onUpReportEvent( data );
                    break;
                }
                case UPADV_ACTION: {
                    String data = (String)msg.obj;
                    onUpReportAdvAction( data );
                    break;
                }
                case UPADV_ACTIVATE: {
                    String data = (String)msg.obj;
                    onUpReportAdvActivate( data );
                    break;
                }
            }
        } catch (JSONException e) {
            Log.e("handleMessage" , "请求接口数据回包错误");
            // A reply that can't be read fails its request through the same handling.
            handleMessage(handler, Message.obtain(handler, msg.what, FAIL_REPLY));
        }
    }

    /***
     * 请求 SdkUserInfo
     */
    public void requestAuth( Handler handler , SendAuth.Resp resp ) {

        // With no callback the WeChat response is dropped, and the callback activity stays open.
        if ( this.loginCallBack == null ) {
            android.util.Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }

        // These are the WeChat SDK's cancel, denied, unsupported and banned codes. Any other failure
        // code fails the login too; only success goes on to exchange resp.code.
        if (resp.errCode == -2) {
            this.loginCallBack.onFail("玩家取消授权");
            ((Activity)sdkCallBackContext).finish();
        } else if (resp.errCode == -4) {
            this.loginCallBack.onFail("玩家拒绝授权");
            ((Activity)sdkCallBackContext).finish();
        } else if (resp.errCode == -5) {
            this.loginCallBack.onFail("不支持该服务");
            ((Activity)sdkCallBackContext).finish();
        } else if (resp.errCode == -6) {
            this.loginCallBack.onFail("禁止授权");
            ((Activity)sdkCallBackContext).finish();
        } else if (resp.errCode != 0) {
            this.loginCallBack.onFail("登录失败");
            ((Activity)sdkCallBackContext).finish();
        } else {
            // isWait is cleared before the post, so only the first successful login after
            // setWaitBind uses the bind URL.
            if ( this.isWaitBind() ) {
                isWait = false; // 重置掉
                // resp.code is the WeChat authorization code. onGetUserInfo handles the server's
                // reply, and that reply finishes the activity.
                NetworkUtil.httpPost( handler , String.format(bindLoginUrl , AndroidManifestUtil.getGameIdentify() , resp.code , AndroidManifestUtil.getChannelId() , AndroidManifestUtil.getIMEINumber(this.context) , user_id ) , SdkCmdType.GET_USERINFO.ordinal() );
            }
            else NetworkUtil.httpPost( handler , String.format(loginUrl , AndroidManifestUtil.getGameIdentify() , resp.code , AndroidManifestUtil.getChannelId() , AndroidManifestUtil.getIMEINumber(this.context) ) , SdkCmdType.GET_USERINFO.ordinal() );
        }
    }

    /**
     * Only a reply with code 1 counts as a login. Its openid and user_id replace the stored ones,
     * and the later report calls send that user_id. A reply without "code" or "data" throws;
     * handleMessage then fails the login as for an unreadable reply, and the activity closes.
     */
    public void onGetUserInfo(String data) throws JSONException {
        JSONObject rootObj = new JSONObject(data);
        int code = rootObj.getInt("code");
        if ( code == 1 ) {
            Log.e("GETUSERINFO" , data);
            Log.e("GETUSERINFO" , rootObj.getJSONObject("data").toString() );
            // Both ids are stored before onSuccess, so the callback can already read them through
            // getUserId.
            this.openId = rootObj.getJSONObject("data").getString("openid");
            this.user_id = rootObj.getJSONObject("data").getString("user_id");
            this.loginCallBack.onSuccess( rootObj.getJSONObject("data").toString() );
        }
        else {
            // This null check guards only the failure branch. When it returns, the activity below
            // is not finished.
            if (this.loginCallBack == null) {
                android.util.Log.w("CallBack", "回调函数不存在,不执行回调");
                return;
            }

            // A failure reply must carry msg. Otherwise getString throws, and the catch in
            // handleMessage handles the reply as unreadable.
            this.loginCallBack.onFail( rootObj.getString("msg") );
        }
        ((Activity)sdkCallBackContext).finish(); // 这里基本就结束了
    }

    /**
     * code is parsed before the callback check, so an unreadable reply still throws even when no
     * callback waits. Code 1 counts as success. Either way the callback gets the whole reply
     * string, not only its data.
     */
    public void onUpReportOnlineTime(String data) throws JSONException{
        JSONObject rootObj = new JSONObject(data);
        int code = rootObj.getInt("code");
        if ( this.upReportOnlineTimeCallBack == null ) {
            android.util.Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }
        if ( code == 1 ) {
            this.upReportOnlineTimeCallBack.onSuccess( data );
        }
        else {
            this.upReportOnlineTimeCallBack.onFail( data );
        }
    }

    /**
     * Same handling as onUpReportOnlineTime, applied to the callback set by upReportLogin.
     */
    public void onUpReportLogin(String data) throws JSONException{
        JSONObject rootObj = new JSONObject(data);
        int code = rootObj.getInt("code");
        if ( this.upReportLoginCallBack == null ) {
            android.util.Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }
        if ( code == 1 ) {
            this.upReportLoginCallBack.onSuccess( data );
        }
        else {
            this.upReportLoginCallBack.onFail( data );
        }
    }

    /**
     * Same handling as onUpReportOnlineTime, applied to the callback set by upReportEvent.
     */
    public void onUpReportEvent(String data) throws JSONException{
        JSONObject rootObj = new JSONObject(data);
        int code = rootObj.getInt("code");
        if ( this.upReportEventCallBack == null ) {
            android.util.Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }
        if ( code == 1 ) {
            this.upReportEventCallBack.onSuccess( data );
        }
        else {
            this.upReportEventCallBack.onFail( data );
        }
    }

    /**
     * Same handling as onUpReportOnlineTime, applied to the callback set by upReportAdvAction.
     */
    private void onUpReportAdvAction(String data) throws JSONException {
        JSONObject rootObj = new JSONObject(data);
        int code = rootObj.getInt("code");
        if ( this.upReportAdvActionCallBack == null ) {
            android.util.Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }
        if ( code == 1 ) {
            this.upReportAdvActionCallBack.onSuccess( data );
        }
        else {
            this.upReportAdvActionCallBack.onFail( data );
        }
    }

    /**
     * Same handling as onUpReportOnlineTime, applied to the callback set by upReportAdvActivate.
     */
    private void onUpReportAdvActivate(String data) throws JSONException {
        JSONObject rootObj = new JSONObject(data);
        int code = rootObj.getInt("code");
        if ( this.upReportAdvActivateCallBack == null ) {
            android.util.Log.w("CallBack", "回调函数不存在,不执行回调");
            return;
        }
        if ( code == 1 ) {
            this.upReportAdvActivateCallBack.onSuccess( data );
        }
        else {
            this.upReportAdvActivateCallBack.onFail( data );
        }
    }

}
