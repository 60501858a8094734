/*
 * Full-screen video player for a URL passed in the "vid" extra, with the same download flow as the
 * image viewer. onCreate shows a cancelable buffering dialog and calls PlayVideo, which wires a
 * MediaController, sets the URI and starts playback once the VideoView reports it is prepared. If
 * that setup throws, the screen closes and allinone.mPlayerStream is tried with the same path.
 * Download builds a path from the save folder, a random name and the URL's extension, queues it
 * through downloaderFile.notificationDownloader and stores the id in userlist.downloadid.
 */
package com.valdatia.storysaver;

import Utils.allinone;
import Utils.downloaderFile;
import Utils.webtools;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

public class dplayer extends AppCompatActivity {
    VideoView videoView;
    LinearLayout linercloser;
    Button downloader;
    /**
     * Replaced on each onCreate; PlayVideo dismisses it when playback is ready or when setup
     * fails.
     */
    static ProgressDialog progressDialog;
    /**
     * Stays empty when no "vid" extra is given, and PlayVideo then parses an empty URI.
     */
    String videoPath = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception f) {
            f.getStackTrace();
        }
        setContentView(R.layout.dplayer);
        // The action bar may be absent under some themes; when it is present, its home item
        // finishes the screen through onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        videoView = (VideoView) findViewById(R.id.videoView);
        linercloser = (LinearLayout) findViewById(R.id.btnclose);
        downloader = (Button) findViewById(R.id.download);
        if (getIntent().hasExtra("vid")) {
            videoPath = getIntent().getStringExtra("vid");
        }

        videoView = (VideoView) findViewById(R.id.videoView);
        progressDialog = ProgressDialog.show(this, "", "Buffering video...", true);
        // The dialog is cancelable so the user can close it if preparing never finishes, because
        // only onPrepared and the catch block dismiss it.
        progressDialog.setCancelable(true);
        PlayVideo();
        linercloser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().hasExtra("vid")) {
                    String urlDownloadMe = getIntent().getStringExtra("vid");
                    String fileName = mBaseFolderPath() + File.separator + allinone.getRandomName()
                            + webtools.getExtensionFromUrl(urlDownloadMe);
                    userlist.downloadid.add(
                            downloaderFile.notificationDownloader(dplayer.this, urlDownloadMe,
                                    fileName, true));
                    Toast.makeText(dplayer.this, "Download started ...", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(dplayer.this, "ops. nothing to download here!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void PlayVideo() {
        try {
            getWindow().setFormat(PixelFormat.TRANSLUCENT);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(videoPath);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            // Playback starts in onPrepared rather than right after setVideoURI, because the
            // stream is prepared asynchronously.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progressDialog.dismiss();
                    videoView.start();
                }
            });

        } catch (Exception e) {
            progressDialog.dismiss();
            System.out.println("Video Play Error :" + e.toString());
            // The activity is finished before the fallback runs; mPlayerStream receives this
            // activity as context, and any error it throws is swallowed.
            finish();
            try {
                allinone.mPlayerStream(videoPath,dplayer.this);
            } catch (Exception r) {
                r.getStackTrace();
            }
        }
    }

    /**
     * Returns the save folder and creates it if it is missing. A stored pref_dir value other than
     * "DEFAULT" wins. Otherwise the external-storage folder named by R.string.foldername is used
     * and saved to pref_dir for later calls.
     */
    String mBaseFolderPath() {
        // After a restart straight into this screen, getaway has not opened the preferences yet.
        if (getaway.sharedPref == null) getaway.sharedPref = getSharedPreferences("instastory", MODE_PRIVATE);
        String mBaseFolderPath = "";
        if (!getaway.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            mBaseFolderPath = getaway.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
        } else {
            String folderName = getResources().getString(R.string.foldername);
            String baseFolderPath = Environment.getExternalStorageDirectory() + File.separator + folderName;
            mBaseFolderPath = baseFolderPath;
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
            SharedPreferences.Editor editor = getaway.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), baseFolderPath);
            editor.apply();
        }
        return mBaseFolderPath;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
