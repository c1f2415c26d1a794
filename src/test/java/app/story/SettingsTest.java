/*
 * Drives the running app on a simulated phone to check the settings page and the keyboard page it
 * opens. Each test starts the app with Phone.start and walks from the library to the settings
 * through toSettings or toKeyboards. It then taps and drags by label or by screen coordinates, and
 * checks both what is drawn and what was written to the "setting_preference" store. The billing
 * client and GameRenderer's purchase flags are static, so freshProcess clears them around every
 * test; the paid test grants the keyboards product before start to reach the paid paths. The
 * keyboard order is read both from the preferences (savedKeyboards) and from
 * GameRenderer.languagesAvailable, and the tests expect the two to agree.
 */
package app.story;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import app.chat.MessageBubble;
import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.ralbelio.textingstories.GameRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Product id the paid test grants before Phone.start, so the app already counts the keyboards
     * as bought when the page is built.
     */
    private static final String KEYBOARDS_SKU = "com.example.textingstories.languages";

    @Before
    @After
    public void freshProcess() {
        // Static state outlives a test in the same JVM; a new process starts with nothing bought,
        // and the next test class starts as one too.
        BillingClient.resetForTest();
        GameRenderer.keyboardsPurchased = false;
        GameRenderer.storeRequested = false;
    }

    /** From the library as a person goes: new story, Edit (of Story 0), Conversations, the video-edit button. */
    private static Phone toSettings(Phone p) {
        // The long wait on the library covers the app's first start; the later screens get much
        // shorter waits.
        p.waitFor(StoriesScreen.class, 600);
        p.tap("ADD New Story");
        // In a fresh test the library holds no stories, so the story just added shows as "Story
        // 0".
        p.tap("Story 0");
        p.tap("Edit");
        p.waitFor(MainMenuScreen.class, 30);
        p.tap("conversations");
        p.waitFor(StoryEditScreen.class, 30);
        // The raw coordinates are screen pixels with y counted from the top; if the bottom bar
        // moves, every settings test stops at this step.
        p.tap(756, 1792); // the video-edit button, right of the record button at the bottom
        p.waitFor(SettingsScreen.class, 30);
        return p;
    }

    private static Phone toKeyboards(Phone p) {
        toSettings(p);
        p.tap("Keyboards");
        p.waitFor(KeyboardConfigScreen.class, 30);
        return p;
    }

    /**
     * Reads go through Gdx so they see the same preference store the app writes, under the same
     * name.
     */
    private static Preferences settings() {
        return Gdx.app.getPreferences("setting_preference");
    }

    private static String[] savedKeyboards() {
        // The list is stored as a size key plus one key per index; with no size key the array is
        // empty, which the unpaid test expects after a refused add.
        String[] list = new String[settings().getInteger("LanguagesAvailable_size", 0)];
        for (int i = 0; i < list.length; i++) list[i] = settings().getString("LanguagesAvailable_" + i);
        return list;
    }

    /** A tap on the centre of an actor of the stage (stage and screen are both 1080 x 1920). */
    private static void tapOn(Phone p, Actor a) {
        // Stage y grows upwards and screen y downwards, so an actor centred at y 300 is tapped at
        // 1920 - 300 = 1620.
        p.tap(a.getX(Align.center), Phone.HEIGHT - a.getY(Align.center));
    }

    /** The delete button of keyboard row i (also the one of the Emoji row, which is never staged). */
    private static Actor deleteButton(Phone p, int i) {
        // Reads the screen's private array through Phone.field; index i follows the row order of
        // languagesAvailable, Emoji's slot included.
        return ((Actor[]) Phone.field(p.screen(), "deleteButtons"))[i];
    }

    /**
     * Depth-first search of the dialog's view tree for the first NumberPicker; it returns null
     * when there is none, and move would then fail on the null.
     */
    private static NumberPicker picker(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker found = picker(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the move button of a row, picks the shown position in the launcher's number dialog, OK. */
    private static void move(Phone p, String moveButton, int position) {
        p.tap(moveButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        NumberPicker picker = picker(dialog.getWindow().getDecorView());
        // The picker offers one entry per current keyboard, for example three once Deutsch has
        // been added.
        assertEquals(GameRenderer.languagesAvailable.length, picker.getDisplayedValues().length);
        // Positions on screen count from 1 and picker values from 0, so position 1 is value 0.
        picker.setValue(position - 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The frames let the app apply the choice and post its toast before the caller checks
        // either.
        p.frames(3);
    }

    @Test
    public void typingSpeedAndMessageFontAreStoredShownAndUsedByThePlayer() {
        Phone p = toSettings(Phone.start());
        SettingsScreen screen = (SettingsScreen) p.screen();
        // The dialog's radio images and its "on" region are taken by reflection, so the marked row
        // can be checked by identity.
        OptionDialog speeds = (OptionDialog) Phone.field(screen, "speedDialog");
        Image[] radios = (Image[]) Phone.field(speeds, "radioImages");
        Object on = Phone.field(speeds, "radioOnRegion");

        // The dialog opens on the stored speed (the default 3, "Normal"); a choice is stored and closes it.
        p.tap("Typing Speed");
        assertTrue(p.texts().contains("Very Fast"));
        // Radio index 3 matches the stored speed 3, so a radio's index is the value stored for it.
        assertSame(on, radios[3].getDrawable());
        p.tap("Fast");
        // "Fast" is stored as 4, one above the default.
        assertEquals(4, settings().getInteger("TypingSpeed", -1));
        assertFalse(p.texts().contains("Very Fast"));
        assertTrue(p.texts().contains("Fast"));

        // Reopened it marks the new choice; Cancel closes it and stores nothing.
        p.tap("Typing Speed");
        assertSame(on, radios[4].getDrawable());
        p.tap("Cancel");
        assertFalse(p.texts().contains("Very Fast"));
        assertEquals(4, settings().getInteger("TypingSpeed", -1));

        // The font row toggles MsgFont; the preview bubble follows after the toggle's 0.3 s.
        MessageBubble preview = null;
        // The preview is the last MessageBubble among the stage's actors; it stays null if there
        // is none, and the asserts below would then fail.
        for (Actor a : ((com.badlogic.gdx.scenes.scene2d.Stage) Phone.field(screen, "stage")).getActors()) if (a instanceof MessageBubble) preview = (MessageBubble) a;
        p.tap("Messages Font");
        // The 25 frames cover the toggle's 0.3 s before the bubble is checked.
        p.frames(25);
        assertEquals(1, settings().getInteger("MsgFont", -1));
        assertEquals("Messages Font: Bold", preview.getText().toString());
        // Bold uses titleFonts[0] and Thin uses thinFonts[0]; both are compared by identity, not
        // by equality.
        assertSame(GameRenderer.titleFonts[0], preview.getStyle().font);
        p.tap("Messages Font");
        p.frames(25);
        assertEquals(0, settings().getInteger("MsgFont", -1));
        assertEquals("Messages Font: Thin", preview.getText().toString());
        assertSame(GameRenderer.thinFonts[0], preview.getStyle().font);

        // Back to the conversations; the player started from there types at the stored speed.
        p.back();
        p.waitFor(StoryEditScreen.class, 10);
        p.tap("record_w");
        ChatScreen player = (ChatScreen) p.waitFor(ChatScreen.class, 10);
        // The stored speed 4 must give a typingDelay of exactly 0.025; the zero tolerance allows
        // no rounding.
        assertEquals(0.025f, player.typingDelay, 0f);
    }

    @Test
    public void withoutThePurchaseAddingOpensTheStoreAndEmojiOrTooFewKeyboardsCannotBeDeleted() {
        Phone p = toKeyboards(Phone.start());
        // An unpaid new install has only these two keyboards, which is why the delete below is
        // refused.
        assertArrayEquals(new String[]{"English (US)", "Emoji"}, GameRenderer.languagesAvailable);

        // Two keyboards: deleting one is refused with the toast; Emoji has no delete button at all.
        tapOn(p, deleteButton(p, 0));
        assertEquals("Can't Delete All Keyboards", ShadowToast.getTextOfLatestToast());
        // The Emoji button is in the array but not on the stage, so the tap at its centre on the
        // next line must change nothing.
        assertFalse(deleteButton(p, 1).hasParent());
        tapOn(p, deleteButton(p, 1));
        assertArrayEquals(new String[]{"English (US)", "Emoji"}, GameRenderer.languagesAvailable);

        // Back returns to the settings that opened the page.
        p.back();
        p.waitFor(SettingsScreen.class, 10);
        p.tap("Keyboards");
        p.waitFor(KeyboardConfigScreen.class, 10);

        // Dragging the missing keyboards scrolls them without choosing the row under the finger;
        // a tapped one opens the store on the keyboards item instead of being added.
        p.tap("Add New Keyboard...");
        // The drag from y 1500 up to 500 scrolls the list; the page must still be open, so the
        // press that began the drag did not count as a tap on a row.
        p.drag(540, 1500, 540, 500);
        assertTrue(p.screen() instanceof KeyboardConfigScreen);
        p.tap("T\u00fcrk\u00e7e");
        p.waitFor(StoreScreen.class, 10);
        // The store records where it was opened from, and its first text must be the keyboards
        // item.
        assertEquals(4, GameRenderer.storeOrigin);
        assertEquals("Add Keyboards", p.texts().get(0));
        assertArrayEquals(new String[]{"English (US)", "Emoji"}, GameRenderer.languagesAvailable);
        // Nothing was saved: no size key exists yet.
        assertEquals(0, savedKeyboards().length);

        // The store's back returns to the page, and the page's back still to the settings that opened it.
        p.back();
        p.waitFor(KeyboardConfigScreen.class, 10);
        p.back();
        p.waitFor(SettingsScreen.class, 10);
    }

    @Test
    public void withThePurchaseKeyboardsAreAddedMovedAndDeletedAndTheListSurvivesARestart() {
        // Granted before Phone.start, so the purchase is known as soon as the app comes up.
        BillingClient.grantForTest(KEYBOARDS_SKU);
        Phone p = toKeyboards(Phone.start());

        p.tap("Add New Keyboard...");
        p.tap("Deutsch (Deutschland)");
        // The frames let the add finish and post its toast before the saved list is read.
        p.frames(3);
        assertEquals("Adding Keyboard: Deutsch (Deutschland)", ShadowToast.getTextOfLatestToast());
        String[] added = {"English (US)", "Emoji", "Deutsch (Deutschland)"};
        assertArrayEquals(added, savedKeyboards());
        // The new row shows its position "3" as the label of its move button.
        assertTrue(p.texts().containsAll(java.util.Arrays.asList("Deutsch (Deutschland)", "3")));

        // Emoji may not become the default keyboard.
        move(p, "2", 1);
        assertEquals("Emoji can't be the Default Keyboard", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(added, savedKeyboards());

        // Deutsch to position 1 swaps it with English (US).
        move(p, "3", 1);
        assertEquals("Rearranging Keyboards...", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{"Deutsch (Deutschland)", "Emoji", "English (US)"}, savedKeyboards());
        // The in-memory list must match the saved one after the swap.
        assertArrayEquals(savedKeyboards(), GameRenderer.languagesAvailable);

        // Emoji's row still has no delete button; English (US), the keyboard in use, is deleted and the
        // keyboard view changes to the German layout.
        tapOn(p, deleteButton(p, 1));
        assertArrayEquals(new String[]{"Deutsch (Deutschland)", "Emoji", "English (US)"}, savedKeyboards());
        tapOn(p, deleteButton(p, 2));
        assertEquals("Deleting Keyboard: English (US)", ShadowToast.getTextOfLatestToast());
        String[] left = {"Deutsch (Deutschland)", "Emoji"};
        assertArrayEquals(left, savedKeyboards());
        // Deleting the keyboard in use switches storyView to the layout of the new first keyboard,
        // whose keys start with "qwertz".
        assertTrue(new String(GameRenderer.storyView.text).startsWith("qwertz"));

        // The activity is torn down and a new one started, so the list and the layout checked next
        // must come from the preferences.
        p.controller.pause().stop().destroy();
        p = Phone.start();
        p.waitFor(StoriesScreen.class, 600);
        assertArrayEquals(left, GameRenderer.languagesAvailable);
        assertTrue(new String(GameRenderer.storyView.text).startsWith("qwertz"));

        // With every keyboard added the add page lists none, and a drag on it leaves the page as it is.
        GameRenderer.languagesAvailable = GameRenderer.allLanguages.clone();
        toKeyboards(p);
        // Drags on the full keyboard list before the add page opens.
        p.drag(540, 1700, 540, 200);
        p.tap("Add New Keyboard...");
        p.drag(540, 1500, 540, 500);
        assertTrue(p.screen() instanceof KeyboardConfigScreen);
    }
}
