/*
 * Single entry point that owns one instance of each ad type and forwards calls to them. initAd
 * must run first: the show and close methods skip types whose object is null, but preloadAd has no
 * null checks and calls into the objects directly. preloadAd is triggered by AdCodes.init and uses
 * getCode to fetch each placement, preloading only types whose id is non-empty.
 */
package com.zenrinex.bg.ad;

import android.text.TextUtils;

public class AdHelper {
    //单例
    private static AdHelper s_instance=new AdHelper();
    //广告
    private AdBanner bannerAd;
    private AdStream streamAd;
    private AdRewardVideo rewardVideo;
    private AdFullVideo fullVideo;
    private AdSplash splashAd;

    public static AdHelper getInstance(){return s_instance;}

    public void initAd(){
        //初始化广告
        initAdIns();
    }
    private void initAdIns(){
        bannerAd=new AdBanner();
        streamAd=new AdStream();
        rewardVideo=new AdRewardVideo();
        fullVideo=new AdFullVideo();
        splashAd=new AdSplash();
    }
    /**
     * Banner and stream get heights of 150 and 500; AdBanner hands its height to
     * MainActivity.addExpressView when the view is added.
     */
    public void preloadAd(){
        String videoCode= AdCodes.getInstance().getCode(AdCodes.TYPE_VIDEO);
        String fullVideoCode=AdCodes.getInstance().getCode(AdCodes.TYPE_FULL_AD);
        String bannerCode= AdCodes.getInstance().getCode(AdCodes.TYPE_BANNER_AD);
        String streamCode= AdCodes.getInstance().getCode(AdCodes.TYPE_STREAM_AD);
        String screenCode= AdCodes.getInstance().getCode(AdCodes.TYPE_INSERT_AD);
        //预加载激励视频
        if (!TextUtils.isEmpty(videoCode))rewardVideo.preloadVideo(videoCode);
        //预加载全屏视频
        if (!TextUtils.isEmpty(fullVideoCode))fullVideo.preloadVideo(fullVideoCode);
        //预加载Banner
        if (!TextUtils.isEmpty(bannerCode))bannerAd.preLoadAd(bannerCode,600, 150);
        //预加载信息流
        if (!TextUtils.isEmpty(streamCode))streamAd.preLoadAd(streamCode,600, 500);
        if (!TextUtils.isEmpty(screenCode)){
        //插屏广告未预加载
        }
    }

    public void showSplashAd(String placementId){
        if (splashAd!=null)splashAd.showAd(placementId);
    }
    /**
     * eventId, cbId, posid and statId are not passed on; the banner uses the placement given at
     * preload time.
     */
    public void showBanner(int eventId, int cbId, String posid, int statId){
        //展示广告
        if (bannerAd!=null){
            bannerAd.showAd();
        }
    }
    public void showStream(int eventId, int cbId, String posid, int statId){
        //展示广告
        if (streamAd!=null){
            streamAd.showAd();
        }
    }
    /**
     * posid is used as the placement only when AdFullVideo has no ad object yet and has to create
     * one.
     */
    public void showFullAd(int eventId, int cbId, String posid, int statId){
        //展示广告
        if (fullVideo!=null){
            fullVideo.showVideo(eventId,cbId,posid,statId);
        }
    }
    public void showRewardAd(int eventId, int cbId, String posid, int statId){
        //展示广告
        if (rewardVideo!=null){
            rewardVideo.showVideo(eventId,cbId,posid,statId);
        }
    }
    //关闭Banner广告
    public void closeBannerAd(){
        if (bannerAd!=null){
            bannerAd.hideAd();
        }
        if (streamAd!=null){
            streamAd.hideAd();
        }
    }
    public void destroy(){
        if (rewardVideo!=null)rewardVideo.onDestroy();
        if (splashAd!=null)splashAd.onDestroy();
        if (bannerAd!=null)bannerAd.onDestroy();
        if (streamAd!=null)streamAd.onDestroy();
    }
}
