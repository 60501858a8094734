/*
 * Shows an animated GIF in a GifImageView, taken either from a "gif" intent extra holding a file
 * path or URI string, or from an ACTION_VIEW intent whose MIME type starts with image/. onCreate
 * first fills the unitads container with one banner chosen by the ads string resource. It then
 * derives the action bar title from the file name, then loads the image. When both sources are
 * present, the extra is loaded last and is the one that stays shown.
 */
package com.valdatia.storysaver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class gifanimate extends AppCompatActivity {
    GifImageView gifView;
    /**
     * Default title, kept when neither intent source yields a file name or the extraction throws.
     */
    String title = "playing ...";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gifanimatedxml);

        // START adsUNIT and UI-SECTION
        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);

        // The ads resource picks the network: "1" uses the AdMob banner call on config, "2" a
        // StartApp banner, and "3" a Facebook Audience Network 320x50 banner; any other value
        // shows no ad.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            config.admob.admobBannerCall(this, linearlayout);
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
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
        // END adsUNIT and UI-SECTION

        // title from the "gif" extra
        try {
            if (getIntent().hasExtra("gif")) {
                title = getIntent().getStringExtra("gif").substring(getIntent().getStringExtra("gif").lastIndexOf("/") + 1).split("\\.gif")[0];
            }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }
        // GETTING IMAGE LINK from intent actionview

        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    try {
                        // Applies the same file-name rule to the data URI's path; if this throws,
                        // the earlier title is kept but the image below is still shown.
                        title = intent.getData().getPath().substring(intent.getData().getPath().lastIndexOf("/") + 1).split("\\.gif")[0];
                    } catch (Exception e) {
                    }
                    gifView = (GifImageView) findViewById(R.id.gif);
                    gifView.setImageURI(intent.getData());
                }
            }
        } catch (Exception e) {

        }

        // HOME-UP
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Runs after both title extractions, so when both sources exist the name from the
            // ACTION_VIEW data overrides the one from the extra.
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setHomeButtonEnabled(true);
        }


        try {
            if (getIntent().hasExtra("gif")) {

                Uri MediaURI;
                // On API 24 (N) and later, a content URI is built through the FileProvider whose
                // authority is the package name plus ".provider"; below that, a plain file URI is
                // used. Uri.parse(...).getPath() strips any scheme first, and a file outside the
                // provider's configured paths throws and shows the toast.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    MediaURI = FileProvider.getUriForFile(this.getApplicationContext(), this.getApplicationContext().getPackageName() + ".provider", new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                } else {
                    MediaURI = Uri.fromFile(new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                }
                gifView = (GifImageView) findViewById(R.id.gif);
                gifView.setImageURI(MediaURI);
            }
        } catch (Exception e) {
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }

    }

    // OPTION ITEMS SELECTED
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
