package Utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Hands downloads to the system DownloadManager.
 */
public class downloaderFile {

    /**
     * Enqueues the URL to be saved at path, titled with the file name, and returns the download id
     * the queue screen reads back. With notify its notification also stays once it has completed.
     */
    public static long notificationDownloader(Context context, String url, String path, boolean notify) {
        File file = new File(path);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(file.getName());
        request.setDescription(url);
        request.setDestinationUri(Uri.fromFile(file));
        if (notify) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
