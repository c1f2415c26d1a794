/*
 * Robolectric tests of the saved-videos list: they write small dummy files with chosen
 * modification times into the folder PlayerTest.videoDir() gives, register a first frame for each
 * with ShadowMediaMetadataRetriever, then drive the app through Phone by tapping coordinates and
 * waiting for screen classes. The video helper must run before the editor opens so the picker
 * finds the files, and listed matches an entry by its first text line. Tap points are computed
 * from the thumbnail layout the test assumes on a 1080 by 1920 screen.
 */
package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /** A video file in the app's videos folder, with the first frame the phone's decoder gives for it. */
    static File video(String name, long time) throws Exception {
        File dir = PlayerTest.videoDir();
        // The folder may not exist yet, and FileOutputStream fails on a missing parent directory.
        dir.mkdirs();
        File f = new File(dir, name);
        // Four bytes are enough because the file is never decoded as video; the picker's thumbnail
        // comes from the frame registered below.
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[]{0, 0, 0, 24}); }
        // The modification time alone decides the list order, newest first.
        f.setLastModified(time);
        // Registers the frame at time 0 for this exact absolute path, so the path the app asks for
        // must match it.
        ShadowMediaMetadataRetriever.addFrame(f.getAbsolutePath(), 0, Bitmap.createBitmap(16, 24, Bitmap.Config.ARGB_8888));
        return f;
    }

    static boolean listed(Phone p, String title) {
        // Requiring the title followed by a newline makes "Video_a" match only an entry whose
        // first line is exactly that title.
        for (String s : p.texts()) if (s.startsWith(title + "\n")) return true;
        return false;
    }

    /**
     * The saved videos: both listed newest first, one opened to "Video Saved" and shared, back to the
     * list, both deleted one by one; with none left novideo.png is shown and leads to the editor.
     */
    @Test
    public void listsOpensSharesAndDeletesTheSavedVideos() throws Exception {
        PlayerTest.story(new String[][]{{"1", "0", "1", "Hi", "0"}}, 0);
        // 1.7e12 ms is later than 1.6e12 ms, so Video_b is the newest and takes the left slot.
        File older = video("Video_a.mp4", 1_600_000_000_000L), newer = video("Video_b.mp4", 1_700_000_000_000L);
        Phone p = PlayerTest.openEditor();
        p.tap("play_w");
        p.waitFor(VideoPickerScreen.class, 10);
        p.frames(30);
        assertTrue(p.describe(), listed(p, "Video_b") && listed(p, "Video_a"));

        // Thumbnails 0.24 w wide, 1.6 times as high, their tops at 10 % of the height: the newest left, then right.
        float thumbW = 1080 * 0.24f, pad = (1080 - 2 * thumbW) / 3, top = 1920 * 0.1f, middle = top + thumbW * 0.8f;
        // x = 2 * 187.2 + 1.5 * 259.2 = 763.2 is the centre of the right thumbnail, the older
        // Video_a, which is why the share below names it.
        p.tap(pad * 2 + thumbW * 1.5f, middle);
        p.waitFor(MainMenuScreen2.class, 10);
        assertTrue(p.texts().contains("Video Saved"));
        p.tap("share");
        assertEquals("Video_a.mp4", PlayerTest.sharedName(p));

        p.back();
        p.waitFor(VideoPickerScreen.class, 10);
        p.frames(30);
        // The delete button sits on the thumbnail's top left corner.
        p.tap(pad, top);
        p.waitFor(VideoPickerScreen.class, 10);
        p.frames(30);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        List<String> texts = p.texts();
        assertTrue(texts.toString(), listed(p, "Video_a") && !listed(p, "Video_b"));

        // With Video_b gone, Video_a has moved into the left slot, so the same point deletes it
        // too.
        p.tap(pad, top);
        p.frames(30);
        assertFalse(older.exists());
        // With no videos left no text is drawn at all.
        assertTrue(p.texts().isEmpty());
        // The screen centre, (540, 960).
        p.tap(540, 960);
        p.waitFor(StoryEditScreen.class, 10);
    }

    /** A video picked while the older thumbnails still load: the list is left, and their loads with it. */
    @Test
    public void aVideoPickedWhileOthersLoadLeavesNoLoadBehind() throws Exception {
        PlayerTest.story(new String[][]{{"1", "0", "1", "Hi", "0"}}, 0);
        // Modification times 1 ms apart make Video_5 the newest, so it sits in slot 5 and loads
        // first.
        for (int i = 0; i < 6; i++) video("Video_" + i + ".mp4", 1_600_000_000_000L + i);
        Phone p = PlayerTest.openEditor();
        p.tap("play_w");
        // The thumbs array is read by reflection and kept, so its slots can still be checked after
        // the picker is left.
        Object[] thumbs = (Object[]) Phone.field(p.waitFor(VideoPickerScreen.class, 10), "thumbs");
        // The newest (slot 5) loads first, top left; the others follow 0.2 s apart, slot 0 after 1 s.
        for (int i = 0; i < 30 && thumbs[5] == null; i++) p.frames(1);
        float thumbW = 1080 * 0.24f, pad = (1080 - 2 * thumbW) / 3;
        // x = 187.2 + 129.6 = 316.8 and y = 192 + 207.36 = 399.36 hit the centre of the left
        // thumbnail, Video_5.
        p.tap(pad + thumbW / 2, 1920 * 0.1f + thumbW * 0.8f);
        p.waitFor(MainMenuScreen2.class, 10);
        // These frames give slot 0's delayed load the chance to run; its slot staying null shows
        // the load ended with the list.
        p.frames(90);
        assertNull(thumbs[0]);
    }
}
