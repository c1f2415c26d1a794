/*
 * Checks the in-app store against a billing client, an app-open ad and a rewarded ad whose state
 * the tests set and read through their ForTest methods. Tests reach the store from the story hub
 * or from the green-chat gate on the conversations screen and tap products. They then check which
 * billing flows were launched, which items the store shows as owned, and the GameRenderer flags.
 * unpaid resets those statics before and after each test, and ownership is read as a
 * five-character string from the store's shopItems in the order of PRODUCTS.
 */
package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import app.chat.ShopButton;
import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ralbelio.textingstories.GameRenderer;
import java.time.Duration;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import phone.Phone;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static final String SKU = "com.example.textingstories.";
    /**
     * The order follows the store's layout and the SKU suffixes expected in the launched list; the
     * third label contains a line break, as the button's text does.
     */
    private static final String[] PRODUCTS = {"Remove Ads", "Remove Logo", "Take and Send\nScreenShots", "Add Keyboards", "Green chat"};

    /** Nothing bought, no reward: each test starts as a new install would (statics outlive a test under Robolectric). */
    @Before
    @After
    public void unpaid() {
        BillingClient.resetForTest();
        AppOpenAd.resetForTest();
        RewardedAd.resetForTest();
        GameRenderer.adsDisabled = GameRenderer.logoRemoved = GameRenderer.screenshotAllowed = false;
        GameRenderer.keyboardsPurchased = GameRenderer.greenChatPurchased = GameRenderer.extraUsersUnlocked = false;
        GameRenderer.pendingSend = GameRenderer.storeRequested = false;
    }

    /** Adds a story in the library and opens its hub. */
    private static Phone startAtHub() {
        Phone p = Phone.start();
        p.waitFor(StoriesScreen.class, 600);
        p.tap("ADD New Story");
        // A few frames let the library lay out the new row before it is tapped.
        p.frames(3);
        p.tap("Story 0");
        p.tap("Edit");
        p.waitFor(MainMenuScreen.class, 60);
        return p;
    }

    /** On the conversations screen: adds conversation "ab" with the keyboard and selects it. */
    private static Phone startAtConversation() {
        Phone p = startAtHub();
        p.tap("Conversations");
        p.waitFor(StoryEditScreen.class, 60);
        p.tap("plus_w");
        // The frames let the naming keyboard come up before its keys are tapped.
        p.frames(30);
        p.tap("a");
        p.tap("b");
        p.frames(20);
        p.tap("plus_w");
        p.frames(20);
        // A tap on the new row selects it, which the green-chat gate needs.
        p.tap("ab");
        p.frames(5);
        return p;
    }

    private static ShopButton product(Phone p, String text) {
        return (ShopButton) p.find(text);
    }

    /** Which of the five store items are disabled (owned), in the store's order. */
    private static String owned(Phone p) {
        StringBuilder out = new StringBuilder();
        // 'x' marks a disabled (owned) item and '-' any other, so "-x---" means only Remove Logo
        // is owned.
        for (ShopButton item : (ShopButton[]) Phone.field(p.screen(), "shopItems")) out.append(item.isDisabled() ? 'x' : '-');
        return out.toString();
    }

    private static int conversationType(int row) {
        // Each row's type is kept in the current story's preferences; an unset row reads as 0.
        return Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber).getInteger("ConversationsType_" + row, 0);
    }

    /** The app goes to the background and comes back, as the process lifecycle sees it. */
    private static void leaveAndReturn(Phone p) {
        p.controller.pause().stop();
        // Idling the main looper for a second lets the work posted for the stop run before the app
        // comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        p.controller.restart().resume();
        p.frames(5);
    }

    /** From the hub, a tap on each of the five products (panning sideways to the next) starts its billing flow; unpaid, nothing is owned. */
    @Test
    public void aTapOnAProductStartsItsBillingFlowAndUnpaidChangesNothing() {
        Phone p = startAtHub();
        p.tap("In App Purchase");
        Object store = p.waitFor(StoreScreen.class, 60);
        for (int i = 0; i < PRODUCTS.length; i++) {
            // Dragging from x 900 to 144 pans the row of products sideways so the next one is
            // under its label; the first one needs no pan.
            if (i > 0) p.drag(900, 700, 144, 700);
            p.tap(PRODUCTS[i]);
            p.frames(5);
        }

        // The launched ids follow the tap order, one per product.
        assertEquals(Arrays.asList(SKU + "ads", SKU + "logo", SKU + "screenshot", SKU + "languages", SKU + "greenbubble"),
                BillingClient.launchedForTest());
        // Compared by identity: unpaid, the store screen is never replaced.
        assertTrue(store == p.screen());
        assertEquals("-----", owned(p));
        assertFalse(GameRenderer.adsDisabled || GameRenderer.logoRemoved || GameRenderer.screenshotAllowed
                || GameRenderer.keyboardsPurchased || GameRenderer.greenChatPurchased);
        // No toast at all was shown, not even an error.
        assertNull(ShadowToast.getTextOfLatestToast());
        p.back();
        p.waitFor(MainMenuScreen.class, 10);
    }

    /**
     * Green chat is gated on the conversations screen; "Get it" opens the store on that product; bought (granted by
     * this test on the billing stand-in) it is owned, disabled and drawn pressed, a second tap shows the refund
     * message, and back on the conversations screen the bubble toggle works.
     */
    @Test
    public void aGrantedPurchaseIsOwnedAndLiftsTheGreenChatGate() {
        Phone p = startAtConversation();
        int type = conversationType(0);
        // Without the purchase the blue-bubble toggle leaves the row's type alone and opens the
        // pay menu instead.
        p.tap("msg_blue");
        assertEquals(type, conversationType(0));
        // The y is flipped from a top-down offset of 691 against the 1920-pixel height.
        p.tap(351, 1920 - 691);  // "Get it" on the pay menu
        Object store = p.waitFor(StoreScreen.class, 10);
        Actor green = product(p, "Green chat");
        // The store opens with Green chat centred at 40% of the 1080 width, that is at x 432,
        // within 1 pixel.
        assertEquals(1080 * 0.4f, green.getX(Align.center), 1);

        BillingClient.grantForTest(SKU + "greenbubble");
        p.tap("Green chat");
        p.frames(5);
        // A granted purchase leaves a new screen instance in place of the old store, and that
        // instance shows the item as owned.
        assertNotSame(store, p.screen());
        assertEquals("----x", owned(p));
        assertEquals("inappbtn_p", product(p, "Green chat").getStyle().up.toString());
        p.tap("Green chat");
        p.frames(5);
        assertEquals("for Refund please contact support@store.example", ShadowToast.getTextOfLatestToast());
        // The second tap launched no second billing flow; only the first one is in the list.
        assertEquals(Arrays.asList(SKU + "greenbubble"), BillingClient.launchedForTest());

        p.back();
        p.waitFor(StoryEditScreen.class, 10);
        p.tap("ab");
        p.tap("msg_blue");
        // The toggle flips the type between 0 and 1.
        assertEquals(type == 0 ? 1 : 0, conversationType(0));
    }

    /** Purchases the billing service already holds are owned at start; without SKU details a tap asks to check the connection. */
    @Test
    public void atStartOwnedPurchasesAreRestoredAndWithoutDetailsATapAsksToCheckTheConnection() {
        // Granted before start, so the owned logo must be restored while the app starts rather
        // than through a tap.
        BillingClient.grantForTest(SKU + "logo");
        BillingClient.offerForTest();
        Phone p = startAtHub();
        p.tap("In App Purchase");
        p.waitFor(StoreScreen.class, 60);
        p.frames(3);
        // Only the second item, Remove Logo, is owned.
        assertEquals("-x---", owned(p));

        p.tap("Remove Ads");
        p.frames(3);
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        // The tap reached no billing flow, so nothing was launched and no flag changed.
        assertTrue(BillingClient.launchedForTest().isEmpty());
        assertFalse(GameRenderer.adsDisabled);
    }

    /** The first start loads an app-open ad, a return to the foreground shows it; after Remove Ads is bought none is shown. */
    @Test
    public void theAppOpenAdShowsOnReturnUntilAdsAreRemoved() {
        Phone p = startAtHub();
        // The first start loads the ad but does not show it.
        assertEquals(0, AppOpenAd.shownForTest());
        leaveAndReturn(p);
        assertEquals(1, AppOpenAd.shownForTest());

        p.tap("In App Purchase");
        p.waitFor(StoreScreen.class, 60);
        BillingClient.grantForTest(SKU + "ads");
        p.tap("Remove Ads");
        p.frames(5);
        assertEquals("x----", owned(p));
        leaveAndReturn(p);
        // The count stays at 1: no second ad is shown once ads are removed.
        assertEquals(1, AppOpenAd.shownForTest());
    }

    /** "Watch ad" on the green-chat gate shows a rewarded ad; only an earned reward (granted by this test) applies the toggle. */
    @Test
    public void aRewardedAdUnlocksOnlyAnEarnedReward() {
        Phone p = startAtConversation();
        int type = conversationType(0);
        p.tap("msg_blue");
        // The "Watch ad" button of the pay menu, with y flipped as above.
        p.tap(729, 1920 - 691);  // "Watch ad"
        p.frames(5);
        assertEquals(1, RewardedAd.shownForTest());
        // Without an earned reward nothing is queued and the row keeps its type.
        assertFalse(GameRenderer.pendingSend);
        assertEquals(type, conversationType(0));

        // From here on a shown ad reports an earned reward.
        RewardedAd.setRewardForTest(true);
        p.tap("msg_blue");
        p.tap(729, 1920 - 691);
        p.frames(5);
        assertEquals(2, RewardedAd.shownForTest());
        assertEquals(type == 0 ? 1 : 0, conversationType(0));
        // The reward applies this one toggle but does not count as buying green chat.
        assertFalse(GameRenderer.greenChatPurchased);
    }
}
