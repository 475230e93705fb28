/*
 * Stand-in for the ad service's SDK (no registry serves it): a load fills at once; a show puts an
 * empty view in the container and runs a shown splash's callbacks through to its dismissal.
 * Nothing is fetched or drawn.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;

import java.util.Map;

public class ATSplashAd {
    private final String placementId;
    private final ATSplashAdListener listener;
    private boolean ready;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public boolean isAdReady() {
        return ready;
    }

    public void loadAd() {
        ready = true;
        listener.onAdLoaded();
    }

    public void show(Activity activity, ViewGroup container) {
        ready = false;
        container.addView(new View(activity));
        ATAdInfo info = new ATAdInfo(placementId);
        listener.onAdShow(info);
        listener.onAdDismiss(info);
    }
}
