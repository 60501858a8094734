/*
 * Lists the video, audio, image and PDF files in a storage folder, newest first, with a search
 * filter, a folder chooser and a banner ad slot. onCreate builds the layout and ad, then passes a
 * storage-permission check a task that puts the folder path on the button and calls loadMedia. The
 * folder path lives in getaway.sharedPref under pref_dir; mBaseFolderPath reads it and stores a
 * default the first time, and the directory picker result overwrites it. jData holds the full
 * list, search shows filtered copies of it, and rename or move results reload it from disk.
 */
package com.dradano.savestoryforintagram;

import Utils.Permission;
import Utils.allinone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dradano.directorypicker.directoryPicker;
import com.dradano.directorypicker.directoryPickerConfig;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class recyclerview extends AppCompatActivity implements dialog_rename.OnCompleteListener, SearchView.OnQueryTextListener {
    /**
     * Request code that onActivityResult treats as a move of the file at filepath into the
     * returned directory.
     */
    public static int ACTIVITY_CODE_REQUEST_PATH = 234;
    public String folderName = "";
    /**
     * Static path of the file to move; onActivityResult shows the failure toast when it is empty.
     */
    public static String filepath = "";
    /**
     * Full unfiltered list from the last loadMedia; search never changes it, so clearing the query
     * shows every entry again.
     */
    public ArrayList<recylerview_map_adapter> jData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    Button dir;
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;
    final int REQUEST_DIRECTORY = 8729;
    /**
     * Reassigned by onCreate and by the folder button, both under code 123, so
     * onRequestPermissionsResult reports denial through whichever was created last.
     */
    Permission mPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } catch (Exception e) {
            // getStackTrace only fetches the trace, so a failure here is ignored and the layout
            // still loads.
            e.getStackTrace();
        }
        setContentView(R.layout.recyclerview);
        if (getSupportActionBar() != null) {//show arrow on actionbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn_files));
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        ////////admob

        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                Random r = new Random();
                // With ads set to "1", picks one of two AdMob paths at random (0 or 1).
                switch (r.nextInt(2)) {
                    case 0:
                        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                        admob.admobBannerCall(this, linearlayout);
                        break;
                    case 1:
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int width = displaymetrics.widthPixels;
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // Example: a width of 360 dp gives 290, which is at least 280, so this
                            // branch only looks up the layout and adds no banner; narrower screens
                            // get the standard banner.
                            if ((allinone.convertPixelsToDp(width, this) - 70) >= 280) {
                                LinearLayout linearlayout2 = (LinearLayout) findViewById(R.id.unitads);
                            } else {
                                LinearLayout linearlayout2 = (LinearLayout) findViewById(R.id.unitads);
                                admob.admobBannerCall(this, linearlayout2);
                            }
                        } else {
                            LinearLayout linearlayout2 = (LinearLayout) findViewById(R.id.unitads);
                            admob.admobBannerCall(this, linearlayout2);
                        }
                        break;
                }
            } catch (Exception e) {
                // Any failure on the AdMob paths falls back to a plain AdMob banner in the same
                // slot.
                try {
                    LinearLayout linearlayout = (LinearLayout) findViewById(R.id.unitads);
                    admob.admobBannerCall(this, linearlayout);
                } catch (Exception j) {
                    j.getStackTrace();
                }
            }
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                // Value "2" uses a StartApp banner, and value "3" below uses a 320x50 Audience
                // Network banner; any other value shows no ad.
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
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, AdSize.BANNER_320_50);
                linearLayout.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }

        }

        //////////admob

        dir = (Button) findViewById(R.id.btndir);
        dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pressing the button opens the directory picker through the same
                // storage-permission check as the initial load.
                Runnable openPicker = new Runnable() {
                    @Override
                    public void run() {
                        dirPicker();
                    }
                };
                mPermission = new Permission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, openPicker, CODE_REQUEST_PERMISSION_STORAGE);
                mPermission.check(recyclerview.this);


            }
        });

        folderName = getResources().getString(R.string.foldername);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        // Runs only through Permission; reading the folder and listing it need external storage
        // access.
        Runnable myTask = new Runnable() {
            @Override
            public void run() {

                //direcotry action
                dir.setText(mBaseFolderPath());

                //direcotry action

                loadMedia();
            }
        };

        mPermission = new Permission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, myTask, CODE_REQUEST_PERMISSION_STORAGE);
        mPermission.check(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recycler, menu);
        final       MenuItem item= menu.findItem(R.id.action_search);
        SearchView searchView=(SearchView) MenuItemCompat.getActionView(item);
        // Typing in the search field calls onQueryTextChange on this activity.
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The action-bar arrow closes the activity rather than navigating to a parent.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void loadMedia() {
        // Clearing first keeps entries from a previous folder or an earlier load from being
        // repeated.
        jData.clear();
        loadFiles(jData, mRecyclerView);
    }

    void loadFiles(ArrayList<recylerview_map_adapter> jData, RecyclerView mRecyclerView) {
        // listFiles returns null if the path is not a readable directory; then no adapter is set
        // and the old one stays on screen, even though jData is now empty.
        File[] files = new File(mBaseFolderPath()).listFiles();
        if (files != null) {

            for (File file : files) {
                // A file is kept if it is a non-directory video, or if allinone reports its path
                // as audio, image or PDF.
                if (
                        (!file.isDirectory() && allinone.isVideo(file.getAbsolutePath())) ||
                                allinone.isAudio(file.getAbsolutePath()) ||
                                allinone.isImage(file.getAbsolutePath()) ||
                                allinone.isPDF(file.getAbsolutePath())
                        ) {
                    recylerview_map_adapter ja = new recylerview_map_adapter(
                            file.getAbsolutePath(),
                            file.getName(), file.lastModified());
                    jData.add(ja);
                }
            }

            // Newest first: the comparator puts m2 before m1, so times 200 and 100 sort as 200,
            // 100.
            Collections.sort(jData, new Comparator<recylerview_map_adapter>() {
                @Override
                public int compare(recylerview_map_adapter m1, recylerview_map_adapter m2) {
                    return m2.getLastModifed().compareTo(m1.getLastModifed());
                }
            });

            // A new adapter is built each load, so the view always shows the current jData.
            RecyclerView.Adapter<recylerview_adapter.ViewHolder> mAdapter = new recylerview_adapter(this, jData);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onResume() {
        // The list is not reloaded on resume; it refreshes only through loadMedia calls.
        super.onResume();

    }

    @Override
    public void renameFromDialog() {
        // Called from dialog_rename when it completes, so the list is reread from disk with the
        // new names.
        loadMedia();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_CODE_REQUEST_PATH) {
            // Both a source path and result data are needed; otherwise the user gets the failure
            // toast.
            if (!filepath.isEmpty() && data != null) {

                File src = new File(filepath);
                File destination = new File(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                try {
                    // On success the list is reloaded before the gallery is updated, so the moved
                    // file disappears from this folder's view at once.
                    allinone.moveFile(src, destination, true);
                    loadMedia();
                    Toast.makeText(this, "Moved Successful.", Toast.LENGTH_SHORT).show();
                    allinone.removeFromGallery(src, this);
                    allinone.addTogallery(destination, this);
                } catch (IOException e) {
                    // Any IOException from the move or gallery calls lands here, and the list is
                    // left as it was.
                    Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
                }


            } else {
                Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQUEST_DIRECTORY) {
            // With no result data, for example when the picker is cancelled, the folder and list
            // stay unchanged.
            if (data != null) {


                // The chosen path is saved before loadMedia, because loadMedia reads the folder
                // through mBaseFolderPath, which reads this preference.
                SharedPreferences.Editor editor = getaway.sharedPref.edit();
                editor.putString(getResources().getString(R.string.pref_dir), data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                editor.apply();

                dir.setText(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));

                loadMedia();


            }
        }

    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<recylerview_map_adapter> newfilter=new ArrayList<>();
        for (int i=0;i<jData.size();i++){
            // Case-insensitive substring match on the title; an empty query matches every entry.
            if(jData.get(i).getTitle().toLowerCase().contains(newText.toLowerCase())){
                newfilter.add(jData.get(i));
            }

        }
        // The filtered list goes to its own adapter, leaving jData whole for the next query.
        RecyclerView.Adapter<recylerview_adapter.ViewHolder> mAdapter = new recylerview_adapter(this, newfilter);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Returning false lets the SearchView also apply its default handling.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_REQUEST_PERMISSION_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, the activity restarts with its own intent, so onCreate runs again
                    // and the permission check now passes.
                    finish();
                    startActivity(getIntent());


                } else {
                    // If the request is denied or the result is empty, Permission reports it to
                    // the user.
                    mPermission.notgrantedPermission(this);

                }
                return;
            }
        }
    }

    void dirPicker() {
        Intent pre = new Intent(this, directoryPicker.class);
        // An empty name is passed for the new-directory extra. REQUEST_DIRECTORY is the request
        // code and also goes as an extra, which the picker sends back as its result code.
        pre.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
        //confirm to allow app to read permission before allowing it to open this dialog
        pre.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
        pre.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), REQUEST_DIRECTORY);
        // The chosen directory comes back in onActivityResult under REQUEST_DIRECTORY.
        startActivityForResult(pre, REQUEST_DIRECTORY);
    }

    /**
     * Returns the folder to list, creating it if missing; mkdir creates only the last path level,
     * so a missing parent leaves it absent.
     */
    String mBaseFolderPath() {
        String direc;

        // "DEFAULT" marks an unset preference; any stored path is used as is.
        if (!getaway.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            direc = getaway.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");

            if (!new File(direc).exists()) {
                new File(direc).mkdir();
            }
        } else {
            // Example: with foldername "Saved", the path is the external storage root followed by
            // "/Saved".
            direc = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);

            if (!new File(direc).exists()) {
                new File(direc).mkdir();
            }

            // Storing the default means later calls take the first branch and return the same
            // path.
            SharedPreferences.Editor editor = getaway.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), direc);
            editor.apply();
        }
        return direc;


    }
}
