/*
 * Full-screen viewer for one image whose URL arrives in the "src" extra, loaded with Picasso. The
 * download button builds a target path from the save folder, a random name and the URL's
 * extension. It hands that path to downloaderFile.notificationDownloader, records the returned id
 * in userlist.downloadid and closes the screen. The close area and the action bar home item both
 * just finish the screen.
 */
package com.valdatia.storysaver;

import Utils.allinone;
import Utils.downloaderFile;
import Utils.webtools;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;

public class dimageview extends AppCompatActivity {
    ImageView imagetoshow;
    LinearLayout linercloser;
    Button downloader;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }catch (Exception f){f.getStackTrace();}

        setContentView(R.layout.dimageviewer);
        imagetoshow = (ImageView)findViewById(R.id.imagetoshow);
        linercloser = (LinearLayout)findViewById(R.id.btnclose);
        downloader = (Button)findViewById(R.id.download);
        try{
            // Without "src", only a toast is shown and the view stays empty; load errors are
            // swallowed.
            if(getIntent().hasExtra("src"))
                Picasso.with(this).load(getIntent().getStringExtra("src")).into(imagetoshow);
            else
                Toast.makeText(dimageview.this,"ops. nothing to show here!",Toast.LENGTH_SHORT).show();
        }catch (Exception s){s.getStackTrace();}
        linercloser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getIntent().hasExtra("src")) {
                    String urlDownloadMe = getIntent().getStringExtra("src");
                    // The extension is appended straight after the random name with nothing
                    // between them.
                    String fileName = mBaseFolderPath() + File.separator +allinone.getRandomName()
                            + webtools.getExtensionFromUrl(urlDownloadMe);
                    userlist.downloadid.add(
                            downloaderFile.notificationDownloader(dimageview.this, urlDownloadMe,
                                    fileName, true));
                    Toast.makeText(dimageview.this, "Download started ...", Toast.LENGTH_LONG).show();
                    // The screen closes right after the download is queued.
                    finish();
                }else{
                    Toast.makeText(dimageview.this,"ops. nothing to download here!",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the save folder and creates it if it is missing. A stored pref_dir value other than
     * "DEFAULT" is used as it is. Otherwise the folder named by R.string.foldername under external
     * storage is used and written back to pref_dir, so later calls take the first branch. getaway
     * stores that default on first run only for API 23 and up, so on older devices this method
     * writes it.
     */
    String mBaseFolderPath() {
        // After a restart straight into this screen, getaway has not opened the preferences yet.
        if (getaway.sharedPref == null) getaway.sharedPref = getSharedPreferences("instastory", MODE_PRIVATE);
        String mBaseFolderPath = "";
        if (!getaway.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            mBaseFolderPath = getaway.sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(mBaseFolderPath).exists()) {
                // mkdir makes only the last folder level, so the parent must already exist.
                new File(mBaseFolderPath).mkdir();
            }
        }else {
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
