/*
 * Lists the files of one array as RecyclerView rows, each showing a thumbnail or icon picked by
 * file type, and lets the user save, share or open a file. onBindViewHolder fills a row from mData
 * by position. The ViewHolder's single click listener looks the file up again when the click
 * happens and branches on the clicked view's id. Saving goes through mBaseFolderPath, which reads
 * the target folder from a shared preference or stores it there on first use, and then asks the
 * hosting activity, which must be a whatsappapi, to reload its list.
 */
package com.dradano.savestoryforintagram;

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

    private Activity activity;
    /**
     * The rows in display order. The adapter keeps the caller's array itself, and it must be
     * non-null because getItemCount reads its length.
     */
    private File[] mData;
    ProgressDialog prgDialog;
    /**
     * Overwritten on each bind with the file being bound; the click handler reads mData again
     * instead of this field.
     */
    private File file;

    whatsappAdapter(Activity myContext, File[] data) {
        this.mData = data;
        this.activity = myContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.whatsapp_recylcer_children, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        file = mData[position];
        // A recycled row drops the badges and thumbnail of its last file and any of its
        // thumbnail loads still pending.
        holder.imagePlayer.setVisibility(View.GONE);
        holder.imagePlayerGif.setVisibility(View.GONE);
        Glide.clear(holder.imagevi);
        Picasso.with(activity).cancelRequest(holder.imagevi);
        holder.imagevi.setImageDrawable(null);
        // Directories get no icon, and so do files that match none of the checks below, since the
        // thumbnail was cleared above.
        if (file.isDirectory() == false) {
            // The first matching check wins, in the order video, audio, image, PDF.
            if (allinone.isVideo(file.getAbsolutePath())) {
                holder.imagePlayer.setVisibility(View.VISIBLE);

                try{
                    // Glide loads the video file into the thumbnail and shows the placeholder
                    // drawable until the load completes.
                    Glide.with(activity)
                        .load(file)
                        .placeholder(R.drawable.thunbails)
                        .into(holder.imagevi);
                }catch(Exception e){
                    e.getStackTrace();
                }

            } else if (allinone.isAudio(file.getAbsolutePath())) {
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));
            } else if (allinone.isImage(file.getAbsolutePath())) {
                // The gif badge and the card click both check the lowercased name, so a ".GIF"
                // name shows the badge and opens in gifanimate.
                if (file.getAbsolutePath().toLowerCase().endsWith(".gif")) {
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }
                Picasso.with(activity).load(file).into(holder.imagevi);
            } else if (allinone.isPDF(file.getAbsolutePath())) {
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
            }
        }
    }

    /**
     * One listener serves the save button, the view button and the whole card, and onClick tells
     * them apart by view id.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imagevi;
        private ImageView imagePlayer;
        private ImageView imagePlayerGif;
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
            // The position is read when the click happens rather than captured at bind time, so it
            // follows the holder after recycling. A row being laid out anew has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            File vi = mData[getAdapterPosition()];

            // On success, save shows a toast, registers the folder with the gallery and has the
            // activity rebuild its list. The cast requires the adapter's activity to be a
            // whatsappapi.
            if (R.id.save == v.getId()) {
                File src = new File(vi.getAbsolutePath());
                File destination = new File(mBaseFolderPath());

                prgDialog = new ProgressDialog(activity);
                prgDialog.setCancelable(false);
                prgDialog.show();
                try {
                        allinone.moveFile(src, destination, false);
                        Toast.makeText(activity, "Saved Successful.", Toast.LENGTH_SHORT).show();
                        allinone.addTogallery(destination, activity);
                        ((whatsappapi)activity).loadMedia();
                } catch (IOException e) {
                    // An IOException from any step in the try block, moveFile or addTogallery
                    // alike, ends in this long toast; other exceptions are not caught here.
                    Toast.makeText(activity, "Sorry we can't save file. try again!", Toast.LENGTH_LONG).show();
                }
                // Runs after both success and failure, so the dialog is dismissed either way.
                if (prgDialog != null && prgDialog.isShowing()) {
                    prgDialog.dismiss();
                }

            } else if (R.id.view == v.getId()) {
                allinone.mediaShare(vi.getAbsolutePath(), activity);

            } else if (R.id.card_view == v.getId()) {
                // This uses the same lowercase .gif test as binding, and every other type, video
                // and audio included, goes to allinone.mPlayer.
                if (vi.getAbsolutePath().toLowerCase().endsWith(".gif")) {
                    Intent pre = new Intent(activity, gifanimate.class);
                    pre.putExtra("gif", vi.getAbsolutePath());
                    activity.startActivity(pre);
                } else {
                    allinone.mPlayer(vi.getAbsolutePath(), activity);
                }
            }

        }
    }

    /**
     * Returns the save folder and creates it if absent. A stored preference other than the
     * sentinel "DEFAULT" is used as is. Otherwise the path is built from external storage plus the
     * foldername string and written back, so later calls take the first branch. mkdir creates only
     * the last path segment, so its parent must already exist.
     */
    String mBaseFolderPath() {
        String mBaseFolderPath;
        if (!getaway.sharedPref.getString(activity.getResources().getString(R.string.pref_dir),
                "DEFAULT").equals("DEFAULT")) {
            mBaseFolderPath = getaway.sharedPref.getString(
                    activity.getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
        } else {
            mBaseFolderPath = Environment.getExternalStorageDirectory()
                    + File.separator + activity.getResources().getString(R.string.foldername);
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
            SharedPreferences.Editor editor = getaway.sharedPref.edit();
            editor.putString(activity.getResources().getString(R.string.pref_dir),
                    mBaseFolderPath);
            editor.apply();
        }
        return mBaseFolderPath;
    }


    @Override
    public int getItemCount() {
        // Throws if mData is null; whatsappapi only builds this adapter with a non-empty array.
        return mData.length;
    }
}
