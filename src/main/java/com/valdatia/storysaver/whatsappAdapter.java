/*
 * Shows one row per file of the given array and reacts to taps on each row. A row's thumbnail
 * depends on the file type: Glide loads videos, Picasso loads images, audio and PDF files get a
 * fixed drawable, and video and GIF rows also show a badge icon. The ViewHolder routes three click
 * targets by view id: save passes the file and the folder from mBaseFolderPath to
 * allinone.moveFile and then calls back into the owning whatsappapi activity, view passes the path
 * to allinone.mediaShare, and the card opens the file. The activity passed in must be a
 * whatsappapi, because the save path casts it to that type.
 */
package com.valdatia.storysaver;

import Utils.allinone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

class whatsappAdapter extends RecyclerView.Adapter<whatsappAdapter.ViewHolder> {
    /**
     * Overwritten on every bind, so it only ever holds the last bound file; clicks look their file
     * up in mData by position.
     */
    private File file;
    /**
     * Row positions index straight into this array, so its length is the item count and its order
     * is the display order.
     */
    private File[] mData;
    private Activity activity;
    /**
     * A new dialog is put here on each save click.
     */
    ProgressDialog prgDialog;

    whatsappAdapter(Activity activity, File[] mData) {
        this.mData = mData;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.whatsapp_recylcer_children, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;


    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        file = mData[position];
        // Directories get no thumbnail or badge.
        // A recycled row drops the badges and thumbnail of its last file and any of its
        // thumbnail loads still pending.
        holder.imagePlayer.setVisibility(View.GONE);
        holder.imagePlayerGif.setVisibility(View.GONE);
        Glide.clear(holder.imagevi);
        Picasso.with(activity).cancelRequest(holder.imagevi);
        holder.imagevi.setImageDrawable(null);
        if (!file.isDirectory()) {
            // Type checks run in order: video, audio, image, PDF. A file that matches none keeps
            // the cleared, empty thumbnail.
            if (allinone.isVideo(file.getAbsolutePath())) {
                holder.imagePlayer.setVisibility(View.VISIBLE);
                // If Glide throws, the exception is swallowed, leaving the play badge visible over
                // an empty thumbnail.
                try {
                    Glide.with(activity)
                            .load(file)
                            .placeholder(R.drawable.thunbails)
                            .into(holder.imagevi);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else if (allinone.isAudio(file.getAbsolutePath())) {
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity,
                        R.drawable.music));
            } else if (allinone.isImage(file.getAbsolutePath())) {
                // The check is case-insensitive, so "clip.GIF" also gets the GIF badge.
                if (file.getAbsolutePath().toLowerCase().endsWith(".gif")) {
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }
                Picasso.with(activity).load(file).into(holder.imagevi);
            } else if (allinone.isPDF(file.getAbsolutePath())) {
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity,
                        R.drawable.pdf));
            }
        }
    }

    /**
     * Returns the save folder. A stored preference value wins, and "DEFAULT" marks that nothing is
     * stored yet. Either way the folder is created when missing, and the first call stores the
     * default path so that later calls take the first branch. mkdir creates only the last path
     * segment, so the parent must already exist.
     */
    String mBaseFolderPath() {
        String mBaseFolderPath;
        if (!(getaway.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT"))) {
            mBaseFolderPath = getaway.sharedPref.getString(activity.getResources().getString(R.string.pref_dir), "DEFAULT");
            // Check Directory Exists or Not.
            if (!(new File(mBaseFolderPath).exists())) {
                // Create New Directory
                new File(mBaseFolderPath).mkdir();
            }
        } else {
            // Storage root, a separator, then the foldername string resource, e.g. root
            // "/storage/emulated/0" with a separator gives "/storage/emulated/0/<foldername>".
            mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator +
                    activity.getResources().getString(R.string.foldername);
            if (!(new File(mBaseFolderPath).exists())) {
                new File(mBaseFolderPath).mkdir();
            }
            // Save the path as a string value
            SharedPreferences.Editor editor = getaway.sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir), mBaseFolderPath);
            // apply makes the new value visible to later reads at once, while writing to disk in
            // the background.
            editor.apply();
        }
        return mBaseFolderPath;
    }

    @Override
    public int getItemCount() {
        return mData.length;
    }

    /**
     * Caches the row's child views and serves as the single click listener for the save button,
     * the view button and the whole card.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imagevi, imagePlayer, imagePlayerGif;
        private Button save;
        private ImageButton view;
        private CardView cardView;

        ViewHolder(View v) {
            super(v);
            imagevi = (ImageView) v.findViewById(R.id.thumbnail);
            imagePlayer = (ImageView) v.findViewById(R.id.iconplayer);
            imagePlayerGif = (ImageView) v.findViewById(R.id.iconplayergif);
            save = (Button) v.findViewById(R.id.save);
            view = (ImageButton) v.findViewById(R.id.view);
            cardView = (CardView) v.findViewById(R.id.card_view);
            save.setOnClickListener(this);
            view.setOnClickListener(this);
            cardView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // Looks up the file by the holder's current adapter position, so a recycled holder
            // acts on the row it now shows. A row being laid out anew has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            File vi = mData[getAdapterPosition()];
            if (R.id.save == v.getId()) {

                // src is a fresh File with the same absolute path as the row's file.
                File src = new File(vi.getAbsolutePath());
                File destination = new File(mBaseFolderPath());

                prgDialog = new ProgressDialog(activity);
                prgDialog.setCancelable(false);
                prgDialog.show();
                try {
                    // On success the reload in loadMedia replaces the whole adapter, so the list
                    // reflects the folder's contents after the save.
                    allinone.moveFile(src,destination,false);
                    Toast.makeText(activity, "Saved Successful.", Toast.LENGTH_SHORT).show();
                    allinone.addTogallery(destination, activity);
                    ((whatsappapi) activity).loadMedia();
                } catch (IOException e) {
                    // Only IOException is caught here; any other exception from the save steps
                    // propagates out of onClick.
                    Toast.makeText(activity, "Sorry we can't save file. try again!", Toast.LENGTH_LONG).show();

                }
                // Placed after the try/catch, so the dialog is dismissed after both success and
                // failure.
                if (prgDialog != null && prgDialog.isShowing())
                    prgDialog.dismiss();

            } else if (R.id.view == v.getId()) {
                allinone.mediaShare(vi.getAbsolutePath(),activity);

            } else if (R.id.card_view == v.getId()) {

                // Paths ending in ".gif", in any case, open gifanimate. Everything else goes to
                // allinone.mPlayer.
                if (vi.getAbsolutePath().toLowerCase().endsWith(".gif")) {
                    // The "gif" extra carries the file's absolute path to the gifanimate activity.
                    Intent pre = new Intent(activity, gifanimate.class);
                    pre.putExtra("gif", vi.getAbsolutePath());
                    activity.startActivity(pre);
                } else {
                    allinone.mPlayer(vi.getAbsolutePath(), activity);
                }


            }
        }


    }



}
