package config;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob unit ids (placeholders, no real keys) and the banner every screen places in its unitads
 * layout.
 */
public class admob {
    public static String banner = "ca-app-pub-0000000000000000/0000000000";
    public static String interstitial = "ca-app-pub-0000000000000000/0000000001";

    public static void admobBannerCall(Activity activity, LinearLayout linearLayout) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(banner);
        linearLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
