/*
 * Shows a splash ad in MainActivity's splash container. Each showAd builds a new ATSplashAd whose
 * listener shows the ad once loaded and removes the splash view on no-ad, click or dismiss, so a
 * failed load does not leave the container covering the screen. Show and click are reported
 * through BgwlSdk.
 */
package com.zenrinex.bg.ad;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.zenrinex.bg.MainActivity;
import com.zenrinex.bg.helper.BgwlSdk;

import java.util.HashMap;
import java.util.Map;

public class AdSplash {
    private final String TAG="AD_SPLASH";
    private ATSplashAd splashAd;

    public void showAd(String placementId){
        final FrameLayout mContainer = MainActivity.getInstance().m_expressLayoutSplashAd;
        ViewGroup.LayoutParams lpc = mContainer.getLayoutParams();
        // The container is sized to the screen's pixel width and height, and the same numbers are
        // passed to the ad as its key_width and key_height extras.
        lpc.width = MainActivity.getInstance().getResources().getDisplayMetrics().widthPixels;
        lpc.height = MainActivity.getInstance().getResources().getDisplayMetrics().heightPixels;
        splashAd = new ATSplashAd(MainActivity.getInstance(), placementId, new ATSplashAdListener() {
            @Override
            public void onAdLoaded() {
                splashAd.show(MainActivity.getInstance(), mContainer);
            }

            @Override
            public void onNoAdError(AdError adError) {
                if (splashAd!=null)MainActivity.getInstance().removeSplashAdView();
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
                //开屏广告展示事件上报
                BgwlSdk.upReportFullOpenEvent(0,false);
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
                //点击开屏广告事件上报
                BgwlSdk.upReportFullOpenEvent(1,true);
                if (splashAd!=null)MainActivity.getInstance().removeSplashAdView();
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo) {
                Log.d(TAG, "onAdDismissed");
                if (splashAd!=null)MainActivity.getInstance().removeSplashAdView();
            }
        });
        //给开屏广告设置本地额外信息
        Map<String, Object> localMap = new HashMap<>();
        localMap.put("key_width", lpc.width);
        localMap.put("key_height", lpc.height);
        splashAd.setLocalExtra(localMap);

        // A ready ad is shown at once; otherwise loadAd starts a load and onAdLoaded shows it into
        // the same container.
        if (splashAd.isAdReady()) {
            splashAd.show(MainActivity.getInstance(), mContainer);
        } else {
            splashAd.loadAd();
        }
        Log.i("deyiwan", "loadSplashAd end");
    }
    public void onDestroy(){

    }
}
