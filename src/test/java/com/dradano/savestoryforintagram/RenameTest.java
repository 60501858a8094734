/*
 * Tests renaming a saved file from the row popup of the My files screen. setUp puts one mp3 in a
 * Saved folder, stores that folder as pref_dir and opens the list with the storage permission
 * granted. rename drives the popup, the rename dialog and a chosen button; the tests then check
 * the disk and the row title.
 */
package com.dradano.savestoryforintagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RenameTest {
    File folder;
    recyclerview files;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        getaway.sharedPref = context.getSharedPreferences("instastory", Context.MODE_PRIVATE);
        folder = new File(Environment.getExternalStorageDirectory(), "Saved");
        assertTrue(folder.mkdir() && new File(folder, "tune.mp3").createNewFile());
        // commit writes at once, so the folder is stored before the activity reads it.
        getaway.sharedPref.edit().putString(context.getString(R.string.pref_dir), folder.getPath()).commit();
        // Granted before the screen is built, because the list checks the permission when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        files = Robolectric.buildActivity(recyclerview.class).setup().get();
    }

    /** Opens the row's popup menu, taps Rename, types name and presses the given button. */
    AlertDialog rename(String name, int button) {
        // Opens the first row's menu, finds the ListView inside the popup and clicks position 1,
        // which this test uses as Rename.
        DrawerTest.rows(files).getChildAt(0).findViewById(R.id.menu).performClick();
        ListView items = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        items.performItemClick(null, 1, 0);
        // Runs the posted work that shows the dialog fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is reached through its fragment, found by the tag fragment_alert.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) files.getSupportFragmentManager()
                .findFragmentByTag("fragment_alert")).getDialog();
        EditText input = (EditText) find(dialog.getWindow().getDecorView(), EditText.class);
        // The field starts with the whole current name, extension included.
        assertEquals("tune.mp3", input.getText().toString());
        input.setText(name);
        dialog.getButton(button).performClick();
        // Runs the work the button click posted before the caller checks disk and list.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static View find(View v, Class<?> type) {
        // Depth-first search through the child views in order. The loop is skipped when v already
        // matches, and the return keeps v if it matches, otherwise null.
        for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(v) ? v : null;
    }

    static String title(RecyclerView rows) {
        // Title of the first laid-out row, so the caller must lay the list out first.
        return ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void renameFromThePopupRenamesTheFileAndTheList() {
        // The dialog closes, the file is renamed on disk, and the row shows the new name without
        // its extension.
        assertFalse(rename("song.mp3", DialogInterface.BUTTON_POSITIVE).isShowing());
        assertFalse(new File(folder, "tune.mp3").exists());
        assertTrue(new File(folder, "song.mp3").exists());
        assertEquals("song", title(DrawerTest.rows(files)));
    }

    @Test
    public void emptyNameAndCancelLeaveTheFile() {
        // A name of spaces only counts as empty: a toast asks for a name, and the folder still
        // holds the one original file.
        rename("  ", DialogInterface.BUTTON_POSITIVE);
        assertEquals("please insert name.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.list().length);
        assertTrue(new File(folder, "tune.mp3").exists());

        // Cancel closes the dialog and leaves both the file and its row unchanged.
        assertFalse(rename("other.mp3", DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertEquals(1, folder.list().length);
        assertTrue(new File(folder, "tune.mp3").exists());
        assertEquals("tune", title(DrawerTest.rows(files)));
    }
}
