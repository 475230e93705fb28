/*
 * Shows a rewarded video through AnyThink and tells JavaScript whether the reward was earned.
 * preloadVideo creates the ad with a listener that only logs load errors and starts a load.
 * showVideo installs a listener bound to this call's eventId, cbId and statId, then shows a ready
 * ad or answers false at once. Unlike the full-screen ad, the open is reported only when playback
 * starts and the close only when the reward was earned. isVideoSuccess is shared state, reset by
 * each showVideo, set by play end or onReward, and cleared by a play failure.
 */
package com.zenrinex.bg.ad;

import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.zenrinex.bg.MainActivity;
import com.zenrinex.bg.helper.BgwlSdk;

public class AdRewardVideo {
    private final String TAG="AD_REWARD";
    private ATRewardVideoAd videoAd;
    //是否激励视频成功
    private boolean isVideoSuccess =false;

    public void showVideo(final int eventId, final int cbId, String adCode,final int statId){
        isVideoSuccess=false;
        if (videoAd!=null){
            videoAd.setAdListener(new ATRewardVideoListener() {

                /**
                 * 激励视频广告加载成功回调
                 */
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.d(TAG, "rewardVideoAd onRewardedVideoAdLoaded");
                }
                /**
                 * 激励视频广告失败回调
                 */
                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    Log.d(TAG, "rewardVideoAd onError: " + adError);
                }

                /**
                 * 激励视频开始播放回调
                 */
                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    //广告打开上报
                    BgwlSdk.upReportVideoEvent(statId,false);
                    Log.d(TAG, "rewardVideoAd onRewardedVideoAdPlayStart");
                }
                /**
                 * 激励视频播放结束
                 */
                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                    Log.d(TAG, "rewardVideoAd playEnd");
                    isVideoSuccess=true;
                }

                /**
                 * 激励视频播放失败
                 */
                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    Log.d(TAG, "rewardVideoAd onRewardedVideoAdPlayFailed");
                    // A play failure clears a success already set by onReward or play end, so the
                    // close then reports false.
                    isVideoSuccess =false;
                }

                /**
                 * 激励视频广告关闭时触发
                 */
                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    Log.d(TAG, "rewardVideoAd close");
                    // JavaScript gets the final isVideoSuccess before the reload, e.g. statId 3
                    // reports 3 at play start and 103 here only if rewarded.
                    MainActivity.getInstance().callJsFunc(eventId,cbId, isVideoSuccess,"");
                    //广告关闭上报
                    if (isVideoSuccess){
                        BgwlSdk.upReportVideoEvent(statId+100,true);
                    }
                    //广告关闭后重新加载
                    videoAd.load();
                }
                /**
                 * 激励视频奖励触发回调
                 */
                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    Log.d(TAG, "rewardVideoAd Onreward");
                    isVideoSuccess=true;
                }
                /**
                 * 激励视频播放时用户点击广告触发
                 */
                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                }
            });
            if (videoAd.isAdReady()){
                videoAd.show(MainActivity.getInstance());
            } else {
                //广告未准备好，尝试加载广告
                videoAd.load();
                //广告未准备好，返回失败状态
                MainActivity.getInstance().callJsFunc(eventId,cbId, isVideoSuccess,"");
            }
        }else {
            //广告为空
            preloadVideo(adCode);
            MainActivity.getInstance().callJsFunc(eventId,cbId, isVideoSuccess,"");
        }
    }

    /**
     * Each call replaces any existing ad object, so the previous ad and its listener are dropped.
     */
    public void preloadVideo(String adCode){
        createVideo(adCode);
        videoAd.load();
    }

    private void createVideo(String adCode){
        videoAd = new ATRewardVideoAd(MainActivity.getInstance(), adCode);
        videoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.d(TAG, "rewardVideoAd onError: " + adError);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            }
        });
    }
    public void onDestroy(){
    }
}
