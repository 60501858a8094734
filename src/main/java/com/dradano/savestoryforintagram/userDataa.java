/*
 * Shows a user's story items as thumbnails, with a play icon on videos, and lets the user open or
 * download each item. onBindViewHolder fills a row from the list given to the constructor. A click
 * on the row opens the video player or the image viewer activity. A click on the download button
 * builds a target path through mBaseFolderPath and wraps the download in a Runnable that is handed
 * to a Permission object for the storage write permission. Each download id it starts is appended
 * to the static list userlist.downloadid.
 */
package com.dradano.savestoryforintagram;

import Utils.Permission;
import Utils.allinone;
import Utils.downloaderFile;
import Utils.webtools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps a reference to the caller's list rather than a copy, so later changes to that list reach
 * the screen only after a notify call.
 */
class userDataa extends RecyclerView.Adapter<userDataa.ViewHolder> {


    private ArrayList<instagram.usermapdata> mData;
    private final Activity activity;
    userDataa(Activity act, ArrayList<instagram.usermapdata> data) {

        mData = data;
        activity = act;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.userdatarec, parent, false);
        ViewHolder vh = new ViewHolder(v);

        return vh;

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        instagram.usermapdata item = mData.get(position);
        // Only picture strings starting with "http" are handed to Picasso. Any other value clears
        // what a recycled row still shows.
        if(item.getPicture().startsWith("http"))
        {

            // Visibility is set in both branches because rows are recycled, and a reused row could
            // still show the icon from a video.
            if(item.getIsVideo())
            {
                holder.iconplayer.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.iconplayer.setVisibility(View.GONE);
            }
            // Picasso failures are caught and dropped, which leaves the thumbnail empty or showing
            // whatever it held before.
            try {
                Picasso.with(activity)
                        .load(item.getPicture())
                        .into(holder.thumbnail);
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
        else
        {
            holder.iconplayer.setVisibility(View.GONE);
            Picasso.with(activity).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }

    }

    @Override
    public int getItemCount() {

        return mData.size();

    }

    /**
     * Listens on both the frame and the download button, and tells the two apart by view id in
     * onClick.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        private ImageView thumbnail, iconplayer;
        private FrameLayout framelayout;
        private Button download;

        ViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            iconplayer = (ImageView) v.findViewById(R.id.iconplayer);
            download = (Button) v.findViewById(R.id.download);
            framelayout = (FrameLayout) v.findViewById(R.id.framelayout);

            framelayout.setOnClickListener(this);
            download.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {

            // Reads the item at the holder's current adapter position, so the click acts on the
            // data bound now rather than at creation.
            final instagram.usermapdata vi = mData.get(getAdapterPosition());

            if(R.id.framelayout == v.getId())
            {
                if(vi.getIsVideo())
                {
                    try {
                        Intent vViewVideo = new Intent(activity, dplayer.class);
                        // The video URL goes under the extra key "vid", while an image goes under
                        // "src" below; the receiving activities read these keys.
                        vViewVideo.putExtra("vid", vi.getVideo());
                        activity.startActivity(vViewVideo);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                }else{
                    try {
                        Intent vViewImage = new Intent(activity, dimageview.class);
                        vViewImage.putExtra("src", vi.getPicture());
                        activity.startActivity(vViewImage);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }
            else if(R.id.download == v.getId()){

                // Videos download the video URL and everything else downloads the picture URL; the
                // same string also supplies the file extension.
                final String downloadLink = vi.getIsVideo() ? vi.getVideo() : vi.getPicture() ;

                Runnable func = new Runnable() {
                    @Override
                    public void run() {
                        // The path is built as base folder, separator, random name, then the
                        // extension string taken from the URL, appended with no separator added
                        // here.
                        String pathToSave = mBaseFolderPath()+ File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(downloadLink);
                        // Stores the id from the downloader in userlist's static list, so other
                        // screens can find the downloads this adapter started.
                        userlist.downloadid.add(downloaderFile.notificationDownloader(activity, downloadLink, pathToSave, true));
                        Toast.makeText(activity, "Download started ...", Toast.LENGTH_LONG).show();
                    }
                };
                // Kept in a field so the permission request, with its queued download, stays
                // reachable after onClick returns.
                mPermission = new Permission(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, func, userData.CODE_REQUEST_PERMISSION_STORAGE);
                mPermission.check(activity);

            }

        }
    }
    /**
     * Resolves the download folder from the pref_dir preference, where "DEFAULT" marks it as
     * unset. On the first call it builds the external storage path plus the foldername string,
     * creates that folder and saves it, so later calls take the first branch. mkdir creates only
     * the last directory level.
     */
    String mBaseFolderPath() {
        String mBaseFolderPath;
        if (!getaway.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT")
                .equals("DEFAULT")) {
            // Reads the same preference a second time to get the stored path itself.
            mBaseFolderPath = getaway.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
        }
        else {
            mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator +
                    activity.getResources().getString(R.string.foldername);
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
            SharedPreferences.Editor editor = getaway.sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir), mBaseFolderPath);
            editor.apply();
        }
        return mBaseFolderPath;
    }

    Permission mPermission;


}
