/*
 * Turns a list of DownloadManager ids into rows that show the title, local path, size and
 * percentage of each download, and lets the user cancel one. Binding a row starts a background
 * thread. That thread queries the download manager for the row's id, posts the figures to the row
 * on the UI thread, and removes the row once the status is successful or failed. A thread keeps
 * running only while its Thread object is the tag of the row's title view, so rebinding a row
 * hands it over to a new thread. mData is the caller's own list, so changes to it show up there
 * too.
 */
package com.dradano.savestoryforintagram;

import Utils.allinone;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class queueAdapter extends RecyclerView.Adapter<queueAdapter.ViewHolder> {
    private ArrayList<Long> mData;
    /**
     * Titles longer than this many characters are cut: a 25-character title shows only its first
     * 19.
     */
    private int rmCharacter=19;
    Activity activity;
    /**
     * Stores the given list itself, not a copy, and the activity used for system services,
     * UI-thread posts and the destroyed check.
     */
    public queueAdapter(Activity a,ArrayList<Long>data) {
        mData = data;
        activity =a;
    }
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title;
        TextView path;
        TextView megabyte;
        TextView percentage;
        private ProgressBar progress;
        LinearLayout remover;
        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            path = v.findViewById(R.id.path);
            megabyte = v.findViewById(R.id.megabyte);
            percentage = v.findViewById(R.id.percentage);
            progress=v.findViewById(R.id.progress);
            remover=v.findViewById(R.id.remover);
            // Only the remover view is given this listener, so onClick acts on taps of that view.
            remover.setOnClickListener(this);
            progress.setProgress(0);
            // A maximum of 100 matches the whole-number percentage computed in downloadOnProgress.
            progress.setMax(100);
        }

        @Override
        public void onClick(View v) {
            if(R.id.remover == v.getId()) {
                try {
                    DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    // DownloadManager.remove cancels the download and drops it from the system
                    // list. The position and id are read once, before the removal notice leaves
                    // the holder without a position.
                    int position = getAdapterPosition();
                    Long id = mData.get(position);
                    downloadManager.remove(id);
                    // Called with an int, remove takes out the entry at that index; the later
                    // removal from userlist.downloadid matches by value, because id is a Long.
                    mData.remove(position);
                    notifyItemRemoved(position);
                    // Rows after the removed one move to new positions, so their range is rebound,
                    // which also restarts their polling threads.
                    notifyItemRangeChanged(position, mData.size());
                    userlist.downloadid.remove(id);
                } catch (Exception e) {
                }
            }
        }
    }


    @Override
    public queueAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_queue_adapter, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(queueAdapter.ViewHolder holder, int position) {
        try {
            // Every bind starts a new polling thread for the id at this position; the thread the
            // row had before stops.
            downloadOnProgress(holder.title,holder.path,holder.progress,holder.megabyte,holder.percentage,mData.get(position),activity,position);
        }
        catch (Exception r)
        {r.getStackTrace();}
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list, so it drops as downloads finish or are cancelled.
        return mData.size();
    }
    /**
     * Looks up a MIME type from the extension MimeTypeMap finds in the URL, for example "a/b.gif"
     * gives "image/gif"; the result is null when no type is known.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
    void downloadOnProgress(TextView title,TextView path, ProgressBar progress, TextView megabyte, TextView percentage, Long downloadid, Activity activity,int position)
    {
        // Drops the row of a finished or failed download; it runs on the UI thread.
        final Runnable removeRow = new Runnable() {
            @Override
            public void run() {
                // Notifies by position first, then takes the id out of mData by value, since
                // downloadid is a Long; notifyDataSetChanged then rebinds every row and gives each
                // one a fresh polling thread.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, mData.size());
                mData.remove(downloadid);
                notifyDataSetChanged();
            }
        };
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                // Polls with no pause until success, failure or any exception ends the loop, or
                // until the row is bound again or the screen is destroyed.
                while (downloading && title.getTag() == Thread.currentThread() && !activity.isDestroyed()) {
                    try {
                        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query q = new DownloadManager.Query();
                        // The filter limits the cursor to this one download; if the id no longer
                        // exists, the cursor is empty, the first read throws, and the catch ends
                        // the loop.
                        q.setFilterById(downloadid);

                        Cursor cursor = manager.query(q);
                        cursor.moveToFirst();
                        final int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String c_path=cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        final String c_title=cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));

                        // A finished download leaves the list, on the UI thread, and its thread stops.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            cursor.close();
                            activity.runOnUiThread(removeRow);
                            break;
                        }
                        if(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))== DownloadManager.STATUS_FAILED){
                            cursor.close();
                            activity.runOnUiThread(removeRow);
                            break;
                        }

                        // Multiplying as long keeps 100 times a large byte count from overflowing
                        // an int: 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000 =
                        // 25. A total of zero throws ArithmeticException, which stops the loop.
                        final int dl_progress = (int) ((long) bytes_downloaded * 100 / (long) bytes_total);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The views are touched only inside this UI-thread runnable; the
                                // size text is built by allinone.getBytesDownloaded from the
                                // percentage and the total.
                                title.setText(c_title.length()>rmCharacter?c_title.substring(0,rmCharacter):c_title);
                                path.setText(c_path);
                                megabyte.setText(allinone.getBytesDownloaded(dl_progress,bytes_total));
                                percentage.setText(String.valueOf(dl_progress)+"%");
                                progress.setProgress(dl_progress);
                            }
                        });
                        // Closed after each pass, so every iteration opens and releases exactly
                        // one cursor.
                        cursor.close();
                    } catch (Exception e) {
                        // Any failure, such as a missing row, ends polling for this row without
                        // removing it from the list.
                        e.getMessage();
                        break;
                    }
                }
            }
        });
        // The tag is set before start so the loop check passes on the first pass; a later bind
        // replaces the tag, and this thread exits at its next check.
        title.setTag(thread);
        thread.start();
    }

}
