/*
 * Holds one shared facade that reads the game's channel config from the fyhd_config.json asset,
 * keeps one platform SDK object per SdkType, and forwards login and report calls to the object of
 * the type most recently initialised. init must run first: it loads the config, creates or reuses
 * the SdkBase for that type, calls its init, and records the type, key and context that getSdk and
 * the bind methods use later. Binding moves a visitor session to WeChat or QQ by initialising the
 * target type, marking its SDK as waiting to bind with the visitor's user id, and then logging in.
 */
package com.soldetia.sdk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkImpl{
    /**
     * Static, so the key stored by the latest init is shared by every caller.
     */
    public static String sdkKey = "";
    public static String TAG = "BingoSdk";
    private Context context;
    private SdkType platType;
    public static SdkImpl _instance=null;

    //sdk配置
    private JSONObject sdkGameChannelCfg ;



    /**
     * Creates the single instance on first call and returns that same object afterwards; every
     * SdkInterface call goes through it.
     */
    public static SdkImpl getInstance(){
        if (_instance == null){
            _instance = new SdkImpl();
        }
        return _instance;
    }
    /**
     * Each SdkBase is created once per type and reused by later init calls, so state set on it,
     * such as the wait-bind flag, stays across re-initialisation.
     */
    private HashMap<SdkType, SdkBase> sdkBaseHashMap = new HashMap<SdkType, SdkBase>();

    /**
    * 修改配置文件中的渠道id
    */
    public void setChannelId(String platId){
        try{
            // Changes the channel id only in the in-memory config; every init reloads the asset
            // and replaces it. A config must already be loaded by init.
            sdkGameChannelCfg.put("channelId", platId);
        }catch (JSONException e){

        }
    }

    /**
     * 当前游客态才可以绑定微信
     * 从游客态切换到微信平台并登录微信
     */
    public void bindWX(final SdkCallBack sdkCallBack){
        // Only a visitor session goes on to bind; a platform type outside the three checked here
        // gets no callback.
        if (platType == SdkType.QQ){
            sdkCallBack.onFail("QQ平台不能绑定微信");
        }else if (platType == SdkType.WeChat){
            sdkCallBack.onFail("当前已经是微信平台了,不能绑定");
        }else if (platType == SdkType.Visitor){
            //获取到游戏平台的user_id
            final String userId = getSdk().getUserId();
            // The user id comes from the visitor SDK, read before init below switches the active
            // platform.
            if ("".equals(userId)){
                sdkCallBack.onFail("游戏平台user_id 为空");
            }else {
                // After this succeeds platType is WeChat, so the next getSdk returns the WeChat
                // SDK rather than the visitor one; reading userId after this line would read the
                // wrong SDK.
                if (!init(context, SdkType.WeChat, getSdkKey())){
                    sdkCallBack.onFail("微信平台初始化失败,不能绑定");
                    return;
                }
                // Hands the visitor's user id to the WeChat SDK before login, so the login that
                // follows is treated as a bind.
                getSdk().setWaitBind(true,userId);
                //登录微信
                login(sdkCallBack);
            }
        }
    }

    /**
     * Same flow as bindWX, with QQ as the target platform.
     */
    public void bindQQ(final SdkCallBack sdkCallBack){
        if (platType == SdkType.QQ){
            sdkCallBack.onFail("当前已经是QQ平台,不能绑定");
        }else if (platType == SdkType.WeChat){
            sdkCallBack.onFail("微信平台不能绑定QQ");
        }else if (platType == SdkType.Visitor){
            //获取到游戏平台的user_id
            final String userId = getSdk().getUserId();
            if ("".equals(userId)){
                sdkCallBack.onFail("游戏平台user_id 为空");
            }else {
                if (!init(context, SdkType.QQ, getSdkKey())){
                    sdkCallBack.onFail("QQ平台初始化失败,不能绑定");
                    return;
                }
                getSdk().setWaitBind(true,userId);
                //登录QQ
                login(sdkCallBack);
            }
        }
    }

    /**
     * 加载游戏配置
     * @return 是否解析完成
     */
    public boolean loadConfig(Context context, SdkType sdkType){
        // 从assets读取sdk配置文件
        String filePath = "fyhd_config.json";
        //通过管理器打开文件并读取

        try{
            // Reads the whole asset as UTF-8; readLine drops line breaks, which JSON parsing does
            // not need.
            InputStreamReader isr = new InputStreamReader(context.getAssets().open(filePath), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line = "";
            StringBuilder content = new StringBuilder("");

            while ((line = bufferedReader.readLine()) != null){
                content.append(line);
            }
            bufferedReader.close();
            isr.close();
            JSONObject jsonObject = new JSONObject(content.toString());
            // Stored before the checks, so the getters see this config even when a check below
            // returns false.
            sdkGameChannelCfg=jsonObject;
            if (jsonObject.getString("BGGameIdentify") == null){
                Log.e("SdkImpl", "请检查游戏标识符");
                return false;
            }
            if (jsonObject.getString("channelId") == null){
                Log.e("SdkImpl", "请检查游戏渠道是否正常");
                return false;
            }
            // Only the app id for the requested platform is checked; a Visitor init needs just the
            // identifier and channel.
            if(sdkType == SdkType.WeChat){
                if (jsonObject.getString("BGWxAppid") == null){
                    Log.e("SdkImpl", "请检查微信的Appid配置");
                    return false;
                }
            }

            if(sdkType == SdkType.QQ){
                if (jsonObject.getString("BGQqAppid") == null){
                    Log.e("SdkImpl", "请检查QQ的Appid配置");
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("SdkImpl", "sdk配置文件读写异常,请检查文件");
        }catch (JSONException e){
            Log.e("SdkImpl", "json文件读写异常,请检查文件json格式");
        }
        // Reached when the asset cannot be read or is not valid JSON.
        return false;
    }

    /**
     * This getter and the three below return "" when the key is absent.
     */
    public String getGameIdentify(){
        try{
            return sdkGameChannelCfg.getString("BGGameIdentify");
        }catch (JSONException e){

        }
        return "";
    }

    public String getWXAppId(){
        try{
            return sdkGameChannelCfg.getString("BGWxAppid");
        }catch (JSONException e){

        }
        return "";
    }

    public String getQQAppId(){
        try{
            return sdkGameChannelCfg.getString("BGQqAppid");
        }catch (JSONException e){

        }
        return "";
    }

    public String getChannelId(){
        try{
            return sdkGameChannelCfg.getString("channelId");
        }catch (JSONException e){

        }
        return "";
    }

    /**
     * sdk初始化接口
     * @param context 上下文
     * @param sdkType 调用sdk的类型,分为SdkType.WeChat、SdkType.QQ和SdkType.Visitor
     * @param key sdk的key
     */
    public boolean init(final Context context, final SdkType sdkType, final String key){

        //加载游戏配置
        if (!loadConfig(context, sdkType))
            return false;
        // Example: init(WeChat) twice builds one WxSdk and calls its init on both calls.
        if (!sdkBaseHashMap.containsKey(sdkType)){
            SdkBase base;
            if (sdkType == SdkType.WeChat){
                base = new WxSdk();
            }else if (sdkType == SdkType.QQ){
                base = new QQSdk();
            }else if (sdkType == SdkType.Visitor){
                base = new VisitorSdk();
            }else
                return false;

            sdkBaseHashMap.put(sdkType, base);
        }
        sdkBaseHashMap.get(sdkType).init(context);
        // The active type, key and context change only after a successful init, so a failed init
        // leaves the earlier platform in use.
        this.platType = sdkType;
        this.sdkKey = key;
        this.context = context;
        return true;
    }

    public String getSdkKey(){
        return sdkKey;
    }

    /**
     * 获取到sdk的实例
     */
    public SdkBase getSdk(){

        // Returns null until an init has succeeded, since nothing is stored for an unset type.
        return sdkBaseHashMap.get(platType);
    }

    /**
     * 登录接口
     * 登录的结果信息会回调到SdkCallBack的onSuccess
     * 如果登录失败,会调用onFail
     * @param callBack 回调函数
     */
    public void login(final SdkCallBack callBack){
        getSdk().login(callBack);
    }

    /**
     * 上报自己游戏的在线时间记录
     * 可用于防沉迷
     * @param uid 用户的userId
     * @param time 用户在线时间,单位是s
     * @param accId 用于区分游戏内角色,填入英雄id或者游戏内pid
     * @param sdkCallBack 回调函数
     */
    public void upReportOnlineTime(final int uid, final int time, final int accId, final SdkCallBack sdkCallBack){
        getSdk().upReportOnlineTime(uid, time, accId, sdkCallBack);
    }

    /**
     * 上报登录的uid
     * @param uid 用于登录后第一次调用
     */
    public void upReportLogin(final int uid, final SdkCallBack sdkCallBack){
        getSdk().upReportLogin(uid, sdkCallBack);
    }

    /**
     * 上报游戏行为事件数据
     * @param uid 用户的userId,通过登录成功返回
     * @param eventId 事件id
     * @param eventData 事件内容数据，必须是json格式
     */
    public void upReportEvent(final int uid, final String eventId, final String eventData, final SdkCallBack sdkCallBack){
        getSdk().upReportEvent(uid, eventId, eventData, sdkCallBack);
    }

    /**
     *  广告激活上报接口
     * @param advUpType 上报类型
     * @param sdkCallBack 回调函数
    */
    public void upReportAdvActivate(final AdvUpType advUpType, final SdkCallBack sdkCallBack){
        getSdk().upReportAdvActivate(advUpType, sdkCallBack);
    }

    /**
     *  广告关键事件上报接口
     * @param advUpType 上报类型
     * @param sdkCallBack 回调函数
     */
    public void upReportAdvAction(final AdvUpType advUpType, final SdkCallBack sdkCallBack){
        getSdk().upReportAdvAction(advUpType, sdkCallBack);
    }

    /**
     *  平台绑定上报
     * @param sdkCallBack 回调函数
     */
    public void upReportOpenId(int id, String type,final String openId, final SdkCallBack sdkCallBack){
        // The delegate takes openId before type, the reverse of this method's parameter order.
        getSdk().upReportOpenId(id, openId, type, sdkCallBack);
    }


    /**
     * Success and failure pair: onSuccess gets the result string, onFail a reason.
     */
    public interface BingoCallBack{

        /**
         * sdk成功结果的回调函数
         * @param result 返回的结果
         */
        void onSuccess(String result);

        /**
         * sdk的结果错误的回调函数,如果sdk调用失败会回调该函数
         * @param errMsg 失败原因描述
         */
        void onFail(String errMsg);
    }


}
