package com.valdatia.storysaver;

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

/**
 * One row per DownloadManager id. Every bind starts a background thread that polls that download
 * and writes title, local path, size and percent into the row.
 */
public class queueAdapter extends RecyclerView.Adapter<queueAdapter.ViewHolder> {
    /**
     * Titles longer than this are cut to their first 19 characters.
     */
    private int rmCharacter = 19;
    private ArrayList<Long> mData;
    Activity activity;

    // Provide a suitable constructor (depends on the kind of dataset)
    public queueAdapter(Activity _activity, ArrayList<Long> data) {
        // Stores the caller's list without copying, so its order must stay in step with the rows.
        this.mData = data;
        this.activity = _activity;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

       View  v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_queue_adapter, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        try {
            // The polling thread captures this holder's views and this bind's position; the thread
            // the row had before stops. Any failure only leaves the row unfilled.
            downloadOnProgress(holder.title, holder.path, holder.progress, holder.megabyte, holder.percentage,
                    this.mData.get(position).longValue(), this.activity, position);

        }   catch (Exception e)  {
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView title, path, megabyte, percentage;
        private ProgressBar progress;
        LinearLayout remover;

        public ViewHolder(View v) {
            super(v);
            // MAP VIEW ELEMENT FROM ACTIVITYVIEW
            title = (TextView) v.findViewById(R.id.title);
            path = (TextView) v.findViewById(R.id.path);
            megabyte = (TextView) v.findViewById(R.id.megabyte);
            percentage = (TextView) v.findViewById(R.id.percentage);
            progress = (ProgressBar) v.findViewById(R.id.progress);
            remover = (LinearLayout) v.findViewById(R.id.remover);

            // LISTENER FOR INITIATE EVENTS
            remover.setOnClickListener(this);

            // INITIATE
            progress.setProgress(0);
            // The bar works in percent, 0 to 100, the same scale as dl_progress.
            progress.setMax(100);
        }


        @Override
        public void onClick(View v) {

            if (R.id.remover == v.getId()) {
                try {
                    DownloadManager downloadManager = (DownloadManager) queueAdapter.this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The download is removed from DownloadManager first. The position and id are
                    // read once, before the removal notice leaves the holder without a position.
                    int position = getAdapterPosition();
                    Long id = queueAdapter.this.mData.get(position);
                    downloadManager.remove(id);
                    queueAdapter.this.mData.remove(position);
                    queueAdapter.this.notifyItemRemoved(position);
                    // Rows after the removed one shift up by one, so their positions are rebound.
                    queueAdapter.this.notifyItemRangeChanged(position, queueAdapter.this.mData.size());
                    userlist.downloadid.remove(id);
                } catch (Exception e) {
                }
            }
        }
    }

    // MIME type from the url's file extension
    public static String getMimeType(String url) {
        // Returns null when the URL has no extension or MimeTypeMap doesn't know the extension.
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    // REFRESH HANDLER
    void downloadOnProgress(final TextView title, final TextView path, final ProgressBar progress, final TextView megabyte,
                            final TextView percentage, final Long downloadid, final Activity activity, final int position) {
        // Drops the id of a finished or failed download from both lists; it runs on the UI thread.
        final Runnable removeRow = new Runnable() {
            public void run() {
                queueAdapter.this.notifyItemRemoved(position);
                queueAdapter.this.notifyItemRangeChanged(position, queueAdapter.this.mData.size());
                queueAdapter.this.mData.remove(downloadid);
                userlist.downloadid.remove(downloadid);
                queueAdapter.this.notifyDataSetChanged();
            }
        };
        Thread thread = new Thread(new Runnable() {
            public void run() {
                        // The loop queries the download again and again. It stops on
                        // STATUS_SUCCESSFUL, STATUS_FAILED or any exception, or once the row is
                        // bound again or the screen is destroyed.
                        while (title.getTag() == Thread.currentThread() && !activity.isDestroyed()) {
                                try {
                                    //-- SETTING PROPERTIES OF DOWNLOADMANAGER --//
                                    DownloadManager downloadManager;
                                    DownloadManager.Query query;
                                    Cursor cursor;
                                    downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                                    query = new DownloadManager.Query();
                                    query.setFilterById(downloadid);
                                    cursor = downloadManager.query(query);
                                    // If the id is no longer in DownloadManager, the cursor is
                                    // empty, the reads below throw, and the catch ends the loop.
                                    cursor.moveToFirst();
                                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                    final String c_path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    final String c_title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                                    // DOWNLOAD COMPLETED
                                    if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL ) {
                                        // A finished download's id leaves both the adapter and
                                        // the list on the UI thread, then all rows are refreshed.
                                        cursor.close();
                                        activity.runOnUiThread(removeRow);
                                        break;
                                        // REMOVE ITEM FROM LIST FOR FAILED DOWNLOAD
                                    }   else   if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED ) {
                                        // A failed download is removed from the queue the same way
                                        // as a finished one.
                                        cursor.close();
                                        activity.runOnUiThread(removeRow);
                                        break;
                                        // END //
                                    }

                                    // The product is taken in long so large files don't overflow
                                    // int. For example, 30,000,000 of 60,000,000 bytes gives
                                    // 3,000,000,000 before dividing, above int's maximum, and the
                                    // result is 50.
                                    final int dl_progress = (int) ((long) bytes_downloaded * 100 / (long) bytes_total);
                                    // The views are changed only on the UI thread. The values were
                                    // read into final locals before posting, so the cursor isn't
                                    // touched there.
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // remove some title character

                                            title.setText(c_title.length() > rmCharacter ? c_title.substring(0, rmCharacter) : c_title );
                                            path.setText(c_path);
                                            megabyte.setText(allinone.getBytesDownloaded(dl_progress, bytes_total));
                                            percentage.setText(String.valueOf(dl_progress) + "%");
                                            progress.setProgress(dl_progress);
                                        }
                                    });
                                    cursor.close();

                                } catch (Exception e) {
                                    e.getMessage();
                                    break;
                                }

                            }

            }
        });
        title.setTag(thread);
        thread.start();
    }

}
