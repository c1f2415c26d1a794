/*
 * Checks the story library: adding, renaming, deleting and opening stories, and the order in which
 * the back key closes things. Tests write Android SharedPreferences directly through the
 * Robolectric application before Phone.start, so the app finds them as saved state, then check
 * both the drawn texts and the preferences. The library lists story ids in "Story-preferences" as
 * StoriesCount plus one StoriesTable_i per position, and each story keeps its own "StoryN" file
 * named by its id.
 */
package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import com.badlogic.gdx.Gdx;
import com.ralbelio.textingstories.GameRenderer;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stories with these ids, as the library stores them. */
    private void storeStories(int... ids) {
        SharedPreferences.Editor e = prefs("Story-preferences").edit().putInt("StoriesCount", ids.length);
        for (int i = 0; i < ids.length; i++) e.putInt("StoriesTable_" + i, ids[i]);
        // commit writes synchronously, so the list is stored before the app reads it at start.
        e.commit();
    }

    private static void typeOver(Phone p, int oldLength, String text) {
        // One delete per old character, for example 7 for "Story 5", then one tap per character on
        // the key with that label.
        for (int i = 0; i < oldLength; i++) p.tap("delete");
        for (char ch : text.toCharArray()) p.tap(String.valueOf(ch));
    }

    /** Add a story, rename it with the keyboard and its return key, then open a story with a custom wallpaper. */
    @Test
    public void addsRenamesAndOpensAStory() {
        File wallpaper = new File(context.getFilesDir(), "wp.jpg");
        storeStories(4);
        // wallpaperN -1 together with a path marks the story as using a custom wallpaper file.
        prefs("StoryN4").edit().putInt("wallpaperN", -1).putString("wallpaper", wallpaper.getPath()).commit();
        Phone p = Phone.start();
        p.waitFor(StoriesScreen.class, 600);
        // Copied once the app is running, since Gdx.files is only set when the app starts.
        Gdx.files.internal("wallpapers/w1.jpg").copyTo(Gdx.files.absolute(wallpaper.getPath()));

        p.tap("ADD New Story");
        // With story 4 stored, the new story gets id 5 and is appended at index 1, so the count
        // becomes 2.
        assertEquals(Arrays.asList("Story 4", "Story 5", "ADD New Story"), p.texts());
        assertEquals(5, prefs("Story-preferences").getInt("StoriesTable_1", -1));
        assertEquals(2, prefs("Story-preferences").getInt("StoriesCount", 0));

        p.tap("Story 5");
        assertTrue(p.texts().containsAll(Arrays.asList("Edit", "Rename", "Delete", "Cancel")));
        p.tap("Rename");
        p.frames(20);
        assertTrue(GameRenderer.storyView.keyboardVisible);
        // The rename field starts with the current name.
        assertEquals("Story 5", GameRenderer.storyView.textField.getText());
        // Typed quickly, each key takes its tap (a key's popup covers the row above), and return ends the entry.
        typeOver(p, 7, "ko");
        p.tap("return");
        p.frames(20);
        // The new name is stored in the story's own preferences, not in the library list.
        assertEquals("ko", prefs("StoryN5").getString("StoryName", null));
        assertFalse(GameRenderer.storyView.keyboardVisible);
        assertEquals(Arrays.asList("Story 4", "ko", "ADD New Story"), p.texts());

        p.tap("Story 4");
        p.tap("Edit");
        p.waitFor(MainMenuScreen.class, 10);
        // The hub's first wallpaper is the custom file whose path was stored for story 4.
        assertEquals(wallpaper.getPath(), GameRenderer.wallpapers[0].toString());
    }

    /**
     * An empty name keeps the old one; Delete asks first, then removes the story at that place
     * in the list (not the one with that id), its prefs and its files, missing paths included.
     */
    @Test
    public void emptyRenameKeepsTheNameAndDeleteAsksFirst() throws Exception {
        File pic = new File(context.getFilesDir(), "pic.png");
        File wallpaper = new File(context.getFilesDir(), "wp.jpg");
        pic.createNewFile();
        wallpaper.createNewFile();
        assertTrue(pic.exists() && wallpaper.exists());
        // The ids are out of order on purpose: "Trip" is at index 1 but has id 0.
        storeStories(1, 0, 7);
        prefs("StoryN0").edit().putString("StoryName", "Trip")
                .putInt("UserPic3path_size", 1).putString("UserPic3path_0", pic.getPath())
                .putInt("ImgMsgpath_size", 1)
                .putInt("wallpaperN", -1).putString("wallpaper", wallpaper.getPath()).commit();
        Phone p = Phone.start();
        p.waitFor(StoriesScreen.class, 600);

        p.tap("Trip");
        p.tap("Rename");
        p.frames(20);
        // Deletes all four characters of "Trip" and types nothing.
        typeOver(p, 4, "");
        // The "sendoff" key ends the empty entry, and the old name is kept.
        p.tap("sendoff");
        p.frames(20);
        assertEquals("Trip", prefs("StoryN0").getString("StoryName", null));
        assertEquals(Arrays.asList("Story 1", "Trip", "Story 7", "ADD New Story"), p.texts());

        p.tap("Trip");
        p.tap("Delete");
        // The confirmation sheet's texts follow the list's texts.
        assertEquals(Arrays.asList("Story 1", "Trip", "Story 7", "ADD New Story", "Trip", "Delete", "Cancel"), p.texts());
        // Nothing is removed before the confirmation.
        assertTrue(pic.exists() && prefs("StoryN0").contains("StoryName"));
        p.tap("Delete");
        p.waitFor(StoriesScreen.class, 10);
        assertEquals(Arrays.asList("Story 1", "Story 7", "ADD New Story"), p.texts());
        // The story's own preferences are emptied, not just its row.
        assertTrue(prefs("StoryN0").getAll().isEmpty());
        assertFalse(pic.exists() || wallpaper.exists());
        SharedPreferences list = prefs("Story-preferences");
        assertEquals(2, list.getInt("StoriesCount", 0));
        // The remaining ids keep their order and close the gap left at index 1.
        assertEquals(Arrays.asList(1, 7), Arrays.asList(list.getInt("StoriesTable_0", -1), list.getInt("StoriesTable_1", -1)));
    }

    /** The back key closes the keyboard, then the sheet, and only then leaves the app. */
    @Test
    public void backClosesKeyboardThenSheetThenExits() {
        storeStories(0);
        Phone p = Phone.start();
        p.waitFor(StoriesScreen.class, 600);

        p.tap("Story 0");
        p.tap("Rename");
        p.frames(20);
        p.back();
        p.frames(20);
        assertFalse(GameRenderer.storyView.keyboardVisible);
        // The keyboard closed and the rename sheet with it, so only the list is left.
        assertEquals(Arrays.asList("Story 0", "ADD New Story"), p.texts());
        assertFalse(p.launcher.isFinishing());

        p.tap("Story 0");
        p.back();
        assertEquals(Arrays.asList("Story 0", "ADD New Story"), p.texts());
        // The second back only closed the sheet; the app is still running.
        assertFalse(p.launcher.isFinishing());

        p.back();
        // Only a back with nothing open finishes the launcher.
        assertTrue(p.launcher.isFinishing());
    }
}
