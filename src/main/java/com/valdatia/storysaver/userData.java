/*
 * Shows the items in the static instagram.userResults as a three-column grid and downloads all of
 * them on request. The ad network is chosen by the R.string.ads resource: "1" AdMob, "2" StartApp,
 * "3" Facebook Audience Network. The shared userlist.counter decides when an interstitial is
 * shown. Downloads go to a base folder kept in getaway.sharedPref, falling back to a folder on
 * external storage that is then saved as the preference. instagram.userResults must be filled
 * before this activity starts.
 */
package com.valdatia.storysaver;

import com.dradano.savestoryforintagram.instagram;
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

public class userData extends AppCompatActivity{
    LinearLayout downloadall;
    Permission mPermission;
    /**
     * Static, so it refers to the grid of the most recently created instance; loadUserData sets
     * the adapter on it.
     */
    static RecyclerView mRecyclerView;
    ArrayList<instagram.usermapdata> userdataarr;
    /**
     * Request code handed to Permission with each download runnable when storage permission is
     * checked.
     */
    static int CODE_REQUEST_PERMISSION_STORAGE = 1213;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdata);
        if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
            try{
                Random r = new Random();
                // nextInt(2) yields only 0 or 1, so each branch runs about half the time and the
                // default label is never reached.
                switch(r.nextInt(2)){
                    case 0:
                        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                        admob.admobBannerCall(this,linearlayout);
                        break;
                    case 1:
                        DisplayMetrics displaymetrics=new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int width=displaymetrics.widthPixels;
                        if(getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // The condition holds when the screen is at least 350 dp wide; for
                            // example, 360 dp gives 290, which is at least 280. Narrower screens,
                            // or admobNative not "on", get the AdMob banner.
                            if((allinone.convertPixelsToDp(width,this) - 70f)>=280f) {
                                LinearLayout container = (LinearLayout) findViewById(R.id.unitads);
                            }else {
                                LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.unitads);
                                admob.admobBannerCall(this, linearlayout1);
                            }
                        }
                        else {
                            LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.unitads);
                            admob.admobBannerCall(this, linearlayout1);
                        }

                        break;
                    default:
                }
            }catch(Exception e){
                try {
                LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                admob.admobBannerCall(this,linearlayout);}catch (Exception j){j.getStackTrace();}
            }
        }else if(getResources().getString(R.string.ads).toLowerCase().equals("2")){
            try {
                // The StartApp SDK is initialised with the app id before its banner is created and
                // added to the ad container.
                StartAppSDK.init(this,startapp.startappID, true);
                LinearLayout forStartAPP = (LinearLayout) findViewById(R.id.unitads);
                Banner startAppBanner = new Banner(this);
                forStartAPP.addView(startAppBanner);
            }catch (Exception e){e.getStackTrace();}
        }
        else if(getResources().getString(R.string.ads).toLowerCase().equals("3")){
            try {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);
                // The 320x50 banner is added to the layout before loadAd, so it takes its place as
                // soon as the ad arrives.
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, AdSize.BANNER_320_50);
                linearLayout.addView(adView);
                adView.loadAd();
            }catch (Exception e){e.getStackTrace();}
        }

        if(getResources().getString(R.string.ads).toLowerCase().equals("1")){
            // Each opening counts up the shared counter until it equals adsInterDisplay. At that
            // point a ready ad is shown and the counter reset to 0; otherwise a new ad is
            // requested and the counter stays, so the next opening tries again. For example, with
            // adsInterDisplay 3 and the counter at 0, the fourth opening tries to show the ad.
            if(userlist.counter==userlist.adsInterDisplay) {
                if (userlist.mInterstitialAd.isLoaded()) {
                    userlist.counter=0;
                    userlist.mInterstitialAd.show();
                } else {
                    userlist.requestNewInterstitial();
                }
            }else {userlist.counter++;}
        }else if(getResources().getString(R.string.ads).toLowerCase().equals("2")){
            if(userlist.counter==userlist.adsInterDisplay) {
                if (userlist.startAppAd.isReady()){
                    userlist.counter=0;
                    // The next StartApp ad is requested before the ready one is shown.
                    userlist.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                    userlist.startAppAd.showAd(); }
                else{userlist.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);}
            }else {userlist.counter++;}
        }
        else if(getResources().getString(R.string.ads).toLowerCase().equals("3")){

            if(userlist.counter==userlist.adsInterDisplay) {
                if (userlist.interstitialAdFB.isAdLoaded()){userlist.counter=0; userlist.interstitialAdFB.show();}
                else{userlist.interstitialAdFB.loadAd();}
            }else {userlist.counter++;}
        }
        // This is the static list itself, not a copy; with an empty list the title is just "@" and
        // a dialog asks to try other users.
        userdataarr=instagram.userResults;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if(userdataarr.size()>0)
            getSupportActionBar().setTitle("@"+userdataarr.get(0).getUsername());
            else
            getSupportActionBar().setTitle("@");
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        downloadall = (LinearLayout) findViewById(R.id.downloadall);

        mRecyclerView=(RecyclerView)  findViewById(R.id.userdata);
        // Three columns; fixed size lets the grid skip layout passes when its adapter contents
        // change.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        mRecyclerView.setHasFixedSize(true);
        if(userdataarr.size()>0)
        loadUserData(this, userdataarr);
        else{
            AlertDialog.Builder alert = new AlertDialog.Builder(this)
                    .setCancelable(true).setMessage("Please Try Other Users.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            }
                        });
            alert.show();
        }
        downloadall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userdataarr.size()>0) {
                    for (final instagram.usermapdata pi : userdataarr) {
                        // Videos download from their video URL, everything else from the picture
                        // URL.
                        final String downloadLink=pi.getIsVideo()?pi.getVideo():pi.getPicture();
                        Runnable func = new Runnable() {
                            @Override
                            public void run() {
                                // The file name is a random name plus the extension taken from the
                                // URL, placed in the base folder resolved when the runnable runs.
                                String pathToSave = mBaseFolderPath() + File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(downloadLink);
                                // Each download id is kept in the shared userlist.downloadid list.
                                userlist.downloadid.add(downloaderFile.notificationDownloader(userData.this, downloadLink, pathToSave, true));
                                Toast.makeText(userData.this, "Download started ...", Toast.LENGTH_LONG).show();
                            }
                        };

                        // A new Permission is built and checked for each item, so the field ends
                        // up holding only the last one.
                        mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, func, CODE_REQUEST_PERMISSION_STORAGE);
                        mPermission.check(userData.this);
                    }
                }
            }});
    }

    void loadUserData(Activity activity, ArrayList<instagram.usermapdata> uda){
        // A new adapter is made on every call, replacing any adapter the grid had.
        RecyclerView.Adapter mAdapter = new userDataa(activity,uda);
        mRecyclerView.  setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow simply finishes this activity.
        switch (item.getItemId()) { case android.R.id.home: finish(); return true; default: return super.onOptionsItemSelected(item); }
    }
    /**
     * Returns the download folder and creates its last directory level if missing. "DEFAULT" marks
     * an unset preference. In that case the path is built from external storage and
     * R.string.foldername and saved, so later calls take the stored path.
     */
    String mBaseFolderPath(){
        File mFolder;
        String mBaseFolderPath="";
        if (!getaway.sharedPref.getString(getResources().getString(R.string.pref_dir),"DEFAULT").equals("DEFAULT")) {
            mBaseFolderPath = getaway.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            mFolder = new File(mBaseFolderPath);
            if (!mFolder.exists())
                mFolder.mkdir();
        } else {
            mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            mFolder = new File(mBaseFolderPath);
            if (!mFolder.exists())
                mFolder.mkdir();

            SharedPreferences.Editor editor = getaway.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), mBaseFolderPath);
            editor.apply();
        }
        return mBaseFolderPath;
    }
}
