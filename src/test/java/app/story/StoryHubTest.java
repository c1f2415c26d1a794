/*
 * Checks the story hub and the lock-screen editor reached from it: where each hub button leads,
 * the bundled and custom wallpapers, the carrier, battery, date and theme of the status bar, and
 * what the story's "StoryN0" preferences keep. Each test adds story 0 through startAtHub and opens
 * the lock screen through a wallpaper tile. Android dialogs and the image picker are answered
 * through Robolectric shadows in answerText and pickerAnswers. lockScreen and buttons read the
 * stage's actors by reflection to see which files or regions are drawn. newInstall restores the
 * status-bar statics, which an earlier test may have changed.
 */
package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ralbelio.textingstories.GameRenderer;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class StoryHubTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Statics outlive a test under Robolectric: the lock screen starts as a new install's would. */
    @Before
    public void newInstall() {
        GameRenderer.carrierName = "LTE";
        GameRenderer.batteryText = "100%";
        GameRenderer.batteryLevel = 100;
        GameRenderer.backPressed = GameRenderer.dateChanged = GameRenderer.wallpaperChanged = false;
    }

    private SharedPreferences story() {
        // Story 0 is the one startAtHub adds in a fresh test.
        return context.getSharedPreferences("StoryN0", Context.MODE_PRIVATE);
    }

    /** Adds story 0 in the library and opens its hub. */
    private static Phone startAtHub() {
        Phone p = Phone.start();
        p.waitFor(StoriesScreen.class, 600);
        p.tap("ADD New Story");
        p.tap("Story 0");
        p.tap("Edit");
        p.waitFor(MainMenuScreen.class, 10);
        return p;
    }

    /** From the hub, through "Edit Wallpaper", taps a wallpaper tile (0-3 bundled, 4 custom) to open the lock screen. */
    private static void openLockScreen(Phone p, int tile) {
        p.tap("Edit Wallpaper");
        p.waitFor(WallpaperScreen.class, 10);
        tapActor(p, tiles(p).get(tile));
        p.waitFor(StoryScreen.class, 10);
    }

    private static List<Actor> actors(Phone p) {
        // The stage's actors in drawing order, which is the order lockScreen reports.
        return Arrays.asList(((Stage) Phone.field(p.screen(), "stage")).getActors().toArray());
    }

    /** The wallpaper tiles of WallpaperScreen, in order (w0-w3, then the custom one). */
    private static List<Actor> tiles(Phone p) {
        return Arrays.asList((Actor[]) Phone.field(p.screen(), "wallpaperButtons"));
    }

    /** The file (or region name) an image shows. */
    private static String shown(Actor image) {
        TextureRegionDrawable d = (TextureRegionDrawable) ((Image) image).getDrawable();
        // Returns null for no drawable, the region name when one is set, and otherwise the
        // texture's toString, which the tests compare with file paths.
        return d == null ? null : d.getName() != null ? d.getName() : d.getRegion().getTexture().toString();
    }

    /** What the lock screen's images show: the wallpaper, then the status-bar icons and the camera. */
    private static List<String> lockScreen(Phone p) {
        List<String> out = new ArrayList<>();
        for (Actor a : actors(p)) if (a instanceof Image) out.add(shown(a));
        return out;
    }

    /** The buttons drawn with this region, in order. */
    private static List<Actor> buttons(Phone p, String region) {
        List<Actor> out = new ArrayList<>();
        // String.valueOf turns a missing up drawable into "null" instead of throwing, so such
        // buttons just don't match.
        for (Actor a : actors(p)) if (a instanceof Button && region.equals(String.valueOf(((Button) a).getStyle().up))) out.add(a);
        return out;
    }

    private static void tapActor(Phone p, Actor a) {
        // The actor's centre from its bottom-left corner and size, with y flipped to screen
        // coordinates.
        p.tap(a.getX() + a.getWidth() / 2, Phone.HEIGHT - a.getY() - a.getHeight() / 2);
    }

    /** Answers the latest text dialog (Gdx.input.getTextInput) with OK and this text, or with Cancel when null. */
    private static void answerText(Phone p, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // When cancelling, the text is left alone and only the negative button is pressed.
        if (text != null) ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(text != null ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // The frames let the app pick up the answer before anything is checked.
        p.frames(2);
    }

    private File image(String name, Color color) {
        // A 4 x 4 single-colour PNG is enough for a valid image the app can load.
        Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        File file = new File(context.getCacheDir(), name);
        PixmapIO.writePNG(Gdx.files.absolute(file.getPath()), pixmap);
        pixmap.dispose();
        return file;
    }

    /** The image picker the lock screen opened answers with this result. */
    private static void pickerAnswers(Phone p, int result, Uri picked) {
        Intent request = shadowOf(p.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // A cancelled pick returns no data intent at all.
        shadowOf(p.launcher).receiveResult(request, result, picked == null ? null : new Intent().setData(picked));
        p.frames(3);
    }

    /**
     * Each hub button leads where it says, and back returns to the hub; the hub reads the story's
     * theme and date, and its back key returns to the library.
     */
    @Test
    public void hubButtonsLeadWhereTheySay() {
        // Written before start, so the hub must read the theme and the date from the story.
        story().edit().putString("BackgroundColor", "_b").putLong("OldDate", 1000000000000L).commit();
        Phone p = startAtHub();
        assertEquals(Arrays.asList("Edit Wallpaper", "Conversations", "In App Purchase", "How To Use", "Privacy Policy"), p.texts());
        assertEquals("_b", GameRenderer.colorSuffix);
        assertEquals(1000000000000L, GameRenderer.startDate.getTime());

        p.tap("How To Use");
        Intent link = shadowOf(p.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The assert message is the data string, so a failure shows the link that was opened.
        assertTrue(link.getDataString(), link.getDataString().endsWith("/howtouse.php"));
        assertTrue(p.screen() instanceof MainMenuScreen);

        p.tap("Privacy Policy");
        p.waitFor(PrivacyScreen.class, 10);
        Intent policy = shadowOf(p.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(PrivacyScreen.PRIVACY_URL, policy.getDataString());
        p.tap("Back");
        p.waitFor(MainMenuScreen.class, 10);
        p.tap("Privacy Policy");
        p.waitFor(PrivacyScreen.class, 10);
        // Opening the policy screen a second time starts the link again.
        assertEquals(PrivacyScreen.PRIVACY_URL, shadowOf(p.launcher).getNextStartedActivity().getDataString());
        p.back();
        p.waitFor(MainMenuScreen.class, 10);

        p.tap("In App Purchase");
        p.waitFor(StoreScreen.class, 10);
        p.back();
        p.waitFor(MainMenuScreen.class, 10);

        p.tap("Conversations");
        p.waitFor(StoryEditScreen.class, 10);
        p.back();
        p.waitFor(MainMenuScreen.class, 10);

        p.tap("Edit Wallpaper");
        p.waitFor(WallpaperScreen.class, 10);
        p.back();
        p.waitFor(MainMenuScreen.class, 10);

        p.back();
        p.waitFor(StoriesScreen.class, 10);
        // No back step along the way started any activity.
        assertNull(shadowOf(p.launcher).getNextStartedActivity());
    }

    /**
     * A bundled wallpaper is stored and shown on the lock screen; the carrier and battery text
     * dialogs change the status bar (the battery icon by level), and a cancelled dialog or a
     * battery level that is no number changes nothing.
     */
    @Test
    public void bundledWallpaperThenCarrierAndBattery() {
        Phone p = startAtHub();
        p.tap("Edit Wallpaper");
        p.waitFor(WallpaperScreen.class, 10);
        List<String> shownTiles = new ArrayList<>();
        for (Actor a : tiles(p)) shownTiles.add(shown(a));
        assertEquals(Arrays.asList("wallpapers/w0.jpg", "wallpapers/w1.jpg", "wallpapers/w2.jpg", "wallpapers/w3.jpg",
                "wallpapers/change.png"), shownTiles);
        // Tile 2 is the third bundled wallpaper, w2.
        tapActor(p, tiles(p).get(2));
        p.waitFor(StoryScreen.class, 10);
        assertEquals(2, story().getInt("wallpaperN", 0));
        // A bundled tile needs no picker, so no activity was started.
        assertNull(shadowOf(p.launcher).getNextStartedActivity());
        // The first five images are the wallpaper, then the signal, lock and battery icons and the
        // camera, each with the theme suffix "_w".
        assertEquals(Arrays.asList("wallpapers/w2.jpg", "signal_w", "lock_w", "battery100_w", "cam_w"),
                lockScreen(p).subList(0, 5));
        assertEquals("LTE", p.texts().get(0));
        assertEquals("100%", p.texts().get(1));

        // Taken before any tap: index 0 is the carrier's edit button and index 1 the battery's,
        // and the label tap below reaches the carrier's.
        List<Actor> edits = buttons(p, "edit_w");
        p.tap("edit_w");
        answerText(p, "Vodafone");
        assertEquals("Vodafone", p.texts().get(0));
        assertEquals("Vodafone", GameRenderer.carrierName);
        p.tap("edit_w");
        answerText(p, null);
        assertEquals("Vodafone", p.texts().get(0));

        Actor battery = edits.get(1);
        // Each pair is a typed level and the icon it must give: 85 gives 80, 5 gives 10, 40 gives
        // 50, 150 gives 100 and 20 gives 25.
        String[][] levels = {{"85", "battery80_w"}, {"5", "battery10_w"}, {"40", "battery50_w"}, {"150", "battery100_w"}, {"20", "battery25_w"}};
        for (String[] level : levels) {
            tapActor(p, battery);
            answerText(p, level[0]);
            assertEquals(level[0] + "%", p.texts().get(1));
            assertEquals(level[1], lockScreen(p).get(3));
        }
        tapActor(p, battery);
        answerText(p, null);
        assertEquals("20%", p.texts().get(1));
        tapActor(p, battery);
        // A level that is no number leaves both the text and the icon as they were.
        answerText(p, "full");
        assertEquals("20%", p.texts().get(1));
        assertEquals("battery25_w", lockScreen(p).get(3));

        p.back();
        p.waitFor(WallpaperScreen.class, 10);
        p.back();
        p.waitFor(MainMenuScreen.class, 10);
    }

    /**
     * The date then time dialogs set the clock and the story's date; the dark theme rebuilds the
     * status bar and both persist when the story is opened again.
     */
    @Test
    public void dateAndThemePersist() {
        Phone p = startAtHub();
        openLockScreen(p, 1);
        // Text 2 of the lock screen is the clock; a tap on it opens the date dialog.
        p.tap(p.texts().get(2));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, Calendar.MARCH, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        p.frames(2);
        // The time dialog only appears after OK on the date dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 7);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        p.frames(3);
        // The hour 15 is shown on a 12-hour clock as "3:07".
        assertEquals(Arrays.asList("LTE", "100%", "3:07", "Friday, March 15"), p.texts());
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(story().getLong("OldDate", 0));
        assertEquals(2024, picked.get(Calendar.YEAR));
        // The stored date keeps the hour in 24-hour form.
        assertEquals(15, picked.get(Calendar.HOUR_OF_DAY));

        p.tap("color_b");
        assertEquals(Arrays.asList("wallpapers/w1.jpg", "signal_b", "lock_b", "battery100_b", "cam_b"), lockScreen(p).subList(0, 5));
        for (Actor a : actors(p)) if (a instanceof Label) assertEquals(Color.BLACK, a.getColor());
        assertEquals("_b", story().getString("BackgroundColor", null));

        // Library, then the story again: the hub reads the theme and the date back.
        GameRenderer.colorSuffix = "_w";
        p.back();
        p.back();
        // Three backs go from the lock screen to the wallpapers, the hub and then the library.
        p.back();
        p.waitFor(StoriesScreen.class, 10);
        p.tap("Story 0");
        p.tap("Edit");
        p.waitFor(MainMenuScreen.class, 10);
        openLockScreen(p, 1);
        assertEquals(Arrays.asList("LTE", "100%", "3:07", "Friday, March 15"), p.texts());
        assertEquals(Arrays.asList("wallpapers/w1.jpg", "signal_b", "lock_b", "battery100_b", "cam_b"), lockScreen(p).subList(0, 5));
        for (Actor a : actors(p)) if (a instanceof Label) assertEquals(Color.BLACK, a.getColor());

        p.tap("color_w");
        assertEquals(Arrays.asList("wallpapers/w1.jpg", "signal_w", "lock_w", "battery100_w", "cam_w"), lockScreen(p).subList(0, 5));
        assertEquals("_w", story().getString("BackgroundColor", null));
    }

    /**
     * The custom tile with no custom wallpaper asks for one through the system image picker; the
     * picked image is copied to the app's files and shown; a second pick replaces it and deletes
     * the first copy; a cancelled pick or a file that is no image changes nothing.
     */
    @Test
    public void customWallpaperFromThePicker() {
        Phone p = startAtHub();
        File red = image("red.png", Color.RED), blue = image("blue.png", Color.BLUE);
        File broken = new File(context.getCacheDir(), "broken.png");
        // A text file with an image name, which the app must fail to load.
        Gdx.files.absolute(broken.getPath()).writeString("no image", false);
        openLockScreen(p, 4);
        // The custom tile without a custom wallpaper stores -1 and opens the picker at once.
        assertEquals(-1, story().getInt("wallpaperN", 0));
        pickerAnswers(p, Activity.RESULT_OK, Uri.fromFile(red));
        String first = story().getString("wallpaper", null);
        // The picked image is copied into the app's files, not used from where it was picked.
        assertEquals(context.getFilesDir(), new File(first).getParentFile());
        assertTrue(new File(first).exists());
        assertEquals(first, lockScreen(p).get(0));
        assertEquals(first, GameRenderer.wallpapers[0].toString());

        p.tap("changeback_w");
        pickerAnswers(p, Activity.RESULT_CANCELED, null);
        p.tap("changeback_w");
        pickerAnswers(p, Activity.RESULT_OK, Uri.fromFile(broken));
        assertEquals("Could not open the image", ShadowToast.getTextOfLatestToast());
        assertEquals(first, story().getString("wallpaper", null));
        assertEquals(first, lockScreen(p).get(0));
        // Exactly one copy whose name starts with "img" exists, so neither the cancel nor the
        // failed load left a file behind.
        assertEquals(1, context.getFilesDir().list((dir, name) -> name.startsWith("img")).length);

        p.tap("changeback_w");
        pickerAnswers(p, Activity.RESULT_OK, Uri.fromFile(blue));
        String second = story().getString("wallpaper", null);
        assertNotEquals(first, second);
        // The copy of the first pick is deleted once the second replaces it.
        assertFalse(new File(first).exists());
        assertTrue(new File(second).exists());
        assertEquals(second, lockScreen(p).get(0));
        assertEquals(-1, story().getInt("wallpaperN", 0));

        // The wallpaper screen now shows it in the custom tile.
        p.back();
        p.waitFor(WallpaperScreen.class, 10);
        assertEquals(second, shown(tiles(p).get(4)));
    }
}
