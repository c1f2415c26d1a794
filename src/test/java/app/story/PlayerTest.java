/*
 * Plays a saved chat story from start to finish while it is recorded to video, and separately
 * checks what happens when the capture consent is refused. story() writes the story straight into
 * Android SharedPreferences in the key layout the editors use, and openEditor() walks the UI to
 * the conversations editor. The tests then answer the screen-capture consent and start the
 * recorder service by hand through Robolectric shadows. Projection is the capture token handed
 * back with the consent and records whether capture started and stopped. videoDir() and
 * sharedName() let the tests find the saved file and the name given to the share sheet.
 */
package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.net.Uri;
import android.os.Bundle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralbelio.textingstories.AndroidLauncher;
import com.ralbelio.textingstories.GameRenderer;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /** Story 0, "Chat story", saved as the editors save it: conversations Alice and Bob, one contact each. */
    static void story(String[][] rows, int openHere) {
        Context c = RuntimeEnvironment.getApplication();
        // The library lists one story, and table entry 0 holds story number 0, which matches the
        // "StoryN0" store written next.
        c.getSharedPreferences("Story-preferences", Context.MODE_PRIVATE).edit()
                .putInt("StoriesCount", 1).putInt("StoriesTable_0", 0).commit();
        SharedPreferences.Editor e = c.getSharedPreferences("StoryN0", Context.MODE_PRIVATE).edit();
        e.putString("StoryName", "Chat story").putInt("ConversationsN", 2);
        // The size keys are written as 6 although ConversationsN is 2, and contact lists 3 to 6
        // get size 0, so all six lists exist as the editors save them.
        e.putInt("Conversations_size", 6).putString("Conversations_0", "Alice").putString("Conversations_1", "Bob");
        e.putInt("ConversationsType_size", 6);
        e.putInt("NamesList1_size", 1).putString("NamesList1_0", "Alice");
        e.putInt("NamesList2_size", 1).putString("NamesList2_0", "Bob");
        for (int i = 3; i <= 6; i++) e.putInt("NamesList" + i + "_size", 0);
        e.putInt("All_actions_size", rows.length);
        // Each action row has five string columns stored as All_actions_<row>_<column>, so every
        // row passed in needs five entries or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < rows.length; i++) for (int j = 0; j < 5; j++) e.putString("All_actions_" + i + "_" + j, rows[i][j]);
        e.putInt("StartHere", 0).putInt("OpenHere", openHere);
        // commit writes synchronously, so the app started afterwards reads this data.
        e.commit();
    }

    /** Library -> the story -> Edit -> Conversations. */
    static Phone openEditor() {
        Phone p = Phone.start();
        p.waitFor(StoriesScreen.class, 600);
        p.tap("Chat story");
        p.tap("Edit");
        p.waitFor(MainMenuScreen.class, 60);
        p.tap("Conversations");
        p.waitFor(StoryEditScreen.class, 60);
        return p;
    }

    static File videoDir() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "videos");
    }

    static String sharedName(Phone p) {
        // The share goes out as a chooser wrapping an ACTION_SEND of video/mp4, and the file name
        // is the last segment of its stream Uri.
        Intent chooser = shadowOf(p.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
    }

    /** The system's side of a screen capture: the token the consent dialog hands over. */
    static class Projection extends IMediaProjection.Stub {
        /**
         * These flags let the test see that the recorder started the capture and later stopped it.
         */
        boolean started, stopped;
        public void start(IMediaProjectionCallback cb) { started = true; }
        public void stop() { stopped = true; }
        public boolean canProjectAudio() { return false; }
        public boolean canProjectVideo() { return true; }
        public boolean canProjectSecureVideo() { return false; }
        /**
         * Display flags pass through unchanged; the token always reports itself valid and able to
         * capture video only.
         */
        public int applyVirtualDisplayFlags(int flags) { return flags; }
        public void registerCallback(IMediaProjectionCallback cb) { }
        public void unregisterCallback(IMediaProjectionCallback cb) { }
        public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        public int getTaskId() { return -1; }
        public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) { }
        public void setTaskId(int id) { }
        public boolean isValid() { return true; }
        public void notifyVirtualDisplayCreated(int id) { }
    }

    /**
     * These are the four texts in the order they must first appear: Alice's two lines, then Bob's
     * two after the switch.
     */
    private static final List<String> MESSAGES = Arrays.asList("Hi there", "Hello", "Bob here", "Hi Bob");

    /**
     * Record: the consent is asked and given, the foreground service starts the recorder, and the story
     * plays on the fake phone (a notification on the lock screen, the user's typed and sent message, a
     * typed draft erased letter by letter, a wait, a banner from the other conversation, the switch to it
     * and the user's reply) up to "Video Saved", with the recording stopped and kept; share sends it.
     */
    @Test
    public void playsTheStoryToVideoSavedWhileRecording() {
        // Column 0 picks the conversation, 1 for Alice and 2 for Bob. Column 2 is 0 for the user's
        // own lines, as with "Hello", which is seen typed letter by letter.
        story(new String[][]{
                {"1", "0", "1", "Hi there", "0"},
                {"1", "0", "0", "Hello", "0"},
                {"1", "2", "0", "I am typ", "0"},
                {"1", "3", "0", "3", "0"},
                {"1", "7", "1", "1", "0"},
                {"2", "0", "1", "Bob here", "0"},
                {"2", "0", "0", "Hi Bob", "0"},
        }, 1);
        Phone p = openEditor();
        // The record button first asks for consent, and the activity started for a result must be
        // the system's MediaProjectionPermissionActivity.
        p.tap("record_w");
        ShadowActivity activity = shadowOf(p.launcher);
        ShadowActivity.IntentForResult consent = activity.getNextStartedActivityForResult();
        assertTrue(consent.intent.getComponent().getClassName().contains("MediaProjectionPermissionActivity"));
        Projection projection = new Projection();
        Bundle extras = new Bundle();
        // The consent answer carries the token as a binder under the extra key the media
        // projection API reads.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
        activity.receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
        // Android starts the foreground service the launcher asked for.
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric does not run a started service by itself, so the service is built from the
        // launcher's intent and given one start command. After that, capture has started and
        // exactly one Video_*.mp4 file exists.
        Robolectric.buildService(AndroidLauncher.RecordService.class, service).create().startCommand(0, 1);
        assertTrue(projection.started);
        File[] files = videoDir().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("Video_.*\\.mp4"));

        // A back press during playback is dropped: the story still ends on "Video Saved".
        p.waitFor(ChatScreen.class, 60);
        p.back();
        List<String> shown = new ArrayList<>();
        List<String> typed = new ArrayList<>();
        long typingFrom = 0, typingTo = 0;
        // The loop runs at most 2400 frames (60 × 40), stops as soon as MainMenuScreen2 appears,
        // and skips frames shown on any other screen.
        for (int i = 0; i < 60 * 40 && !(p.screen() instanceof MainMenuScreen2); i++) {
            p.frames(1);
            if (!(p.screen() instanceof ChatScreen)) continue;
            // typingFrom keeps the first and typingTo the last wall-clock millisecond at which the
            // typing indicator was seen.
            if (((Actor) Phone.field(p.screen(), "typingIndicator")).isVisible()) {
                typingTo = System.currentTimeMillis();
                if (typingFrom == 0) typingFrom = typingTo;
            }
            String field = GameRenderer.storyView.textField.getText();
            // Only changes of the input field are kept, so "Hell" then "Hello" adds two entries,
            // while "Hello" held for many frames adds one.
            if (typed.isEmpty() || !typed.get(typed.size() - 1).equals(field)) typed.add(field);
            List<String> texts = p.texts();
            // The field's own text is removed from the screen texts, so a line counts as shown
            // only once it is a message and not while it is being typed.
            texts.remove(field);
            for (String s : texts) if (MESSAGES.contains(s) && !shown.contains(s)) shown.add(s);
        }
        assertEquals(MESSAGES, shown);
        assertTrue(typed.toString(), Collections.indexOfSubList(typed, Arrays.asList("He", "Hel", "Hell", "Hello")) >= 0);
        assertTrue(typed.toString(), Collections.indexOfSubList(typed, Arrays.asList("I am typ", "I am ty", "I am t", "I am ")) >= 0);
        // The wait of 1 s shows Alice typing.
        assertTrue(typingFrom + " " + typingTo, typingTo - typingFrom >= 800);
        p.frames(3);
        assertTrue(p.screen() instanceof MainMenuScreen2);
        assertTrue(p.texts().contains("Video Saved"));

        // After the end the capture is stopped, the service is stopped, and the video file is kept
        // for sharing.
        assertTrue(projection.stopped);
        assertEquals(AndroidLauncher.RecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(files[0].exists());
        p.tap("share");
        assertEquals(files[0].getName(), sharedName(p));
    }

    /** A refused consent goes back to the conversations editor; nothing is recorded. */
    @Test
    public void refusedConsentGoesBackToTheEditor() {
        story(new String[][]{{"1", "0", "1", "Hi there", "0"}}, 0);
        Phone p = openEditor();
        p.tap("record_w");
        ShadowActivity activity = shadowOf(p.launcher);
        ShadowActivity.IntentForResult consent = activity.getNextStartedActivityForResult();
        // A cancelled result carries no data, so null is passed.
        activity.receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        p.waitFor(StoryEditScreen.class, 10);
        // No service was started, and the videos directory is either missing or empty.
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(videoDir().exists() && videoDir().list().length > 0);
    }
}
