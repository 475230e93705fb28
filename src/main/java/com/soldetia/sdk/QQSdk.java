/*
 * Implements SdkBase with QQ login through the Tencent SDK and signed reports to one HTTP backend.
 * Login runs from login, through the host activity's requestPermission, to
 * requestPermissionCallback and the Tencent login. From there requestListener.onComplete calls
 * requestAuth, which posts the QQ openid to the backend. Every request goes through
 * NetworkUtil.httpPost tagged with a SdkCmdType ordinal. The reply returns through handleMessage,
 * which hands it to a parser that calls the callback stored for that kind of request. The user_id
 * taken from a successful user-info reply is then sent as the openid of later reports.
 */
package com.soldetia.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSdk implements SdkBase {
    /**
     * Static, so the Tencent instance created by the latest init is shared by all QQSdk objects.
     */
    public static Tencent mTencent;
    /**
     * Host passed to init. Each request method casts it to BingoActivity or, failing that, to
     * BingoAppCompatActivity to reach its Handler, and requestPermissionCallback casts it to
     * Activity, so it must be one of those two.
     */
    public Context context=null;
    public Context sdkCallBackContext=null;
    /**
     * One callback slot per request kind, read when the reply arrives. A new call replaces the
     * slot, so replies to earlier pending requests of that kind reach the newest callback.
     * loginCallBack is also overwritten by upReportOpenId.
     */
    public SdkCallBack loginCallBack=null;
    public SdkCallBack upReportOnlineTimeCallBack=null;
    public SdkCallBack upReportEventCallBack=null;
    public SdkCallBack upReportLoginCallBack=null;
    public SdkCallBack upReportAdvActivateCallBack=null;
    public SdkCallBack upReportAdvActionCallBack=null;

    /**
     * Patterns filled with String.format, so the order of %s and %d slots must match each call
     * site. For example, loginUrl takes game identify, QQ openid and channel id in that order.
     */
    public String loginUrl="https://api.sample.example/qq_red_pack/userinfo?game_identify=%s&app_openid=%s&channel_identify=%s&openid_is_uid=0";
    public String bindLoginUrl="https://api.sample.example/qq_red_pack/userinfo?game_identify=%s&app_openid=%s&openid=%s&channel_identify=%s&openid_is_uid=1&rear_auth=1";
    public String upOnlineTimeUrl="https://api.sample.example/game/online_time?openid=%s&game_identify=%s&time=%d&sign=%s&login_time=%d&logout_time=%d&openid_is_uid=1";
    public String upLoginUrl="https://api.sample.example/game/login_record?openid=%s&game_identify=%s&time=%d&sign=%s&openid_is_uid=1";
    public String upEventUrl="https://api.sample.example/client/report?game_identify=%s&time=%d&event_name=%s&event_params=%s&openid_is_uid=1";
    public String upAdvUrl="https://api.sample.example/kuaishou/client_report?imei=%s&oaid=1&game_identify=%s&openid=%s&channel_identify=%s&openid_is_uid=1";
    private IUiListener requestListener;

    /**
     * Backend user id, set by setWaitBind or by a successful user-info reply. It is sent as the
     * openid parameter of the report URLs, which carry openid_is_uid=1.
     */
    public String user_id="";
    /**
     * When true, the next requestAuth posts bindLoginUrl with user_id and then clears this flag,
     * so a bind applies to one login only.
     */
    public boolean isWait=false;
    public String openId="";

    @Override
    public void setOpenId(String openId) {
        this.openId=openId;
    }

    @Override
    public String getUserId(){
        return user_id;
    }

    @Override
    public boolean isWaitBind() {
        return isWait;
    }
    @Override
    public void setWaitBind(boolean isWait,String user_id) {
        this.isWait=isWait;
        this.user_id=user_id;
    }
    public IUiListener getRequestListener() {
        return requestListener;
    }
    @Override
    public void init(Context appContext) {
        this.context =appContext;
        mTencent= Tencent.createInstance("" + AndroidManifestUtil.getQQAppId(), context);
        // Listener handed to the Tencent login. On completion the QQ response JSON goes to
        // requestAuth together with the host's Handler, so the backend reply later arrives in
        // handleMessage.
        requestListener= new IUiListener() {
            @Override
            public void onComplete(Object o) {

                try {
                    Log.e("QQSDK", "登录成功");
                    if(context instanceof  BingoActivity) {
                        requestAuth(((BingoActivity) context).getHandler(), (JSONObject) o);
                    }else {
                        requestAuth(((BingoAppCompatActivity) context).getHandler(), (JSONObject) o);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
                Log.e("QQSDK", "登录失败");
                // Errors and cancellation go straight to loginCallBack, which login stored before
                // the Tencent login started.
                loginCallBack.onFail("登录失败");
            }

            @Override
            public void onCancel() {
                Log.e("QQSDK", "取消授权");
                loginCallBack.onFail("玩家取消授权");
            }

            public void onWarning(int i) {
                Log.e("QQSDK", "onWarning");
            }
        };
    }

    private void onLoginResult(JSONObject jsonObject) throws JSONException {
        String openid=  jsonObject.getString("openid");
        String token =jsonObject.getString("access_token");
        long expires=jsonObject.getLong("expires_time");
    }
    /**
     * Reads openid, access_token and expires_time, so a missing key throws before anything is
     * sent, but only openid goes into the URL. With a pending bind, game g, openid q, user u and
     * channel c give game_identify=g&app_openid=q&openid=u&channel_identify=c.
     */
    public void requestAuth(Handler handler,JSONObject jsonObject) throws JSONException {
        Log.e("QQSDK",jsonObject.getString("openid"));
        String openid=  jsonObject.getString("openid");
        String token =jsonObject.getString("access_token");
        long expires=jsonObject.getLong("expires_time");
        if(isWaitBind()){
            NetworkUtil.httpPost(handler, String.format(bindLoginUrl, AndroidManifestUtil.getGameIdentify(), openid,user_id,AndroidManifestUtil.getChannelId()),  SdkCmdType.GET_USERINFO.ordinal());
            // Cleared only after posting, so a later login without a new setWaitBind uses the
            // plain loginUrl.
            isWait=false;
        }else {
            NetworkUtil.httpPost(handler, String.format(loginUrl, AndroidManifestUtil.getGameIdentify(), openid, AndroidManifestUtil.getChannelId()), SdkCmdType.GET_USERINFO.ordinal());
        }
        Log.e("QQSDK",String.format(loginUrl, AndroidManifestUtil.getGameIdentify(), openid, AndroidManifestUtil.getChannelId()));
    }
    @Override
    public void login(SdkCallBack callBack) {
        // Only stores the callback and asks the host for permissions; the QQ login itself starts
        // in requestPermissionCallback.
        loginCallBack=callBack;
        if(context instanceof  BingoActivity) {
            ((BingoActivity)context).requestPermission();
        }else {
            ((BingoAppCompatActivity)context).requestPermission();
        }
    }
    @Override
    public void requestPermissionCallback(boolean isOk)
    {
        // Without a stored callback nothing starts, since no result could be delivered.
        if(loginCallBack==null) {
            Log.w("CallBack","回调函数不存在,不执行回调");
            return;
        }
        if(isOk){
            // The QQ login starts only when Tencent reports no valid session; an existing session
            // is reported to the callback as a failure.
            if (!mTencent.isSessionValid()){
                Log.e("QQSDK","开始登录");
                mTencent.login((Activity) context, "get_user_info", requestListener);
            }else {
                loginCallBack.onFail("不支持QQ登录");
            }
        }else {
            loginCallBack.onFail("授权失败,无法登录");
        }
    }

    @Override
    public void upReportOnlineTime(int time,int loginTime,int logoutTime, SdkCallBack callBack) {
        // Signs the request with an MD5 of the parameters in alphabetical key order followed by
        // the SDK key. For example, game g, login 10, logout 20, user u and time 30 hash
        // game_identify=g&login_time=10&logout_time=20&openid=u&time=30 followed by the key.
        // user_id is used as it currently stands.
        String sign=AndroidManifestUtil.getMd5String(String.format("game_identify=%s&login_time=%d&logout_time=%d&openid=%s&time=%d%s",AndroidManifestUtil.getGameIdentify(),loginTime,logoutTime,user_id,time, SdkImpl.getInstance().getSdkKey()));
        if(context instanceof  BingoActivity) {
            NetworkUtil.httpPost(((BingoActivity)context).getHandler(), String.format(upOnlineTimeUrl,user_id, AndroidManifestUtil.getGameIdentify(),time,sign,loginTime,logoutTime),  SdkCmdType.UPREPORT_ONLINETIME.ordinal());
        }else {
            NetworkUtil.httpPost(((BingoAppCompatActivity)context).getHandler(), String.format(upOnlineTimeUrl, user_id,AndroidManifestUtil.getGameIdentify(),time,sign,loginTime,logoutTime),  SdkCmdType.UPREPORT_ONLINETIME.ordinal());
        }
        // Stored after posting; the reply reaches it through handleMessage and
        // onUpReportOnlineTime.
        upReportOnlineTimeCallBack =callBack;
    }

    @Override
    public void upReportLogin(int time, SdkCallBack callBack) {
        // Same signing scheme with fewer keys: game g, user u and time 30 hash
        // game_identify=g&openid=u&time=30 followed by the SDK key.
        String sign=AndroidManifestUtil.getMd5String(String.format("game_identify=%s&openid=%s&time=%d%s",AndroidManifestUtil.getGameIdentify(),user_id,time, SdkImpl.getInstance().getSdkKey()));
        if(context instanceof  BingoActivity) {
            NetworkUtil.httpPost(((BingoActivity)context).getHandler(), String.format(upLoginUrl, user_id,AndroidManifestUtil.getGameIdentify(),time,sign),  SdkCmdType.UPREPORT_LOGIN.ordinal());
        }else {
            NetworkUtil.httpPost(((BingoAppCompatActivity)context).getHandler(), String.format(upLoginUrl, user_id,AndroidManifestUtil.getGameIdentify(),time,sign),  SdkCmdType.UPREPORT_LOGIN.ordinal());
        }
        upReportLoginCallBack=callBack;
    }

    @Override
    public void upReportEvent(int time, String event_name, String event_params, SdkCallBack callBack) {
        // Name and params are URI-encoded so characters such as & or = in them can't split the
        // query. This request carries no sign.
        if(context instanceof  BingoActivity) {
            NetworkUtil.httpPost(((BingoActivity)context).getHandler(), String.format(upEventUrl, AndroidManifestUtil.getGameIdentify(),time,Uri.encode(event_name),Uri.encode(event_params)),  SdkCmdType.UPREPORT_EVENT.ordinal());
        }else {
            NetworkUtil.httpPost(((BingoAppCompatActivity)context).getHandler(), String.format(upEventUrl, AndroidManifestUtil.getGameIdentify(),time,Uri.encode(event_name),Uri.encode(event_params)),  SdkCmdType.UPREPORT_EVENT.ordinal());
        }
        upReportEventCallBack=callBack;
    }

    @Override
    public void upReportOpenId(int time,String app_openid,String channelId, SdkCallBack callBack) {
        String sign=AndroidManifestUtil.getMd5String(String.format("game_identify=%s&openid=%s&time=%d%s",AndroidManifestUtil.getGameIdentify(),user_id,time,SdkImpl.getInstance().getSdkKey()));
        if(context instanceof  BingoActivity) {
            NetworkUtil.httpPost(((BingoActivity)context).getHandler(), String.format(loginUrl, AndroidManifestUtil.getGameIdentify(), app_openid, channelId),  SdkCmdType.UPREPORT_OPENID.ordinal());
        }else {
            NetworkUtil.httpPost(((BingoAppCompatActivity)context).getHandler(), String.format(loginUrl, AndroidManifestUtil.getGameIdentify(), app_openid, channelId),  SdkCmdType.UPREPORT_OPENID.ordinal());
        }
        loginCallBack=callBack;
    }

    @Override
    public void upReportAdvActivate(AdvUpType advUpType, SdkCallBack callBack) {
         String url="";
        if(advUpType==AdvUpType.AliHuCh){
            url="https://api.sample.example/alihuichuan/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else if(advUpType==AdvUpType.Baidu){
            url="https://api.sample.example/baidu/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else if(advUpType==AdvUpType.KuaiShou){
            url="https://api.sample.example/kuaishou/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.IQiYi){
            url="https://api.sample.example/iqiyi/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.Juliubao){
            url="https://api.sample.example/juliubao/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.MGTV){
            url="https://api.sample.example/mgtv/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.SigMob){
            url="https://api.sample.example/sigmob/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.Sina){
            url="https://api.sample.example/sina/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.TouTiao){
            url="https://api.sample.example/toutiao/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else if(advUpType==AdvUpType.QQAd){
            url="https://api.sample.example/qqad/client_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }

        upReportAdvActivateCallBack=callBack;
        if(context instanceof  BingoActivity) {
            NetworkUtil.httpPost(((BingoActivity)context).getHandler(), String.format(url, AndroidManifestUtil.getIMEINumber(context),"", AndroidManifestUtil.getAndroidId(context),AndroidManifestUtil.getGameIdentify(),user_id,AndroidManifestUtil.getChannelId()),  SdkCmdType.UPADV_ACTIVATE.ordinal());
        }else {
            NetworkUtil.httpPost(((BingoAppCompatActivity)context).getHandler(), String.format(url, AndroidManifestUtil.getIMEINumber(context),"", AndroidManifestUtil.getAndroidId(context),AndroidManifestUtil.getGameIdentify(),user_id,AndroidManifestUtil.getChannelId()),  SdkCmdType.UPADV_ACTIVATE.ordinal());
        }
    }

    @Override
    public void upReportAdvAction(AdvUpType advUpType, SdkCallBack callBack) {
        String url="";
        if(advUpType==AdvUpType.AliHuCh){
            url="https://api.sample.example/alihuichuan/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else if(advUpType==AdvUpType.Baidu){
            url="https://api.sample.example/baidu/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else if(advUpType==AdvUpType.KuaiShou){
            url="https://api.sample.example/kuaishou/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.IQiYi){
            url="https://api.sample.example/iqiyi/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.Juliubao){
            url="https://api.sample.example/juliubao/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.MGTV){
            url="https://api.sample.example/mgtv/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.SigMob){
            url="https://api.sample.example/sigmob/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.Sina){
            url="https://api.sample.example/sina/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else  if(advUpType==AdvUpType.TouTiao){
            url="https://api.sample.example/toutiao/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }else if(advUpType==AdvUpType.QQAd){
            url="https://api.sample.example/qqad/ad_report?imei=%s&oaid=%s&androidid=%s&game_identify=%s&openid=%s&channel_identify=%s";
        }

        upReportAdvActionCallBack=callBack;
        if(context instanceof  BingoActivity) {
            NetworkUtil.httpPost(((BingoActivity)context).getHandler(), String.format(url, AndroidManifestUtil.getIMEINumber(context),"", AndroidManifestUtil.getAndroidId(context),AndroidManifestUtil.getGameIdentify(),user_id,AndroidManifestUtil.getChannelId()),  SdkCmdType.UPADV_ACTION.ordinal());
        }else {
            NetworkUtil.httpPost(((BingoAppCompatActivity)context).getHandler(), String.format(url, AndroidManifestUtil.getIMEINumber(context),"", AndroidManifestUtil.getAndroidId(context),AndroidManifestUtil.getGameIdentify(),user_id,AndroidManifestUtil.getChannelId()),  SdkCmdType.UPADV_ACTION.ordinal());
        }
    }

    @Override
    public void handleMessage(Handler handler,Message msg) throws JSONException {
        try {
            SdkCmdType cmd = SdkCmdType.values()[msg.what];
            switch (cmd) {

                // An openid report posts loginUrl as well, so its reply is parsed as user info.
                case UPREPORT_OPENID:
                case GET_USERINFO:
                    String result = (String) msg.obj;
                    Log.e("GETUSERINFO",result);
                    onGetUserInfo(result);
                    if(sdkCallBackContext!=null)
                        ((Activity)sdkCallBackContext).finish();
                    break;
                case UPREPORT_ONLINETIME:
                    result = (String) msg.obj;
                    onUpReportOnlineTime(result);
                    break;
                case UPREPORT_LOGIN:
                    result = (String) msg.obj;
                    onUpReportLogin(result);
                    break;
                case UPREPORT_EVENT:
                    result = (String) msg.obj;
                    onUpReportEvent(result);
                    break;
                case UPADV_ACTIVATE:
                    result = (String) msg.obj;
                    onUpReportAdvActivate(result);
                    break;
                case UPADV_ACTION:
                    result = (String) msg.obj;
                    onUpReportAdvAction(result);
                    break;
            }
        } catch (JSONException e) {
            // Reached when a reply isn't JSON, lacks an int code or, for user info, lacks the data
            // fields. The retry ends after one pass: FAIL_REPLY has code 0 and a msg, so the
            // parsers call onFail instead of throwing.
            Log.e("handleMessage","请求接口数据回包错误");
            // A reply that can't be read fails its request through the same handling.
            handleMessage(handler, Message.obtain(handler, msg.what, FAIL_REPLY));
        }
    }

    /**
     * The reply is parsed before the callback check, so a malformed reply still throws back to
     * handleMessage. Code 1 means success and any other code means failure; both receive the raw
     * reply text.
     */
    private void onUpReportEvent(String result) throws JSONException {
        JSONObject resultObj=new JSONObject(result);
        int code=resultObj.getInt("code");

        if(upReportEventCallBack==null) {
            Log.w("CallBack","回调函数不存在,不执行回调");
            return;
        }
        if(code==1){
            upReportEventCallBack.onSuccess(result);
        }else {
            upReportEventCallBack.onFail(result);
        }
    }
    /**
     * Same handling as onUpReportEvent, for ad-action replies.
     */
    private void onUpReportAdvAction(String result) throws JSONException {
        JSONObject resultObj=new JSONObject(result);
        int code=resultObj.getInt("code");

        if(upReportAdvActionCallBack==null) {
            Log.w("CallBack","回调函数不存在,不执行回调");
            return;
        }
        if(code==1){
            upReportAdvActionCallBack.onSuccess(result);
        }else {
            upReportAdvActionCallBack.onFail(result);
        }
    }
    /**
     * Same handling as onUpReportEvent, for ad-activation replies.
     */
    private void onUpReportAdvActivate(String result) throws JSONException {
        JSONObject resultObj=new JSONObject(result);
        int code=resultObj.getInt("code");

        if(upReportAdvActivateCallBack==null) {
            Log.w("CallBack","回调函数不存在,不执行回调");
            return;
        }
        if(code==1){
            upReportAdvActivateCallBack.onSuccess(result);
        }else {
            upReportAdvActivateCallBack.onFail(result);
        }
    }

    /**
     * Same handling as onUpReportEvent, for login-record replies.
     */
    private void onUpReportLogin(String result) throws JSONException {
        JSONObject resultObj=new JSONObject(result);
        int code=resultObj.getInt("code");

        if(upReportLoginCallBack==null) {
            Log.w("CallBack","回调函数不存在,不执行回调");
            return;
        }
        if(code==1){
            upReportLoginCallBack.onSuccess(result);
        }else {
            upReportLoginCallBack.onFail(result);
        }
    }

    /**
     * Same handling as onUpReportEvent, for online-time replies.
     */
    private void onUpReportOnlineTime(String result) throws JSONException {
        JSONObject resultObj=new JSONObject(result);
        int code=resultObj.getInt("code");

        if(upReportOnlineTimeCallBack==null) {
            Log.w("CallBack","回调函数不存在,不执行回调");
            return;
        }
        if(code==1){
            upReportOnlineTimeCallBack.onSuccess(result);
        }else {
            upReportOnlineTimeCallBack.onFail(result);
        }
    }

    @Override
    public void unInit() {

    }

    /**
     * On code 1, copies data.openid and data.user_id into the fields used by later reports and
     * passes the data object to loginCallBack; otherwise it passes the reply's msg. A code-1 reply
     * lacking those fields throws before the callback runs.
     */
    public void onGetUserInfo(String result) throws JSONException {
        JSONObject resultObj=new JSONObject(result);
        int code=resultObj.getInt("code");

        if(loginCallBack==null) {
            Log.w("CallBack","回调函数不存在,不执行回调");
            return;
        }
        if(code==1){
            Log.e("GETUSERINFO",result);
            Log.e("GETUSERINFO",resultObj.getJSONObject("data").toString());
            openId=resultObj.getJSONObject("data").getString("openid");
            user_id=resultObj.getJSONObject("data").getString("user_id");
            loginCallBack.onSuccess(resultObj.getJSONObject("data").toString());
        }else {
            loginCallBack.onFail(resultObj.getString("msg"));
        }
        // Runs after both success and failure, provided a callback context was set.
        if(sdkCallBackContext!=null)
            ((Activity)sdkCallBackContext).finish();
    }
    @Override
    public void setSdkCallBackContext(Context object){
    }
}
