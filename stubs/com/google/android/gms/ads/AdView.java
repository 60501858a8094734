// Stand-in for Google Mobile Ads' banner view, which is not served here: an empty view that
// takes its size, unit id and requests, and never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // No ad network here: the banner stays empty.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Empty, but as large as the banner it stands for, so the layout around it keeps its room.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) ((adSize == null ? 0 : adSize.width) * density), widthMeasureSpec),
                resolveSize((int) ((adSize == null ? 0 : adSize.height) * density), heightMeasureSpec));
    }
}
