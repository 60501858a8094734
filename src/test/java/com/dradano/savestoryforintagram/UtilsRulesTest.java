/*
 * Checks the allinone and webtools helpers on plain paths and real files, with no Android runtime.
 * It covers type checks by file extension, taking an extension from a media URL, copying or moving
 * a file into a folder, and the downloaded-size text.
 */
package com.dradano.savestoryforintagram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Utils.allinone;
import Utils.webtools;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Utils rules that downloads, WhatsApp statuses and My files rest on, fed the inputs their callers pass. */
public class UtilsRulesTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so files written by one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typeChecksAndUrlExtensions() {
        // Extensions match in any case, and dots in folder names do not disturb the check.
        assertTrue(allinone.isVideo("/sdcard/Story.Saver/CLIP.MP4"));
        assertTrue(allinone.isImage("/sdcard/a.b/photo.Jpeg"));
        assertTrue(allinone.isAudio("/sdcard/song.mp3"));
        assertTrue(allinone.isPDF("/sdcard/Doc.PDF"));
        // Only the last path segment counts, so a folder named like a video is rejected, and so is
        // a name with no dot.
        assertFalse(allinone.isVideo("/sdcard/clips.mp4/readme"));
        assertFalse(allinone.isImage("/sdcard/notes.txt"));
        assertFalse(allinone.isAudio("/sdcard/mp3"));

        // The extension keeps its case and its dot and is taken from the last path segment only,
        // so dots in the host or in earlier segments such as t51.2885-15 are ignored.
        assertEquals(".JPG", webtools.getExtensionFromUrl("https://cdn.example.com/t51.2885-15/P.JPG"));
        assertEquals("", webtools.getExtensionFromUrl("https://cdn.example.com/v1.2/media"));
        // The query and the fragment are cut off before the search, so dots in them never count.
        assertEquals(".mp4", webtools.getExtensionFromUrl("https://h/v/clip.mp4?sig=1.2&a=b.c#t.5"));
        assertEquals(".jpg", webtools.getExtensionFromUrl("https://h/p.jpg#frag.png"));
        // A URL with no path, or with an extension only in its query, gives an empty string.
        assertEquals("", webtools.getExtensionFromUrl("https://cdn.example.com"));
        assertEquals("", webtools.getExtensionFromUrl("https://cdn.example.com?f=a.jpg"));
        // The callers append it to a random name, and My files must still see the type.
        assertTrue(allinone.isImage("/d/" + allinone.getRandomName()
                + webtools.getExtensionFromUrl("https://h/P.JPG?x=1")));
    }

    @Test
    public void moveFileKeepsOrDeletesTheSourceAndSizeText() throws Exception {
        File src = tmp.newFile("a.mp4");
        Files.write(src.toPath(), new byte[]{1, 2, 3});
        // The target folder does not exist yet. moveFile creates it and puts the copy there under
        // the source's own name, and with false the source is kept.
        File keep = new File(tmp.getRoot(), "kept");
        allinone.moveFile(src, keep, false);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(keep, "a.mp4").toPath()));
        assertTrue(src.exists());

        // A nested target whose name holds a dot is created as well, and true removes the source
        // once it is copied.
        File moved = new File(tmp.getRoot(), "x.y/moved");
        allinone.moveFile(src, moved, true);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(moved, "a.mp4").toPath()));
        assertFalse(src.exists());

        // Into its own folder: the file stays whole.
        File same = new File(moved, "a.mp4");
        allinone.moveFile(same, moved, true);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(same.toPath()));

        // The first argument acts as a percentage of the second, shown in units of 1<<20 bytes: 25
        // of 4<<20 gives 1.00 of 4.00, and 1<<19 is half a unit, so 0.50.
        assertEquals("1.00 MB / 4.00 MB", allinone.getBytesDownloaded(25, 4 << 20));
        assertEquals("0.00 MB / 0.50 MB", allinone.getBytesDownloaded(0, 1 << 19));
    }
}
