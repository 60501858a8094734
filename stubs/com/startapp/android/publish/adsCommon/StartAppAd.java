// Stand-in for StartApp's interstitial: no network, so it is never ready, and showAd() never
// covers the screen behind it.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode mode) {
        // Nothing can be fetched here; isReady() stays false.
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }

    public void onBackPressed() {
    }
}
