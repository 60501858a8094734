/*
 * Lists the downloads still in progress, taking their ids from userlist.downloadid and handing
 * them to queueAdapter, which polls each download and drops rows as they finish. onCreate makes
 * the window full screen before the layout is set, then sets the action bar title and places an ad
 * banner, and only after that builds the list. The adapter keeps the same list object it is given,
 * so rows it removes also leave userlist.downloadid.
 */
package com.dradano.savestoryforintagram;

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

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

import java.util.Random;

public class queue extends AppCompatActivity {
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            // Set ahead of setContentView; if setting the flag fails, the screen simply stays out
            // of full screen mode.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }
        setContentView(R.layout.recycler_queue);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_queue));
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // With ads set to "1", nextInt(2) picks 0 or 1 with equal odds, so about half the visits
        // go straight to an AdMob banner.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                Random rand = new Random();
                switch (rand.nextInt(2)){
                    case 0: {
                        LinearLayout linearlayout = findViewById(R.id.unitads);
                        admob.admobBannerCall(this, linearlayout);
                        break;
                    }
                    case 1: {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int width = displayMetrics.widthPixels;
                        // In case 1 a banner is still placed when admobNative is not "on", or when
                        // the screen width in dp minus 70 is under 280: a 320 dp wide screen gives
                        // 250, so it gets the banner.
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on"))
                        {
                            if(allinone.convertPixelsToDp(width, this) - 70 >= 280){
                                LinearLayout linearlayout = findViewById(R.id.unitads);
                            }
                            else{
                                LinearLayout linearlayout = findViewById(R.id.unitads);
                                admob.admobBannerCall(this, linearlayout);
                            }
                        }
                        else{
                            LinearLayout linearlayout = findViewById(R.id.unitads);
                            admob.admobBannerCall(this, linearlayout);}
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception from the random branch falls back to a plain AdMob banner; that
                // fallback has its own guard, so a second failure is only swallowed.
                try
                {
                    LinearLayout linearlayout = findViewById(R.id.unitads);
                    admob.admobBannerCall(this, linearlayout);
                }
                catch (Exception w)
                {w.getStackTrace();}
            }

        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            // "2" initializes the StartApp SDK with its app id before the banner is built and
            // added.
            try {
                StartAppSDK.init(this, startapp.startappID, true);
                LinearLayout linearlayout = findViewById(R.id.unitads);
                Banner startAppBanner = new Banner(this);
                linearlayout.addView(startAppBanner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("3"))
        {
            // "3" adds a 320 by 50 Facebook Audience Network banner to the layout and then starts
            // loading it.
            try {
                LinearLayout linearlayout = findViewById(R.id.unitads);
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, AdSize.BANNER_320_50);
                linearlayout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        mRecyclerView = findViewById(R.id.my_recycler_queue);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // specify an adapter
        mAdapter = new queueAdapter(this,userlist.downloadid);
        mRecyclerView.setAdapter(mAdapter);
        // Each bind, here and later, makes queueAdapter start a polling thread for that row.
        mAdapter.notifyDataSetChanged();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen; other items get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
