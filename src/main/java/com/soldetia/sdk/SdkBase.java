/*
 * Contract for an SDK backend: init first, then login completed through requestPermissionCallback,
 * report calls that each take a SdkCallBack, and handleMessage to receive tagged network replies.
 */
package com.soldetia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;

public interface SdkBase {
    /**
     * Interface fields are implicitly public static final, so these are constants. QQSdk declares
     * instance fields with the same names, which hide them inside that class.
     */
    static String openId="";
    static String loginUrl="";
    static SdkCallBack loginCallBack=null;
    /** Stands in for a reply that can't be read, so that its request fails like a code-0 reply. */
    static String FAIL_REPLY="{\"code\":0,\"msg\":\"请求接口数据回包错误\"}";
    public void init(Context appContext);
    public void setSdkCallBackContext(Context object);
    public void login(SdkCallBack callback);
    public IUiListener getRequestListener();
    public void requestPermissionCallback(boolean isOk);
    public void unInit();
    public void upReportOnlineTime(int time,int loginTime,int logoutTime, SdkCallBack callBack);
    public void upReportLogin(int time, SdkCallBack callBack);
    public void upReportEvent(int time, String event_name, String event_params, SdkCallBack callBack);
    public void upReportOpenId(int time,String app_openid,String channelId, SdkCallBack callBack);
    public void upReportAdvActivate(AdvUpType advUpType, SdkCallBack callBack);
    public void upReportAdvAction(AdvUpType advUpType, SdkCallBack callBack);

    public void handleMessage(Handler handler,Message msg) throws JSONException;
    void setOpenId(String openId);
    void setWaitBind(boolean waitBind, String userId);

    boolean isWaitBind();

    String getUserId();
}
