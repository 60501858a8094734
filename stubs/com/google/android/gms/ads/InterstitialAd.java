// Stand-in for Google Mobile Ads' interstitial: no network, so it never loads, and show() never
// covers the screen behind it.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Nothing can be fetched here; isLoaded() stays false.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
