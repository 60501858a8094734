/*
 * Binds a list of saved media files to cards in a RecyclerView and acts on taps on them.
 * onBindViewHolder picks a thumbnail by file type, using Glide for video, Picasso for images and
 * fixed icons for audio and PDF, then shortens the title and formats the size and date. A tap on
 * the card opens the file. A tap on the menu button or a long press on the card opens a popup to
 * play, rename, move, share or delete the file. Deleting removes the file from disk and from
 * mData, which is the caller's list itself and not a copy.
 */
package com.dradano.savestoryforintagram;

import Utils.allinone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dradano.directorypicker.directoryPicker;
import com.dradano.directorypicker.directoryPickerConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class recylerview_adapter extends RecyclerView.Adapter<recylerview_adapter.ViewHolder> {
    /**
     * This is the same list object the activity passed in, so a delete here also removes the entry
     * from the caller's list.
     */
    private ArrayList<recylerview_map_adapter> mData;
    private Activity activity;
    /**
     * Scratch File that onBindViewHolder sets for the row being bound and the delete handlers set
     * for the file to remove. Each use assigns it before reading it.
     */
    private File file;
    /**
     * Length of the file most recently bound; it is read and shown within the same bind.
     */
    Long size;
    /**
     * A title longer than this many characters is cut to this length. A shorter title loses its
     * extension instead.
     */
    int rmCharacter = 20;

    recylerview_adapter(Activity activity, ArrayList<recylerview_map_adapter> jData) {

        mData = jData;
        this.activity = activity;

    }

    /**
     * Inflates one card with attachToRoot false, because RecyclerView adds the view to its parent
     * itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_videos_view, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        final recylerview_map_adapter item = mData.get(position);
        file = new File(item.getFilePath());
        // A recycled row drops the badges of its last file and any of its thumbnail loads still
        // pending.
        holder.imagePlayer.setVisibility(View.GONE);
        holder.imagePlayerGif.setVisibility(View.GONE);
        Glide.clear(holder.imagevi);
        Picasso.with(activity).cancelRequest(holder.imagevi);

        // Only non-directory entries are bound; a directory row is left empty.
        if (!file.isDirectory()) {


            // Types are tried in the order video, audio, image, PDF. A file that matches none of
            // them keeps whatever the clearing above left in the image view.
            if (allinone.isVideo(item.getFilePath())) {

                holder.imagePlayer.setVisibility(View.VISIBLE);
                try {
                    // Glide loads the thumbnail from the file and shows the thunbails drawable
                    // until it is ready. An exception here is swallowed, so the row still gets its
                    // title, date and size.
                    Glide.with(activity).load(file).placeholder(R.drawable.thunbails).into(holder.imagevi);
                } catch (Exception e) {
                    e.getStackTrace();
                }


            } else if (allinone.isAudio(item.getFilePath())) {

                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));

            } else if (allinone.isImage(item.getFilePath())) {

                // The badge check lowercases the path, so a .GIF ending also gets the badge. The
                // tap handlers compare the path as written.
                if (item.getFilePath().toLowerCase().endsWith(".gif")) {
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }

                Picasso.with(activity).load(file)
                        .into(holder.imagevi);

            } else if (allinone.isPDF(item.getFilePath())) {

                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
            }

            // Example with rmCharacter 20: a 25-character title shows its first 20 characters,
            // with its extension possibly kept, while clip.mp4 becomes clip. A title with no dot
            // is shown whole.
            holder.title.setText(item.getTitle().length() > rmCharacter
                    ? item.getTitle().substring(0, rmCharacter)
                    : item.getTitle().lastIndexOf(".") >= 0
                    ? item.getTitle().substring(0, item.getTitle().lastIndexOf(".")) : item.getTitle());


            // Example: 1700000000123 has 13 digits, so its first ten digits, 1700000000, are
            // passed on, while a ten-digit value is used as it is. A null timestamp, or a
            // ten-digit prefix above Integer.MAX_VALUE, throws, and the catch leaves the date text
            // as it was.
            try {
                // timestamps longer than ten digits are cut down to seconds
                holder.lastmodifed.setText(getDate(item.getLastModifed().toString().length() > "1473451856".length()
                        ?
                        Integer.parseInt(item.getLastModifed().toString().substring(0, "1473451856".length())) :
                        item.getLastModifed()));

            } catch (Exception e) {
                e.getStackTrace();
            }


            try {
                // File.length returns 0 for a file that does not exist, so such a row shows a zero
                // size instead of failing.
                size = file.length();
                holder.size.setText(Formatter.formatShortFileSize(activity, size));
            } catch (Exception e) {
                e.getStackTrace();

            }

        } else {
            // A directory row shows nothing of the file a recycled row showed before.
            holder.imagevi.setImageDrawable(null);
            holder.title.setText("");
            holder.size.setText("");
            holder.lastmodifed.setText("");
        }


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Caches the card's views and sends card taps, card long presses and menu-button taps to this
     * holder. It reads mData, activity and file from the enclosing adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView imagevi;
        private ImageView imagePlayer, imagePlayerGif;
        private TextView title, size, lastmodifed;
        private ImageButton menu;
        private CardView cardView;


        ViewHolder(View v) {
            super(v);

            imagevi = (ImageView) v.findViewById(R.id.imageView);
            imagePlayer = (ImageView) v.findViewById(R.id.iconplayer);
            imagePlayerGif = (ImageView) v.findViewById(R.id.iconplayergif);
            title = (TextView) v.findViewById(R.id.title);
            size = (TextView) v.findViewById(R.id.size);
            lastmodifed = (TextView) v.findViewById(R.id.lastmodifed);
            menu = (ImageButton) v.findViewById(R.id.menu);
            cardView = (CardView) v.findViewById(R.id.card_view);
            menu.setOnClickListener(this);
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);


        }

        /**
         * Handles both the menu button and the card, which it tells apart by view id.
         */
        @Override
        public void onClick(View v) {


            // The item is looked up by the holder's current adapter position at tap time, so
            // earlier removals are accounted for. A row being removed has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // vi is captured by the popup listener, so a menu choice acts on the item that was
            // under the row when the menu opened.
            final recylerview_map_adapter vi = mData.get(getAdapterPosition());

            if (R.id.menu == v.getId()) {


                // This popup is anchored to the menu button.
                PopupMenu popup = new PopupMenu(activity, menu);

                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_play) {

                            // Only a lowercase .gif ending opens gifanimate, which gets the path
                            // under the gif extra. Every other file goes to allinone.mPlayer.
                            if (vi.getFilePath().endsWith(".gif")) {

                                Intent pre = new Intent(activity, gifanimate.class);
                                pre.putExtra("gif", vi.getFilePath());
                                activity.startActivity(pre);

                            } else {

                                allinone.mPlayer(vi.getFilePath(), activity);
                            }

                        } else if (item.getItemId() == R.id.menu_rename) {

                            // The cast needs the adapter to have been built with a
                            // FragmentActivity; any other Activity throws ClassCastException here.
                            // setCancelable(false) keeps back presses and outside taps from
                            // closing the dialog.
                            FragmentActivity activityGrand = (FragmentActivity) activity;
                            FragmentManager fm = activityGrand.getSupportFragmentManager();
                            dialog_rename alertDialog = dialog_rename.newInstance(vi.getFilePath());
                            alertDialog.setCancelable(false);
                            alertDialog.show(fm, "fragment_alert");

                        } else if (item.getItemId() == R.id.menu_movefile) {

                            // The source path is placed in the static recyclerview.filepath before
                            // the picker starts, so it is already set when the result for
                            // ACTIVITY_CODE_REQUEST_PATH comes back to the activity.
                            recyclerview.filepath = vi.getFilePath();
                            Intent pre = new Intent(activity, directoryPicker.class);

                            // The extras are keyed by the string form of the directoryPickerConfig
                            // constants, and an empty name is passed for the new-directory option.
                            pre.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            pre.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                            pre.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST),
                                    recyclerview.ACTIVITY_CODE_REQUEST_PATH);

                            activity.startActivityForResult(pre, recyclerview.ACTIVITY_CODE_REQUEST_PATH);
                        } else if (item.getItemId() == R.id.menu_share) {

                            allinone.mediaShare(vi.getFilePath(), activity);


                        } else if (item.getItemId() == R.id.menu_delete) {

                            // file is reassigned to the chosen item. Nothing changes if the file
                            // is already gone or if delete returns false.
                            file = new File(vi.getFilePath());
                            if (file.exists()) {

                                boolean del = file.delete();

                                if (del) {

                                    try {

                                        Uri MediaURI;

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                            MediaURI = FileProvider.getUriForFile(activity, activity.getApplicationContext()
                                                    .getPackageName() + ".provider", file);

                                        } else {

                                            MediaURI = Uri.fromFile(file);

                                        }

                                        // The scanner broadcast lets the media store update its
                                        // entry for the deleted file. A failure here is swallowed,
                                        // and the row is still removed.
                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, MediaURI));

                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }

                                    // The position is read again when the menu item is chosen, not
                                    // when the popup opened.
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    // Rebinds the rows after the removed one so their positions line up
                                    // with mData.
                                    notifyItemRangeChanged(position, mData.size());

                                }
                            }
                        }
                        return true;
                    }
                });

                popup.show();


            } else if (R.id.card_view == v.getId()) {

                // A card tap skips the menu and opens the file the same way menu_play does.
                if (vi.getFilePath().endsWith(".gif")) {

                    Intent pre = new Intent(activity, gifanimate.class);
                    pre.putExtra("gif", vi.getFilePath());
                    activity.startActivity(pre);

                } else {

                    allinone.mPlayer(vi.getFilePath(), activity);


                }


            }
        }

        /**
         * Shows the same menu as the menu button, anchored to the card. Returns true, so the long
         * press is consumed and lifting the finger does not also click the card.
         */
        @Override
        public boolean onLongClick(View v) {
            // A row that is being removed has no position, but the press is still consumed.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
            final recylerview_map_adapter vi = mData.get(getAdapterPosition());

            if (R.id.card_view == v.getId()) {


                // Unlike the popup in onClick, this one is anchored to the whole card.
                PopupMenu popup = new PopupMenu(activity, cardView);

                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        // The items are handled the same way as in the menu-button popup in
                        // onClick, so a change to one copy needs the same change in the other.
                        if (item.getItemId() == R.id.menu_play) {

                            if (vi.getFilePath().endsWith(".gif")) {

                                Intent pre = new Intent(activity, gifanimate.class);
                                pre.putExtra("gif", vi.getFilePath());
                                activity.startActivity(pre);

                            } else {

                                allinone.mPlayer(vi.getFilePath(), activity);
                            }

                        } else if (item.getItemId() == R.id.menu_rename) {

                            FragmentActivity activityGrand = (FragmentActivity) activity;
                            FragmentManager fm = activityGrand.getSupportFragmentManager();
                            dialog_rename alertDialog = dialog_rename.newInstance(vi.getFilePath());
                            alertDialog.setCancelable(false);
                            alertDialog.show(fm, "fragment_alert");

                        } else if (item.getItemId() == R.id.menu_movefile) {

                            recyclerview.filepath = vi.getFilePath();
                            Intent pre = new Intent(activity, directoryPicker.class);

                            pre.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            pre.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                            pre.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST),
                                    recyclerview.ACTIVITY_CODE_REQUEST_PATH);

                            activity.startActivityForResult(pre, recyclerview.ACTIVITY_CODE_REQUEST_PATH);
                        } else if (item.getItemId() == R.id.menu_share) {

                            allinone.mediaShare(vi.getFilePath(), activity);


                        } else if (item.getItemId() == R.id.menu_delete) {

                            file = new File(vi.getFilePath());
                            if (file.exists()) {

                                boolean del = file.delete();

                                if (del) {

                                    try {

                                        Uri MediaURI;

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                            MediaURI = FileProvider.getUriForFile(activity, activity.getApplicationContext()
                                                    .getPackageName() + ".provider", file);

                                        } else {

                                            MediaURI = Uri.fromFile(file);

                                        }

                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, MediaURI));

                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }

                                    // The remove and the two notifications run in this order so
                                    // that RecyclerView sees the same count as mData.
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mData.size());

                                }


                            }


                        }


                        return true;
                    }
                });

                popup.show();


            }

            return true;
        }


    }


    /**
     * Formats a time in seconds as yyyy-MM-dd HH:mm:ss in the device's default time zone and
     * locale. Multiplying by 1000 gives the milliseconds that Date expects, so 1700000000 becomes
     * 1700000000000.
     */
    private String getDate(long timeStamp) {

        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currenTimeZone = new Date((timeStamp * 1000));
        return sdf.format(currenTimeZone);
    }


}
