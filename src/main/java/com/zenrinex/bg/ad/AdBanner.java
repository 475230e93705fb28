/*
 * Wraps one AnyThink banner view for a placement. preLoadAd stores the placement and height,
 * builds the view on first call and starts a load. Once loaded, the listener adds the view to
 * MainActivity's layout, and showAd/hideAd then show or hide it through MainActivity's helpers.
 * Three flags work together: isShow remembers that the caller wants the banner visible, so a load
 * that finishes later shows it at once; isLoading stops hideAd from starting a second load;
 * isShowEd marks that the loaded ad was shown, so hiding it fetches a fresh one. Clicks and
 * impressions are reported through BgwlSdk.
 */
package com.zenrinex.bg.ad;

import android.util.Log;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.zenrinex.bg.MainActivity;
import com.zenrinex.bg.helper.BgwlSdk;

public class AdBanner {
    private final String TAG="AD_BANNER";
    private ATBannerView bannerAdView;
    private int width,height;
    private String adCode;

    /**
     * Set by showAd and cleared by hideAd, so onBannerLoaded can show a banner that was asked for
     * while it was still loading.
     */
    private boolean isShow=false;
    /**
     * Cleared by each successful load and set only when showAd runs with no load pending, so
     * hideAd reloads only an ad that was actually put on screen.
     */
    private boolean isShowEd=false;
    private boolean isLoading=false;

    public void onDestroy(){
        if (bannerAdView!=null){
            MainActivity.getInstance().hideExpressAdViewUiThread(bannerAdView);
            bannerAdView.destroy();
        }
    }
    /**
     * Repeat calls update the stored fields but reuse the existing view, because initAd does
     * nothing once bannerAdView exists.
     */
    public void preLoadAd(String adCode,int width,int height){
        this.adCode=adCode;
        this.width=width;
        this.height=height;
        initAd();
    }
    //创建横幅广告
    private void initAd(){
        if (bannerAdView==null){
            bannerAdView = new ATBannerView(MainActivity.getInstance());
            bannerAdView.setPlacementId(adCode);
            // The banner spans the full screen width in pixels and wraps its content vertically;
            // the stored width is not used here.
            int size= MainActivity.getInstance().getResources().getDisplayMetrics().widthPixels;
            bannerAdView.setLayoutParams(new FrameLayout.LayoutParams(size, FrameLayout.LayoutParams.WRAP_CONTENT));
            bannerAdView.setBannerAdListener(new ATBannerListener() {
                @Override
                public void onBannerLoaded() {
                    isLoading=false;
                    isShowEd=false;
                    Log.i(TAG, "onBannerLoaded");
                    // The view is added with the stored height (150 from AdHelper.preloadAd), and
                    // showAd runs only if a show was requested during the load.
                    MainActivity.getInstance().addExpressView(bannerAdView,height);
                    if (isShow)showAd();
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    isLoading=false;
                    Log.i(TAG, "onBannerFailed："+adError.printStackTrace());
                }
                @Override
                public void onBannerClicked(ATAdInfo atAdInfo) {
                    // Hiding on click also starts a reload when the clicked ad had been shown and
                    // no load is running.
                    hideAd();
                    //点击横幅广告事件上报
                    upReportEvent(1,true);
                    Log.i(TAG, "onBannerClicked:"+atAdInfo.toString());
                }

                @Override
                public void onBannerShow(ATAdInfo atAdInfo) {
                    //横幅广告展示事件上报
                    upReportEvent(0,false);
                    Log.i(TAG, "onBannerShow:"+atAdInfo.toString());
                }

                @Override
                public void onBannerClose(ATAdInfo atAdInfo) {
                    hideAd();
                    Log.i(TAG, "onBannerClose:"+atAdInfo.toString());
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                    Log.i(TAG, "onBannerAutoRefreshed:"+atAdInfo.toString());
                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {
                    Log.i(TAG, "onBannerAutoRefreshFail");
                }
            });

            loadAd();
        }
    }
    //展示、点击事件上报(AdStream 上报为信息流事件)
    protected void upReportEvent(int id, boolean finished){
        BgwlSdk.upReportBannerEvent(id,finished);
    }
    //加载广告
    private void loadAd(){
        isLoading=true;
        bannerAdView.loadAd();
    }
    /**
     * If the view is missing but a placement was stored, it is created and loaded, and isShow
     * makes onBannerLoaded display it on arrival.
     */
    public void showAd(){
        isShow=true;
        if (bannerAdView!=null){
            if (!isLoading)isShowEd=true;
            MainActivity.getInstance().showExpressAdViewUiThread(bannerAdView);

        }else {
            //广告位未创建时先创建并加载
            if (adCode!=null) initAd();
        }
    }
    public void hideAd(){
        isShow=false;
        if (bannerAdView!=null){
            // Example: load, showAd (isShowEd true), hideAd reloads; a second hideAd before the
            // load finishes does nothing more because isLoading is true.
            if (!isLoading&&isShowEd) loadAd();
            MainActivity.getInstance().hideExpressAdViewUiThread(bannerAdView);
        }
    }
}
