/*
 * Drives the chat editor end to end with Robolectric, tapping through a simulated phone as a
 * person would and then checking both the live rows in GameRenderer.storyActions and the copy
 * saved in the "StoryN0" preferences. openEditor and enter lead from the stories list into
 * conversation "bob"; send, type, speaker and the dialog helpers then work the editor, and rows,
 * savedRows and bubbles turn the resulting state into strings compared against expected ones. Each
 * row is five cells, so one Arrays.toString per row, run together, gives a compact whole-story
 * fingerprint. Static GameRenderer and RewardedAd state is shared across steps, so the tests read
 * it right after the action that sets it.
 */
package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.NumberPicker;
import app.chat.MessageBubble;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ralbelio.textingstories.GameRenderer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import phone.Phone;

/** The chat editor (ChatStoryScreen) and its screenshot picker (StoryListScreen), driven through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ChatEditorTest {
    /**
     * Runs after every test so a reward switched on with setRewardForTest in one test cannot
     * unlock screenshots in the next.
     */
    @After
    public void noReward() {
        RewardedAd.resetForTest();
    }

    // ---- how a person gets there and works the screen

    /** A new story with one conversation "bob", opened in the chat editor. */
    private static Phone openEditor() {
        // Each step waits for the expected screen or a number of frames, because taps only land
        // once the target screen has been built and laid out; the first story is "Story 0", whose
        // data savedRows later reads from "StoryN0".
        Phone p = Phone.start();
        p.waitFor(StoriesScreen.class, 600);
        p.frames(5);
        p.tap("ADD New Story");
        p.frames(10);
        p.tap("Story 0");
        p.frames(5);
        p.tap("Edit");
        p.waitFor(MainMenuScreen.class, 100);
        p.frames(5);
        p.tap("conversations");
        p.waitFor(StoryEditScreen.class, 100);
        p.frames(5);
        // The first tap on plus_w opens the name entry and the second, after "bob" is keyed in,
        // adds the conversation.
        p.tap("plus_w");
        p.frames(20);
        keys(p, "bob");
        p.tap("plus_w");
        p.frames(20);
        return enter(p);
    }

    /** From the conversation list into conversation "bob". */
    private static Phone enter(Phone p) {
        // Shared by openEditor and by tests that leave with back and return, so a reopened editor
        // is reached by the same path and must rebuild its bubbles from stored rows.
        p.waitFor(StoryEditScreen.class, 100);
        p.frames(5);
        p.tap("bob");
        p.frames(5);
        p.tap("enter_w");
        p.waitFor(ChatStoryScreen.class, 100);
        p.frames(30);
        return p;
    }

    /**
     * Taps each character as its own key label, with frames in between so every key press
     * registers separately.
     */
    private static void keys(Phone p, String s) {
        for (char c : s.toCharArray()) {
            p.tap("" + c);
            p.frames(6);
        }
    }

    /** Types on the keyboard view, raising it first by a tap on the text box if it is down. */
    private static void type(Phone p, String s) {
        // Raises the keyboard only when it is down, so calling type twice in a row does not toggle
        // it off again.
        if (!GameRenderer.storyView.keyboardVisible) tap(p, GameRenderer.storyView.textField);
        p.frames(20);
        keys(p, s);
    }

    /** Types and taps the send arrow. */
    private static void send(Phone p, String s) {
        type(p, s);
        p.tap("send");
        p.frames(20);
    }

    private static void tap(Phone p, Actor a) {
        // Takes the actor's centre in stage coordinates so the tap hits the middle of the widget
        // rather than its corner.
        Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        // Fails early if the centre lies outside 0 to 0.88 of Phone.HEIGHT, so an actor that has
        // scrolled out of that band is reported instead of a tap landing on something else.
        assertTrue("off screen: " + a, v.y > 0 && v.y < Phone.HEIGHT * 0.88f);
        a.getStage().stageToScreenCoordinates(v);
        p.tap(v.x, v.y);
        p.frames(3);
    }

    private static Actor[] shown(Phone p, String array) {
        // Reads a private Actor array from the current screen by reflection; "storyItems",
        // "timerLabels" and "moveLabels" are indexed by row, so index 2 is the third row.
        return (Actor[]) Phone.field(p.screen(), array);
    }

    private static void speaker(Phone p, String who) {
        // Opens the speaker list and picks a name; later rows carry that speaker's index, 0 for
        // "Me" and 1 for the added "ann" in the expected strings.
        p.tap("changeuser_w");
        p.frames(5);
        p.tap(who);
        p.frames(5);
    }

    private static AlertDialog dialog() {
        // Only the most recently shown dialog is looked at, so each helper below must run while
        // the dialog opened by the previous tap is still up.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no dialog open", d != null && d.isShowing());
        return d;
    }

    private static NumberPicker picker() {
        // The timer, move, erase and start-pin dialogs put a NumberPicker as their custom view,
        // which is where the minimum, maximum and current values are read.
        return (NumberPicker) shadowOf(dialog()).getView();
    }

    private static void press(Phone p, int button) {
        dialog().getButton(button).performClick();
        p.frames(5);
    }

    private static void pickNumber(Phone p, int value) {
        picker().setValue(value);
        press(p, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The timer dialog holds an EditText instead of a picker; the entered string is what the
     * editor parses into the row's timer cell.
     */
    private static void enterSeconds(Phone p, String value) {
        ((EditText) shadowOf(dialog()).getView()).setText(value);
        press(p, DialogInterface.BUTTON_POSITIVE);
    }

    /** Answers the system image picker the launcher started: a PNG, or a cancel. */
    private static void answerPicker(Phone p, boolean ok) throws Exception {
        p.frames(2);
        // Takes the pending GET_CONTENT request the launcher started, which also proves the camera
        // or edit tap really asked for an image.
        ShadowActivity.IntentForResult started = shadowOf(p.launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        Intent data = null;
        if (ok) {
            // nanoTime makes every answered URI distinct, so a second picture in the same test
            // gets its own registered stream instead of reusing one already read.
            Uri uri = Uri.parse("content://media/external/images/" + System.nanoTime());
            byte[] png = Files.readAllBytes(Paths.get("src/main/assets/pic error 2.png"));
            shadowOf(p.launcher.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
            data = new Intent().setData(uri);
        }
        // A cancel returns RESULT_CANCELED with null data, the path the cancelled-replacement
        // checks rely on.
        shadowOf(p.launcher).receiveResult(started.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        p.frames(5);
    }

    // ---- what the app keeps

    private static String rows() {
        StringBuilder b = new StringBuilder();
        // Reads the in-memory rows, so comparing it with savedRows shows whether each change was
        // also written out.
        for (String[] r : GameRenderer.storyActions) b.append(Arrays.toString(r));
        return b.toString();
    }

    /** The rows as saved in "StoryN0", in the same form. */
    private static String savedRows() {
        Preferences prefs = Gdx.app.getPreferences("StoryN0");
        StringBuilder b = new StringBuilder();
        // A missing "All_actions_size" gives -1 and the loop runs zero times, so an unsaved story
        // reads as an empty string; missing cells show as "null".
        for (int i = 0; i < prefs.getInteger("All_actions_size", -1); i++) {
            String[] r = new String[5];
            for (int j = 0; j < 5; j++) r[j] = prefs.getString("All_actions_" + i + "_" + j, null);
            b.append(Arrays.toString(r));
        }
        return b.toString();
    }

    private static String bubbles(Phone p) {
        StringBuilder b = new StringBuilder();
        // Each bubble's text is prefixed with '|', so an empty bubble such as the image row still
        // shows up as a trailing '|'.
        for (Actor a : shown(p, "storyItems")) b.append('|').append(((MessageBubble) a).getText());
        return b.toString();
    }

    // ---- the tests

    /**
     * A text row from each side (the contact added through "ADD NEW USER"), a typing row, a wait
     * row, an erase row and an image row; they are saved and shown again after leaving and coming
     * back; back drops the draft; the erase row's edit dialog offers the text typed before it.
     */
    @Test
    public void composesAConversationAndShowsItAgain() throws Exception {
        Phone p = openEditor();
        send(p, "hi");
        p.tap("changeuser_w");
        p.frames(5);
        p.tap("ADD NEW USER");
        p.waitFor(StoryEditorScene.class, 100);
        p.frames(5);
        p.tap("adduser_w");
        p.frames(20);
        keys(p, "ann");
        p.tap("send");
        p.frames(10);
        p.back();
        p.waitFor(ChatStoryScreen.class, 100);
        p.frames(20);

        // msg_w switches the next send to a typing row, confirmed by the toast; "abc" then becomes
        // the text that later erase rows count against.
        p.tap("msg_w");
        assertEquals("Just Typing", ShadowToast.getTextOfLatestToast());
        send(p, "abc");
        speaker(p, "ann");
        send(p, "yo");
        p.tap("typing_w");
        // The typing dialog is titled with the current speaker, here "ann", and the 2 entered
        // becomes "2.0" in the fourth row's text cell.
        assertEquals("ann", shadowOf(dialog()).getTitle().toString());
        enterSeconds(p, "2");
        speaker(p, "Me");
        p.tap("erase_w");
        // The maximum is 3 because "abc" is the typed text before this erase; ann's "yo" and the
        // wait row do not reset it.
        assertEquals("the typed text can be erased", 3, picker().getMaxValue());
        pickNumber(p, 2);
        tap(p, GameRenderer.storyView.cameraButton);
        answerPicker(p, true);

        // Row order follows the actions above; the erase row keeps the picked count 2 and the
        // image row keeps image index 0 in the text cell, and every row starts with timer 0.5.
        String expected = "[1, 0, 0, hi, 0.5][1, 2, 0, abc, 0.5][1, 0, 1, yo, 0.5][1, 7, 1, 2.0, 0.5]"
                + "[1, 3, 0, 2, 0.5][1, 4, 0, 0, 0.5]";
        assertEquals(expected, rows());
        assertEquals(expected, savedRows());
        Preferences prefs = Gdx.app.getPreferences("StoryN0");
        assertEquals(1, prefs.getInteger("MsgImgN", 0));
        assertEquals(1, prefs.getInteger("ImgMsgpath_size", 0));
        // The picked PNG is copied into the app's files directory and its path stored under
        // ImgMsgpath_0, with MsgImgN counting image rows.
        File picture = new File(prefs.getString("ImgMsgpath_0", ""));
        assertEquals(p.launcher.getFilesDir(), picture.getParentFile());
        assertTrue(picture.exists());

        type(p, "xy");
        p.back();
        enter(p);
        assertEquals("back dropped the draft", "", GameRenderer.storyView.textField.getText());
        assertEquals(expected, rows());
        String erase = "Erasing: 2 characters:\n\"bc\"\nText Left:\n\"a\"";
        // Erasing 2 of "abc" shows the removed "bc" and what remains, "a"; the image bubble has no
        // text, hence the final bare '|'.
        assertEquals("|hi|abc|yo|2|" + erase + "|", bubbles(p));
        MessageBubble image = (MessageBubble) shown(p, "storyItems")[5];
        assertNotNull(GameRenderer.messageImages[0]);
        // The image bubble must draw the very texture loaded into messageImages[0], not a second
        // copy.
        assertSame(GameRenderer.messageImages[0], ((TextureRegionDrawable) image.getStyle().up).getRegion().getTexture());

        // Another speaker's message between the typing and the erase does not clear the typed text.
        tap(p, shown(p, "storyItems")[4]);
        p.tap("editcercle_w");
        assertEquals(3, picker().getMaxValue());
        // The dialog reopens on the row's saved count 2 with the same maximum 3; picking 3 then
        // erases everything.
        assertEquals(2, picker().getValue());
        pickNumber(p, 3);
        p.waitFor(ChatStoryScreen.class, 10);
        assertEquals("3", GameRenderer.storyActions[4][3]);
        assertTrue(bubbles(p).contains("Erasing: All characters:\n\"abc\""));
    }

    /** A row's text is edited, its timer set, it is moved and deleted, and the start pin moved; all saved. */
    @Test
    public void editsRetimesMovesAndDeletesRows() throws Exception {
        Phone p = openEditor();
        send(p, "hi");
        send(p, "ok");
        p.tap("msg_w");
        send(p, "abc");
        p.tap("erase_w");
        pickNumber(p, 1);
        // These four rows are the starting point for the edits below: two texts, a typing row
        // "abc" and an erase of 1.
        assertEquals("[1, 0, 0, hi, 0.5][1, 0, 0, ok, 0.5][1, 2, 0, abc, 0.5][1, 3, 0, 1, 0.5]", rows());

        tap(p, shown(p, "storyItems")[0]);
        p.tap("editcercle_w");
        // Editing a text row loads its text into the field; the next send then overwrites that row
        // instead of adding a new one.
        assertEquals("hi", GameRenderer.storyView.textField.getText());
        type(p, "s");
        p.tap("send");
        p.frames(10);
        assertEquals("his", GameRenderer.storyActions[0][3]);

        // A timer the rows cannot keep (two digits) comes back as the longest one they can.
        tap(p, shown(p, "timerLabels")[0]);
        enterSeconds(p, "12");
        assertEquals("9.9", GameRenderer.storyActions[0][4]);

        Object before = p.screen();
        // Moving row 2 to index 0 gives abc, his, ok, erase; the picker offers 0 to 3, the indices
        // of the four rows, starting at the row's own index.
        tap(p, shown(p, "moveLabels")[2]);
        assertEquals(0, picker().getMinValue());
        assertEquals(3, picker().getMaxValue());
        assertEquals(2, picker().getValue());
        pickNumber(p, 0);
        // A move rebuilds the whole editor screen rather than reordering bubbles in place, so the
        // old screen object is kept to check it was released.
        assertNotSame("the editor is rebuilt", before, p.screen());
        // The editor it replaced has released its pictures, the pay menu's too.
        Image payMenu = (Image) Phone.field(before, "payMenu");
        // A texture handle of 0 shows the old screen's textures were disposed when it was
        // replaced.
        assertEquals(0, ((TextureRegionDrawable) payMenu.getDrawable()).getRegion().getTexture().getTextureObjectHandle());

        // After the move, index 2 is "ok", so deleting it leaves the three rows in expected.
        tap(p, shown(p, "storyItems")[2]);
        p.tap("delete_w");
        p.frames(5);
        String expected = "[1, 2, 0, abc, 0.5][1, 0, 0, his, 9.9][1, 3, 0, 1, 0.5]";
        assertEquals(expected, rows());
        assertEquals(expected, savedRows());

        tap(p, (Actor) Phone.field(p.screen(), "startButton"));
        // Picks row 1 as the start pin; frames let the change reach preferences before StartHere
        // is read.
        pickNumber(p, 1);
        p.frames(30);
        assertEquals(1, Gdx.app.getPreferences("StoryN0").getInteger("StartHere", -1));

        p.back();
        enter(p);
        assertEquals(expected, rows());
        // The reopened bubbles show how position changes meaning: the text after the typing row
        // shows "abchis", and the erase, now reached with 0 characters, is marked not active.
        assertEquals("|abc|abchis|Erasing: 0 characters:\n\"THIS ACTION IS NOT ACTIVE\"", bubbles(p));
        assertEquals("9.9", ((TextButton) shown(p, "timerLabels")[1]).getText().toString());
    }

    /**
     * Cancelled move, timer, erase-edit and image-replace dialogs change nothing and leave no edit
     * state behind; a picture replaced or deleted for real takes its file with it.
     */
    @Test
    public void cancelledDialogsChangeNothingAndPicturesAreReplacedOrDeleted() throws Exception {
        Phone p = openEditor();
        p.tap("msg_w");
        send(p, "abc");
        p.tap("erase_w");
        pickNumber(p, 1);
        tap(p, GameRenderer.storyView.cameraButton);
        answerPicker(p, true);
        String picture = GameRenderer.imagePaths[0];
        // Three rows, a typing "abc", an erase of 1 and image 0, serve as the baseline every
        // cancel must leave intact.
        String start = "[1, 2, 0, abc, 0.5][1, 3, 0, 1, 0.5][1, 4, 0, 0, 0.5]";
        assertEquals(start, savedRows());

        Object editor = p.screen();
        tap(p, shown(p, "moveLabels")[0]);
        press(p, DialogInterface.BUTTON_NEGATIVE);
        tap(p, shown(p, "timerLabels")[0]);
        press(p, DialogInterface.BUTTON_NEGATIVE);
        // A cancelled move leaves the same screen object, unlike a confirmed move, which rebuilds
        // it.
        assertSame(editor, p.screen());
        assertEquals(start, rows());
        assertEquals(start, savedRows());

        // The erase row's edit is cancelled; the next erase is a new row.
        tap(p, shown(p, "storyItems")[1]);
        p.tap("editcercle_w");
        press(p, DialogInterface.BUTTON_NEGATIVE);
        p.tap("erase_w");
        // Because the cancelled edit left no edit state behind, this erase of 2 is appended as a
        // new row instead of rewriting row 1.
        pickNumber(p, 2);
        // The image row's replacement is cancelled; the next picture is a new row.
        tap(p, shown(p, "storyItems")[2]);
        p.tap("editcercle_w");
        answerPicker(p, false);
        tap(p, GameRenderer.storyView.cameraButton);
        // Likewise the cancelled replacement leaves nothing pending, so this picture adds a new
        // image row with index 1.
        answerPicker(p, true);

        String expected = start + "[1, 3, 0, 2, 0.5][1, 4, 0, 1, 0.5]";
        assertEquals(expected, rows());
        assertEquals(expected, savedRows());
        assertEquals(2, GameRenderer.imagePaths.length);
        assertEquals(picture, GameRenderer.imagePaths[0]);
        assertTrue(new File(picture).exists());

        // Done for real, a replacement takes the row's slot and deletes the old file.
        tap(p, shown(p, "storyItems")[2]);
        p.tap("editcercle_w");
        // Replacing keeps the row's cells unchanged, which is why savedRows still equals expected
        // while only the stored path changes.
        answerPicker(p, true);
        Preferences prefs = Gdx.app.getPreferences("StoryN0");
        assertFalse(new File(picture).exists());
        String replaced = prefs.getString("ImgMsgpath_0", "");
        assertNotEquals(picture, replaced);
        assertTrue(new File(replaced).exists());
        assertEquals(expected, savedRows());
        // Deleting an image row deletes its file and renumbers the other image rows, here one moved above it.
        String second = prefs.getString("ImgMsgpath_1", "");
        // Moving image row 2 to index 4 puts image 1 above image 0, so deleting image 0 must
        // renumber the other to 0.
        tap(p, shown(p, "moveLabels")[2]);
        pickNumber(p, 4);
        // Up above the keyboard, dragged where no row is.
        p.drag(60, 1000, 60, 400);
        tap(p, shown(p, "storyItems")[4]);
        p.tap("delete_w");
        p.frames(5);
        assertFalse(new File(replaced).exists());
        assertTrue(new File(second).exists());
        // The first two baseline rows stay, then erase 2, then the surviving image now numbered 0.
        assertEquals(start.substring(0, start.lastIndexOf('[')) + "[1, 3, 0, 2, 0.5][1, 4, 0, 0, 0.5]", savedRows());
        assertEquals(1, prefs.getInteger("MsgImgN", 0));
        assertEquals(second, prefs.getString("ImgMsgpath_0", ""));
        assertEquals(1, prefs.getInteger("ImgMsgpath_size", 0));
    }

    /**
     * Screenshots are gated: the pay overlay, an ad without reward unlocks nothing, "get it" opens
     * the store; with a rewarded ad the picker says when there is nothing to send (the draft is
     * kept meanwhile), and a screenshot picked there becomes a send row.
     */
    @Test
    public void screenshotsGoThroughTheGateAndThePicker() throws Exception {
        Phone p = openEditor();
        // Without the purchase flag, the screenshot buttons must go through the pay overlay.
        assertFalse("no screenshot purchase", GameRenderer.screenshotAllowed);
        Object editor = p.screen();
        p.tap("sendScreenShot_w");
        Actor payMenu = (Actor) Phone.field(editor, "payMenu");
        assertTrue(payMenu.isVisible());
        tap(p, (Actor) Phone.field(editor, "watchAdButton"));
        p.frames(10);
        // shownForTest counts ads shown; with no reward set, the ad plays but the overlay simply
        // closes and the editor stays.
        assertEquals(1, RewardedAd.shownForTest());
        assertSame(editor, p.screen());
        assertFalse(payMenu.isVisible());

        RewardedAd.setRewardForTest(true);
        // The "xy" draft is typed before leaving so it can be checked after returning from the
        // picker.
        type(p, "xy");
        p.tap("sendScreenShot_w");
        tap(p, (Actor) Phone.field(editor, "watchAdButton"));
        p.waitFor(StoryListScreen.class, 30);
        p.frames(40);
        assertNotNull("the picker says there is none", p.find("notavailable"));
        // With no screenshot rows yet, the picker offers only the "notavailable" entry and lists
        // no "ScreenShot" items.
        assertFalse(p.texts().toString().contains("ScreenShot"));
        p.tap("notavailable");
        p.waitFor(ChatStoryScreen.class, 10);
        assertEquals("", rows());
        assertEquals("the draft is kept", "xy", GameRenderer.storyView.textField.getText());

        p.tap("takeScreenShot_w");
        tap(p, (Actor) Phone.field(p.screen(), "watchAdButton"));
        p.frames(10);
        // A take row is added right away, with the text cell 0.
        assertEquals("[1, 5, 0, 0, 0.5]", rows());
        p.tap("sendScreenShot_w");
        tap(p, (Actor) Phone.field(p.screen(), "watchAdButton"));
        p.waitFor(StoryListScreen.class, 30);
        p.frames(40);
        // Picking the first listed screenshot adds a send row after the take row, and the bubbles
        // number both as N°1.
        p.tap("1.    ScreenShotN\u00b01");
        p.waitFor(ChatStoryScreen.class, 10);
        p.frames(5);
        assertEquals("[1, 5, 0, 0, 0.5][1, 6, 0, 0, 0.5]", savedRows());
        assertEquals("|Taking ScreenShot N\u00b01|Sending ScreenShot N\u00b01", bubbles(p));

        RewardedAd.setRewardForTest(false);
        p.tap("takeScreenShot_w");
        // With reward off, "get it" leads to the store focused on item 2 instead, and coming back
        // adds no row and grants nothing.
        tap(p, (Actor) Phone.field(p.screen(), "getItButton"));
        p.waitFor(StoreScreen.class, 10);
        assertEquals(2, GameRenderer.focusItemIndex);
        p.back();
        p.waitFor(ChatStoryScreen.class, 10);
        assertFalse(GameRenderer.screenshotAllowed);
        assertEquals(2, GameRenderer.storyActions.length);
    }

    @Test
    public void holdingTheGlobeKeyOpensTheKeyboardSettingsAndBackKeepsTheDraft() throws Exception {
        Phone p = openEditor();
        type(p, "hi");
        // Finds the globe key's screen position the same way the tap helper does, but sends raw
        // events so the press can be held.
        Actor globe = GameRenderer.storyView.keyButtons[StoryView.GLOBE];
        Vector2 v = globe.localToStageCoordinates(new Vector2(globe.getWidth() / 2, globe.getHeight() / 2));
        globe.getStage().stageToScreenCoordinates(v);
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up share the down time t, and the up event is stamped 1500 ms later with 90
        // frames in between, so the press counts as a hold and not a tap.
        p.graphics.getView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.x, v.y, 0));
        p.frames(90);
        p.graphics.getView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1500, android.view.MotionEvent.ACTION_UP, v.x, v.y, 0));
        p.waitFor(KeyboardConfigScreen.class, 60);
        p.frames(10);
        assertTrue(p.texts().contains("English (US)"));
        p.back();
        p.waitFor(ChatStoryScreen.class, 60);
        p.frames(10);
        // Returning from the keyboard settings with back must leave the typed "hi" in the field.
        assertEquals("hi", GameRenderer.storyView.textField.getText());
    }
}
