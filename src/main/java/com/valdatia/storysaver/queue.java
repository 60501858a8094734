/*
 * Lists the downloads tracked in userlist.downloadid, one RecyclerView row per download id, with a
 * banner in the unitads container. The queueAdapter built here holds that same list object. It
 * polls DownloadManager for each bound row on its own thread and removes an id from the list when
 * its download finishes or fails, or when the user taps remove. This screen therefore only wires
 * things up and needs no refresh logic of its own.
 */
package com.valdatia.storysaver;

import Utils.allinone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Random;

public class queue extends AppCompatActivity {
    RecyclerView.Adapter mAdapter;
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The full-screen flags are set before setContentView so the first layout already has
            // no status bar; a failure here is ignored and the screen still opens.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }
        setContentView(R.layout.recycler_queue);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_queue));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // START ads section
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                Random random = new Random();
                // With the "1" setting, nextInt(2) returns 0 or 1 with equal odds: 0 always shows
                // the AdMob banner, while 1 first checks whether the native-ad space applies.
                switch (random.nextInt(2)) {
                    case 0: {
                        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                        config.admob.admobBannerCall(this, linearlayout);
                        break;
                    }

                    case 1: {

                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int screenWidth = displayMetrics.widthPixels;
                        // The admobNative resource must read "on"; otherwise the banner is shown
                        // as in case 0.
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // The converted screen width minus 70 must reach 280, so a converted
                            // width of 350 takes the native branch and 349 falls back to the
                            // banner.
                            if ((allinone.convertPixelsToDp(screenWidth, this) - 70) >= 280 ) {
                                // NATIVE SPACE
                                LinearLayout layout = (LinearLayout) findViewById(R.id.unitads);
                            }   else  {
                                LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                                config.admob.admobBannerCall(this, linearlayout);
                            }
                        }    else   {
                            LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                            config.admob.admobBannerCall(this, linearlayout);
                        }


                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception in the random choice or the width check falls back to a plain
                // AdMob banner; a second failure is dropped.
                try {
                    LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                    config.admob.admobBannerCall(this, linearlayout);
                } catch (Exception es) {
                    es.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                // StartAppSDK is initialised with the config app id before the Banner is created
                // and added to the container.
                StartAppSDK.init(this, config.startapp.startappID, true);
                LinearLayout forStartAPP = (LinearLayout) findViewById(R.id.unitads);
                Banner startAppBanner = new Banner(this);
                forStartAPP.addView(startAppBanner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {

            try {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);
                // Mode "3" adds a Facebook Audience Network 320x50 banner to the container before
                // loadAd requests its content.
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, config.facebookAudienceNetwork.fbBannerID, com.facebook.ads.AdSize.BANNER_320_50);
                linearLayout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
        // end ---- ads section




        //======================== start ================================
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_queue);

        // set the fixed size such that the application runs fast
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager - we are doing a list view, so this is what we use
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        // specify an adapter
        mAdapter = new queueAdapter(this,
                userlist.downloadid);
        mRecyclerView.setAdapter(mAdapter);
        // Each row bound after this starts a polling thread in the adapter. The thread updates the
        // title, path, size and percentage until the download ends, the row is rebound or the
        // screen is destroyed.
        mAdapter.notifyDataSetChanged();
        //======================== stop ================================



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow only finishes this screen; running downloads carry on in
                // DownloadManager.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
