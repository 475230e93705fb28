package com.soldetia.sdk;

import android.content.Context;

public class SdkInterface {

    /**
     * sdk初始化接口
     * @param context 上下文
     * @param sdkType 调用sdk的类型,分为SdkType.WeChat、SdkType.QQ和SdkType.Visitor
     * @param key sdk的key
     */
    public static boolean init(Context context, final SdkType sdkType, String key){
        // Static facade. Every call forwards to the single SdkImpl instance.
        return SdkImpl.getInstance().init(context, sdkType, key);
    }

    /**
     * 登录接口
     * 登录的结果信息会回调到SdkCallBack的onSuccess
     * 如果登录失败,会调用onFail
     * @param callBack 回调函数
     */
    public static void login(final SdkCallBack callBack){
        // Login, and every report call below, goes to the platform chosen by the last successful
        // init. None of them may be called before init succeeds.
        SdkImpl.getInstance().login(callBack);
    }
    public static void unInit(){

    }

    /**
     * 上报自己游戏的在线时间记录
     * 可用于防沉迷
     * @param uid 用户的userId
     * @param time 用户在线时间,单位是s
     * @param accId 用于区分游戏内角色,填入英雄id或者游戏内pid
     * @param sdkCallBack 回调函数
     */
    public static void upReportOnlineTime(final int uid, final int time, final int accId, final SdkCallBack sdkCallBack){
        SdkImpl.getInstance().upReportOnlineTime(uid, time, accId, sdkCallBack);
    }

    /**
     * 上报登录的uid
     * @param uid 用于登录后第一次调用
     */
    public static void upReportLogin(final int uid, final SdkCallBack sdkCallBack){
        SdkImpl.getInstance().upReportLogin(uid ,sdkCallBack);
    }

    /**
     * 游客平台绑定QQ平台
     * 注意:如果当前不是游客平台,比如已经是微信或者QQ平台，会回调onFail,而不是绑定成功
     * @param sdkCallBack 回调函数
     */
    public static void bindQQ(final SdkCallBack sdkCallBack){
        // A successful bind switches the active platform to QQ, so later calls go to the QQ SDK.
        SdkImpl.getInstance().bindQQ(sdkCallBack);
    }

    /**
     * 游客平台绑定微信平台
     * 注意:如果当前不是游客平台,比如已经是微信或者QQ平台，会回调onFail,而不是绑定成功
     * @param sdkCallBack 回调函数
     */
    public static void bindWX(final SdkCallBack sdkCallBack){
        SdkImpl.getInstance().bindWX(sdkCallBack);
    }

    /**
     * 上报游戏行为事件数据
     * @param uid 用户的userId,通过登录成功返回
     * @param eventId 事件id
     * @param eventData 事件内容数据，必须是json格式
     */
    public static void upReportEvent(final int uid, final String eventId, final String eventData, final SdkCallBack sdkCallBack){
        SdkImpl.getInstance().upReportEvent(uid, eventId, eventData, sdkCallBack);
    }

    /**
     *  平台绑定上报
     * @param sdkCallBack 回调函数
     */
    public static void upReportOpenId(int id,String type,final String openId, final SdkCallBack sdkCallBack){
        SdkImpl.getInstance().upReportOpenId(id,type,openId,sdkCallBack);
    }

    /**
      *  广告激活上报接口
      * @param advUpType 上报类型
      * @param sdkCallBack 回调函数
    */
    public static void upReportAdvActivate(final AdvUpType advUpType, final SdkCallBack sdkCallBack){
        SdkImpl.getInstance().upReportAdvActivate(advUpType, sdkCallBack);
    }

    /**
     *  广告关键事件上报接口
     * @param advUpType 上报类型
     * @param sdkCallBack 回调函数
     */
    public static void upReportAdvAction(final AdvUpType advUpType, final SdkCallBack sdkCallBack){
        SdkImpl.getInstance().upReportAdvAction(advUpType, sdkCallBack);
    }
    /**
     * 修改配置文件中的渠道id
     */
    public static void setChannelId(String platId){
        // Call after init. The next init, including the one a bind runs, reloads the asset file
        // and undoes this change.
        SdkImpl.getInstance().setChannelId(platId);
    }




}
