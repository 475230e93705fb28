/*
 * Stand-in for the ad service's SDK (no registry serves it): the description of a shown ad that
 * the listeners receive. Nothing is fetched or drawn.
 */
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + "}";
    }
}
