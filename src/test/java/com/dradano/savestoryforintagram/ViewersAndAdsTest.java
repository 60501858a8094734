/*
 * Runs the app's viewer and list screens under Robolectric and checks what they show. A small GIF
 * is written to external storage and handed to the GIF viewer as a path and to the image viewer as
 * a file URI. Each viewer must show a drawable without raising a toast, while the image viewer
 * opened with no source must toast its message. Four screens are then started with the shared
 * preferences in place, and each must put one Google banner into its ad container.
 */
package com.dradano.savestoryforintagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class ViewersAndAdsTest {
    // A 1x1 GIF.
    static final String GIF = "47494638396101000100800000000000ffffff21f90401000000002c00000000010001000002024401003b";

    @Before
    public void setUp() throws Exception {
        StorageJobsTest.forgetProviderRoots();
    }

    /**
     * Writes the GIF under the given name in the emulated external storage and returns that file,
     * so each test picks the name, and so the title, it expects.
     */
    static File gif(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < GIF.length(); i += 2) {
                // Two hex digits make one byte, and write(int) keeps only the low eight bits, so
                // values above 127 come out as the intended byte.
                out.write(Integer.parseInt(GIF.substring(i, i + 2), 16));
            }
        }
        return file;
    }

    @Test
    public void gifViewerShowsTheFileTitledByItsName() throws Exception {
        // The GIF viewer takes a bare file path in the extra named gif.
        Intent intent = new Intent().putExtra("gif", gif("party cat.gif").getPath());
        gifanimate screen = Robolectric.buildActivity(gifanimate.class, intent).setup().get();
        // Runs the work the screen posted to the main looper during setup before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The title is the file name without its .gif ending.
        assertEquals("party cat", screen.getSupportActionBar().getTitle());
        assertNotNull(((GifImageView) screen.findViewById(R.id.gif)).getDrawable());
        // No toast means the viewer found and decoded the file.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void imageViewShowsItsSourceAndWithoutOneSaysSo() throws Exception {
        // The image viewer takes a file URI in the extra named src, not a bare path.
        imageview withSrc = Robolectric.buildActivity(imageview.class,
                new Intent().putExtra("src", "file://" + gif("photo.gif").getPath())).setup().get();
        ImageView shown = withSrc.findViewById(R.id.imagetoshow);
        // The image arrives after setup returns, so this waits up to 100 rounds of a 20 ms sleep
        // plus 50 ms of looper time, about two seconds of real time at most.
        for (int i = 0; i < 100 && shown.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull(shown.getDrawable());
        assertNull(ShadowToast.getLatestToast());

        // Without the src extra the screen still lays out its ImageView and reports the empty case
        // with a toast.
        imageview without = Robolectric.buildActivity(imageview.class).setup().get();
        assertTrue(without.findViewById(R.id.imagetoshow) instanceof ImageView);
        assertEquals("ops. nothing to show here!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screensAskingForAdsShowABanner() {
        Context context = RuntimeEnvironment.getApplication();
        // The static preference field is filled before any screen is built, from the private file
        // named instastory.
        getaway.sharedPref = context.getSharedPreferences("instastory", Context.MODE_PRIVATE);
        // Checked first, so a failure points at the resource value rather than at one of the
        // screens.
        assertEquals("1", context.getString(R.string.ads));
        List<Class<? extends Activity>> screens = Arrays.asList(queue.class, imageview.class, gifanimate.class, recyclerview.class);
        for (Class<? extends Activity> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            LinearLayout unitads = activity.findViewById(R.id.unitads);
            // The screen's class name labels the failure, and each screen must add exactly one
            // view to unitads, which must be the Google AdView.
            assertEquals(screen.getName(), 1, unitads.getChildCount());
            assertTrue(unitads.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        }
    }
}
