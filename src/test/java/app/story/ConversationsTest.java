/*
 * Drives the app under Robolectric the way a user would, tapping labels and actors through the
 * Phone helper, then checks both the screen and the story's libGDX preferences. Each test builds a
 * fresh story and reaches the conversations list through openConversations. The contacts test goes
 * further, through a conversation's chat editor and into the contacts scene. Stored values are
 * read back through story(), which is keyed by GameRenderer.storyNumber, so assertions see the
 * story the taps just opened. The purchase test clears the billing, reward and purchase state it
 * relies on, because that state is static and outlives a test in the same JVM.
 */
package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ralbelio.textingstories.GameRenderer;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import phone.Phone;

/** The story's conversations list (StoryEditScreen) and the contacts editor (StoryEditorScene). */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
    /** Starts the app, adds a story, opens it and taps "Conversations" on the hub. */
    private static Phone openConversations() {
        Phone p = Phone.start();
        p.waitFor(StoriesScreen.class, 600);
        p.frames(5);
        // The new story is listed as "Story 0", and tapping it and then "Edit" leads to the
        // MainMenuScreen hub.
        p.tap("ADD New Story");
        p.frames(10);
        p.tap("Story 0");
        p.tap("Edit");
        p.waitFor(MainMenuScreen.class, 100);
        p.frames(5);
        p.tap("Conversations");
        p.waitFor(StoryEditScreen.class, 100);
        p.frames(5);
        return p;
    }

    /** Types on the keyboard view, key by key. */
    private static void type(Phone p, String text) {
        // Space is tapped by its key name and every other character by itself, so only characters
        // that exist as keys can be typed.
        for (char c : text.toCharArray()) p.tap(c == ' ' ? "space" : String.valueOf(c));
    }

    /** The plus button, the name typed, then the commit: the plus button again or the keyboard's send arrow. */
    private static void addConversation(Phone p, String name, String commit) {
        p.tap("plus_w");
        p.frames(20);
        type(p, name);
        p.tap(commit);
        p.frames(20);
    }

    private static void tapActor(Phone p, Actor a) {
        // The actor's centre is taken in its own coordinates and carried to stage and then screen
        // coordinates, so the tap lands on it wherever it is laid out; both calls change the same
        // Vector2 in place. For example, a 40 by 20 actor starts from (20, 10).
        Vector2 v = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        a.getStage().stageToScreenCoordinates(v);
        p.tap(v.x, v.y);
    }

    private static Preferences story() {
        // The store is named after the open story's number, so story number 0 reads "StoryN0".
        return Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
    }

    /** Conversation row, "enter", the chat editor's change-user list, "ADD NEW USER". */
    private static StoryEditorScene openContacts(Phone p, String conversation) {
        p.tap(conversation);
        p.tap("enter_w");
        p.waitFor(ChatStoryScreen.class, 100);
        p.frames(20);
        p.tap("changeuser_w");
        p.frames(20);
        p.tap("ADD NEW USER");
        // The scene returned by waitFor is kept so its fields can be read later.
        StoryEditorScene s = (StoryEditorScene) p.waitFor(StoryEditorScene.class, 100);
        p.frames(20);
        return s;
    }

    @Test
    public void addsRenamesAndDeletesConversations() {
        Phone p = openConversations();
        addConversation(p, "anna", "plus_w");
        addConversation(p, "bob", "send");
        // Four more conversations bring the total to six: anna, bob, and cy through fy.
        for (String name : new String[]{"cy", "dy", "ey", "fy"}) addConversation(p, name, "plus_w");
        // Six is the most: the plus button goes.
        assertNull(p.find("plus_w"));

        // A new screen reads the story back from its preferences.
        p.back();
        p.waitFor(MainMenuScreen.class, 20);
        p.tap("Conversations");
        p.waitFor(StoryEditScreen.class, 100);
        p.frames(5);
        assertTrue(p.texts().containsAll(Arrays.asList("anna", "bob", "cy", "dy", "ey", "fy")));
        // ConversationsN holds the count, and after the reload it must match the six rows shown.
        assertEquals(6, story().getInteger("ConversationsN", 0));
        assertNull(p.find("plus_w"));

        // The three deletes erase the three letters of "bob" from the edit field, so "ben" is
        // typed into an empty field and becomes the whole new name.
        p.tap("bob");
        p.tap("editcercle_w");
        p.frames(20);
        for (int i = 0; i < 3; i++) p.tap("delete");
        type(p, "ben");
        p.tap("send");
        p.frames(20);
        assertTrue(p.texts().contains("ben"));
        assertFalse(p.texts().contains("bob"));
        // The rename keeps bob's slot, index 1, and leaves the count at six.
        assertEquals("ben", story().getString("Conversations_1"));
        assertEquals(6, story().getInteger("ConversationsN", 0));

        // Deleting the first conversation shifts the rest down: ben moves from slot 1 to 0 and fy
        // from 5 to 4. With five left, the plus button comes back.
        p.tap("anna");
        p.tap("delete_w");
        p.frames(5);
        assertFalse(p.texts().contains("anna"));
        assertEquals(5, story().getInteger("ConversationsN", 0));
        assertEquals("ben", story().getString("Conversations_0"));
        assertEquals("fy", story().getString("Conversations_4"));
        assertNotNull(p.find("plus_w"));
    }

    @Test
    public void contactNamesAndPicture() throws Exception {
        Phone p = openConversations();
        addConversation(p, "anna", "plus_w");
        StoryEditorScene contacts = openContacts(p, "anna");

        // adduser_w opens the keyboard for a new contact name, and send commits it.
        p.tap("adduser_w");
        p.frames(20);
        type(p, "carl");
        p.tap("send");
        p.frames(20);
        // A name of blanks is not added.
        p.tap("adduser_w");
        p.frames(20);
        type(p, "  ");
        p.tap("send");
        p.frames(20);
        // names1, the stored size and the avatar fields all show one contact, so the blank name
        // reached neither the list, the preferences nor the screen.
        assertEquals(Arrays.asList("carl"), Arrays.asList(GameRenderer.names1));
        assertEquals(1, story().getInteger("NamesList1_size", 0));
        assertEquals(1, ((TextField[]) Phone.field(contacts, "avatars")).length);

        // The blanks are deleted and the keyboard lowered; the avatar shows the initial until a
        // picture is picked through the system picker.
        p.tap("delete");
        p.tap("delete");
        p.back();
        // The picked image is a blank PNG 6 pixels wide and 4 high; its width of 6 later proves
        // the loaded texture came from this file.
        File image = new File(p.launcher.getCacheDir(), "face.png");
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        // The first pick taps the avatar by "C", carl's initial.
        String first = pick(p, "C", image);
        TextField avatar = ((TextField[]) Phone.field(contacts, "avatars"))[0];
        // Once a picture is set, the initial is cleared and the field's background is the very
        // Texture held in userPics1.
        assertEquals("", avatar.getText());
        assertSame(GameRenderer.userPics1[0], ((TextureRegionDrawable) avatar.getStyle().background).getRegion().getTexture());
        assertEquals(6, GameRenderer.userPics1[0].getWidth());
        // The stored path lies under the app's files directory rather than at the cache path the
        // image was picked from.
        assertTrue(first.startsWith(p.launcher.getFilesDir().getPath()));
        assertTrue(new File(first).exists());

        // A second picture replaces the first, whose file is deleted.
        String second = pick(p, avatar, image);
        assertNotEquals(first, second);
        assertFalse(new File(first).exists());
        assertTrue(new File(second).exists());

        // Deleting a contact drops its rows and renumbers the later contact's rows.
        p.tap("adduser_w");
        p.frames(20);
        type(p, "dan");
        p.tap("send");
        p.frames(20);
        p.back();
        p.waitFor(ChatStoryScreen.class, 20);
        p.frames(20);
        // Each round picks a contact in the change-user list, focuses the chat field through its
        // actor and sends one line. This gives one action row per contact: carl's "hi", then dan's
        // "yo".
        for (String[] row : new String[][]{{"carl", "hi"}, {"dan", "yo"}}) {
            p.tap("changeuser_w");
            p.frames(20);
            p.tap(row[0]);
            tapActor(p, GameRenderer.storyView.textField);
            p.frames(20);
            type(p, row[1]);
            p.tap("send");
            p.frames(20);
        }
        // Two saved rows confirm both messages were stored before the deletion.
        assertEquals(2, story().getInteger("All_actions_size", 0));
        p.tap("changeuser_w");
        p.frames(20);
        p.tap("ADD NEW USER");
        // The contacts scene is looked up again after the trip through the chat screen, and its
        // deleteButtons are read from this instance.
        contacts = (StoryEditorScene) p.waitFor(StoryEditorScene.class, 100);
        p.frames(20);
        // deleteButtons[0] belongs to carl, the first contact.
        tapActor(p, ((Button[]) Phone.field(contacts, "deleteButtons"))[0]);
        p.frames(20);
        assertEquals(Arrays.asList("dan"), Arrays.asList(GameRenderer.names1));
        assertFalse(p.texts().contains("carl"));
        assertFalse(new File(second).exists());
        // Only dan's row is left and it moves to index 0. Its contact column now reads "1", the
        // place dan moved up to, and its text column keeps "yo".
        assertEquals(1, story().getInteger("All_actions_size", 0));
        assertEquals("1", story().getString("All_actions_0_2"));
        assertEquals("yo", story().getString("All_actions_0_3"));
    }

    /** Taps the avatar, answers the image picker with the file, and returns the stored path. */
    private static String pick(Phone p, Object avatar, File image) {
        // The avatar comes either as a label to tap or as an actor, because it loses its label
        // once a picture is set.
        if (avatar instanceof String) p.tap((String) avatar); else tapActor(p, (Actor) avatar);
        p.frames(2);
        // The tap must have started an ACTION_GET_CONTENT request for a result. The answer goes
        // back as RESULT_OK with the image's file Uri as its data.
        ShadowActivity.IntentForResult request = shadowOf(p.launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(p.launcher).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        p.frames(5);
        // The path is read from list 1's slot for contact 0, the only contact at the time of each
        // pick.
        String path = story().getString("UserPic1path_0");
        assertNotNull(path);
        return path;
    }

    @Test
    public void greenChatNeedsThePurchase() {
        // Nothing bought, no reward: a fresh start, whatever an earlier test in this JVM left.
        BillingClient.resetForTest();
        RewardedAd.resetForTest();
        GameRenderer.greenChatPurchased = false;
        Phone p = openConversations();
        addConversation(p, "anna", "plus_w");
        Object screen = p.screen();
        // The pay menu actor is kept so its visibility can be checked after each tap.
        Actor payMenu = (Actor) Phone.field(screen, "payMenu");

        p.tap("anna");
        // Tapping the blue bubble asks to switch anna to green; with nothing bought, the pay menu
        // opens and the sender type stays 0.
        p.tap("msg_blue");
        assertTrue(payMenu.isVisible());
        assertEquals(0, GameRenderer.senderTypes[0]);
        // An ad without its reward changes nothing.
        tapActor(p, (Actor) Phone.field(screen, "watchAdButton"));
        p.frames(10);
        // One ad was shown and the menu closed, yet type 0 remains in memory and in
        // ConversationsType_0, and the toggle still shows msg_blue.
        assertEquals(1, RewardedAd.shownForTest());
        assertFalse(payMenu.isVisible());
        assertEquals(0, GameRenderer.senderTypes[0]);
        assertEquals(0, story().getInteger("ConversationsType_0", 0));
        assertEquals("msg_blue", ((Button) Phone.field(screen, "bubbleToggleButton")).getStyle().up.toString());

        // With the reward earned, the put-off switch is applied.
        RewardedAd.setRewardForTest(true);
        p.tap("msg_blue");
        tapActor(p, (Actor) Phone.field(screen, "watchAdButton"));
        p.frames(10);
        // Type 0 becomes 1 in both senderTypes and the preferences, and the toggle's up drawable
        // becomes msg_green.
        assertEquals(1, GameRenderer.senderTypes[0]);
        assertEquals(1, story().getInteger("ConversationsType_0", 0));
        assertEquals("msg_green", ((Button) Phone.field(screen, "bubbleToggleButton")).getStyle().up.toString());
        // The reward flag is cleared once it has been used.
        RewardedAd.resetForTest();

        // "get it" opens the store at the green chat.
        p.tap("msg_green");
        tapActor(p, (Actor) Phone.field(screen, "getItButton"));
        p.waitFor(StoreScreen.class, 10);
        assertEquals(2, GameRenderer.storeOrigin);
        assertEquals(4, GameRenderer.focusItemIndex);
    }
}
