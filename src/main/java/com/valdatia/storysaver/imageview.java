/*
 * Shows a single image whose location comes from the "src" intent extra, loaded by Picasso into
 * the imagetoshow view beneath a banner chosen by the ads resource; the up button closes the
 * screen.
 */
package com.valdatia.storysaver;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class imageview extends AppCompatActivity {
    ImageView imageView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // ADS UNIT
        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);

        // Same network choice as the GIF screen: "1" uses AdMob via config, "2" StartApp, "3" a
        // Facebook 320x50 banner, and anything else shows none.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            config.admob.admobBannerCall(this, linearlayout);
        }  else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                StartAppSDK.init(this, config.startapp.startappID, true);
                Banner startAppBanner = new Banner(this);
                linearlayout.addView(startAppBanner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, config.facebookAudienceNetwork.fbBannerID, com.facebook.ads.AdSize.BANNER_320_50);
                linearlayout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }



        imageView = (ImageView) findViewById(R.id.imagetoshow);

        try {
            if (getIntent().hasExtra("src")) {
                // Picasso fetches and decodes off the main thread and sets the bitmap when it is
                // ready, so onCreate returns before the image appears.
                Picasso.with(this).load(getIntent().getStringExtra("src")).into(imageView);
            }   else    {
                // Without the extra, only a short toast is shown and the view stays empty.
                Toast.makeText(this, "ops. nothing to show here!", Toast.LENGTH_SHORT).show();
            }
            } catch (Exception e) {
                e.getStackTrace();
            }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow just finishes this activity, returning to whichever screen started
                // it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
