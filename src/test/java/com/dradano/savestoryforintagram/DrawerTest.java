/*
 * Drives the drawer of the user list screen under Robolectric. Each menu item is fired through the
 * NavigationView menu, and the intent the list then starts is checked. One test follows Settings
 * through the directory picker and back into the My files screen, checking that the chosen folder
 * is used. Before each test, the app's preferences are installed in the static getaway.sharedPref,
 * so the screens and the test read the same store. The rows helper is also used by RenameTest.
 */
package com.dradano.savestoryforintagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.dradano.directorypicker.directoryPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The screens read preferences through this static field, so it must be set before any
        // activity is built; the test later reads pref_dir back from the same store.
        getaway.sharedPref = context.getSharedPreferences("instastory", Context.MODE_PRIVATE);
        // The list's own load goes to a closed local port and fails at once.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Binding port 0 takes any free port, and the try block closes the socket before any
            // activity exists, so nothing is listening at this address.
            System.setProperty("instagram.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    @After
    public void tearDown() {
        // Clears the property so later tests in the same JVM do not inherit this address.
        System.clearProperty("instagram.server");
    }

    /**
     * Fires the item as if it were tapped, then returns the next intent the list's shadow
     * recorded, or null if nothing was started; each call consumes one recorded intent.
     */
    static Intent tap(Activity list, int item) {
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    static RecyclerView rows(Activity activity) {
        RecyclerView rows = activity.findViewById(R.id.my_recycler_view);
        // Robolectric runs no layout pass of its own, so the list is measured and laid out by hand
        // at 1000 by 2000 pixels; this creates its row views before callers use getChildAt.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    @Test
    public void settingsChangesTheFolderMyFilesListsFrom() throws Exception {
        File chosen = new File(Environment.getExternalStorageDirectory(), "Chosen");
        // A single mp3 in the new folder, so the file list at the end must show exactly one row.
        assertTrue(chosen.mkdir() && new File(chosen, "tune.mp3").createNewFile());
        userlist list = Robolectric.buildActivity(userlist.class).setup().get();

        Intent open = tap(list, R.id.settings);
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        settings.findViewById(R.id.change).performClick();
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        directoryPicker picker = Robolectric.buildActivity(directoryPicker.class, pick.intent).setup().get();
        // Runs the picker's queued main-thread work so its folder rows exist before the list is
        // laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled pick comes first: the folder label must stay empty, showing that a cancel
        // writes no path.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", ((TextView) settings.findViewById(R.id.folder)).getText().toString());

        // Picks the picker's first row and confirms; the checks below expect this row to resolve
        // to the Chosen folder.
        rows(picker).getChildAt(0).performClick();
        picker.findViewById(R.id.confirm).performClick();
        // Results are not routed between activities here, so the picker's recorded result code and
        // intent are handed to settings by hand.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(chosen.getPath(), getaway.sharedPref.getString(context.getString(R.string.pref_dir), ""));
        assertEquals(chosen.getPath(), ((TextView) settings.findViewById(R.id.folder)).getText().toString());

        // Granted only now, after the settings steps, because My files checks the storage
        // permission before it reads the folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The intent that tap returns, recorded from the list, is the one used to build the files
        // screen.
        Activity files = Robolectric.buildActivity(recyclerview.class, tap(list, R.id.myvideo)).setup().get();
        assertEquals(chosen.getPath(), ((Button) files.findViewById(R.id.btndir)).getText().toString());
        RecyclerView rows = rows(files);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The title is the file name without its .mp3 extension.
        assertEquals("tune", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    /**
     * Each tap is checked against the recorded intent. Share is wrapped in a chooser, and its
     * inner SEND intent carries a store link with this package's id.
     */
    @Test
    public void drawerItemsOpenTheirScreens() {
        userlist list = Robolectric.buildActivity(userlist.class).setup().get();
        assertEquals(queue.class.getName(), tap(list, R.id.queue).getComponent().getClassName());
        assertEquals(recyclerview.class.getName(), tap(list, R.id.myvideo).getComponent().getClassName());

        Intent share = tap(list, R.id.sharethisapp);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + context.getPackageName()));

        Intent rate = tap(list, R.id.rateus);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), rate.getDataString());
        assertEquals("market://search?q=pub:" + context.getString(R.string.developer), tap(list, R.id.moreapp).getDataString());
        assertEquals(Intent.ACTION_SENDTO, tap(list, R.id.feedback).getAction());
        assertEquals("http://policy.example/pages/privacy-policy", tap(list, R.id.privacy).getDataString());

        // Help opens the intro and also finishes the list, which the next line checks.
        assertEquals(IntroActivity.class.getName(), tap(list, R.id.help).getComponent().getClassName());
        assertTrue(list.isFinishing());
    }
}
