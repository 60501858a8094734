/*
 * Binds a list of saved media files to grid rows, picking a thumbnail or icon by file type and
 * showing a shortened name, date and size. Each row's menu button, tap and long press act on the
 * file at the row's current adapter position: play, rename, move, share or delete. The adapter
 * keeps the caller's list and shrinks it in place on delete. The `file` field is shared by binding
 * and deleting, so it holds whichever file was last bound or deleted. The Activity must be a
 * FragmentActivity for renaming to work.
 */
package com.valdatia.storysaver;

import com.dradano.savestoryforintagram.recyclerview;
import com.dradano.savestoryforintagram.dialog_rename;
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
import com.valdatia.directorypicker.directoryPicker;
import com.valdatia.directorypicker.directoryPickerConfig;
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
     * Holds the byte length of the file most recently bound; it is overwritten on every bind.
     */
    Long size;
    /**
     * Maximum number of title characters shown before the title is cut, as used in
     * onBindViewHolder.
     */
    int rmCharacter=20;
    /**
     * The constructor stores this reference as given, so a delete removes the entry from the
     * caller's own list.
     */
    private ArrayList<recylerview_map_adapter> mData;
    private Activity activity;
    /**
     * Shared scratch value: onBindViewHolder and both delete handlers assign it before use, so it
     * never carries meaning between calls.
     */
    private File file;
    /**
     * The activity drives the image loaders, drawables, popups and intents; the rename action
     * casts it to FragmentActivity.
     */
    recylerview_adapter(Activity activity, ArrayList<recylerview_map_adapter> jData) {
        mData = jData;
        this.activity=activity;
    }


    @Override
    public recylerview_adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; attaching here would
        // add it twice.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_videos_view, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        recylerview_map_adapter item = mData.get(position);
        file = new File(item.getFilePath());
        // A recycled row drops the badges of its last file and any of its thumbnail loads still
        // pending.
        holder.imagePlayer.setVisibility(View.GONE);
        holder.imagePlayerGif.setVisibility(View.GONE);
        Glide.clear(holder.imagevi);
        Picasso.with(activity).cancelRequest(holder.imagevi);

        if(!file.isDirectory()) {

            // The checks run in order video, audio, image, PDF, and the first match decides the
            // thumbnail; a file matching none gets no new image.
            if (allinone.isVideo(item.getFilePath())){
                holder.imagePlayer.setVisibility(View.VISIBLE);
                // Glide decodes a frame of the video as its thumbnail and shows the placeholder
                // until then; a failure is caught so the other fields still bind.
                try {
                    Glide.with(activity)
                            .load(file)
                            .placeholder(R.drawable.thunbails)
                            .into(holder.imagevi);
                }catch (Exception e){e.getStackTrace();}
            } else if (allinone.isAudio(item.getFilePath())) {
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.music));
            }else if (allinone.isImage(item.getFilePath())){
                // The GIF badge check lowercases the path, so ".GIF" also shows the badge.
                if (item.getFilePath().toLowerCase().endsWith(".gif"))
                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                // Picasso loads still images, while video frames go through Glide; both were
                // cancelled above so neither can finish into a recycled row.
                Picasso.with(activity)
                .load(file)
                .into(holder.imagevi);

            } else if (allinone.isPDF(item.getFilePath())) {
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
            }
            // Titles longer than 20 characters keep their first 20, extension included if it fits;
            // shorter ones lose everything from the last dot, e.g. "story.mp4" shows "story", and
            // one with no dot stays whole.
            holder.title.setText(item.getTitle().length()>rmCharacter?item.getTitle().substring(0,rmCharacter):item.getTitle().lastIndexOf(".")>=0?item.getTitle().substring(0,item.getTitle().lastIndexOf(".")):item.getTitle());
            // Timestamps longer than seconds precision are cut down to their first 10 digits
            try {
                // A 13-digit millisecond value such as 1500000000123 keeps its first 10 digits,
                // 1500000000, and is formatted as seconds; a null timestamp or a failed parse is
                // caught and leaves the date text unchanged.
                holder.lastmodifed.setText(getDate((item.getLastModifed().toString().length()>"1473451856".length()?Integer.parseInt(item.getLastModifed().toString().substring(0, "1473451856".length())):item.getLastModifed())));
            }catch (Exception e){e.getStackTrace();}
            try {
                // File.length gives 0 for a missing file, so a deleted file shows a zero size
                // rather than failing.
                size = file.length();

                holder.size.setText(Formatter.formatShortFileSize(activity, size));
            }catch (Exception e){e.getStackTrace();}
        }else{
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
     * Multiplies the seconds by 1000 to get epoch milliseconds and formats them as "yyyy-MM-dd
     * HH:mm:ss" in the default locale and time zone; for example, 60 seconds formats as one minute
     * past the epoch in local time.
     */
    private String getDate(long timeStamp){

        Calendar calendar = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currenTimeZone = new Date((long) 1000 *timeStamp);
        return sdf.format(currenTimeZone);

    }



    /**
     * Caches a row's views. The holder is its own click and long-click listener, and the menu
     * button and card both route to onClick, which tells them apart by view id.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{
        private ImageView imagevi,imagePlayer,imagePlayerGif;

        private TextView title,size,lastmodifed;
        private ImageButton menu;
        private CardView cardView;

        ViewHolder(View v) {
            super(v);
            imagevi = (ImageView) v.findViewById(R.id.imageView);
            imagePlayer = (ImageView) v.findViewById(R.id.iconplayer);
            imagePlayerGif = (ImageView) v.findViewById(R.id.iconplayergif);

            title = (TextView) v.findViewById(R.id.title);
            size= (TextView) v.findViewById(R.id.size);
            lastmodifed = (TextView) v.findViewById(R.id.lastmodifed);
            menu = (ImageButton) v.findViewById(R.id.menu);
            cardView = (CardView) v.findViewById(R.id.card_view);
            // The menu button and the card share one listener; the view id chooses the action.
            menu.setOnClickListener(this);
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
           // The position is read at click time, not bind time, so it reflects rows removed since
           // this holder was bound. A row being removed has no position.
           if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
           // Captured as final so the popup callbacks act on the item chosen when the menu opened,
           // not on whatever the row shows later.
           final recylerview_map_adapter vi = mData.get(getAdapterPosition());
            if(R.id.menu==v.getId()) {

                PopupMenu popup = new PopupMenu(activity, menu);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // GIFs open in the gifanimate activity with the path under the "gif"
                        // extra; everything else goes to allinone.mPlayer.
                        if(item.getItemId()==R.id.menu_play){
                            if (vi.getFilePath().endsWith(".gif")) {
                                Intent pre = new Intent(activity, gifanimate.class);
                                pre.putExtra("gif", vi.getFilePath());
                                activity.startActivity(pre);
                            } else {
                                allinone.mPlayer(vi.getFilePath(), activity);
                            }
                        }else if(item.getItemId()==R.id.menu_rename){

                            // This cast throws ClassCastException if the adapter was built with a
                            // plain Activity.
                            FragmentActivity activityGrand=(FragmentActivity)activity;
                            FragmentManager fm = activityGrand.getSupportFragmentManager();
                            dialog_rename alertDialog = dialog_rename.newInstance(vi.getFilePath());
                            // Not cancelable, so the dialog closes only through its own buttons,
                            // not by back press or an outside tap.
                            alertDialog.setCancelable(false);
                            alertDialog.show(fm, "fragment_alert");

                        }
                        else if(item.getItemId()==R.id.menu_movefile){
                            // The picker intent carries only config flags and the request code, so
                            // the file to move is left in the static recyclerview.filepath for the
                            // result handler.
                            recyclerview.filepath=vi.getFilePath();
                            Intent pre = new Intent(activity, directoryPicker.class);
                            // The config constants are turned into strings with String.valueOf to
                            // use them as extra keys.
                            pre.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            pre.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE),true);
                            pre.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), recyclerview.ACTIVITY_CODE_REQUEST_PATH);
                            activity.startActivityForResult(pre, recyclerview.ACTIVITY_CODE_REQUEST_PATH);

                        }else if(item.getItemId()==R.id.menu_share){
                            allinone.mediaShare(vi.getFilePath(), activity);
                         }
                        else if(item.getItemId()==R.id.menu_delete){
                            file = new File(vi.getFilePath());
                            if (file.exists()) {
                                boolean del =file.delete();
                                if(del){
                                    try {
                                        Uri MediaURI;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            MediaURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                                        } else {
                                            MediaURI = Uri.fromFile(file);
                                        }
                                        // Asks the media scanner to rescan the path so the removed
                                        // file leaves the media index; a failure here is swallowed
                                        // and the row is still removed.
                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, MediaURI));
                                    }catch (Exception e){e.getStackTrace();}
                                    // The backing list is shrunk before notifying so getItemCount
                                    // already matches what RecyclerView is told. The position is
                                    // read once, as the removal notice leaves the holder without one.
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    // Rebinds the rows from the removed position onward so they
                                    // pick up their shifted positions. For example, deleting
                                    // position 2 of 5 leaves 4 rows, and rows from 2 on are
                                    // rebound.
                                    notifyItemRangeChanged(position, mData.size());}
                            }
                        }
                        // Returning true marks the menu click as handled for every item, including
                        // unmatched ones.
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }else if(R.id.card_view==v.getId()){
                // A tap on the card does the same as the menu's play action.
                if (vi.getFilePath().endsWith(".gif")) {
                    Intent pre = new Intent(activity, gifanimate.class);
                    pre.putExtra("gif", vi.getFilePath());
                    activity.startActivity(pre);
                } else {
                    allinone.mPlayer(vi.getFilePath(), activity);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
             // Returns true even with no position, so a long press on a row being removed doesn't
             // also fire a click.
             if (getAdapterPosition() == RecyclerView.NO_POSITION) return true;
             final recylerview_map_adapter vi = mData.get(getAdapterPosition());

            if(R.id.card_view==v.getId()){
                PopupMenu popup = new PopupMenu(activity, cardView);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if(item.getItemId()==R.id.menu_play){
                            if (vi.getFilePath().endsWith(".gif")) {
                                Intent pre = new Intent(activity, gifanimate.class);
                                pre.putExtra("gif", vi.getFilePath());
                                activity.startActivity(pre);
                            } else {
                                allinone.mPlayer(vi.getFilePath(), activity);
                            }
                        }else if(item.getItemId()==R.id.menu_rename){

                            FragmentActivity activityGrand=(FragmentActivity)activity;
                            FragmentManager fm = activityGrand.getSupportFragmentManager();
                            dialog_rename alertDialog = dialog_rename.newInstance(vi.getFilePath());
                            alertDialog.setCancelable(false);
                            alertDialog.show(fm, "fragment_alert");

                        }
                        else if(item.getItemId()==R.id.menu_movefile){
                            recyclerview.filepath=vi.getFilePath();
                            Intent pre = new Intent(activity, directoryPicker.class);
                            pre.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
                            pre.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE),true);
                            pre.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), recyclerview.ACTIVITY_CODE_REQUEST_PATH);
                            activity.startActivityForResult(pre, recyclerview.ACTIVITY_CODE_REQUEST_PATH);

                        }else if(item.getItemId()==R.id.menu_share){
                            allinone.mediaShare(vi.getFilePath(), activity);
                        }
                        else if(item.getItemId()==R.id.menu_delete){
                            file = new File(vi.getFilePath());
                            if (file.exists()) {
                              boolean del =file.delete();
                                if(del){
                                    try {
                                        Uri MediaURI;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            MediaURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                                        } else {
                                            MediaURI = Uri.fromFile(file);
                                        }
                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, MediaURI));
                                    }catch (Exception e){e.getStackTrace();}
                                    int position = getAdapterPosition();
                                    mData.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mData.size());}
                            }
                        }
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
            // Every path returns true, so a long press never falls through to onClick.
            return true;
        }
    }
}
