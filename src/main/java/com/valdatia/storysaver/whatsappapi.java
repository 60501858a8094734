/*
 * Lists the files of the hidden status folder under external storage in a RecyclerView of
 * whatsappAdapter rows, newest first. onCreate sets up the action bar, puts at most one banner ad
 * into the unitads layout as chosen by the ads string resource, and prepares the list. It then
 * hands a loadMedia runnable to a Permission object for the write-storage permission, and onResume
 * does the same again. When a grant arrives, the activity restarts itself; a denial goes to
 * Permission.notgrantedPermission. The adapter also calls loadMedia after each save, so the list
 * is rebuilt from the folder each time.
 */
package com.valdatia.storysaver;

import Utils.Permission;
import Utils.allinone;

import android.Manifest;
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

public class  whatsappapi extends AppCompatActivity {
    /**
     * These fields are set by each loadMedia call. whatsappStatusFiles keeps the array from the
     * last successful listing.
     */
    File whatsappStatusFile;
    String whatsappStatus;
    Uri whatsappStatusUri;
    private RecyclerView mRecyclerView;
    File[] whatsappStatusFiles;
    /**
     * Ends up holding the last file of the listing loop.
     */
    File file;

    Permission mPermission;
    /**
     * Passed to the Permission request and matched again in onRequestPermissionsResult.
     */
    final int CODE_REQUEST_PERMISSION_STORAGE  = 123;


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

        // The ads resource selects the network: "1", "2" or "3". Any other value adds no ad view.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {

            try {
                Random random = new Random();
                // nextInt(2) returns 0 or 1, so the two cases are picked with equal odds.
                switch (random.nextInt(2)) {
                    case 0:
                        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                        admob.admobBannerCall(this, linearlayout);
                        break;
                    case 1:
                        //get the width in pixels
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int width = displaymetrics.widthPixels;

                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            if (allinone.convertPixelsToDp(width, this) - 70 >= 280) {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.unitads);

                            } else {
                                // Narrower screens get the plain banner, e.g. 320 dp wide: 320 -
                                // 70 = 250, which is below 280.
                                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);
                                admob.admobBannerCall(this, linearLayout);
                            }

                        } else {

                            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.unitads);
                            admob.admobBannerCall(this, linearLayout);
                        }
                        break;

                }

            } catch (Exception e) {
                // Any exception in the random branch falls back to the plain banner. If that also
                // fails, the error is swallowed.
                try {

                    LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                    admob.admobBannerCall(this, linearlayout);

                } catch (Exception j) {
                    j.getStackTrace();

                }


            }


        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {

            try {

                // The app id comes from the startapp config class.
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
                // The banner id comes from facebookAudienceNetwork and uses the fixed 320x50 size.
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, AdSize.BANNER_320_50);
                linearLayout.addView(adView);
                adView.loadAd();



            } catch (Exception e) {
                e.getStackTrace();

            }



        }


        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Declares that the list's size does not depend on the adapter's contents, so content
        // changes need no re-measure of the list.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));


        Runnable func = new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        };
        // loadMedia is wrapped as the action handed to Permission, together with the request code
        // used later to match the result.
        mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, func, CODE_REQUEST_PERMISSION_STORAGE);
        mPermission.check(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.whatsapp_menu, menu);
        return true;
    }


    @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            switch (item.getItemId()){
                // Respond to the action bar's Up/Home button
                case android.R.id.home:
                    // The soft keyboard is hidden only when some view holds focus; then the
                    // activity finishes.
                    View view=this.getCurrentFocus();
                    if (view!=null)
                    {
                        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        //controlling keyboard
                        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                    }

                    this.finish();
                    return true;
                case R.id.go:
                    //Go To Whatsapp
                    allinone.runApp("com.whatsapp",getApplicationContext());
                    return true;

            }

            return super.onOptionsItemSelected(item);
        }

    void loadMedia() {


        // The path is the storage root plus a fixed folder whose name starts with a dot.
        whatsappStatus = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
        whatsappStatusFile = new File(whatsappStatus);
        whatsappStatusUri = Uri.fromFile(whatsappStatusFile);
        String state = Environment.getExternalStorageState();
        final ArrayList<String> fileName = new ArrayList<>();


        if (Environment.MEDIA_MOUNTED.equals(state) && whatsappStatusFile.isDirectory()) {

            // listFiles returns null on an I/O error, which the null check below covers.
            whatsappStatusFiles = whatsappStatusFile.listFiles();
            if (whatsappStatusFiles != null) {
                for (File statusFile : whatsappStatusFiles) {
                    //collecting files
                    file = statusFile;
                    String filename = file.getName();
                    fileName.add(filename);

                }

            }


        }

        // The adapter of an earlier load is taken off, so files no longer there are not shown.
        mRecyclerView.setAdapter(null);
        // If a later call finds storage unmounted or the folder gone, a stale array from an
        // earlier load is still non-null, so the mount and directory checks are repeated before
        // anything is shown.
        if (whatsappStatusFiles != null) {
            if (Environment.MEDIA_MOUNTED.equals(state) && whatsappStatusFile.isDirectory()) {

                // newest first
                Arrays.sort(whatsappStatusFiles, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Uses explicit comparisons to order by lastModified, newest first. For
                        // times 2000 and 1000 it returns -1, so the 2000 file comes first.
                        if (o1.lastModified() > o2.lastModified()) {
                            return -1;
                        } else if (o1.lastModified() < o2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                if (whatsappStatusFiles.length> 0) {
                    // display recycler view of images
                    RecyclerView.Adapter<whatsappAdapter.ViewHolder> mAdapter = new whatsappAdapter(this, whatsappStatusFiles);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty folder only shows this toast.
                    Toast.makeText(this, "No items to display", Toast.LENGTH_LONG).show();
                }


            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so the permission check and its loadMedia
        // action are set up twice when the activity first starts.
        Runnable func = new Runnable() {
            @Override
            public void run() {
                loadMedia();
            }
        };
        // This replaces the Permission object from onCreate, so a result callback uses this latest
        // instance.
        mPermission = new Permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, func, CODE_REQUEST_PERMISSION_STORAGE);
        mPermission.check(this);

    }
 @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_REQUEST_PERMISSION_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, after 500 ms the activity finishes and starts its own intent
                    // again, so a fresh instance runs onCreate with the permission in place.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            whatsappapi.this.finish();
                            startActivity(getIntent());
                        }
                    }, 500);

                } else {
                    // On a denial, after the same 500 ms delay, the result goes to
                    // Permission.notgrantedPermission with this activity.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.notgrantedPermission(whatsappapi.this);
                        }
                    }, 500);
                }
                // Any other request code gets only the super call above.
                return;
            }
        }
    }
}
