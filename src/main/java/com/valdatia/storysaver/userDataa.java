/*
 * Binds a list of story items to RecyclerView rows, where each row shows a Picasso-loaded
 * thumbnail and a play icon when the item is a video. Tapping the row's frame opens the item in
 * dplayer or dimageview, chosen by getIsVideo(). Tapping the download button wraps the real work
 * in a Runnable and passes it to Permission, so the save path is only built and the download only
 * queued after the storage permission check runs. The save path comes from mBaseFolderPath(),
 * which reads and may write the shared preference pref_dir. Each download id lands in the static
 * userlist.downloadid list.
 */
package com.valdatia.storysaver;

import com.dradano.savestoryforintagram.instagram;
import Utils.Permission;
import Utils.allinone;
import Utils.downloaderFile;
import Utils.webtools;

import android.Manifest;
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

class userDataa extends RecyclerView.Adapter<userDataa.ViewHolder> {
    /**
     * The caller's list is kept by reference. Adapter positions from the RecyclerView index
     * straight into it in binding, counting and clicks.
     */
    private ArrayList<instagram.usermapdata> mData;
    private final Activity activity;
    /**
     * A new Permission is assigned on every download click, replacing the previous one.
     */
    Permission mPermission;

    //Constructor
    userDataa(Activity activity, ArrayList<instagram.usermapdata> jData) {
        this.mData = jData;
        this.activity = activity;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.userdatarec, parent, false);
        return new ViewHolder(v);
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        instagram.usermapdata item = mData.get(position);
        // Only values starting with "http" are handed to Picasso. Any other value clears what a
        // recycled row still shows.
        if (item.getPicture().startsWith("http")) {
            // The icon is set in both branches because holders are recycled: a row that last
            // showed a video would otherwise keep its play icon for a picture.
            if (item.getIsVideo()) {
                holder.iconplayer.setVisibility(View.VISIBLE);
            } else {
                holder.iconplayer.setVisibility(View.GONE);
            }
            try {
                // A load failure is caught here, so the thumbnail keeps whatever it last showed
                // and binding carries on.
                Picasso.with(activity).load(item.getPicture()).into(holder.thumbnail);
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {
            holder.iconplayer.setVisibility(View.GONE);
            // Cancelling first stops a still-pending load for the row's previous item from landing
            // on this recycled row after it has been cleared.
            Picasso.with(activity).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }
    }

    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the folder downloads are saved to. A stored pref_dir value other than the literal
     * "DEFAULT" is used as is. Otherwise the path is the external storage root plus the
     * R.string.foldername folder, and it is written back to pref_dir so later calls take the first
     * branch. For example, with nothing stored and foldername "Stories", the result is the storage
     * root followed by "/Stories". In both branches mkdir creates only the last directory, not
     * missing parents.
     */
    String mBaseFolderPath() {
        String mBaseFolderPath;
        // "DEFAULT" doubles as the getString fallback, so this comparison tells a stored path
        // apart from no stored value.
        if (!getaway.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            mBaseFolderPath = getaway.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
        } else {
            mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.foldername);
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
            //Saving Path on preferences
            SharedPreferences.Editor editor = getaway.sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir), mBaseFolderPath);
            // apply() persists in the background, but the in-memory preferences already hold the
            // value, so an immediate second call sees it.
            editor.apply();
        }
        return mBaseFolderPath;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;
        private ImageView iconplayer;
        private FrameLayout framelayout;
        private Button download;

        // Constructor
        ViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.thumbnail);
            iconplayer = v.findViewById(R.id.iconplayer);
            download = v.findViewById(R.id.download);
            framelayout = v.findViewById(R.id.framelayout);
            // Both clickable views share this holder as listener, and onClick tells them apart by
            // view id.
            framelayout.setOnClickListener(this);
            download.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The holder's current adapter position is used rather than the one it was bound at,
            // so the item still matches the row if the list shifted since binding.
            final instagram.usermapdata vi = mData.get(getAdapterPosition());
            int viewId = v.getId();
            if (R.id.framelayout == viewId) {
                // Videos go to dplayer under the extra "vid" and pictures to dimageview under
                // "src". The else-if tests the exact negation, so exactly one of the two starts.
                if (vi.getIsVideo()) {
                    try {
                        Intent vViewVideo = new Intent(activity, dplayer.class);
                        vViewVideo.putExtra("vid", vi.getVideo());
                        activity.startActivity(vViewVideo);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                } else if (!vi.getIsVideo()) {
                    try {
                        Intent vViewImage = new Intent(activity, dimageview.class);
                        vViewImage.putExtra("src", vi.getPicture());
                        activity.startActivity(vViewImage);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            } else if (R.id.download == viewId) {
                // The URL to fetch is the video URL for videos and the picture URL for everything
                // else.
                final String downloadLink = (vi.getIsVideo()) ? vi.getVideo() : vi.getPicture();
                Runnable func = new Runnable() {
                    @Override
                    public void run() {
                        // The file name is a random name followed by whatever
                        // webtools.getExtensionFromUrl returns for the link. It is computed inside
                        // the Runnable, so the folder lookup and mkdir happen only once the
                        // permission path runs it.
                        String pathToSave = mBaseFolderPath() + File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(downloadLink);
                        // The id returned by notificationDownloader is kept in a static list that
                        // lives on past this adapter.
                        userlist.downloadid.add(downloaderFile.notificationDownloader(activity, downloadLink, pathToSave, true));
                        Toast.makeText(activity, "Download started ...", Toast.LENGTH_LONG).show();
                    }
                };
                String[] storagePermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The request code is userData's constant, so the permission result is matched
                // under that code, not one owned by this adapter.
                mPermission = new Permission(storagePermission, func, userData.CODE_REQUEST_PERMISSION_STORAGE);
                mPermission.check(activity);
            }
        }
    }
}
