/*
 * Shows the files of WhatsApp's .Statuses folder on external storage as a list, newest first,
 * after a storage write permission check, with an ad banner chosen by a string resource. onCreate
 * sets up the action bar, the ad slot and the RecyclerView, then hands loadMedia to a Permission
 * check, and onResume repeats that check. loadMedia lists the folder, sorts it and installs a
 * fresh whatsappAdapter, which calls loadMedia again after a save. When the permission is granted
 * from the request dialog, the activity restarts itself so that onCreate runs again.
 */
package com.dradano.savestoryforintagram;

import Utils.Permission;
import Utils.allinone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

public class whatsappapi extends AppCompatActivity {

    String whatsappStatus;
    File whatsappStatusFile;
    Uri whatsappStatusUri;
    private RecyclerView mRecyclerView;
    /**
     * Set by loadMedia from listFiles and kept between calls; it stays null until a listing
     * succeeds.
     */
    File[] whatsappStatusFiles;
    File file;
    /**
     * Request code shared by both Permission objects and matched in onRequestPermissionsResult.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;
    Permission mPermission;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsappapi);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_whatsappapi));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.whatsapp)));
        }

        // The ads string picks the provider: "1" takes the admob path, "2" StartApp, "3" Facebook
        // Audience Network, and any other value shows no ad. Each comparison lowercases the string
        // first, which changes nothing for digits.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {

            try {
                Random rand = new Random();
                // nextInt(2) returns 0 or 1, so each case is taken about half the time.
                switch (rand.nextInt(2)) {
                    case 0:
                        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                        admob.admobBannerCall(this, linearlayout);
                        break;
                    case 1:
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int width = displaymetrics.widthPixels;
                        // With admobNative set to "on", a banner is added only when the value
                        // convertPixelsToDp gives for the width, less 70, is below 280. For
                        // example, a result of 300 gives 230, so a banner is placed.
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {

                            if (allinone.convertPixelsToDp(width, this) - 70 >= 280) {
                                LinearLayout unitAd = (LinearLayout) findViewById(R.id.unitads);
                            } else {
                                LinearLayout linearlayout11 = (LinearLayout) findViewById(R.id.unitads);
                                admob.admobBannerCall(this, linearlayout11);
                            }
                        } else {
                            LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.unitads);
                            admob.admobBannerCall(this, linearlayout1);
                        }
                        break;
                }

            } catch (Exception e) {
                // Any exception from either case falls back to a plain admob banner, and a failure
                // there is swallowed as well.
                try {
                    LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                    admob.admobBannerCall(this, linearlayout);
                } catch (Exception u) {
                    u.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                StartAppSDK.init(this, startapp.startappID, true);
                LinearLayout forStartAPP = (LinearLayout) findViewById(R.id.unitads);
                Banner startAppBanner = new Banner(this);
                forStartAPP.addView(startAppBanner);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);
                // Instantiate an AdView view
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, AdSize.BANNER_320_50);
                linearLayout.addView(adView);
                // Request an ad
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }


        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // Tells RecyclerView that its own size doesn't change with adapter contents, so it can
        // skip re-measuring itself on data changes.
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(whatsappapi.this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        Runnable func = new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        };

        // The Permission gets the single storage permission, loadMedia as its runnable and the
        // request code that onRequestPermissionsResult matches.
        mPermission = new Permission(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }, func, CODE_REQUEST_PERMISSION_STORAGE);

        mPermission.check(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.whatsapp_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up hides the soft keyboard if some view has focus, then closes the activity.
            case android.R.id.home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
                break;
            // Launches the package com.whatsapp through allinone.runApp.
            case R.id.go:
                String appname = "com.whatsapp";
                allinone.runApp(appname, getApplicationContext());
                break;
            default:
                // Unhandled items go to the superclass, which decides the return value.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    void loadMedia() {
        whatsappStatus = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";

        whatsappStatusFile = new File(whatsappStatus);
        whatsappStatusUri = Uri.fromFile(new File(whatsappStatus));
        String state = android.os.Environment.getExternalStorageState();
        ArrayList<String> images = new ArrayList<String>();
        // listFiles can return null, for example on an I/O error, and the loop is skipped then.
        if (android.os.Environment.MEDIA_MOUNTED.equals(state) && whatsappStatusFile.isDirectory()) {
            whatsappStatusFiles = whatsappStatusFile.listFiles();
            if (whatsappStatusFiles != null) {
                for (File file1 : whatsappStatusFiles) {
                    file = file1;
                    images.add(file.getName());
                }
            }
        }
        // The state and directory tests are repeated here, so an array left over from an earlier
        // call is never shown when storage is now unavailable; the adapter of an earlier load is
        // taken off first.
        mRecyclerView.setAdapter(null);
        if (whatsappStatusFiles != null && android.os.Environment.MEDIA_MOUNTED.equals(state) && whatsappStatusFile.isDirectory()) {
            // newest first
            Arrays.sort(whatsappStatusFiles, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    // Compares by lastModified in descending order. For example, o1 at 2000 and o2
                    // at 1000 gives -1, putting o1 first. Comparing instead of subtracting the two
                    // longs avoids overflow in an int result, and equal times return 0 and keep
                    // their order, since Arrays.sort on objects is stable.
                    return o1.lastModified() > o2.lastModified() ? -1 : o1.lastModified() < o2.lastModified() ? 1 : 0;
                }
            });

            // An empty folder only shows a toast.
            if (whatsappStatusFiles.length <= 0) {
                Toast.makeText(this, "No items to display", Toast.LENGTH_LONG).show();
            } else {
                // A new adapter is built on each call around the freshly sorted array, so the rows
                // follow the new order.
                RecyclerView.Adapter mAdapter = new whatsappAdapter(whatsappapi.this, whatsappStatusFiles);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Permission is rebuilt and checked on every resume with loadMedia as its runnable, so
        // returning to this screen can refresh the list.
        Runnable func = new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        };

        mPermission = new Permission(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        }, func, CODE_REQUEST_PERMISSION_STORAGE);

        mPermission.check(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_REQUEST_PERMISSION_STORAGE:
                // Only the first result is checked, and it is the only entry because one
                // permission was requested. An empty array, as when the request is interrupted,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After 500 ms the activity finishes and starts again with its own intent, so
                    // onCreate reruns with the permission in place.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            startActivity(getIntent());
                        }
                    }, 500);
                } else {
                    // After the same 500 ms delay, Permission.notgrantedPermission is called with
                    // this activity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.notgrantedPermission(whatsappapi.this);
                        }
                    }, 500);
                }
                break;
        }
    }
}
