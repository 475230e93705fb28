/*
 * Stand-in for the ad service's SDK (no registry serves it): the error a failed load or play
 * hands to the listeners.
 */
package com.anythink.core.api;

public class AdError {
    private final String desc;

    public AdError(String desc) {
        this.desc = desc;
    }

    public String printStackTrace() {
        return desc;
    }

    @Override
    public String toString() {
        return "AdError{" + desc + "}";
    }
}
