// Stand-in for Audience Network's interstitial: no network, so it never loads, and show() never
// covers the screen behind it.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        // Nothing can be fetched here; isAdLoaded() stays false.
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
