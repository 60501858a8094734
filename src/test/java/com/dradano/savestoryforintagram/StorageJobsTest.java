/*
 * Exercises downloads, the download queue, the WhatsApp statuses screen and My files under
 * Robolectric, using real files on the emulated external storage. setUp points pref_dir at a
 * Saved.Stories folder, resets the static download id list, result list and counter, and empties
 * FileProvider's root cache. It also picks a local address on which nothing listens. Downloads are
 * checked through the requests ShadowDownloadManager records. The queue test swaps in
 * QueueDownloads, so the queue's polling sees sizes and status. The helpers advance the main
 * looper in 50 ms steps and scroll a row into view before reading it.
 */
package com.dradano.savestoryforintagram;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradano.directorypicker.directoryPickerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Downloads, the queue, WhatsApp statuses and My files, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {
    /**
     * Authority of the app's FileProvider; every shared or opened uri is checked against it.
     */
    private static final String PROVIDER = "com.dradano.savestoryforintagram.provider";
    private Application app;
    private DownloadManager dm;
    private File folder;
    private String host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        getaway.sharedPref = app.getSharedPreferences("instastory", Context.MODE_PRIVATE);
        folder = new File(Environment.getExternalStorageDirectory(), "Saved.Stories");
        // commit writes at once, so the folder is stored before any screen reads it.
        getaway.sharedPref.edit().putString(app.getString(R.string.pref_dir), folder.getPath()).commit();
        // Reports the external storage as mounted to the screens under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These are static and survive between tests, so each one is reset here.
        userlist.downloadid.clear();
        userlist.counter = 0; // userData opened directly: no interstitial is due yet
        instagram.userResults.clear();
        forgetProviderRoots();
        // A free local port with nothing listening: image loads fail at once, no outside host.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            host = "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    /** FileProvider caches its roots statically, and each test has its own external folder. */
    static void forgetProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void downloadsEnqueueTheItemLinkIntoTheDownloadFolder() {
        // The video link has an upper-case extension followed by a fragment, and the picture link
        // has a query containing a dot. The expected names below show that only the path's
        // extension ends the saved name.
        String video = host + "/v/one.MP4#t", picture = host + "/p/two.png?s=1.5";
        // A video item first, then a picture item; the picture's second link must not be the one
        // downloaded.
        instagram.userResults.add(new instagram.usermapdata("ann", true, host + "/p/one.jpg", video));
        instagram.userResults.add(new instagram.usermapdata("ann", false, picture, host + "/v/no.mp4"));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        userData grid = Robolectric.buildActivity(userData.class).setup().get();
        RecyclerView items = show(grid, R.id.userdata);
        // Rebinding the video row's holder to the picture must hide the play icon again;
        // notifyDataSetChanged then puts back normal binding.
        assertEquals(View.VISIBLE, row(items, 0).findViewById(R.id.iconplayer).getVisibility());
        assertEquals(View.GONE, rebound(items, 0, 1).findViewById(R.id.iconplayer).getVisibility());
        items.getAdapter().notifyDataSetChanged();
        // A single download of row 0 and then download all, which enqueues both items: three
        // requests so far, with the video twice.
        row(items, 0).findViewById(R.id.download).performClick();
        grid.findViewById(R.id.downloadall).performClick();
        String src = host + "/s/three.jpeg", vid = host + "/s/four.mp4?x=y";
        getaway.sharedPref = null; // the viewers opened straight after a restart, without getaway
        Robolectric.buildActivity(dimageview.class, new Intent(app, dimageview.class).putExtra("src", src))
                .setup().get().findViewById(R.id.download).performClick();
        // The viewers add the fourth and fifth requests, taken from their src and vid extras.
        Robolectric.buildActivity(dplayer.class, new Intent(app, dplayer.class).putExtra("vid", vid))
                .setup().get().findViewById(R.id.download).performClick();

        // Requests are checked in the order their ids were added to downloadid. Each one must land
        // in the download folder and end with the link's extension, and a name longer than 20
        // characters shows more than the bare extension was written.
        String[][] want = {{video, ".MP4"}, {video, ".MP4"}, {picture, ".png"}, {src, ".jpeg"}, {vid, ".mp4"}};
        assertEquals(want.length, userlist.downloadid.size());
        for (int i = 0; i < want.length; i++) {
            ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(userlist.downloadid.get(i)));
            assertEquals(want[i][0], r.getUri().toString());
            File to = new File(r.getDestination().getPath());
            assertEquals(folder, to.getParentFile());
            assertTrue(to.getName(), to.getName().endsWith(want[i][1]) && to.getName().length() > 20);
        }
    }

    @Test
    public void withoutTheStoragePermissionNothingIsEnqueuedOrRead() throws Exception {
        // Without the permission, neither button enqueues anything, and the grid asks for the
        // storage permission with its own request code.
        instagram.userResults.add(new instagram.usermapdata("ann", false, host + "/p/one.jpg", ""));
        userData grid = Robolectric.buildActivity(userData.class).setup().get();
        row(show(grid, R.id.userdata), 0).findViewById(R.id.download).performClick();
        grid.findViewById(R.id.downloadall).performClick();
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertTrue(userlist.downloadid.isEmpty());
        assertAsked(grid, userData.CODE_REQUEST_PERMISSION_STORAGE);

        // Files exist in both folders, yet without the permission both screens leave their list
        // with no adapter and ask for the permission.
        file(statuses(), "s.jpg", 1000);
        file(folder, "f.jpg", 1000);
        whatsappapi whatsapp = Robolectric.buildActivity(whatsappapi.class).setup().get();
        recyclerview files = Robolectric.buildActivity(recyclerview.class).setup().get();
        assertNull(show(whatsapp, R.id.my_recycler_view).getAdapter());
        assertNull(show(files, R.id.my_recycler_view).getAdapter());
        assertAsked(whatsapp, whatsapp.CODE_REQUEST_PERMISSION_STORAGE);
        assertAsked(files, files.CODE_REQUEST_PERMISSION_STORAGE);
    }

    /** The shadow's own cursor answers getInt only for the status column (0 for the sizes). */
    @Implements(DownloadManager.class)
    public static class QueueDownloads extends ShadowDownloadManager {
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Builds a new cursor from the recorded requests for just the queried ids, with the
            // byte counts and status the queue reads.
            MatrixCursor c = new MatrixCursor(new String[]{DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_LOCAL_URI,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    DownloadManager.COLUMN_STATUS});
            // Reads under a lock on the shadow class, because the queue queries from other threads
            // while the test removes and changes requests.
            synchronized (ShadowDownloadManager.class) {
                for (long id : shadowOf(query).getIds()) {
                    DownloadManager.Request request = getRequest(id);
                    // A removed download has no request left, so its id is skipped and gives no
                    // row.
                    if (request != null) {
                        ShadowRequest r = Shadow.extract(request);
                        c.addRow(new Object[]{r.getTitle(), r.getDestination(), r.getTotalSize(), r.getBytesSoFar(), r.getStatus()});
                    }
                }
            }
            try {
                Thread.sleep(10); // a real query is a call into another process
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it.
                Thread.currentThread().interrupt();
            }
            return c;
        }
    }

    @Test
    @Config(shadows = QueueDownloads.class)
    public void queueShowsARowPerDownloadAndRemoveCancelsIt() throws Exception {
        // The first name is longer than 19 characters, so its title is cut to first-download-of-t.
        String[] names = {"first-download-of-the-day.mp4", "second.jpg", "third.png", "fourth.png"};
        for (int i = 0; i < names.length; i++) {
            long id = Utils.downloaderFile.notificationDownloader(app, host + "/" + names[i], new File(folder, names[i]).getPath(), true);
            ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
            // Each total is 4 MiB and download i has i MiB done, so rows show 0, 25, 50 and 75
            // percent, and i.00 MB / 4.00 MB.
            r.setTotalSize(4 << 20);
            r.setBytesSoFar(i << 20);
            r.setStatus(DownloadManager.STATUS_RUNNING);
            userlist.downloadid.add(id);
        }
        long first = userlist.downloadid.get(0), second = userlist.downloadid.get(1), third = userlist.downloadid.get(2);
        long fourth = userlist.downloadid.get(3);
        queue screen = Robolectric.buildActivity(queue.class).setup().get();
        RecyclerView rv = show(screen, R.id.my_recycler_queue);
        assertEquals(4, rv.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View row = shows(rv, i, i * 25 + "%");
            assertEquals(names[i].length() > 19 ? names[i].substring(0, 19) : names[i], text(row, R.id.title));
            assertEquals(i + ".00 MB / 4.00 MB", text(row, R.id.megabyte));
        }
        // Removing the second row drops its request from the manager and its id from downloadid,
        // and the other ids keep their order.
        row(rv, 1).findViewById(R.id.remover).performClick();
        idle();
        assertNull(shadowOf(dm).getRequest(second));
        assertEquals(asList(first, third, fourth), userlist.downloadid);
        // Marking the first download successful makes the queue drop it by itself; the loop polls
        // up to 5 s for the list to shrink.
        shadowOf(shadowOf(dm).getRequest(first)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        long end = System.currentTimeMillis() + 5000;
        while (userlist.downloadid.size() == 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("a finished download leaves only its own row", asList(third, fourth), userlist.downloadid);
        // The remaining rows move up: the third download, at 50 percent, is now row 0, and the
        // fourth, at 75 percent, is row 1.
        assertEquals(2, rv.getAdapter().getItemCount());
        shows(rv, 0, "50%");
        shows(rv, 1, "75%");
        for (int i = 0; i < 20; i++) { // no polling thread of a row's earlier download writes to it
            Thread.sleep(20);
            idle();
            // Over 20 rounds, each shifted row keeps its title and percent, so no update meant for
            // another download lands in it.
            assertEquals("third.png", text(row(rv, 0), R.id.title));
            assertEquals("75%", text(row(rv, 1), R.id.percentage));
        }
        // Both remaining rows are removed, leaving no requests, no ids and an empty list.
        row(rv, 1).findViewById(R.id.remover).performClick();
        row(rv, 0).findViewById(R.id.remover).performClick();
        idle();
        assertNull(shadowOf(dm).getRequest(third));
        assertNull(shadowOf(dm).getRequest(fourth));
        assertTrue(userlist.downloadid.isEmpty());
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    /** Waits for the queue row to show that percent. */
    private static View shows(RecyclerView rv, int position, String percent) throws InterruptedException {
        // Polls for up to 5 s; a percent that never shows fails at the final assert.
        long end = System.currentTimeMillis() + 5000;
        while (!text(row(rv, position), R.id.percentage).equals(percent) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(percent, text(row(rv, position), R.id.percentage));
        return row(rv, position);
    }

    @Test
    public void whatsappListsStatusesNewestFirstSavesACopyAndOpensWhatsapp() throws Exception {
        // Modified times are set out of name order (new 3,000,000, mid 2,000,000, old 1,000,000
        // and anim 500,000 ms), so newest first gives new, mid, old and anim.
        File mid = file(statuses(), "mid.mp4", 2_000_000);
        file(statuses(), "old.jpg", 1_000_000);
        file(statuses(), "new.png", 3_000_000);
        file(statuses(), "anim.gif", 500_000);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        whatsappapi screen = Robolectric.buildActivity(whatsappapi.class).setup().get();
        RecyclerView rv = show(screen, R.id.my_recycler_view);
        List<String> order = new ArrayList<>();
        // Each row's view button shares its file, and the last segment of the shared uri gives the
        // rows' order.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            row(rv, i).findViewById(R.id.view).performClick();
            order.add(shared(screen).getLastPathSegment());
        }
        assertEquals(asList("new.png", "mid.mp4", "old.jpg", "anim.gif"), order);
        // The gif row shows the gif icon; rebinding its holder to the mp4 must hide that icon and
        // show the player icon.
        assertEquals(View.VISIBLE, row(rv, 3).findViewById(R.id.iconplayergif).getVisibility());
        View recycled = rebound(rv, 3, 1);
        assertEquals(View.GONE, recycled.findViewById(R.id.iconplayergif).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.iconplayer).getVisibility());
        rv.getAdapter().notifyDataSetChanged();

        // Save copies the status into the download folder byte for byte and leaves the original in
        // place.
        row(rv, 1).findViewById(R.id.save).performClick();
        assertEquals("Saved Successful.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(mid.toPath()), Files.readAllBytes(new File(folder, "mid.mp4").toPath()));
        assertTrue(mid.exists());

        row(rv, 0).findViewById(R.id.card_view).performClick(); // open: the player, a gif in gifanimate
        // The png in row 0 opens through a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        row(rv, 3).findViewById(R.id.card_view).performClick();
        // The gif row opens gifanimate instead, with the file's path in the gif extra.
        Intent gif = shadowOf(screen).getNextStartedActivity();
        assertEquals(gifanimate.class.getName(), gif.getComponent().getClassName());
        assertTrue(gif.getStringExtra("gif").endsWith("/anim.gif"));

        shadowOf(screen).clickMenuItem(R.id.go); // not installed: no crash, nothing started
        assertNull(shadowOf(app).getNextStartedActivity());
        // Once a launcher activity is registered for the WhatsApp package, the same menu item
        // starts it.
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.whatsapp";
        main.activityInfo.name = "com.whatsapp.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp"), main);
        shadowOf(screen).clickMenuItem(R.id.go);
        assertEquals("com.whatsapp.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whatsappEmptyFolderShowsItsToastAndNoEarlierRows() throws Exception {
        File status = file(statuses(), "s.jpg", 1000);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // After the only status is deleted, pausing and resuming reloads the screen, which shows
        // the empty toast and removes the adapter, so no earlier row stays.
        ActivityController<whatsappapi> screen = Robolectric.buildActivity(whatsappapi.class).setup();
        RecyclerView rv = show(screen.get(), R.id.my_recycler_view);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(status.delete());
        screen.pause().resume();
        assertEquals("No items to display", ShadowToast.getTextOfLatestToast());
        assertNull(rv.getAdapter());
    }

    @Test
    public void myFilesListsMediaNewestFirstAndPlaysSharesMovesAndDeletes() throws Exception {
        // The txt file is the newest but is not listed; the three media files show newest first as
        // pic, song and clip.
        File clip = file(folder, "clip.mp4", 1_000_000);
        File pic = file(folder, "pic.jpg", 3_000_000);
        file(folder, "song.mp3", 2_000_000);
        file(folder, "notes.txt", 4_000_000);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        recyclerview screen = Robolectric.buildActivity(recyclerview.class).setup().get();
        RecyclerView rv = show(screen, R.id.my_recycler_view);
        assertEquals(asList("pic", "song", "clip"), titles(rv));
        // Only the video row shows the play icon, and its holder rebound to the picture hides it.
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.iconplayer).getVisibility());
        assertEquals(View.GONE, rebound(rv, 2, 0).findViewById(R.id.iconplayer).getVisibility());
        rv.getAdapter().notifyDataSetChanged();

        longPress(row(rv, 2).findViewById(R.id.card_view)); // the menu, not the player as well
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The search view matches titles regardless of case: SO leaves only song, and clearing it
        // brings back all three.
        screen.findViewById(R.id.action_search).performClick();
        idle();
        EditText search = screen.findViewById(R.id.search_src_text);
        search.setText("SO");
        assertEquals(asList("song"), titles(rv));
        search.setText("");
        assertEquals(asList("pic", "song", "clip"), titles(rv));

        // Tapping a picture row opens it through the provider with the image/jpeg type.
        row(rv, 0).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals(PROVIDER, view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/Saved.Stories/pic.jpg"));
        popup(rv, 2, 0); // play
        assertEquals("clip.mp4", shadowOf(screen).getNextStartedActivity().getData().getLastPathSegment());
        popup(rv, 1, 3); // share
        assertEquals("song.mp3", shared(screen).getLastPathSegment());

        // Delete removes the file from disk and its row from the list.
        popup(rv, 2, 4); // delete
        assertFalse(clip.exists());
        assertEquals(asList("pic", "song"), titles(rv));

        // Move keeps the file's path in the static filepath and starts the directory picker for a
        // result.
        popup(rv, 0, 2); // move
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(recyclerview.ACTIVITY_CODE_REQUEST_PATH, pick.requestCode);
        assertEquals(pic.getPath(), recyclerview.filepath);
        File target = new File(Environment.getExternalStorageDirectory(), "Other.Folder");
        assertTrue(target.mkdirs());
        // The picker's reply is made by hand, with the target path under the picker's result key;
        // the screen moves the file there and drops its row.
        shadowOf(screen).receiveResult(pick.intent, recyclerview.ACTIVITY_CODE_REQUEST_PATH,
                new Intent().putExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS), target.getPath()));
        assertTrue(new File(target, "pic.jpg").exists());
        assertFalse(pic.exists());
        assertEquals(asList("song"), titles(rv));
    }

    private static File statuses() {
        // The statuses folder this test fills for the WhatsApp screen.
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    }

    private static File file(File dir, String name, long modified) throws Exception {
        // Creates the parent folders, writes the file's name as its content so files differ, and
        // sets the modified time that orders the lists.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes("UTF-8"));
        }
        assertTrue(f.setLastModified(modified));
        return f;
    }

    private static void idle() {
        // Eight 50 ms steps, or 400 ms of looper time, so work that posts further work also runs.
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static RecyclerView show(Activity a, int list) {
        idle();
        return a.findViewById(list);
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolls first, because only laid-out positions have a holder to return.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Binds the holder shown at that position to another item, as scrolling recycles it. */
    @SuppressWarnings("unchecked")
    static View rebound(RecyclerView rv, int position, int item) {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter()).bindViewHolder(holder, item);
        return holder.itemView;
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private static void longPress(View v) {
        // Both events share the same down time, and between them the looper runs past the
        // long-press timeout, so the long press fires before the finger lifts.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        // Scrolls to each position in turn, so lists longer than the screen are read in full.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            titles.add(text(row(rv, i), R.id.title));
        }
        return titles;
    }

    /**
     * Clicks popup entry item of the given row; these tests use 0 play, 2 move, 3 share and 4
     * delete, and RenameTest uses 1 rename.
     */
    private void popup(RecyclerView rv, int position, int item) {
        row(rv, position).findViewById(R.id.menu).performClick();
        idle();
        // The popup's content view is its item list.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getChildAt(item), item, item);
        idle();
    }

    /** The stream of the share chooser the activity started last. */
    private static Uri shared(Activity a) {
        // Consumes the next started intent, and fails unless it is a chooser whose stream comes
        // from the provider.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER, stream.getAuthority());
        return stream;
    }

    private static void assertAsked(Activity a, int code) {
        // Checks that the last permission request used the given code and asked for write storage
        // only.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(code, asked.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
    }
}
