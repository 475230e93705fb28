/*
 * Stand-in for the ad service's SDK (no registry serves it): a banner is an empty view of its
 * own. A load fills at once; the loaded creative counts as shown each time the view is made
 * visible. Nothing is fetched or drawn.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;
    private boolean loaded;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null) listener.onBannerLoaded();
    }

    @Override
    public void setVisibility(int visibility) {
        boolean shown = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (shown && loaded && listener != null) listener.onBannerShow(new ATAdInfo(placementId));
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
