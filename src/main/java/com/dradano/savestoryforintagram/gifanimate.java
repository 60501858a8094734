/*
 * Shows one animated GIF with an ad banner placed in the unitads layout. onCreate first picks the
 * banner from the ads string resource. It then works out the action bar title from either a "gif"
 * extra or a viewed image URI, and sets that title. Last, it turns the "gif" extra into a URI the
 * GifImageView can read. The title has to be settled before the action bar is set up, because
 * setTitle reads it only once.
 */
package com.dradano.savestoryforintagram;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class gifanimate extends AppCompatActivity {
    GifImageView gifView;
    /**
     * Default title, kept when neither the extra nor the viewed URI gives a name.
     */
    String title = "playing ...";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gifanimatedxml);
        LinearLayout linearlayout = findViewById(R.id.unitads);
        // The ads resource picks the network: "1" adds an AdMob banner, "2" a StartApp banner and
        // "3" a 320 by 50 Facebook Audience Network banner; any other value adds no banner.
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

        try {
            if (getIntent().hasExtra("gif")) {
                // Keeps the file name between the last slash and ".gif": "/sdcard/dl/clip.gif"
                // gives "clip.gif", then "clip".
                title = getIntent().getStringExtra("gif").substring(getIntent().getStringExtra("gif").lastIndexOf("/") + 1).split("\\.gif")[0];
            }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // A GIF opened from another app through ACTION_VIEW with an image type takes its title
            // from the URI path and is shown straight from that URI.
            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    try {
                        title = intent.getData().getPath().substring(intent.getData().getPath().lastIndexOf("/") + 1).split("\\.gif")[0];
                    } catch (Exception ignored) {
                    }
                    gifView = findViewById(R.id.gif);
                    gifView.setImageURI(intent.getData());
                }
            }
        } catch (Exception ignored) {
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        try {
            if (getIntent().hasExtra("gif")) {
                Uri MediaURI;
                // On API 24 (N) and up the file is wrapped as a content URI under the authority of
                // the package name plus ".provider"; older versions use a plain file URI.
                // Uri.parse followed by getPath accepts either a file: string or a bare path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    MediaURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                } else {
                    MediaURI = Uri.fromFile(new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                }
                gifView = findViewById(R.id.gif);
                gifView.setImageURI(MediaURI);
            }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
