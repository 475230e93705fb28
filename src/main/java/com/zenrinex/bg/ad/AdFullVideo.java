/*
 * Shows a full-screen interstitial through AnyThink and reports the result back to JavaScript.
 * preloadVideo creates the ad with an empty listener and starts a load. showVideo reports the
 * open, swaps in a listener bound to this call's eventId, cbId and statId, then shows a ready ad
 * or answers false at once. When the ad closes, that listener sends isVideoSuccess to JavaScript,
 * reports the close, notifies KSApiMsg and loads the next ad. isVideoSuccess is shared state,
 * reset by each showVideo and set by the video end and error callbacks.
 */
package com.zenrinex.bg.ad;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.zenrinex.bg.KSApiMsg;
import com.zenrinex.bg.MainActivity;
import com.zenrinex.bg.helper.BgwlSdk;

public class AdFullVideo {

    //插页广告
    private ATInterstitial videoAd;
    //是否视频播放成功
    private boolean isVideoSuccess=false;

    /**
     * The open event is reported before readiness is checked, so it is counted even when the
     * caller then gets an immediate false.
     */
    public void showVideo(final int eventId, final int cbId, String adCode, final int statId){
        isVideoSuccess=false;
        //广告打开上报
        BgwlSdk.upReportFullScreenVideoEvent(statId,false);

        if (videoAd!=null){
            videoAd.setAdListener(new ATInterstitialListener() {
                @Override
                public void onInterstitialAdLoaded() {
                    Log.d("topon app", "videoAd onRewardedVideoAdLoaded");
                }

                @Override
                public void onInterstitialAdLoadFail(AdError adError) {
                    Log.d("topon app", "onError: " + adError);
                }

                @Override
                public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                    Log.d("topon app", "rewardVideoAd onInterstitialAdClicked");
                }

                @Override
                public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                    Log.d("topon app", "rewardVideoAd onInterstitialAdShow");
                }

                @Override
                public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                    Log.d("topon app", "rewardVideoAd onInterstitialAdClose");
                    // isVideoSuccess is true here only if onInterstitialAdVideoEnd ran and no
                    // later video error cleared it.
                    MainActivity.getInstance().callJsFunc(eventId,cbId,isVideoSuccess,"");

                    //广告关闭上报
                    BgwlSdk.upReportFullScreenVideoEvent(statId+100,true);
                    KSApiMsg.Instance().sendKsApiAdComplete();
                    //关闭广告,重新加载广告
                    videoAd.load();
                }

                @Override
                public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                }

                @Override
                public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                    //播放完成
                    isVideoSuccess=true;
                }

                @Override
                public void onInterstitialAdVideoError(AdError adError) {
                    //播放失败
                    isVideoSuccess=false;
                }
            });
            if (videoAd.isAdReady()){
                videoAd.show(MainActivity.getInstance());
            } else {
                //广告未准备好，尝试加载广告
                videoAd.load();
                //广告未准备好，返回失败状态
                MainActivity.getInstance().callJsFunc(eventId,cbId,isVideoSuccess,"");
            }
        }else {
            //广告为空,先创建并加载
            preloadVideo(adCode);
            MainActivity.getInstance().callJsFunc(eventId,cbId,isVideoSuccess,"");
        }
    }

    /**
     * Each call replaces any existing ad object with a new one, so calling it again drops the
     * previous ad and its listener.
     */
    public void preloadVideo(String adCode){
        createVideo(adCode);
        videoAd.load();
    }

    private void createVideo(String adCode){
        videoAd=new ATInterstitial(MainActivity.getInstance(), adCode);
        // A listener with empty callbacks is in place for loads that start before the first
        // showVideo installs the real one.
        videoAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
            }
        });
    }
}
