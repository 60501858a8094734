/*
 * Static helpers that classify paths by extension, turn files into shareable Uris, and build
 * share, view and launch intents. isVideo, isAudio, isImage, isPDF and mimeType all go through
 * extension() and the same three lists, so adding a suffix to a list changes both the type check
 * and the MIME type sent to other apps. No mutable state is kept; each method gets its Context or
 * Activity from the caller.
 */
package Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * File, media and sharing helpers shared by the screens.
 */
public class allinone {
    /**
     * Entries must stay lower case, because extension() lowercases before lookup.
     */
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "amr", "flac");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    public static String getRandomName() {
        return UUID.randomUUID().toString();
    }

    public static float convertPixelsToDp(float px, Context context) {
        // densityDpi over the 160 dpi baseline gives the scale; for example 480 px at 320 dpi is
        // 480 / 2 = 240 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * The lower-case extension of the path's last segment, without its dot; "" when it has none.
     */
    private static String extension(String path) {
        // Without a slash lastIndexOf gives -1, so +1 keeps the whole string; a dot in a folder
        // name, as in "a.b/file", is ignored and gives "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "clip.backup.MP4" gives "mp4", and a trailing dot as in "x."
        // gives "".
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    public static boolean isVideo(String path) {
        return VIDEO.contains(extension(path));
    }

    public static boolean isAudio(String path) {
        return AUDIO.contains(extension(path));
    }

    public static boolean isImage(String path) {
        return IMAGE.contains(extension(path));
    }

    public static boolean isPDF(String path) {
        return extension(path).equals("pdf");
    }

    /**
     * The MIME type for the file's kind, as share and view intents need it.
     */
    private static String mimeType(String path) {
        String ext = extension(path);
        if (VIDEO.contains(ext)) {
            // The subtypes for 3gp, mp3 and jpg are remapped; others are used as they are, so
            // "mkv" gives "video/mkv".
            return "video/" + (ext.equals("3gp") ? "3gpp" : ext);
        } else if (AUDIO.contains(ext)) {
            return "audio/" + (ext.equals("mp3") ? "mpeg" : ext);
        } else if (IMAGE.contains(ext)) {
            return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
        } else if (ext.equals("pdf")) {
            return "application/pdf";
        }
        return "*/*";
    }

    private static Uri fileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Copies src into destinationFolder under its own name, and deletes src when deleteSource.
     */
    public static void moveFile(File src, File destinationFolder, boolean deleteSource) throws IOException {
        if (!destinationFolder.isDirectory() && !destinationFolder.mkdirs()) {
            throw new IOException("No folder " + destinationFolder);
        }
        File destination = new File(destinationFolder, src.getName());
        // Copying a file onto itself would truncate it before reading, and deleteSource would then
        // remove it, so a same-path move returns untouched.
        if (destination.getCanonicalPath().equals(src.getCanonicalPath())) {
            return;
        }
        // A file of the same name already in the folder is overwritten; both streams are closed
        // before any delete.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        // Deletion follows only a copy that finished without throwing, so a failed copy leaves the
        // source in place.
        if (deleteSource && !src.delete()) {
            throw new IOException("Can't delete " + src);
        }
    }

    public static void addTogallery(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Scanning a path whose file is gone drops it from the media index.
     */
    public static void removeFromGallery(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void mediaShare(String path, Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType(path));
        share.putExtra(Intent.EXTRA_STREAM, fileUri(activity, new File(path)));
        // Lets the receiving app read the content Uri built by fileUri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    public static void textShare(String text, Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(share, "Share via"));
    }

    public static void mPlayer(String path, Activity activity) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(fileUri(activity, new File(path)), mimeType(path));
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(view);
    }

    public static void mPlayerStream(String url, Activity activity) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse(url), "video/*");
        activity.startActivity(view);
    }

    public static void runApp(String packageName, Context context) {
        // getLaunchIntentForPackage is null for a package that isn't installed or has no launcher
        // activity; throwing here routes that case to the same toast as a failed start.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            if (launch == null) {
                throw new ActivityNotFoundException(packageName);
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "The app is not installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The queue row's size text: the bytes done at percent of totalBytes, and the total, in MB.
     */
    public static String getBytesDownloaded(int percent, long totalBytes) {
        double mb = 1024.0 * 1024.0;
        // Percent 50 of 10485760 bytes gives "5.00 MB / 10.00 MB"; Locale.US keeps the dot as the
        // decimal separator.
        return String.format(Locale.US, "%.2f MB / %.2f MB", totalBytes * percent / 100.0 / mb, totalBytes / mb);
    }
}
