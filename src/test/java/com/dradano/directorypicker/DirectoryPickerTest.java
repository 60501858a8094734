/*
 * Robolectric tests of the directory picker activity on the emulated external storage root, which
 * setUp seeds with folders beta and Alpha/inner and a file notes.txt. Helpers lay out the list so
 * its rows exist, read the row names and location label, and drive the create-folder dialog from
 * its menu item.
 */
package com.dradano.directorypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DirectoryPickerTest {
    File root;

    @Before
    public void setUp() throws Exception {
        // The picker keeps this in a static field, so it is reset before each test to keep one
        // test's request code from carrying into the next.
        directoryPicker.SEND_REQUEST_CODE_TO_ACTIVITY = 0;
        root = Environment.getExternalStorageDirectory();
        // mkdirs and createNewFile return false for things that already exist, so this also
        // asserts the root starts without them.
        assertTrue(new File(root, "beta").mkdirs() && new File(root, "Alpha/inner").mkdirs());
        assertTrue(new File(root, "notes.txt").createNewFile());
    }

    directoryPicker open() {
        Intent intent = new Intent();
        intent.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
        intent.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), 77);
        // setup runs create, start and resume; idling the main looper lets posted work finish
        // before the assertions.
        directoryPicker picker = Robolectric.buildActivity(directoryPicker.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.my_recycler_view);
        // Without a measure and layout pass the RecyclerView has no child views and names() would
        // see nothing; 1000x2000 leaves room for every row.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    static List<String> names(Activity a) {
        RecyclerView rv = list(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.folder)).getText().toString());
        }
        return names;
    }

    static String location(Activity a) {
        return ((TextView) a.findViewById(R.id.location)).getText().toString();
    }

    @Test
    public void browsesIntoAFolderAndConfirmsIt() {
        directoryPicker picker = open();
        assertEquals(root.getPath(), location(picker));
        // Only the two folders are listed; notes.txt is left out in the default mode.
        assertEquals(Arrays.asList("Alpha", "beta"), names(picker));

        // Clicking the first row enters Alpha, and confirm then reports Alpha itself while its
        // child inner is showing.
        list(picker).getChildAt(0).performClick();
        assertEquals(Arrays.asList("inner"), names(picker));
        picker.findViewById(R.id.confirm).performClick();

        assertTrue(picker.isFinishing());
        // The picker answers with the request code from the intent, 77, as its result code.
        assertEquals(77, shadowOf(picker).getResultCode());
        assertEquals(new File(root, "Alpha").getPath(), shadowOf(picker).getResultIntent()
                .getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));

        picker = Robolectric.buildActivity(directoryPicker.class).setup().get(); // no request code
        picker.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void filesOnlyModeListsTheFilesEndingInAnAllowedExtensionOnce() throws Exception {
        // Extensions match on the end of the name: a.txt.bak ends in none of them, and b.tar.gz
        // matches both tar.gz and gz yet must appear only once.
        assertTrue(new File(root, "a.txt.bak").createNewFile() && new File(root, "b.tar.gz").createNewFile());
        // deep.txt lies two folders down, so files-only mode has to search subfolders, and the
        // folders themselves are not listed.
        assertTrue(new File(root, "Alpha/inner/deep.txt").createNewFile());
        Intent intent = new Intent();
        intent.putExtra(String.valueOf(directoryPickerConfig.ALLOW_FILES_ONLY), true);
        intent.putExtra(String.valueOf(directoryPickerConfig.ALLOW_FILES_ONLY_WITH_SPECIFIC), new String[]{"txt", "tar.gz", "gz"});
        directoryPicker picker = Robolectric.buildActivity(directoryPicker.class, intent).setup().get();
        assertEquals(Arrays.asList("b.tar.gz", "deep.txt", "notes.txt"), names(picker));
    }

    @Test
    public void offersEachRootOfAColonJoinedCardVariable() {
        // SECONDARY_STORAGE must be set when the tests run; a colon-separated value of two paths
        // should give one spinner entry for each.
        List<String> cards = Arrays.asList(System.getenv("SECONDARY_STORAGE").split(":"));
        for (String card : cards) {
            assertTrue(new File(card).isDirectory() || new File(card).mkdirs());
        }
        Intent intent = new Intent();
        intent.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_SDCARD_STORAGE), true);
        directoryPicker picker = Robolectric.buildActivity(directoryPicker.class, intent).setup().get();
        SpinnerAdapter roots = ((Spinner) picker.findViewById(R.id.spinner)).getAdapter();
        Set<Object> offered = new HashSet<>();
        for (int i = 0; i < roots.getCount(); i++) {
            offered.add(roots.getItem(i));
        }
        // Sets ignore order, so only which roots are offered is checked.
        assertEquals(new HashSet<Object>(cards), offered);
    }

    @Test
    public void backStopsAtTheRootAndCancelReturnsNothing() {
        directoryPicker picker = open();
        list(picker).getChildAt(0).performClick();
        picker.findViewById(R.id.back).performClick();
        assertEquals(root.getPath(), location(picker));
        assertEquals(Arrays.asList("Alpha", "beta"), names(picker));

        // A second back at the root keeps the location and shows a toast instead.
        picker.findViewById(R.id.back).performClick();
        assertEquals(root.getPath(), location(picker));
        assertEquals("Can't back to the root.", ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.cancel).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Cancel gives RESULT_CANCELED with no result intent, the case that SettingsActivity skips
        // through its null check.
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void createsFolderFromTheMenuRefusesAnEmptyNameAndSearchFilters() {
        directoryPicker picker = open();
        // A name of only a space is refused with a toast, and no folder is added.
        create(picker, " ");
        assertEquals("please insert name.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha", "beta"), names(picker));

        create(picker, "gamma");
        assertTrue(new File(root, "gamma").isDirectory());
        assertEquals(Arrays.asList("Alpha", "beta", "gamma"), names(picker));

        // Filtering ignores case: "A" keeps beta and gamma for their lower-case a, and "et" keeps
        // only beta.
        picker.onQueryTextChange("A");
        assertEquals(Arrays.asList("Alpha", "beta", "gamma"), names(picker));
        picker.onQueryTextChange("et");
        assertEquals(Arrays.asList("beta"), names(picker));
        picker.onQueryTextChange("");
        assertEquals(Arrays.asList("Alpha", "beta", "gamma"), names(picker));
    }

    static void create(directoryPicker picker, String name) {
        shadowOf(picker).clickMenuItem(R.id.createfodler);
        Dialog dialog = ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismiss and the list refresh run before the dialog is checked as closed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    static EditText editText(android.view.View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
