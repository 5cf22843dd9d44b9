/*
 * Stand-in for the ad service's interstitial ad, which can't be had here. It loads at once, shows
 * nothing but says in the log that it would show, and is invalidated when destroyed.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private final String placementId;
    private boolean loaded;
    private boolean invalidated;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        loaded = !invalidated;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public boolean show() {
        if (!loaded || invalidated) {
            return false;
        }
        Log.i(TAG, "show " + placementId);
        return true;
    }

    public void destroy() {
        loaded = false;
        invalidated = true;
    }
}
