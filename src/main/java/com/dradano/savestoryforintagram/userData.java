/*
 * Shows the media of one looked-up user in a three-column grid and lets all items be downloaded at
 * once. onCreate first places a banner ad, choosing the network from the ads string resource, and
 * advances the interstitial counter kept in userlist's static fields. It then takes its data from
 * the static instagram.userResults list and hands it to a userDataa adapter. The download-all
 * button queues one notification download per item, behind a storage-permission check, into the
 * folder from mBaseFolderPath.
 */
package com.dradano.savestoryforintagram;

import Utils.Permission;
import Utils.allinone;
import Utils.downloaderFile;
import Utils.webtools;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class userData extends AppCompatActivity {


    ArrayList<instagram.usermapdata> userdataarr;
    static RecyclerView mRecyclerView;
    LinearLayout downloadall;
    /**
     * Request code passed to Permission for the storage-permission request.
     */
    static int CODE_REQUEST_PERMISSION_STORAGE = 1213;
    Permission mPermission;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.userdata);

        // Random is used only to choose between the two AdMob paths when ads is 1.
        Random r = new Random();

        if (this.getResources().getString(R.string.ads).toLowerCase().equals("1")) {


            try {

                // nextInt(2) yields 0 or 1. Case 0 always loads an AdMob banner. Case 1 loads one
                // unless admobNative is on and the screen is wide enough.
                int choice = r.nextInt(2);
                switch (choice) {

                    case 0:

                        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                        admob.admobBannerCall(userData.this, linearlayout);

                        break;

                    case 1:


                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int width = displaymetrics.widthPixels;

                        if (this.getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {

                            // Example: a 360 dp wide screen gives 360 - 70 = 290, which meets 280.
                            // At 340 dp the result is 270, which falls short, so the banner branch
                            // runs.
                            if (allinone.convertPixelsToDp(width, this) - 70 >= 280) {

                                LinearLayout unitads = (LinearLayout) findViewById(R.id.unitads);


                            } else {

                                LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.unitads);
                                admob.admobBannerCall(userData.this, linearlayout1);

                            }


                        } else {

                            LinearLayout linearlayout2 = (LinearLayout) findViewById(R.id.unitads);
                            admob.admobBannerCall(userData.this, linearlayout2);

                        }


                        break;
                }

            } catch (Exception e) {

                // If anything fails while setting up either path, a plain AdMob banner is tried. A
                // second failure is swallowed.
                try {

                    LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                    admob.admobBannerCall(userData.this, linearlayout);

                } catch (Exception j) {

                    j.getStackTrace();

                }

            }

        } else if (this.getResources().getString(R.string.ads).toLowerCase().equals("2")) {

            try {
                // The StartApp SDK is initialised before its Banner view is created and added to
                // unitads.
                StartAppSDK.init(userData.this, startapp.startappID, true);

                LinearLayout forStartAPP = (LinearLayout) userData.this.findViewById(R.id.unitads);
                Banner startAppBanner = new Banner(userData.this);
                forStartAPP.addView(startAppBanner);


            } catch (Exception e) {
                e.getStackTrace();
            }


        } else if (this.getResources().getString(R.string.ads).toLowerCase().equals("3")) {

            try {

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);

                // A 320x50 Audience Network banner goes into the same unitads container and is
                // then loaded.
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, AdSize.BANNER_320_50);

                linearLayout.addView(adView);
                adView.loadAd();

            } catch (Exception e) {
                e.getStackTrace();
            }


        }

        // Interstitials use the shared static userlist.counter. Each opening below adsInterDisplay
        // adds one. At the threshold, a ready ad is shown and the counter is reset; otherwise a
        // load is requested and the counter stays, so the next opening tries again. Example with
        // adsInterDisplay 3 and counter 0: openings one to three raise the counter to 3, and the
        // fourth shows the ad.
        if (this.getResources().getString(R.string.ads).toLowerCase().equals("1")) {

            if (userlist.counter == userlist.adsInterDisplay) {

                if (userlist.mInterstitialAd.isLoaded()) {

                    userlist.counter = 0;
                    userlist.mInterstitialAd.show();

                } else {


                    userlist.requestNewInterstitial();

                }


            } else {
                userlist.counter++;
            }

        } else if (this.getResources().getString(R.string.ads).toLowerCase().equals("2")) {

            if (userlist.counter == userlist.adsInterDisplay) {
                if (userlist.startAppAd.isReady()) {
                    userlist.counter = 0;
                    // A fresh load is requested just before the ready ad is shown.
                    userlist.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                    userlist.startAppAd.showAd();
                } else {
                    userlist.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            } else {
                userlist.counter++;
            }


        } else if (this.getResources().getString(R.string.ads).toLowerCase().equals("3")) {

            if (userlist.counter == userlist.adsInterDisplay) {

                if (userlist.interstitialAdFB.isAdLoaded()) {
                    userlist.counter = 0;
                    userlist.interstitialAdFB.show();
                } else {
                    userlist.interstitialAdFB.loadAd();
                }

            } else {
                userlist.counter++;
            }


        }

        // This is the same list object as instagram.userResults. If it is empty, the activity
        // shows a dialog and a title of just @.
        userdataarr = instagram.userResults;

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (userdataarr.size() > 0) {
                getSupportActionBar().setTitle("@" + userdataarr.get(0).getUsername());
            } else {
                getSupportActionBar().setTitle("@");
            }
            this.getSupportActionBar().setHomeButtonEnabled(true);
        }

        downloadall = (LinearLayout) findViewById(R.id.downloadall);
        mRecyclerView = (RecyclerView) findViewById(R.id.userdata);
        // setHasFixedSize tells RecyclerView that changes to the items do not change the size of
        // the grid itself.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setHasFixedSize(true);

        if (userdataarr.size() > 0) {

            loadUserData(userData.this, userdataarr);

        } else {

            AlertDialog.Builder alert = new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setMessage("Please Try Other Users.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();


                        }
                    });
            alert.show();

        }


        downloadall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (userdataarr.size() > 0) {

                    // Each item gets its own Runnable and Permission. mPermission is overwritten
                    // on each pass and ends up holding the last one.
                    for (final instagram.usermapdata pi : userdataarr) {

                        // A video item is downloaded from its video URL, and any other item from
                        // its picture URL.
                        final String downloadLink = (pi.getIsVideo() ? pi.getVideo() : pi.getPicture());

                        Runnable func = new Runnable() {

                            @Override
                            public void run() {


                                // mBaseFolderPath runs inside the Runnable, so the folder is
                                // resolved and created only when the download is started.
                                String pathToSave = mBaseFolderPath() + File.separator
                                        + allinone.getRandomName()
                                        + webtools.getExtensionFromUrl(downloadLink);


                                // The id returned for each download is added to the static
                                // userlist.downloadid list, which is shared across activities.
                                userlist.downloadid.add(downloaderFile.notificationDownloader(userData.this,
                                        downloadLink, pathToSave, true));

                                Toast.makeText(userData.this, "Download started ...", Toast.LENGTH_LONG).show();
                            }
                        };

                        mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                func, CODE_REQUEST_PERMISSION_STORAGE);
                        mPermission.check(userData.this);

                    }

                }


            }
        });


    }

    /**
     * Each call creates a new userDataa adapter, which replaces any adapter already on the static
     * mRecyclerView.
     */
    void loadUserData(Activity activity, ArrayList<instagram.usermapdata> uda) {

        userDataa mAdapter = new userDataa(activity, uda);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The action bar's up arrow simply closes this activity.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Returns the save folder. If pref_dir holds a path, that path is used; "DEFAULT" means it is
     * unset. Otherwise the foldername directory under external storage is used and saved to
     * pref_dir, so later calls take the first branch. mkdir creates only the last level of the
     * path, so the parent must already exist.
     */
    String mBaseFolderPath() {
        String mBaseFolderPath;
        if (!getaway.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {

            mBaseFolderPath = getaway.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }

        } else {
            mBaseFolderPath = Environment.getExternalStorageDirectory()
                    + File.separator + getResources().getString(R.string.foldername);
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
            SharedPreferences.Editor editor = getaway.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), mBaseFolderPath);
            editor.apply();
        }

        return mBaseFolderPath;
    }


}
