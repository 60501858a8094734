/*
 * Shows a single still image, loaded by Picasso from the "src" extra, with an ad banner chosen
 * from the ads string resource. onCreate sets up the up button and the banner, then starts the
 * image load. Without the extra, a short toast appears and the ImageView stays empty.
 */
package com.dradano.savestoryforintagram;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.squareup.picasso.Picasso;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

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
        LinearLayout linearlayout = findViewById(R.id.unitads);
        // "1", "2" and "3" select AdMob, StartApp and Facebook Audience Network banners; other
        // values leave the unitads layout empty.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            admob.admobBannerCall(this,linearlayout);
        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                StartAppSDK.init(this, startapp.startappID, true);
                Banner startAppBanner = new Banner(this);
                linearlayout.addView(startAppBanner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("3"))
        {
            try {
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, AdSize.BANNER_320_50);
                linearlayout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        imageView = findViewById(R.id.imagetoshow);
        try {
            if (getIntent().hasExtra("src")) {
                // Picasso loads the URL or path off the main thread and fills imageView when it is
                // done, so onCreate returns before the image appears.
                Picasso.with(this).load(getIntent().getStringExtra("src")).into(imageView);
            }
            else{
                Toast.makeText(this,"ops. nothing to show here!",Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){
            e.getStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen and returns to the one that started it; other items
        // get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
