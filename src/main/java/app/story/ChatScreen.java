package app.story;

import app.chat.FramedBubble;
import app.chat.MessageBubble;
import app.chat.MessageBubble2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;
import com.ralbelio.textingstories.GameRenderer;
import java.util.Calendar;
import java.util.Locale;

/**
 * Plays a scripted story as a phone chat. One step at a time it reads GameRenderer.storyActions and
 * switches between a lock screen, a contact list and the open conversation, moving the latter two
 * sideways by one screen width.
 */
public class ChatScreen extends BaseScreen {

    private Label dateLabel;
    /**
     * The "MsgTitle" bar at the top of the conversation, stored by addSystemIcon for group 0; it
     * slides right with the chat in slideInLayout and back left in selectConversation.
     */
    private Image titleBar;
    /**
     * Title text of the conversation, stored by addLabel for position -1. Handlers set it to the
     * target conversation's name before switching, and selectConversation sets it again from
     * currentConversation when the chat slides in.
     */
    Label contactNameLabel;
    /**
     * Status bar clock of the chat header, stored by addLabel for position 3. It and
     * lockClockLabel are set to real time minus storyClock, this one with AM/PM and the lock
     * screen one without.
     */
    private Label statusTimeLabel;
    /**
     * Scalable copy of the "Delivered" text, built by addLabel when statusLabels gets its second
     * entry. It is a Container with transform turned on, which slideUpRunnable scales; it stays
     * null until the first rebuildConversation, which slideInLayout and selectConversation check.
     */
    private Container<Label> sentLabel;
    /**
     * Texture behind sendImageSprite, the bottom overlay that sendImage shows while a picture is
     * being sent and slideDownRunnable hides again; disposeResources frees it.
     */
    private Texture sendImageTexture;
    private Image sendImageSprite;
    private Image sendTapSprite;
    /**
     * blankPixmap and blankTexture are made once, on the first emoji-only bubble, as a 1×1 white
     * image; both stay null until then, which disposeResources checks before freeing them.
     */
    private Pixmap blankPixmap;
    private Texture blankTexture;
    /**
     * Newest user bubble built by addTextMessage, addImageMessage or addStaticImage.
     * rebuildConversation clears it and, in one-to-one iMessage chats whose history has a user
     * message, places the Delivered label under it.
     */
    private TextButton lastBubble;
    /**
     * Title image of the contact list, stored by addRowIcon for layer 2. addRowBackground stacks
     * the rows under its Y, so it has to exist before the rows are built.
     */
    private Image listTitleBar;
    /**
     * Action that render runs once, on the frame after continueStory becomes true while
     * actionReady is set; deleteTyped stores a Backspacer here.
     */
    Runnable pendingAction;
    /**
     * White full-screen image placed behind the captured frame in takeScreenshot; a new one is
     * made on each screenshot and hidden when the fade ends.
     */
    private Image overlayWhite;
    /**
     * The single avatar shown beside the typing indicator, unlike avatarBubbles, which hold one
     * avatar per run of messages. createSenderAvatar builds it hidden and updateAvatarAt changes
     * its picture and place.
     */
    private TextButton senderAvatar;
    /**
     * Lock screen background. It is also the actor on which advanceRunnable, pendingAction and the
     * timed continuations are queued with Actions.run, so the next step runs inside stage.act
     * during render.
     */
    Image wallpaper;
    /**
     * Lock screen status icons, assigned by addStatusIcon for dataType 1, 3, 5 and 8 and lifted
     * off screen by liftLockScreen together with the lock screen labels.
     */
    private Image signalIcon;
    private Image lockIcon;
    private Image batteryIcon;
    private Image cameraIcon;
    private Label networkLabel;
    private Label batteryTextLabel;
    private Label lockClockLabel;
    /**
     * Read once when the screen is built. Bubble, list and lock screen positions are computed from
     * these two values, so a later window resize leaves everything where it was placed.
     */
    private final int screenWidth = Gdx.graphics.getWidth();
    private final int screenHeight = Gdx.graphics.getHeight();
    /**
     * True from showNotification until its 3.5 s hide timer or resetTopMessage clears it. The step
     * handlers use it to choose between opening the notified conversation straight from the banner
     * and going through the contact list.
     */
    private boolean headerShowing = false;
    /**
     * Row of storyActions being played. Several timer tasks read this field when they fire rather
     * than copying it at scheduling time, so they see whatever row is current at that moment.
     */
    int messageIndex = -1;
    private int typingRunCount = 0;
    /**
     * Counts showNotification calls; each hide timer compares its captured value, so only the
     * newest banner is hidden. Example: banners 1 s apart get 1 and 2, and the first timer, firing
     * at 3.5 s, finds 2 and does nothing.
     */
    private int topMsgIndex = 0;
    final Character[] cyrillicVowelsLower = {'ы', 'э', 'я', 'и', 'ю'};
    final Character[] cyrillicVowelsUpper = {'У', 'Ы', 'Э', 'Я', 'И', 'Ю'};
    /**
     * 1-based conversation number of the latest addNotification on the lock screen. When headers
     * exist, the lock screen handlers open this conversation first, behind the lock screen, before
     * the step's own target is handled.
     */
    int lastContact = 0;
    /**
     * Sender name labels of group chats, appended by addLabel for position 1; messageRows[i][2]
     * indexes into it, and rebuildConversation empties it.
     */
    private Label[] senderNameLabels = new Label[0];
    /**
     * After rebuildConversation, [0] is the service and start-time label and [1] the "Delivered"
     * label. Before the first rebuild it is empty, so the create and layout methods that read [0]
     * and [1] rely on a conversation having been opened. A Y of exactly 0 on [1] is read as "not
     * placed yet" by adjustBubbles, layoutMessages and the send flights.
     */
    private Label[] statusLabels = new Label[0];
    /**
     * One row per entry of messageBubbles, always grown together so index i of both describes the
     * same message. Columns: [0] story row index, [1] always 0, [2] index into senderNameLabels or
     * -1, [3] index into avatarBubbles or -1, [4] sender (0 is the user), [5] kind (0 text, 2
     * image).
     */
    private int[][] messageRows = new int[0][6];
    private MessageBubble[] messageBubbles = new MessageBubble[0];
    /**
     * Avatars for group-chat runs of incoming messages, appended by addAvatarAt; messageRows[i][3]
     * points to the avatar attached to row i, and a run keeps a single avatar beside its lowest
     * bubble.
     */
    private TextButton[] avatarBubbles = new TextButton[0];
    /**
     * True while the conversation is on screen. Actors created while it is false are placed one
     * screen width to the right, matching the chat's position while the contact list is shown, so
     * the next slide brings them in line with the rest.
     */
    private boolean chatInView = false;
    /**
     * Lock screen notification headers, newest last. addNotification appends, showNotification
     * reuses the newest one, and liftLockScreen hides them all.
     */
    private MessageBubble2[] headers = new MessageBubble2[0];
    /**
     * Seconds per simulated key press, taken from the TypingSpeed preference when the screen is
     * created; it also delays the first character in typeMessage.
     */
    final float typingDelay = getTypingSpeed();
    /**
     * The typing indicator is added to the stage on the first prepareTyping call, not in the
     * constructor, and this flag keeps it from being added twice.
     */
    private boolean typingIndicatorAdded = false;
    /**
     * Six contact list rows, one per slot of conversationNames; buildContactList fills the four
     * arrays and resetRows shows the first conversationCount of them.
     */
    private final Label[] rowNames = new Label[6];
    private final Label[] rowTexts = new Label[6];
    private final Image[] rowArrows = new Image[6];
    private final Button[] rowBackgrounds = new Button[6];
    /**
     * Set together with pendingAction in deleteTyped and cleared by render before it runs
     * pendingAction, so a stored action runs at most once.
     */
    boolean actionReady = false;
    /**
     * Vertical padding factor for text bubbles, chosen by the MsgFont preference: 0 gives 0.4, any
     * other value 0.5. With screenWidth 1080 the base width is 129.6, so the padding is 51.84 or
     * 64.8 pixels.
     */
    private final float bubbleOffset = (getFontSetting() == 0) ? 0.4f : 0.5f;
    /**
     * Which view the handlers assume: 0 before leaving the lock screen, 1 once slideInLayout shows
     * the list, 2 once rebuildConversation has opened a conversation. It is never set back to 0
     * here, and each handler has branches for 0 and 2 only.
     */
    private int stepState = 0;
    private boolean canAdvance = true;
    /**
     * Shared task that plays the next row; callers queue it on the wallpaper with Actions.run
     * rather than calling advanceStep directly.
     */
    final Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            advanceStep();
        }
    };
    /**
     * afterUnlockAction, afterListAction and afterSelectAction are read when their timers fire, not
     * when the timers are scheduled. The handlers assign them before starting liftLockScreen,
     * slideInLayout or selectConversation, and a later reassignment changes what runs.
     */
    private Runnable afterUnlockAction = new Runnable() {
        @Override
        public void run() {
        }
    };
    Runnable afterListAction = new Runnable() {
        @Override
        public void run() {
        }
    };
    Runnable afterSelectAction = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Runs after a user bubble lands in a one-to-one iMessage chat. The Delivered label and its
     * copy are hidden while adjustBubbles moves them under the new bubble, then shown again with a
     * pop from half size to full in 0.2 s.
     */
    private final Runnable slideUpRunnable = new Runnable() {
        @Override
        public void run() {
            statusLabels[1].setVisible(false); // status row
            sentLabel.setVisible(false); // delivered text

            // Comes before the scale actions, because it sets the Y that both labels pop in at.
            adjustBubbles();

            statusLabels[1].addAction(Actions.sequence(Actions.scaleTo(0.5f, 0.5f), Actions.scaleTo(1f, 1f, 0.2f)));
            sentLabel.setVisible(true);
            sentLabel.addAction(Actions.sequence(Actions.scaleTo(0.5f, 0.5f), Actions.scaleTo(1f, 1f, 0.2f)));
        }
    };
    /**
     * Runs when a sent bubble leaves the typing box. If the image send overlay is showing it is
     * turned off. Otherwise the box is reset with the same clearInput/updateInput(false) pair rebuildConversation
     * uses when typedText is empty.
     */
    private final Runnable slideDownRunnable = new Runnable() {
        @Override
        public void run() {
            GameRenderer.sounds[3].play();
            if (sendImageSprite.isVisible()) {
                sendImageSprite.setVisible(false);
                sendTapSprite.setVisible(false);
            } else {
                GameRenderer.storyView.clearInput();
                GameRenderer.storyView.updateInput(false);
            }
        }
    };
    private final TextureAtlas mainPack;
    private final Skin mainSkin;
    private final Stage stage;
    /**
     * Keyboard atlas; addSystemIcon takes groups 3 and 4 from its skin, and typeMessage takes the
     * "send" drawable from it for the send button.
     */
    private final TextureAtlas specialPack;
    private final Skin specialSkin;
    private final TextureAtlas bubblePack;
    private final Skin bubbleSkin;
    private final TextureAtlas animationPack;
    /**
     * Looping animation of the typing pack frames at 0.2 s each; prepareTyping places and shows
     * it, and showTypingFor or scheduleIncoming hide it.
     */
    private final PulseActor typingIndicator;
    /**
     * Stands in for any image index that has no texture in messageImages or extraTextures.
     */
    private final Texture errorImage;
    /**
     * Loaded only when the logo watermark is shown, so it stays null otherwise, which
     * disposeResources checks.
     */
    private Texture iconImage;

    ChatScreen(ScreenStack screenStack) {
        super(screenStack);
        // Clears the static flags that render polls, so a request set before this screen existed
        // doesn't navigate away or act on its first frame.
        GameRenderer.navigateToEditor = false;
        GameRenderer.navigateToStories = false;
        GameRenderer.navigateToMain = false;
        GameRenderer.refreshPending = false;
        GameRenderer.storyView.autoScroll = true;
        GameRenderer.showIntro = false;
        mainPack = new TextureAtlas("btn.pack");
        mainSkin = new Skin(mainPack);
        stage = new Stage();
        // The previous screen's extraTextures are dropped, so image indexes used by type 6 steps
        // and takeScreenshot start from 0 on this screen.
        for (int index = 0; index < GameRenderer.extraTextures.length; index++) {
            GameRenderer.extraTextures[index].getTexture().dispose();
        }
        GameRenderer.extraTextures = new TextureRegion[0];
        specialPack = new TextureAtlas("keyboard.pack");
        specialSkin = new Skin(specialPack);
        bubblePack = new TextureAtlas("bubble.pack");
        bubbleSkin = new Skin(bubblePack);
        animationPack = new TextureAtlas("animations/typing/typing.pack");
        // The Array of atlas regions is passed straight to Animation, so the frame order follows
        // the order of regions in the pack.
        Array frames = animationPack.getRegions();
        Animation animation = new Animation<>(0.2f, frames);
        animation.setPlayMode(Animation.PlayMode.LOOP);
        typingIndicator = new PulseActor(animation);
        // Sized from the width only: with screenWidth 1080 the indicator is 216 by 108 pixels.
        typingIndicator.setSize(screenWidth * 0.2f, screenWidth * 0.1f);
        typingIndicator.setPosition(0, 0);
        typingIndicator.setVisible(false);

        // The avatar starts at the indicator's Y of 0 and hidden; prepareTyping and updateAvatarAt
        // move both later.
        createSenderAvatar(typingIndicator.getY());
        this.errorImage = new Texture("pic error 2.png");
        // Clamps a start row beyond the end to the last row, or to 0 for an empty story. Example:
        // 10 rows and startAction 15 give 9, so messageIndex starts at 8.
        if (GameRenderer.startAction > GameRenderer.storyActions.length - 1) {
            if (GameRenderer.storyActions.length != 0) {
                GameRenderer.startAction = GameRenderer.storyActions.length - 1;
            } else {
                GameRenderer.startAction = 0;
            }
        }
        // advanceStep adds one before reading, so a startAction of 5 makes the first played row
        // index 5.
        messageIndex = GameRenderer.startAction - 1;
        GameRenderer.typedText = "";
        long time = System.currentTimeMillis();
        // Stores the offset between now and startDate, so now minus storyClock starts at startDate
        // and then runs at real speed: three real minutes later every displayed clock is three
        // minutes past startDate.
        GameRenderer.storyClock.setTime(time - GameRenderer.startDate.getTime());
        // Six slots, matching the six contact rows; entries stay null until a conversation's first
        // bubble or first live message fills them.
        GameRenderer.conversationTimes = new String[6];
        GameRenderer.lastMessages = new String[6];
        // The header comes first because it also hands this stage to storyView and builds the send
        // overlays; the lock screen comes last, so its actors are added on top and cover the
        // header and the list.
        buildChatHeader();
        buildContactList();
        buildLockScreen();
        // Translucent app icon in the upper right, added after the lock screen so it sits above
        // every actor built up to here.
        if (!GameRenderer.logoRemoved) {
            iconImage = new Texture("img/icon.png");
            Image icon = new Image(iconImage);
            icon.setSize(screenWidth * 0.2f, screenWidth * 0.2f);
            icon.setOrigin(icon.getWidth() / 2, icon.getHeight() / 2);
            icon.setPosition(screenWidth * 0.7f, screenHeight * 0.8f);
            icon.getColor().a = 0.3f;
            stage.addActor(icon);
        }
    }

    /**
     * Formats a time as a 12-hour "h:mm" string in the device's default time zone, adding " AM" or
     * " PM" when showAmPm is set. Examples: 13:05 gives "1:05 PM", 00:07 gives "12:07 AM", and
     * 9:41 without AM/PM gives "9:41".
     */
    private String formatTimestamp(long timeMillis, boolean showAmPm) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        String currentTime;
        String amPm = (calendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
        int displayHour = calendar.get(Calendar.HOUR);
        if (displayHour == 0) {
            // Calendar.HOUR reports 12 o'clock as 0
            displayHour = 12;
        }
        int displayMinute = calendar.get(Calendar.MINUTE);

        if (displayMinute < 10) {
            currentTime = displayHour + ":0" + displayMinute;
        } else {
            currentTime = displayHour + ":" + displayMinute;
        }

        if (showAmPm) {
            currentTime = currentTime + " " + amPm;
        }

        return currentTime;
    }

    /**
     * Same 1 to 6 mapping as getParticipantNames, for avatar images, with null entries meaning no
     * image.
     */
    private Texture[] getAvatarImages(int conversation) {
        // Numbers outside 1 to 6 give an empty array; callers index the result by participant.
        Texture[] result = new Texture[0];
        switch (conversation) {
            case 1:
                result = GameRenderer.userPics1;
                break;
            case 2:
                result = GameRenderer.userPics2;
                break;
            case 3:
                result = GameRenderer.userPics3;
                break;
            case 4:
                result = GameRenderer.userPics4;
                break;
            case 5:
                result = GameRenderer.userPics5;
                break;
            case 6:
                result = GameRenderer.userPics6;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Lifts the lock screen items by one screen height after 0.3 s, then runs afterUnlockAction
     * after 1.2 s. Handlers that start from the lock screen rely on this 1.2 s plus
     * selectConversation's 0.8 s.
     */
    private void liftLockScreen() {
        // The newest header gets showOpenBubble before the lift, and every header is hidden once
        // the lift starts.
        if (headers.length != 0) {
            headers[headers.length - 1].showOpenBubble(stage);
        }
        // Both clocks are set to story time at the moment of unlocking.
        statusTimeLabel.setText(
                formatTimestamp(System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true));
        lockClockLabel.setText(
                formatTimestamp(System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                Interpolation interpolation = Interpolation.linear;
                // Each item rises one screen height in 0.3 s, which takes it fully off the top.
                // Nothing in this class moves these items back down, so a later call only pushes
                // them further up.
                wallpaper.addAction(Actions.moveTo(wallpaper.getX(), wallpaper.getY() + screenHeight, 0.3f, interpolation));
                signalIcon.addAction(Actions.moveTo(signalIcon.getX(), signalIcon.getY() + screenHeight, 0.3f, interpolation));
                lockIcon.addAction(Actions.moveTo(lockIcon.getX(), lockIcon.getY() + screenHeight, 0.3f, interpolation));
                batteryIcon.addAction(Actions.moveTo(batteryIcon.getX(), batteryIcon.getY() + screenHeight, 0.3f, interpolation));
                cameraIcon.addAction(Actions.moveTo(cameraIcon.getX(), cameraIcon.getY() + screenHeight, 0.3f, interpolation));
                networkLabel.addAction(Actions.moveTo(networkLabel.getX(), networkLabel.getY() + screenHeight, 0.3f, interpolation));
                batteryTextLabel.addAction(Actions.moveTo(batteryTextLabel.getX(), batteryTextLabel.getY() + screenHeight, 0.3f, interpolation));
                lockClockLabel.addAction(Actions.moveTo(lockClockLabel.getX(), lockClockLabel.getY() + screenHeight, 0.3f, interpolation));
                dateLabel.addAction(Actions.moveTo(dateLabel.getX(), dateLabel.getY() + screenHeight, 0.3f, interpolation));
                for (MessageBubble2 header : headers) {
                    header.hideAndClose();
                }
            }
        }, 0.3f);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                afterUnlockAction.run();
            }
        }, 1.2f);
    }

    /**
     * Builds the chat bubble for a type 4 picture from GameRenderer.messageImages, sized by
     * fitWidth and fitHeight. The caller has already appended this message's row and an empty
     * bubble slot, so messageRows' last entry is this message and length - 2 is the previous one;
     * placement and grouping follow the same rules as createTextBubble.
     */
    private MessageBubble createBubble(int senderType, int imageIndex, boolean animate) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        if (imageIndex < GameRenderer.messageImages.length && GameRenderer.messageImages[imageIndex] != null) {
            style.up = new TextureRegionDrawable(new TextureRegion(GameRenderer.messageImages[imageIndex]));
        } else {
            style.up = new TextureRegionDrawable(new TextureRegion(this.errorImage));
        }
        style.font = GameRenderer.fonts[0];
        style.fontColor = (senderType == 0) ? Color.WHITE : Color.BLACK;
        MessageBubble bubble = new MessageBubble("", style, senderType == 0);
        bubble.setSize(fitWidth(bubble.getWidth(), bubble.getHeight()), fitHeight(bubble.getWidth(), bubble.getHeight()));
        // User bubbles end 5% from the right edge; other senders start 5% from the left, or 15% in
        // group chats, leaving room for avatars. Example with screenWidth 1000 and a 300-wide user
        // bubble: x = 950 - 300 = 650.
        float startX = (senderType == 0) ? (
                screenWidth * 0.95f - bubble.getWidth()) : (
                (getParticipantNames(GameRenderer.currentConversation + 1).length < 2) ? screenWidth * 0.05f
                        :
                        screenWidth * 0.15f);
        bubble.setX((chatInView) ? startX : screenWidth + startX);
        float startY;

        String contactPrefix = "Text Message";
        // Picks the vertical slot. Rows before startAction are history: they stack above the
        // service label, which is pushed below each one. The first row at or after startAction
        // goes just under that label, and later rows stack under the previous bubble. Example with
        // screenHeight 2000, the label at 1640 and 100-tall bubbles: the first new bubble goes to
        // 1640 - 100 - 30 = 1510 and the next to 1510 - 100 - 5 = 1405.
        if (GameRenderer.startAction > messageRows[messageRows.length - 1][0]) {
            // While the Delivered label is visible, the bubble goes under whichever is lower,
            // Delivered with a 1.5% gap or the previous bubble with a 0.25% gap.
            if (messageBubbles.length > 1) {
                startY = (statusLabels[1].getY() - bubble.getHeight()
                        - screenHeight * 0.015f);
                float testY = (messageBubbles[messageBubbles.length - 2].getY() - bubble.getHeight()
                        - screenHeight * 0.0025f);
                startY = (statusLabels[1].isVisible()) ? Math.min(startY, testY) : testY;
            } else {
                // A conversation's start time is fixed by its first bubble and kept in
                // conversationTimes, so later rebuilds show the same time.
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                // A senderTypes value of 0 marks an iMessage conversation; any other value shows
                // "Text Message".
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;
                statusLabels[0].setVisible(true);
                statusLabels[0].setText(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                // The first history bubble shares the label's top edge, and the label then moves
                // 1.5% below it.
                bubble.setY(statusLabels[0].getY(Align.top), Align.top);
                startY = bubble.getY();
            }
            // The label's top goes 1.5% under this bubble, keeping it below all history rows.
            statusLabels[0].setY(startY
                    - (screenHeight * 0.015f), Align.top);
        } else {
            if (messageBubbles.length > 1) {
                // The first row after the history goes directly under the service label rather
                // than under the previous bubble.
                if (GameRenderer.startAction > messageRows[messageRows.length - 2][0]) {
                    startY = (statusLabels[0].getY() - bubble.getHeight()
                            - screenHeight * 0.015f);
                } else {
                    startY = (statusLabels[1].getY() - bubble.getHeight()
                            - screenHeight * 0.015f);
                    float testY = (messageBubbles[messageBubbles.length - 2].getY() - bubble.getHeight()
                            - screenHeight * 0.0025f);
                    startY = (statusLabels[1].isVisible()) ? Math.min(startY, testY) : testY;
                }
            } else {
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;

                statusLabels[0].setVisible(true);
                statusLabels[0].setText(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                startY = (statusLabels[0].getY() - bubble.getHeight()
                        - screenHeight * 0.015f);
            }
        }
        bubble.setY(startY);
        // Group with the previous bubble of the same sender, or start a new sender block
        if (messageBubbles.length > 1
                && messageRows[messageRows.length - 2][4] == senderType) {
            // Same sender as the previous message, so no extra gap. markAsOld is applied to the
            // previous bubble only when it is a text bubble whose finished flag is still false.
            if (messageRows[messageRows.length - 2][5] == 0 && !messageBubbles[messageBubbles.length - 2].finished) {
                messageBubbles[messageBubbles.length - 2].markAsOld();
            }
            // In group chats the run's avatar moves down to this bubble and its index passes from
            // the previous row to this one, so only the lowest bubble of a run has an avatar.
            if (senderType != 0 && getParticipantNames(GameRenderer.currentConversation + 1).length > 1) {
                float newX = screenWidth * 0.1f
                        - avatarBubbles[avatarBubbles.length - 1].getWidth()
                        / 2;
                avatarBubbles[avatarBubbles.length - 1].setPosition(
                        (chatInView) ? newX : newX + screenWidth,
                        bubble.getY());
                messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
                messageRows[messageRows.length - 2][3] = -1;
            }
        } else if (messageBubbles.length > 1 && messageRows[messageRows.length - 2][4] != senderType) {
            // A new sender block adds a 1.8% gap; the service label moves with it only when it
            // sits below the bubble, as it does during history rows.
            if (statusLabels[0].getY() < bubble.getY()) {
                statusLabels[0].setY(statusLabels[0].getY() - screenHeight * 0.018f);
            }
            bubble.setY(bubble.getY() - screenHeight * 0.018f);
            // Incoming group messages get another 2.6% of space, a gray sender name above the
            // bubble and a new avatar at the bubble's Y. Sender numbers are 1-based, so senderType
            // - 1 indexes names and avatars. Example with screenHeight 2000: gaps of 36 plus 52
            // pixels.
            if (senderType != 0 && getParticipantNames(GameRenderer.currentConversation + 1).length > 1) {
                if (statusLabels[0].getY() < bubble.getY()) {
                    statusLabels[0].setY(statusLabels[0].getY() - screenHeight * 0.026f);
                }
                bubble.setY(bubble.getY() - screenHeight * 0.026f);
                String senderName = getParticipantNames(GameRenderer.currentConversation + 1)[senderType - 1];
                addLabel(senderName, GameRenderer.fonts[0], Align.left,
                        (chatInView) ? screenWidth * 0.05f + startX
                                : startX + screenWidth * 0.05f + screenWidth,
                        0, bubble.getY() + bubble.getHeight(), Color.GRAY, 1);
                messageRows[messageRows.length - 1][2] = senderNameLabels.length - 1;
                addAvatarAt(bubble.getY(), senderType - 1);
                messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
            }
        } else if (messageBubbles.length == 1 && senderType != 0
                && getParticipantNames(GameRenderer.currentConversation + 1).length > 1) {
            // First message of a group conversation, from someone other than the user: name and
            // avatar as for a new sender block, without the 1.8% gap.
            if (statusLabels[0].getY() < bubble.getY()) {
                statusLabels[0].setY(statusLabels[0].getY() - screenHeight * 0.026f);
            }
            bubble.setY(bubble.getY() - screenHeight * 0.026f);
            String senderName = getParticipantNames(GameRenderer.currentConversation + 1)[senderType - 1];
            addLabel(senderName, GameRenderer.fonts[0], Align.left,
                    (chatInView) ? screenWidth * 0.05f + startX
                            : startX + screenWidth * 0.05f + screenWidth,
                    0, bubble.getY() + bubble.getHeight(), Color.GRAY, 1);
            messageRows[messageRows.length - 1][2] = senderNameLabels.length - 1;
            addAvatarAt(bubble.getY(), senderType - 1);
            messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
        }

        // Origin at the center, so the send flight scales the bubble around its middle.
        bubble.setOrigin(bubble.getWidth() / 2, bubble.getHeight() / 2);
        bubble.setTransform(true);
        stage.addActor(bubble);
        // Only a live message updates the clocks and the contact row; rebuilt rows leave them
        // alone. lastMessages holds a time string, which the contact list shows on that
        // conversation's row.
        if (animate) {
            statusTimeLabel.setText(formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true));
            lockClockLabel.setText(formatTimestamp(
                    System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));
            GameRenderer.lastMessages[GameRenderer.currentConversation] = formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true);
        }
        // Rebuilt bubbles and incoming ones go to the back at once; an animated user bubble stays
        // in front for its flight and is sent back by a 0.2 s timer in the caller.
        if (!animate || senderType != 0) {
            bubble.setZIndex(0);
        }
        return bubble;
    }

    /**
     * Lets showNotification's pending hide go ahead early for the newest header.
     */
    final void resetTopMessage() {
        headerShowing = false;
        if (headers.length > 0) {
            headers[headers.length - 1].relayoutMessages();
        }
    }

    /**
     * Adds a type 4 picture from any sender to the open conversation. The row is written before
     * createBubble runs, because createBubble reads it for placement and grouping.
     */
    final void addImageMessage(int stepIndex, int senderType, int imageIndex, boolean animate) {
        int[][] temp = new int[messageRows.length + 1][6];
        System.arraycopy(messageRows, 0, temp, 0, messageRows.length);
        messageRows = temp;
        messageRows[messageRows.length - 1][0] = stepIndex;
        messageRows[messageRows.length - 1][1] = 0;
        messageRows[messageRows.length - 1][2] = -1;
        messageRows[messageRows.length - 1][3] = -1;
        messageRows[messageRows.length - 1][4] = senderType;
        messageRows[messageRows.length - 1][5] = 2;
        MessageBubble[] tempBubbles = new MessageBubble[messageBubbles.length + 1];
        System.arraycopy(messageBubbles, 0, tempBubbles, 0, messageBubbles.length);
        messageBubbles = tempBubbles;
        messageBubbles[messageBubbles.length - 1] = createBubble(senderType, imageIndex, animate);
        // Only user bubbles become lastBubble. An animated one stays hidden until layoutMessages
        // has shifted the column, so its flight ends at the corrected position.
        if (senderType == 0) {
            lastBubble = messageBubbles[messageBubbles.length - 1];
            if (animate) {
                messageBubbles[messageBubbles.length - 1].setVisible(false);
            }
        }
        // Shifts the column up if needed and, when animating, queues the next row after 0.4 s.
        layoutMessages(animate, 0.4f);
        // if sender is user, and the last row is a simple message row.
        if (senderType == 0 && animate) {
            // optionCount is the number of participants in the conversation.
            int optionCount = getParticipantNames(GameRenderer.currentConversation + 1).length;
            float startY = messageBubbles[messageBubbles.length - 1].getY();
            float startX = messageBubbles[messageBubbles.length - 1].getX();
            if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0 && optionCount < 2) {
                // If the Delivered label is placed and visible and lies below the new bubble's
                // top, the target moves to just under Delivered, because slideUpRunnable then
                // lifts everything below Delivered by its height.
                if (statusLabels[1].getY() != 0
                        && sentLabel.isVisible()
                        && statusLabels[1].getY() < messageBubbles[messageBubbles.length - 1]
                        .getY() + messageBubbles[messageBubbles.length - 1].getHeight()) {
                    startY = statusLabels[1].getY()
                            - messageBubbles[messageBubbles.length - 1].getHeight()
                            - screenHeight * 0.0025f;
                }
                messageBubbles[messageBubbles.length - 1].setVisible(true);
                // scaleTo(0.5f, 0.2f) and moveToAligned take no duration, so the bubble is
                // squashed to half its width and a fifth of its height and jumps to the typing box
                // center at once. It then grows back while moving to its slot in 0.2 s, and
                // slideUpRunnable repositions Delivered; the else branch has no Delivered step.
                messageBubbles[messageBubbles.length - 1]
                        .addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.5f, 0.2f),
                                Actions.moveToAligned(GameRenderer.storyView.textField.getX(Align.center),
                                        GameRenderer.storyView.textField.getY(Align.center), Align.center)),
                                Actions.run(slideDownRunnable),
                                Actions.parallel(
                                        Actions.scaleTo(1f, 1f, 0.2f),
                                        Actions.moveTo(startX, startY,
                                                0.2f)),
                                Actions.run(this.slideUpRunnable)));
            } else {
                messageBubbles[messageBubbles.length - 1].setVisible(true);
                messageBubbles[messageBubbles.length - 1]
                        .addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.5f, 0.2f),
                                Actions.moveToAligned(GameRenderer.storyView.textField.getX(Align.center),
                                        GameRenderer.storyView.textField.getY(Align.center), Align.center)),
                        Actions.run(slideDownRunnable),
                        Actions.parallel(
                                Actions.scaleTo(1f, 1f, 0.2f),
                                Actions.moveTo(startX, startY,
                                        0.2f))));
            }
            // Sends the newest bubble behind the other actors once its 0.2 s flight is over; the
            // array is read when the timer fires.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    messageBubbles[messageBubbles.length - 1].setZIndex(0);
                }
            }, 0.2f);
        }
    }

    /**
     * networkLabel holds "LTE", batteryTextLabel GameRenderer.batteryText, lockClockLabel the lock
     * screen clock and dateLabel the date. lockClockLabel is refreshed with the time.
     */
    private void buildLockScreen() {
        // Uses the packaged w0.jpg when no custom wallpaper is set.
        if (GameRenderer.wallpapers[0] == null) {
            wallpaper = new Image(new Texture("wallpapers/w0.jpg"));
        } else {
            wallpaper = new Image(GameRenderer.wallpapers[0]);
        }
        wallpaper.setSize(screenWidth, screenHeight);
        wallpaper.setOrigin(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
        wallpaper.setPosition(0, 0);
        stage.addActor(wallpaper);
        // Arguments are the size, then x with an anchor fraction of the icon width, then y with an
        // anchor fraction of its height; an anchor of 1 puts the right or top edge on the point.
        addStatusIcon("signal", (float) screenWidth / 15,
                (float) screenWidth / 39,
                screenWidth * 0.02f,
                0,
                screenHeight * 0.98f, 1, 1);
        addStatusLabel("LTE",
                GameRenderer.fonts[0], Color.WHITE, Align.left,
                screenWidth * 1.3f / 15
                        + (float) screenWidth / 50,
                0, screenHeight * 0.98f
                        - (float) screenWidth / 30,
                0, 2);
        addStatusIcon("lock", (float) screenWidth / 45,
                (float) screenWidth / 39,
                screenWidth * 0.5f,
                0.5f, screenHeight * 0.98f, 1, 3);
        addStatusLabel(GameRenderer.batteryText,
                GameRenderer.fonts[0], Color.WHITE, Align.right,
                screenWidth * 0.90f, 1,
                screenHeight * 0.98f
                        - (float) screenWidth / 30,
                0, 4);
        // The skin name comes from batteryLevel, and addStatusIcon appends colorSuffix because
        // dataType 5 is outside 10 to 14.
        addStatusIcon("battery" + GameRenderer.batteryLevel,
                (float) screenWidth / 15,
                (float) screenWidth / 39,
                screenWidth * 0.98f,
                1,
                screenHeight * 0.98f, 1, 5);
        // The lock clock starts at startDate, which storyClock makes equal to story time at
        // construction.
        addStatusLabel(formatTimestamp(GameRenderer.startDate.getTime(), false),
                GameRenderer.thinHugeFonts[0], Color.WHITE, Align.center,
                screenWidth * 0.5f, 0.5f,
                screenHeight * 0.70f, 0, 6);

        addStatusLabel(formatDate(GameRenderer.startDate.getTime()),
                GameRenderer.fonts[0], Color.WHITE, Align.center,
                screenWidth * 0.5f,
                0.5f, screenHeight * 0.67f, 0, 7);
        // Camera icon at the bottom center, anchored by its bottom edge at 1% of the height.
        addStatusIcon("cam",
                screenWidth * 0.1f,
                (float) screenWidth / 39,
                screenWidth * 0.5f,
                0.5f, screenHeight * 0.01f, 0, 8);
    }

    /**
     * Builds the bubble for senderType (0 is the user). The caller has already appended this
     * message's row and an empty slot in messageBubbles, so length - 2 is the previous message and
     * a length of 1 means this is the first.
     */
    private MessageBubble createTextBubble(int senderType, String message, boolean animate) {
        String text = message;
        boolean allEmoji = allEmoji(message.replace("\r", "").replace("\n", ""));
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        MessageBubble bubble;
        // Text made only of characters in storyView.emojiChars (after removing line breaks) gets a 1×1
        // pixmap background and the bubble fonts, and is broken every 6 characters. An empty
        // message also takes this path, since allEmoji is true for it.
        if (allEmoji) {
            // One white texture serves every such bubble.
            if (blankTexture == null) {
                blankPixmap = new Pixmap(1, 1, Pixmap.Format.RGB888);
                blankPixmap.setColor(Color.WHITE);
                blankPixmap.fill();
                blankTexture = new Texture(blankPixmap);
            }
            style.up = new Image(blankTexture).getDrawable();
            text = message.replace("\r", "").replace("\n", "");
            if (text.length() > 6) {
                text = wrapText(text, 6);
            }
        }
        if (allEmoji) {
            // Emoji-only text uses the large fonts on the white pixel background. Other text uses
            // the bubble skin, tinted by one of three packed RGBA colors: two for the user, chosen
            // by the conversation's senderTypes, and one for everyone else.
            style.font = (senderType == 0) ? GameRenderer.messageLargeFonts[0] : GameRenderer.messageLargeAltFonts[0];
            bubble = new MessageBubble(text, style, senderType == 0);
        } else {
            style.font = (senderType == 0) ? GameRenderer.buttonFonts[0] : GameRenderer.typingFonts[0];
            bubble = new MessageBubble(text, style, bubbleSkin,
                    (senderType == 0) ?
                    ((GameRenderer.senderTypes[GameRenderer.currentConversation] == 0)
                            ? new Color(75497471)
                            : new Color(31018239)) :
                    new Color(-404230401), senderType == 0);
        }
        // The minimum width is 12% of the screen; wider text gets half that as side margin, and
        // the height is the label height plus the bubbleOffset padding. Example with screenWidth
        // 1080, bubbleOffset 0.4 and a 300 by 60 label: width max(129.6, 64.8 + 300) = 364.8,
        // height 51.84 + 60 = 111.84.
        float bubbleWidth = screenWidth * 0.12f;
        float padding = bubbleWidth * bubbleOffset;
        float newWidth = bubbleWidth * 0.5f + bubble.getLabel().getWidth();
        bubbleWidth = (bubbleWidth > newWidth) ? bubbleWidth : newWidth;
        float newHeight = padding + bubble.getLabel().getHeight();

        bubble.setSize(bubbleWidth, newHeight);
        bubble.getLabel().setAlignment(Align.left);
        bubble.getLabel().setWrap(false);
        // Same side rule as createBubble: right-aligned for the user, left at 5% or, in group
        // chats, 15% for others.
        float startX = (senderType == 0) ? (
                screenWidth * 0.95f - bubble.getWidth()) : (
                (getParticipantNames(GameRenderer.currentConversation + 1).length < 2) ? screenWidth * 0.05f
                        :
                        screenWidth * 0.15f);
        bubble.setX((chatInView) ? startX : screenWidth + startX);
        float startY;

        String contactPrefix = "Text Message";
        // Vertical slot by the same history and stacking rules as createBubble, measured with this
        // bubble's own height.
        if (GameRenderer.startAction > messageRows[messageRows.length - 1][0]) {
            if (messageBubbles.length > 1) {
                startY = (statusLabels[1].getY() - bubble.getHeight()
                        - screenHeight * 0.015f);
                float testY = (messageBubbles[messageBubbles.length - 2].getY() - bubble.getHeight()
                        - screenHeight * 0.0025f);
                startY = (statusLabels[1].isVisible()) ? Math.min(startY, testY) : testY;
            } else {
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;
                statusLabels[0].setVisible(true);
                statusLabels[0].setText(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                bubble.setY(statusLabels[0].getY(Align.top), Align.top);
                startY = bubble.getY();
            }
            statusLabels[0].setY(startY
                    - (screenHeight * 0.015f), Align.top);
        } else {
            if (messageBubbles.length > 1) {
                if (GameRenderer.startAction > messageRows[messageRows.length - 2][0]) {
                    startY = (statusLabels[0].getY() - bubble.getHeight()
                            - screenHeight * 0.015f);
                } else {
                    startY = (statusLabels[1].getY() - bubble.getHeight()
                            - screenHeight * 0.015f);
                    float testY = (messageBubbles[messageBubbles.length - 2].getY() - bubble.getHeight()
                            - screenHeight * 0.0025f);
                    startY = (statusLabels[1].isVisible()) ? Math.min(startY, testY) : testY;
                }
            } else {
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;

                statusLabels[0].setVisible(true);
                statusLabels[0].setText(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                startY = (statusLabels[0].getY() - bubble.getHeight()
                        - screenHeight * 0.015f);
            }
        }
        bubble.setY(startY);
        // Group with the previous bubble of the same sender, or start a new sender block
        if (messageBubbles.length > 1
                && messageRows[messageRows.length - 2][4] == senderType) {
            if (messageRows[messageRows.length - 2][5] == 0 && !messageBubbles[messageBubbles.length - 2].finished) {
                messageBubbles[messageBubbles.length - 2].markAsOld();
            }
            if (senderType != 0 && getParticipantNames(GameRenderer.currentConversation + 1).length > 1) {
                float newX = screenWidth * 0.1f
                        - avatarBubbles[avatarBubbles.length - 1].getWidth()
                        / 2;
                avatarBubbles[avatarBubbles.length - 1].setPosition(
                        (chatInView) ? newX : newX + screenWidth,
                        bubble.getY());
                messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
                messageRows[messageRows.length - 2][3] = -1;
            }
        } else if (messageBubbles.length > 1 && messageRows[messageRows.length - 2][4] != senderType) {
            if (statusLabels[0].getY() < bubble.getY()) {
                statusLabels[0].setY(statusLabels[0].getY() - screenHeight * 0.018f);
            }
            bubble.setY(bubble.getY() - screenHeight * 0.018f);
            if (senderType != 0 && getParticipantNames(GameRenderer.currentConversation + 1).length > 1) {
                if (statusLabels[0].getY() < bubble.getY()) {
                    statusLabels[0].setY(statusLabels[0].getY() - screenHeight * 0.026f);
                }
                bubble.setY(bubble.getY() - screenHeight * 0.026f);
                String senderName = getParticipantNames(GameRenderer.currentConversation + 1)[senderType - 1];
                addLabel(senderName, GameRenderer.fonts[0], Align.left,
                        (chatInView) ? screenWidth * 0.05f + startX
                                : startX + screenWidth * 0.05f + screenWidth,
                        0, bubble.getY() + bubble.getHeight(), Color.GRAY, 1);
                messageRows[messageRows.length - 1][2] = senderNameLabels.length - 1;
                addAvatarAt(bubble.getY(), senderType - 1);
                messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
            }
        } else if (messageBubbles.length == 1 && senderType != 0
                && getParticipantNames(GameRenderer.currentConversation + 1).length > 1) {
            if (statusLabels[0].getY() < bubble.getY()) {
                statusLabels[0].setY(statusLabels[0].getY() - screenHeight * 0.026f);
            }
            bubble.setY(bubble.getY() - screenHeight * 0.026f);
            String senderName = getParticipantNames(GameRenderer.currentConversation + 1)[senderType - 1];
            addLabel(senderName, GameRenderer.fonts[0], Align.left,
                    (chatInView) ? screenWidth * 0.05f + startX
                            : startX + screenWidth * 0.05f + screenWidth,
                    0, bubble.getY() + bubble.getHeight(), Color.GRAY, 1);
            messageRows[messageRows.length - 1][2] = senderNameLabels.length - 1;
            addAvatarAt(bubble.getY(), senderType - 1);
            messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
        }

        // Origin at the center, so the send flight scales the bubble around its middle.
        bubble.setOrigin(bubble.getWidth() / 2, bubble.getHeight() / 2);
        bubble.setTransform(true);
        stage.addActor(bubble);
        if (animate) {
            statusTimeLabel.setText(formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true));
            lockClockLabel.setText(formatTimestamp(
                    System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));
            GameRenderer.lastMessages[GameRenderer.currentConversation] = formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true);
        }
        // As in createBubble, an animated user bubble stays in front for its flight.
        if (!animate || senderType != 0) {
            bubble.setZIndex(0);
        }
        return bubble;
    }

    /**
     * The title bar (layer 2) must be created first, because addRowBackground stacks the six rows
     * below listTitleBar. All six rows are built and hidden, and resetRows then shows only the used
     * ones.
     */
    private void buildContactList() {
        // The title bar covers the top 2/7 of the screen, and row i's name, time and arrow sit (i
        // + 0.56) row heights below it. Example with screenHeight 1800: title bottom at 1285.7,
        // row 0 text at 1285.7 - 112 = 1173.7, inside a row background spanning 1085.7 to 1285.7.
        addRowIcon("MsgListTitle", screenWidth,
                screenHeight * 2 / 7.0f,
                0, screenHeight
                        - screenHeight * 2 / 7.0f, 2, 0);
        for (int i = 0; i < 6; i++) {
            addRowBackground(i);
            float rowY = screenHeight
                    - screenHeight * 2 / 7.0f
                    - (i + 0.56f) * screenHeight / 9.0f;
            addRowLabel(GameRenderer.conversationNames[i],
                    GameRenderer.titleFonts[0], Align.left,
                    screenWidth * 0.065f,
                    0, rowY,
                    Color.WHITE, 1, i);
            // The right side shows lastMessages, the time of that conversation's latest live
            // message, or nothing before one exists.
            addRowLabel((GameRenderer.lastMessages[i] != null) ? GameRenderer.lastMessages[i] : "",
                    GameRenderer.fonts[0], Align.right,
                    screenWidth * 0.9f, 1,
                    rowY,
                    Color.GRAY, 2, i);
            addRowIcon("arrow_gray", screenWidth * 0.025f,
                    screenWidth * 0.0375f,
                    screenWidth * 0.92f,
                    rowY + screenWidth * 0.0375f, 1, i);
            rowNames[i].setVisible(false);
            rowTexts[i].setVisible(false);
            rowArrows[i].setVisible(false);
        }

        // resetRows then shows only the rows that have a conversation.
        resetRows();
    }

    /**
     * imageIndex is an index into GameRenderer.extraTextures, with errorImage for missing entries.
     * These bubbles are always on the user side at 40% by 35% of the screen, so grouping compares
     * against sender 0.
     */
    private FramedBubble createImageBubble(int imageIndex, boolean animate) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        if (imageIndex < GameRenderer.extraTextures.length && GameRenderer.extraTextures[imageIndex] != null) {
            style.up = new TextureRegionDrawable(new TextureRegion(GameRenderer.extraTextures[imageIndex]));
        } else {
            style.up = new TextureRegionDrawable(new TextureRegion(this.errorImage));
        }
        style.font = GameRenderer.fonts[0];
        style.fontColor = Color.WHITE;
        FramedBubble bubble = new FramedBubble("", style, true);

        bubble.setSize(screenWidth * 0.4f, screenHeight * 0.35f);

        // The right edge sits at 95% of the width, one screen width further right while the chat
        // is hidden.
        float startX = (screenWidth * 0.95f - bubble.getWidth());
        startX = (chatInView) ? startX : startX + screenWidth;
        bubble.setX(startX);

        float startY;

        String contactPrefix = "Text Message";
        // Same history and stacking rules as createBubble; grouping here checks sender 0, and no
        // sender name or avatar is ever added.
        if (GameRenderer.startAction > messageRows[messageRows.length - 1][0]) {
            if (messageBubbles.length > 1) {
                startY = (statusLabels[1].getY() - bubble.getHeight()
                        - screenHeight * 0.015f);
                float testY = (messageBubbles[messageBubbles.length - 2].getY() - bubble.getHeight()
                        - screenHeight * 0.0025f);
                startY = (statusLabels[1].isVisible()) ? Math.min(startY, testY) : testY;
            } else {
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;
                statusLabels[0].setVisible(true);
                statusLabels[0].setText(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                bubble.setY(statusLabels[0].getY(Align.top), Align.top);
                startY = bubble.getY();
            }
            statusLabels[0].setY(startY
                    - (screenHeight * 0.015f), Align.top);
        } else {
            if (messageBubbles.length > 1) {
                if (GameRenderer.startAction > messageRows[messageRows.length - 2][0]) {
                    startY = (statusLabels[0].getY() - bubble.getHeight()
                            - screenHeight * 0.015f);
                } else {
                    startY = (statusLabels[1].getY() - bubble.getHeight()
                            - screenHeight * 0.015f);
                    float testY = (messageBubbles[messageBubbles.length - 2].getY() - bubble.getHeight()
                            - screenHeight * 0.0025f);
                    startY = (statusLabels[1].isVisible()) ? Math.min(startY, testY) : testY;
                }
            } else {
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;

                statusLabels[0].setVisible(true);
                statusLabels[0].setText(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                startY = (statusLabels[0].getY() - bubble.getHeight()
                        - screenHeight * 0.015f);
            }
        }
        bubble.setY(startY);
        // Group with the previous bubble of the same sender, or start a new sender block
        if (messageBubbles.length > 1
                && messageRows[messageRows.length - 2][4] == 0) {
            if (messageRows[messageRows.length - 2][5] == 0 && !messageBubbles[messageBubbles.length - 2].finished) {
                messageBubbles[messageBubbles.length - 2].markAsOld();
            }
        } else if (messageBubbles.length > 1 && messageRows[messageRows.length - 2][4] != 0) {
            if (statusLabels[0].getY() < bubble.getY()) {
                statusLabels[0].setY(statusLabels[0].getY() - screenHeight * 0.018f);
            }
            bubble.setY(bubble.getY() - screenHeight * 0.018f);
        }

        bubble.setOrigin(Align.center);
        bubble.setTransform(true);
        // The frame is a second actor added after the bubble, so it draws over it; addStaticImage
        // scales it along with the bubble.
        stage.addActor(bubble);
        stage.addActor(bubble.frameImage);
        bubble.setFrameVisible(true);
        if (animate) {
            statusTimeLabel.setText(formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true));
            lockClockLabel.setText(formatTimestamp(
                    System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));
            GameRenderer.lastMessages[GameRenderer.currentConversation] = formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true);
        }
        // An animated image bubble stays in front until addStaticImage's 0.2 s timer sends it
        // back.
        if (!animate) {
            bubble.setZIndex(0);
        }
        return bubble;
    }

    /**
     * MsgFont preference, 0 by default; read once to choose bubbleOffset.
     */
    private int getFontSetting() {
        return Gdx.app.getPreferences("setting_preference").getInteger("MsgFont", 0);
    }

    /**
     * Adds a type 6 image, a picture from extraTextures such as an earlier screenshot, always as a
     * user message. Sender 0 is written into the row before createImageBubble runs, because its
     * grouping compares the previous row's sender with 0.
     */
    final void addStaticImage(int stepIndex, int imageIndex, boolean animate) {
        int[][] temp = new int[messageRows.length + 1][6];
        System.arraycopy(messageRows, 0, temp, 0, messageRows.length);
        messageRows = temp;
        messageRows[messageRows.length - 1][0] = stepIndex;
        messageRows[messageRows.length - 1][1] = 0;
        messageRows[messageRows.length - 1][2] = -1;
        messageRows[messageRows.length - 1][3] = -1;
        messageRows[messageRows.length - 1][4] = 0;
        messageRows[messageRows.length - 1][5] = 2;
        MessageBubble[] tempBubbles = new MessageBubble[messageBubbles.length + 1];
        System.arraycopy(messageBubbles, 0, tempBubbles, 0, messageBubbles.length);
        messageBubbles = tempBubbles;
        FramedBubble imageBubble = createImageBubble(imageIndex, animate);
        messageBubbles[messageBubbles.length - 1] = imageBubble;
        lastBubble = messageBubbles[messageBubbles.length - 1];
        if (animate) {
            messageBubbles[messageBubbles.length - 1].setVisible(false);
        }
        // Shifts the column up if needed and, when animating, queues the next row after 0.4 s.
        layoutMessages(animate, 0.4f);
        // if the last row is a static image row.
        if (animate) {
            // Same send flight as addImageMessage, with the frame image squashed and regrown in
            // step with the bubble.
            int optionCount = getParticipantNames(GameRenderer.currentConversation + 1).length;
            float y = messageBubbles[messageBubbles.length - 1].getY();
            float x = messageBubbles[messageBubbles.length - 1].getX();
            if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0 && optionCount < 2) {
                if (statusLabels[1].getY() != 0
                        && sentLabel.isVisible()
                        && statusLabels[1].getY() < messageBubbles[messageBubbles.length - 1]
                        .getY() + messageBubbles[messageBubbles.length - 1].getHeight()) {
                    y = statusLabels[1].getY()
                            - messageBubbles[messageBubbles.length - 1].getHeight()
                            - screenHeight * 0.0025f;
                }
                messageBubbles[messageBubbles.length - 1].setVisible(true);
                messageBubbles[messageBubbles.length - 1]
                        .addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.5f, 0.2f),
                                Actions.moveToAligned(GameRenderer.storyView.textField.getX(Align.center),
                                        GameRenderer.storyView.textField.getY(Align.center), Align.center)),
                                Actions.run(slideDownRunnable),
                                Actions.parallel(
                                        Actions.scaleTo(1f, 1f, 0.2f),
                                        Actions.moveTo(x, y,
                                                0.2f)),
                                Actions.run(this.slideUpRunnable)));
                imageBubble.frameImage.addAction(Actions.sequence(Actions.scaleTo(0.5f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)));
            } else {
                messageBubbles[messageBubbles.length - 1].setVisible(true);
                messageBubbles[messageBubbles.length - 1]
                        .addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.5f, 0.2f),
                                Actions.moveToAligned(GameRenderer.storyView.textField.getX(Align.center),
                                        GameRenderer.storyView.textField.getY(Align.center), Align.center)),
                        Actions.run(slideDownRunnable),
                        Actions.parallel(
                                Actions.scaleTo(1f, 1f, 0.2f),
                                Actions.moveTo(x, y,
                                        0.2f))));
                imageBubble.frameImage.addAction(Actions.sequence(Actions.scaleTo(0.5f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)));
            }
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    messageBubbles[messageBubbles.length - 1].setZIndex(0);
                }
            }, 0.2f);
        }
    }

    /**
     * Builds the conversation header in place at x 0: the title bar across the top ninth, the
     * contact name, and a black status bar of signal, carrier, story clock and battery. It ends by
     * handing the stage to storyView, showing its input panel and adding the send overlays.
     */
    private void buildChatHeader() {
        // Set the background
        addSystemIcon("MsgTitle",
                screenWidth,
                (float) screenHeight / 9, 0,
                screenHeight
                        - (float) screenHeight / 9, 0);
        addLabel(GameRenderer.conversationNames[GameRenderer.currentConversation],
                GameRenderer.titleFonts[0], Align.center,
                screenWidth * 0.5f, 0.5f, screenHeight * 0.91f, Color.WHITE, -1);
        addSystemIcon("signal_b", (float) screenWidth / 15,
                (float) screenWidth / 39,
                0.02f * screenWidth,
                screenHeight * 0.98f
                        - (float) screenWidth / 39, 1);
        addLabel(GameRenderer.carrierName,
                GameRenderer.fonts[0], Align.left,
                screenWidth * 1.3f / 15
                        + (float) screenWidth / 50,
                0, screenHeight * 0.98f
                        - (float) screenWidth / 30,
                Color.BLACK, 0);

        // Position 3 keeps this label as statusTimeLabel; the carrier and battery labels use 0 and
        // are only added to the stage.
        addLabel(formatTimestamp(System.currentTimeMillis()
                - GameRenderer.storyClock.getTime(), true),
                GameRenderer.fonts[0], Align.center,
                screenWidth * 0.5f,
                0.5f, screenHeight * 0.98f
                        - (float) screenWidth / 30,
                Color.BLACK, 3);
        addLabel(GameRenderer.batteryText, GameRenderer.fonts[0],
                Align.right,
                screenWidth * 0.90f, 1,
                screenHeight * 0.98f
                        - (float) screenWidth / 30,
                Color.BLACK, 0);

        addSystemIcon("battery" + GameRenderer.batteryLevel + "_b", (float) screenWidth / 15,
                (float) screenWidth / 39,
                screenWidth * 0.98f - (float) screenWidth / 15,
                screenHeight * 0.98f
                        - (float) screenWidth / 39, 2);
        GameRenderer.storyView.setStage(stage);
        GameRenderer.storyView.showPanel();
        buildInputBar();
    }

    /**
     * Splits text into lines of maxLen characters joined by "\n". Example: "abcdefghij" with 6
     * gives "abcdef\nghij"; a length of exactly 12 gives two full lines with no empty line after
     * them.
     */
    private String wrapText(String text, int maxLen) {
        // One extra line holds the remainder, and it is dropped when the length divides evenly.
        int lines = text.length() / maxLen + 1;
        if (text.length() % maxLen == 0) {
            lines = text.length() / maxLen;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            if (i == lines - 1) {
                out.append(text, i * maxLen, text.length());
            } else {
                out.append(text, i * maxLen, (i + 1) * maxLen);
                out.append("\n");
            }
        }
        return out.toString();
    }

    /**
     * Builds the two hidden send overlays: sendImageSprite across the bottom, 631.1 pixels tall
     * for a width of 1080, and sendTapSprite, a square 26.7% of the width, which sendImage fills
     * with the picture being sent.
     */
    private void buildInputBar() {
        int ws = screenWidth;
        sendImageTexture = new Texture("sendimg.png");
        sendImageSprite = new Image(sendImageTexture);
        sendImageSprite.setSize(screenWidth, ws * 0.008f + ws / 8.72f * 4.0f + ws / 34.0f * 4.0f);
        sendImageSprite.setPosition(0, 0);
        sendImageSprite.setVisible(false);
        stage.addActor(sendImageSprite);
        sendTapSprite = new Image();
        sendTapSprite.setSize(screenWidth * 0.267f, screenWidth * 0.267f);
        sendTapSprite.setPosition(screenWidth * 0.728f, screenWidth * 0.290f);
        sendTapSprite.setVisible(false);
        stage.addActor(sendTapSprite);
    }

    /**
     * Maps the TypingSpeed preference, 3 by default giving 0.05 s, to seconds per key; 0 is the
     * slowest at 0.5 s and 5 the fastest at 0.01 s. The table covers only indexes 0 to 5.
     */
    private float getTypingSpeed() {
        int speed = Gdx.app.getPreferences("setting_preference").getInteger("TypingSpeed", 3);
        float[] speeds = new float[]{0.5f, 0.2f, 0.1f, 0.05f, 0.025f, 0.01f};
        return speeds[speed];
    }

    /**
     * Called from slideUpRunnable after a user bubble lands. If Delivered was placed before,
     * everything below it rises by its height plus 0.25% of the screen height; then Delivered goes
     * just under the newest bubble and sentLabel is centered on it. Example with screenHeight
     * 2000: Delivered 40 tall at 500 and the new bubble at 420, which rises to 465, after which
     * Delivered moves to about 422 for a width of 1080.
     */
    private void adjustBubbles() {
        if (statusLabels[1].getY() != 0f) {
            if (statusLabels[0].getY() < statusLabels[1].getY()) {
                statusLabels[0].setY(statusLabels[0].getY() + statusLabels[1].getHeight() + screenHeight * 0.0025f);
            }
            for (MessageBubble b : messageBubbles) {
                if (b.getY() < statusLabels[1].getY()) {
                    b.setY(b.getY() + statusLabels[1].getHeight() + screenHeight * 0.0025f);
                }
            }
        }

        statusLabels[1].setY(messageBubbles[messageBubbles.length - 1].getY() - statusLabels[1].getHeight() - screenWidth
                * 0.0025f);

        //adjust delivered text position after move
        sentLabel.setY(statusLabels[1].getY()
                + statusLabels[1].getHeight() / 2);
    }

    /**
     * Shows the typing indicator for time seconds, used when a delay string asks for another
     * participant to type during the user's own step. A later prepareTyping call stops this call's
     * timer from hiding the indicator.
     */
    final void showTypingFor(int senderType, float time) {
        prepareTyping(senderType);
        final int snapshot = typingRunCount;

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (snapshot == typingRunCount) {
                    typingIndicator.setVisible(false);
                    senderAvatar.setVisible(false);
                }
            }
        }, time);
    }

    /**
     * Plays an incoming message with a typing lead-in: the indicator shows at once, and after time
     * + 1 s it hides, sound 1 plays and the message is added with animation. mediaType 0 adds text
     * and 4 parses message as a messageImages index. Example: a requiredDelay of 2 gives 3 s of
     * typing.
     */
    final void scheduleIncoming(int stepIndex, int senderType, String message, int mediaType,
                                 float time) {
        prepareTyping(senderType);
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                typingIndicator.setVisible(false);
                senderAvatar.setVisible(false);
                GameRenderer.sounds[1].play();
                switch (mediaType) {
                    case 0:
                        addTextMessage(stepIndex, senderType, message, true);
                        break;
                    case 4:
                        addImageMessage(stepIndex, senderType, Integer.parseInt(message), true);
                        break;
                    default:
                        break;
                }
            }
        }, time + 1);
    }

    /**
     * Forwards one character to storyView's key animation with this screen's per-key delay; isLast
     * marks the final character.
     */
    final void typeLetter(Character character, boolean isLast) {
        GameRenderer.storyView.pressKey(character, typingDelay, isLast);
    }

    /**
     * Lifts the whole column once its lowest item reaches the typing box, then parks the typing
     * indicator under the newest item. targetHeight is the box top plus 2% of the screen height,
     * raised by 1.2 indicator heights while it shows and by the Delivered height in one-to-one
     * iMessage chats. Example: box top 600, screenHeight 2000 and the newest bubble at 560 with
     * nothing lower give a target of 640 and a shift of 80 before those extras.
     */
    private void layoutMessages(boolean animate, float duration) {
        float targetHeight = GameRenderer.storyView.textField.getY(Align.top)
                + screenHeight * 0.02f;

        if (messageBubbles.length != 0) {
            float lastY = messageBubbles[messageBubbles.length - 1].getY();
            // Nothing moves until the newest bubble, the service label or a placed Delivered label
            // is at or below the target.
            if (lastY <= targetHeight
                    || statusLabels[0].getY() <= targetHeight
                    || statusLabels[1].getY() != 0 && statusLabels[1].getY() <= targetHeight) {
                if (typingIndicator.isVisible()) {
                    targetHeight = (float) (targetHeight + typingIndicator.getHeight() * 1.2);
                }
                if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                        && getParticipantNames(GameRenderer.currentConversation + 1).length < 2) {
                    // status row
                    targetHeight = targetHeight + statusLabels[1].getHeight();
                }

                // maxHeight is the lowest item; in one-to-one iMessage chats a Delivered label
                // below it takes its place.
                float maxHeight = Math.min(
                        messageBubbles[messageBubbles.length - 1].getY(),
                        statusLabels[0].getY());
                if (statusLabels[1].getY() < maxHeight && getParticipantNames(GameRenderer.currentConversation + 1).length < 2
                        && GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) {
                    // A zero from statusLabels[1].getY() means the Delivered label has not been
                    // placed yet, so its height is reserved below the lowest item instead.
                    maxHeight = (statusLabels[1].getY() != 0) ? statusLabels[1].getY()
                            : maxHeight - statusLabels[1].getHeight() * 1.1f;
                }
                // Bubbles, sender names, status labels and sentLabel all move by the same amount,
                // and each avatar is set to its bubble's new Y.
                float shiftY = targetHeight - maxHeight;
                for (int i = messageBubbles.length - 1; i > -1; i--) {
                    messageBubbles[i].setY(messageBubbles[i].getY() + shiftY);
                    if (messageRows[i][2] != -1) {
                        senderNameLabels[messageRows[i][2]].setY(senderNameLabels[messageRows[i][2]].getY()
                                + shiftY);
                    }
                    if (messageRows[i][3] != -1) {
                        avatarBubbles[messageRows[i][3]].setY(messageBubbles[i].getY());
                    }
                }
                for (Label status : statusLabels) {
                    status.setY(status.getY() + shiftY);
                }
                sentLabel.setY(sentLabel.getY() + shiftY);
            }
        }
        // The indicator goes 1.1 of its heights under the newest bubble, or under sentLabel when
        // that is visible and lower, and the sender avatar follows it.
        if (typingIndicator.isVisible()) {
            float minY = Math.min(messageBubbles[messageBubbles.length - 1].getY(),
                    sentLabel.getY());
            minY = (sentLabel.isVisible()) ? minY : messageBubbles[messageBubbles.length - 1]
                    .getY();
            typingIndicator.setY(minY
                    - typingIndicator.getHeight() * 1.1f);
            senderAvatar.setY(typingIndicator.getY());
        }
        // Animated additions continue the story after the given duration, queued on the wallpaper.
        if (animate) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    wallpaper.addAction(Actions.run(advanceRunnable));
                }
            }, duration);
        }
    }

    /**
     * Shows the typing indicator under the conversation. If it would sit below startY, every
     * bubble, label and avatar is first moved up by the difference. senderType is the 1-based
     * sender whose avatar is shown.
     */
    private void prepareTyping(int senderType) {
        // Example: box top 600, screenHeight 2000 and an indicator 108 tall give startY 600 + 40 +
        // 248.4 = 888.4; with the lowest item at 700 everything rises 188.4 and the indicator
        // lands at 700 - 108 - 5 + 188.4 = 775.4.
        float startY = GameRenderer.storyView.textField.getY(Align.top)
                + screenHeight * 0.02f + typingIndicator.getHeight() * 2.3f;
        // lowestY is the lower of the service label and the newest bubble, or a visible Delivered
        // label in one-to-one iMessage chats when that is lower still.
        float lowestY = statusLabels[0].getY();
        if (messageBubbles.length != 0 && messageBubbles[messageBubbles.length - 1].getY() < statusLabels[0]
                .getY()) {
            lowestY = messageBubbles[messageBubbles.length - 1].getY();
        }
        if (statusLabels[1].isVisible() && statusLabels[1].getY() < lowestY
                && getParticipantNames(GameRenderer.currentConversation + 1).length < 2
                && GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) {
            lowestY = statusLabels[1].getY();
        }
        float shiftY = startY - lowestY;
        if (shiftY > 0) {
            for (Label label : statusLabels) {
                label.setY(label.getY() + shiftY);
            }
            for (MessageBubble bubble : messageBubbles) {
                bubble.setY(bubble.getY() + shiftY);
            }
            for (Label label : senderNameLabels) {
                label.setY(label.getY() + shiftY);
            }
            for (TextButton avatar : avatarBubbles) {
                avatar.setY(avatar.getY() + shiftY);
            }
            sentLabel.setY(sentLabel.getY() + shiftY);
        }
        float startX = (getParticipantNames(GameRenderer.currentConversation + 1).length < 2) ? screenWidth * 0.05f
                :
                screenWidth * 0.15f;
        float indicatorY = lowestY - typingIndicator.getHeight() - screenHeight * 0.0025f;
        if (shiftY > 0) {
            indicatorY += shiftY;
        }
        typingIndicator.setPosition(startX, indicatorY);
        typingIndicator.setVisible(true);

        // Group iMessage chats with extra users unlocked show the sender's avatar beside the
        // indicator, but only when the previous message came from someone else, because a run from
        // the same sender already has its own avatar.
        if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0 && GameRenderer.extraUsersUnlocked
                && getParticipantNames(GameRenderer.currentConversation + 1).length > 1) {
            updateAvatarAt(indicatorY, senderType);
            senderAvatar.setVisible(messageBubbles.length < 1
                    || messageRows[messageRows.length - 1][4] != senderType);
        }

        // Each call invalidates hide timers started by earlier showTypingFor calls, which
        // compare against this counter.
        typingRunCount++;
        if (!typingIndicatorAdded) {
            typingIndicatorAdded = true;
            stage.addActor(typingIndicator);
        }
    }

    /**
     * stepIndex is the row index, stepType the step type (4 or 6) and imageIndex the image index
     * from the payload. A type 6 index not yet in extraTextures skips the preview and just advances.
     */
    final void sendImage(int stepIndex, int stepType, int senderType, int imageIndex) {
        // Type 6 pictures come from extraTextures, which takeScreenshot fills; an index not
        // captured yet ends the step at once.
        if (stepType == 6 && imageIndex >= GameRenderer.extraTextures.length) {
            wallpaper.addAction(Actions.run(advanceRunnable));
            return;
        }
        // A user row can carry a typing lead-in for another participant in its delay string.
        if (senderType == 0) {
            String delayText = GameRenderer.storyActions[stepIndex][4];
            if (needsTyping(delayText)) {
                showTypingFor(parseTypingSender(delayText), parseDelaySeconds(delayText));
            }
        }
        // Camera key press and sound 2, then the picked picture is put in sendTapSprite; both
        // overlays are raised to the top of the stage before they are shown.
        GameRenderer.storyView.pressCamera();
        GameRenderer.sounds[2].play();
        if (stepType == 4) {
            if (imageIndex < GameRenderer.messageImages.length && GameRenderer.messageImages[imageIndex] != null) {
                sendTapSprite.setDrawable(new TextureRegionDrawable(new TextureRegion(GameRenderer.messageImages[imageIndex])));
            } else {
                sendTapSprite.setDrawable(new TextureRegionDrawable(new TextureRegion(this.errorImage)));
            }
        } else if (stepType == 6) {
            if (imageIndex < GameRenderer.extraTextures.length && GameRenderer.extraTextures[imageIndex] != null) {
                sendTapSprite.setDrawable(new TextureRegionDrawable(GameRenderer.extraTextures[imageIndex]));
            } else {
                sendTapSprite.setDrawable(new TextureRegionDrawable(new TextureRegion(this.errorImage)));
            }
        }
        sendImageSprite.setZIndex(stage.getActors().size - 1);
        sendTapSprite.setZIndex(stage.getActors().size - 1);
        sendTapSprite.setVisible(true);
        sendImageSprite.setVisible(true);
        // EffectDelayTask takes over after 0.3 s with the step's type, row, sender and image
        // index.
        Timer.schedule(new EffectDelayTask(this, stepType, stepIndex, senderType, imageIndex), 0.3f);
    }

    /**
     * conversation is the conversation number. Shows a notification header with the sender's name
     * and a preview of the current row. The typing box is borrowed at 95% width to wrap the
     * preview, then its old text and width are put back.
     */
    private void addNotification(int conversation, boolean isImage) {
        // Reads the row at messageIndex when called: the payload in [3] and the 1-based sender in
        // [2].
        String msg = GameRenderer.storyActions[messageIndex][3];
        String textBuffer = GameRenderer.storyView.textField.getText();
        float widthBuffer = GameRenderer.storyView.textField.getWidth();
        GameRenderer.storyView.textField.setWidth(screenWidth * 0.95f);
        msg = msg.replace("\n", "").replace("\r", "");
        GameRenderer.storyView.textField.setText(msg);
        GameRenderer.storyView.textField.calculateOffsets();
        // getInputText returns the text as the box holds it after its 95% width layout. If that
        // holds a second "\r", or else a second "\n", everything from four characters before it is
        // replaced by "...". Example: "Hello there\nhow are you\nfine" becomes "Hello there\nhow
        // are...".
        String trimmed = GameRenderer.storyView.getInputText();
        // Keep only the first two lines of the preview
        int newLine = trimmed.indexOf("\r", trimmed.indexOf("\r") + 1);
        if (newLine == -1) {
            newLine = trimmed.indexOf("\n", trimmed.indexOf("\n") + 1);
        }
        if (newLine != -1) {
            trimmed = trimmed.substring(0, newLine - 4) + "...";
        }
        String contact = getParticipantNames(conversation)[Integer.parseInt(
                GameRenderer.storyActions[messageIndex][2]) - 1];
        // Picture rows replace the text preview entirely.
        if (isImage) {
            trimmed = "Sent you an image";
        }
        addHeaderEntry(contact, trimmed);
        // Each older header moves up by the total height of the one after it, so the stack grows
        // upward with the newest at the bottom.
        if (headers.length > 1) {
            for (int i = 0; i < headers.length - 1; i++) {
                headers[i].shiftUpBy(headers[i + 1].totalHeight());
            }
        }
        // Placed just above the wallpaper, so it shows over the background but under the lock
        // screen icons and labels added after it.
        headers[headers.length - 1].setZIndex(wallpaper.getZIndex() + 1);
        headers[headers.length - 1].animateEntrance();

        GameRenderer.storyView.textField.setWidth(widthBuffer);
        GameRenderer.storyView.textField.setText(textBuffer);

        // Tells the next lock screen handler which conversation to open first.
        lastContact = conversation;
        // The next row plays 0.6 s after the header appears.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                wallpaper.addAction(Actions.run(advanceRunnable));
            }
        }, 0.6f);
    }

    /**
     * Slides chat and list one screen width to the right to show the contact list, refreshing each
     * row's text from lastMessages. Runs afterListAction after 0.8 s.
     */
    final void slideInLayout() {
        // stepState 1 and, further down, chatInView false make bubbles created from now on start
        // one screen width to the right.
        stepState = 1;
        float offsetX = screenWidth;
        float duration = 0.3f;
        titleBar.addAction(Actions.moveTo(titleBar.getX() + offsetX, titleBar.getY(), duration,
                Interpolation.linear));
        contactNameLabel.addAction(Actions.moveTo(contactNameLabel.getX() + offsetX, contactNameLabel.getY(), duration,
                Interpolation.linear));
        for (Label label : senderNameLabels) {
            label.addAction(Actions.moveTo(label.getX() + offsetX, label.getY(), duration, Interpolation.linear));
        }
        for (MessageBubble bubble : messageBubbles) {
            bubble.addAction(Actions.moveTo(bubble.getX() + offsetX, bubble.getY(), duration, Interpolation.linear));
        }
        for (TextButton avatar : avatarBubbles) {
            avatar.addAction(Actions.moveTo(avatar.getX() + offsetX, avatar.getY(), duration, Interpolation.linear));
        }
        for (Label label : statusLabels) {
            label.addAction(Actions.moveTo(label.getX() + offsetX, label.getY(), duration, Interpolation.linear));
        }
        if (sentLabel != null) {
            sentLabel.addAction(Actions.moveTo(sentLabel.getX() + offsetX, sentLabel.getY(), duration,
                    Interpolation.linear));
        }
        // The indicator is moved only while visible.
        if (typingIndicator != null) {
            if (typingIndicator.isVisible()) {
                typingIndicator.addAction(Actions.moveTo(typingIndicator.getX() + offsetX, typingIndicator.getY(),
                        duration,
                        Interpolation.linear));
            }
        }
        GameRenderer.storyView.slideRight();
        listTitleBar.addAction(Actions.moveTo(listTitleBar.getX() + offsetX, listTitleBar.getY(), duration,
                Interpolation.linear));
        for (int i = 0; i < 6; i++) {
            rowNames[i].addAction(Actions.moveTo(rowNames[i].getX() + offsetX, rowNames[i].getY(), duration,
                    Interpolation.linear));
            rowTexts[i].addAction(Actions.moveTo(rowTexts[i].getX() + offsetX, rowTexts[i].getY(), duration,
                    Interpolation.linear));
            rowArrows[i].addAction(Actions.moveTo(rowArrows[i].getX() + offsetX, rowArrows[i].getY(), duration,
                    Interpolation.linear));
            rowBackgrounds[i].addAction(Actions.moveTo(rowBackgrounds[i].getX() + offsetX, rowBackgrounds[i].getY(),
                    duration, Interpolation.linear));
            // Row times refresh from lastMessages as the list slides in, so live messages since
            // the last visit show their time.
            String lastMessage = GameRenderer.lastMessages[i] != null ? GameRenderer.lastMessages[i] : "";
            rowTexts[i].setText(lastMessage);
        }
        statusTimeLabel.setText(formatTimestamp(System.currentTimeMillis()
                - GameRenderer.storyClock.getTime(), true));
        lockClockLabel.setText(formatTimestamp(
                System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));
        chatInView = false;
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                afterListAction.run();
            }
        }, 0.8f);
    }

    /**
     * Shows and fills the first conversationCount rows; conversationCount is used as a row index,
     * so it must stay within 6.
     */
    private void resetRows() {
        for (int i = 0; i < GameRenderer.conversationCount; i++) {
            rowNames[i].setVisible(true);
            rowNames[i].setText(GameRenderer.conversationNames[i]);
            rowTexts[i].setVisible(true);
            rowTexts[i].setText(GameRenderer.lastMessages[i]);
            rowArrows[i].setVisible(true);
        }
    }

    /**
     * Rebuilds the open chat from scratch by replaying every earlier row of conversation number
     * conversation + 1, without animation. Type 2 and 3 rows only change typedText, so text typed
     * but not sent is restored into the box afterwards.
     */
    private void rebuildConversation(int conversation) {
        // stepState 2 tells the handlers that a conversation is open.
        stepState = 2;
        // Old actors are hidden and the arrays replaced; the hidden actors remain on the stage.
        for (MessageBubble bubble : messageBubbles) {
            bubble.setVisible(false);
        }
        for (TextButton avatar : avatarBubbles) {
            avatar.setVisible(false);
        }
        for (Label label : senderNameLabels) {
            label.setVisible(false);
        }
        for (Label label : statusLabels) {
            label.setY(0);
            label.setVisible(false);
        }
        if (sentLabel != null) {
            sentLabel.setVisible(false);
        }

        messageRows = new int[0][6];
        messageBubbles = new MessageBubble[0];
        avatarBubbles = new TextButton[0];
        senderNameLabels = new Label[0];
        statusLabels = new Label[0];
        lastBubble = null;
        GameRenderer.typedText = "";
        // statusLabels[0] starts at 82% of the height with the service name and "Today ", and
        // createBubble appends the start time once the first bubble arrives.
        String infoText = ((GameRenderer.senderTypes[GameRenderer.currentConversation] != 0) ? "Text Message"
                : "iMessage") + "\nToday ";
        addLabel(infoText, GameRenderer.fonts[0], Align.center,
                (chatInView) ? screenWidth / 2.0f
                        : screenWidth + screenWidth / 2.0f,
                0.5f, screenHeight * 0.82f, Color.GRAY, 2);
        statusLabels[0].setVisible(false);
        // statusLabels[1] is "Delivered" at y 0, the value other methods read as "not placed yet";
        // adding it as the second status label also builds sentLabel.
        addLabel("Delivered", GameRenderer.fonts[0], Align.center,
                (chatInView) ? screenWidth * 0.95f
                        : screenWidth + screenWidth * 0.95f, 1,
                0, Color.GRAY, 2);
        statusLabels[1].setVisible(false);

        sentLabel.setVisible(false);

        // Replays rows before messageIndex that belong to this conversation. Row numbers are
        // 1-based, so conversation 0 matches rows whose [0] is "1".
        for (int stepIndex = 0; stepIndex < messageIndex; stepIndex++) {
            String stepKey = "" + (conversation + 1);
            if (GameRenderer.storyActions[stepIndex][0].equals(stepKey)) {

                switch (GameRenderer.storyActions[stepIndex][1]) {
                    case "0":
                        addTextMessage(stepIndex, Integer.parseInt(GameRenderer.storyActions[stepIndex][2]),
                                GameRenderer.storyActions[stepIndex][3], false);
                        break;
                    case "2":
                        String message = GameRenderer.storyActions[stepIndex][3];
                        message = message.replace("\r", "").replace("\n", "");
                        GameRenderer.typedText = GameRenderer.typedText + message;
                        break;
                    case "3":
                        // A delete count beyond the draft empties it: deleting 5 from "abc" leaves
                        // "".
                        int deleteCount = Integer.parseInt(GameRenderer.storyActions[stepIndex][3]);
                        deleteCount = (GameRenderer.typedText.length() < deleteCount)
                                ? GameRenderer.typedText.length() : deleteCount;
                        GameRenderer.typedText = GameRenderer.typedText.substring(0,
                                GameRenderer.typedText.length() - deleteCount);
                        break;
                    case "4":
                        addImageMessage(stepIndex, Integer.parseInt(GameRenderer.storyActions[stepIndex][2]),
                                Integer.parseInt(GameRenderer.storyActions[stepIndex][3]), false);
                        break;
                    case "6":
                        addStaticImage(stepIndex, Integer.parseInt(GameRenderer.storyActions[stepIndex][3]), false);
                        break;
                    default:
                        break;
                }
            }
        }
        // One-to-one iMessage history with any user bubble places Delivered under the newest one,
        // and the service label is pushed down as well when it lies below that bubble.
        if (lastBubble != null && messageBubbles.length != 0 && getParticipantNames(conversation + 1).length < 2
                && GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) {
            statusLabels[1].setY(lastBubble.getY()
                    - statusLabels[1].getHeight() - screenWidth * 0.0025f);
            statusLabels[1].setVisible(true);
            if (statusLabels[0].getY() < lastBubble.getY()) {
                statusLabels[0].setY(statusLabels[0].getY()
                        - statusLabels[1].getHeight() - screenWidth * 0.0025f);
            }
        }

        // A leftover draft goes back into the box in the typing style; otherwise the box is reset.
        if (!GameRenderer.typedText.equals("")) {
            GameRenderer.storyView.textField.setStyle(GameRenderer.storyView.typingStyle);
            GameRenderer.storyView.textField.setText(GameRenderer.typedText);
            GameRenderer.storyView.textField.setDisabled(false);
        } else {
            GameRenderer.storyView.clearInput();
            GameRenderer.storyView.updateInput(false);
        }
    }

    /**
     * Opens a conversation from the contact list. The row pressed and released is
     * GameRenderer.currentConversation's, so callers set that first; conversation is the 0-based
     * index passed on to rebuildConversation.
     */
    final void selectConversation(int conversation) {
        InputEvent touchEvent = new InputEvent();
        touchEvent.setType(InputEvent.Type.touchDown);
        rowBackgrounds[GameRenderer.currentConversation].fire(touchEvent);
        // After 0.3 s of pressed look, the title and name slide left, the conversation is rebuilt
        // one screen width to the right, and chat, list and typing box all slide one screen width
        // left in 0.3 s.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                InputEvent releaseEvent = new InputEvent();
                releaseEvent.setType(InputEvent.Type.touchUp);
                rowBackgrounds[GameRenderer.currentConversation].fire(releaseEvent);
                titleBar.addAction(Actions.moveTo(titleBar.getX() - screenWidth,
                        titleBar.getY(), 0.3f, Interpolation.linear));
                contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                contactNameLabel.addAction(Actions.moveTo(
                        contactNameLabel.getX() - screenWidth, contactNameLabel.getY(), 0.3f,
                        Interpolation.linear));
                // Rebuilding runs before the slide loops and before chatInView turns true, so
                // the rebuilt bubbles start one screen width to the right and slide in with
                // everything else.
                rebuildConversation(conversation);
                for (Label label : senderNameLabels) {
                    label.addAction(Actions.moveTo(label.getX() - screenWidth, label.getY(), 0.3f,
                            Interpolation.linear));
                }
                for (MessageBubble bubble : messageBubbles) {
                    bubble.addAction(Actions.moveTo(bubble.getX() - screenWidth, bubble.getY(), 0.3f, Interpolation.linear));
                }
                for (TextButton avatar : avatarBubbles) {
                    avatar.addAction(Actions.moveTo(avatar.getX() - screenWidth, avatar.getY(), 0.3f, Interpolation.linear));
                }
                for (Label label : statusLabels) {
                    label.addAction(Actions.moveTo(label.getX() - screenWidth, label.getY(), 0.3f,
                            Interpolation.linear));
                }
                if (sentLabel != null) {
                    sentLabel.addAction(Actions.moveTo(sentLabel.getX() - screenWidth,
                            sentLabel.getY(), 0.3f, Interpolation.linear));
                }
                GameRenderer.storyView.slideLeft();

                listTitleBar.addAction(Actions.moveTo(listTitleBar.getX() - screenWidth,
                        listTitleBar.getY(), 0.3f, Interpolation.linear));
                for (int i = 0; i < 6; i++) {
                    rowNames[i].addAction(Actions.moveTo(
                            rowNames[i].getX() - screenWidth, rowNames[i].getY(), 0.3f,
                            Interpolation.linear));
                    rowTexts[i].addAction(Actions.moveTo(
                            rowTexts[i].getX() - screenWidth, rowTexts[i].getY(), 0.3f,
                            Interpolation.linear));
                    rowArrows[i].addAction(Actions.moveTo(
                            rowArrows[i].getX() - screenWidth, rowArrows[i].getY(), 0.3f,
                            Interpolation.linear));
                    rowBackgrounds[i].addAction(Actions.moveTo(
                            rowBackgrounds[i].getX() - screenWidth, rowBackgrounds[i].getY(), 0.3f,
                            Interpolation.linear));
                }
                chatInView = true;
            }
        }, 0.3f);
        // The clocks update at the tap, before the 0.3 s press has finished.
        statusTimeLabel.setText(formatTimestamp(System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true));
        lockClockLabel.setText(formatTimestamp(System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));

        // afterSelectAction fires 0.8 s after the selection, by which time the 0.3 s press and the
        // 0.3 s slide have finished.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                afterSelectAction.run();
            }
        }, 0.8f);
    }

    /**
     * True only for iMessage conversations that are either one-to-one or have extra users
     * unlocked, and only for a delay string of at least 4 characters, the length that carries the
     * sender and duration fields.
     */
    private boolean needsTyping(String delayText) {
        return GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                && (GameRenderer.extraUsersUnlocked || getParticipantNames(GameRenderer.currentConversation + 1).length < 2)
                && delayText.length() >= 4;
    }

    /**
     * Shows or refreshes a banner at the top of the screen while a conversation is open.
     * conversation is 1-based; messageType 0 gives a text preview and any other value "Sent you an
     * image".
     */
    final void showNotification(int conversation, int messageType) {
        GameRenderer.sounds[0].play();
        // Each banner gets a new number; the 3.5 s hide acts only if no later banner has arrived.
        topMsgIndex = topMsgIndex + 1;
        final int snapshot = topMsgIndex;
        System.out.println("final TopMsgIndex: " + snapshot);
        // The preview is wrapped for 96% of the width and two lines; the y passed to wrapPreview
        // is 1.1 banner heights plus 2/22 of the width. Example: a 1080 by 2000 screen gives a
        // banner height of 125 and y = 137.5 + 98.2 = 235.7.
        float width = 0.96f * screenWidth;
        float height = screenHeight / 16.0f;
        float y = height * 1.1f;
        y = y + (float) Gdx.graphics.getWidth() / 22 * 2f;
        String dataMsg = GameRenderer.storyActions[messageIndex][3];
        String truncated = (messageType == 0)
                ? GameRenderer.storyView.wrapPreview(width, y, dataMsg, 2)
                : "Sent you an image";
        // The first banner creates a header; later banners replace the name and body of the newest
        // header instead of adding one.
        if (headers.length == 0) {
            addHeaderEntry(
                    getParticipantNames(conversation)[Integer.parseInt(GameRenderer.storyActions[messageIndex][2]) - 1],
                    truncated);
        } else {
            headers[headers.length - 1].replaceName(getParticipantNames(conversation)[Integer.parseInt(
                    GameRenderer.storyActions[messageIndex][2]) - 1], stage);
            headers[headers.length - 1].replaceBody(truncated, stage);
        }
        headers[headers.length - 1].showTopMessage();
        headers[headers.length - 1].setSize(width, height);
        // Centered horizontally with its bottom just above the top of the screen, raised further
        // by any height beyond the header's own, before shiftUpByHeight is called.
        headers[headers.length - 1].setPosition(screenWidth / 2f, screenHeight * 1.01f
                + (headers[headers.length - 1].totalHeight() - headers[headers.length - 1].getHeight()), Align.bottom);
        headers[headers.length - 1].shiftUpByHeight();

        headerShowing = true;
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // The banner is hidden unless another has come since or the story has run past its
                // last row.
                if (topMsgIndex == snapshot && messageIndex < GameRenderer.storyActions.length) {
                    System.out.println("going up final TopMsgIndex: " + snapshot + " topMsgN: "
                            + topMsgIndex);
                    headerShowing = false;
                    headers[headers.length - 1].hideAndClose();
                }
            }
        }, 3.5f);
        // The next row starts 0.5 s after the banner appears, without waiting for it to hide.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                wallpaper.addAction(Actions.run(advanceRunnable));
            }
        }, 0.5f);
    }

    /**
     * Plays the next story row. A row is read as [0] conversation number (1-based), [1] step type,
     * [2] sender (0 is the user), [3] payload and [4] a delay string. messageIndex moves forward
     * before the row is read, which is why the constructor starts it one below startAction.
     */
    private void advanceStep() {
        messageIndex = messageIndex + 1;
        // Nothing in this class sets canAdvance back to true. It turns false past selectedAction,
        // or once any conversation has been opened or the list shown (stepState not 0).
        if (messageIndex >= GameRenderer.selectedAction || stepState != 0) {
            canAdvance = false;
        }
        // Past the last row the screen is replaced by MainMenuScreen2 after 2 s. If storyActions
        // is empty this happens on the first call, because messageIndex starts at -1.
        if (messageIndex >= GameRenderer.storyActions.length) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameRenderer.uiCallback.stopRecording();
                    game.replaceScreen(new MainMenuScreen2(game));
                    disposeResources();
                }
            }, 2f);
            return;
        }
        // Every field is a string; the first three must parse as integers, and [4] is read by
        // parseDelay.
        final int conversation = Integer.parseInt(GameRenderer.storyActions[messageIndex][0]);
        final int stepType = Integer.parseInt(GameRenderer.storyActions[messageIndex][1]);
        final int senderType = Integer.parseInt(GameRenderer.storyActions[messageIndex][2]);
        final String msg = GameRenderer.storyActions[messageIndex][3];
        final float requiredDelay = parseDelay(GameRenderer.storyActions[messageIndex][4]);
        // Draft (2), delete (3), screenshot (5) and typing (7) rows always wait requiredDelay
        // before their handler runs. Any other step type queues nothing, and no further row is
        // started from here.
        switch (stepType) {
            case 0:
                // Rows from another sender (senderType not 0) are handed over at once, because the
                // handler then applies requiredDelay itself. The user's own rows wait here first.
                float busyGap = (senderType != 0) ? 0 : requiredDelay;
                Timer.schedule(
                        new Timer.Task() {
                            @Override
                            public void run() {
                                handleTextStep(messageIndex, conversation, senderType, msg, stepState,
                                        requiredDelay);
                            }
                        }, busyGap);
                break;
            case 2:
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        handleDraftStep(messageIndex, conversation, msg, stepState);
                    }
                }, requiredDelay);
                break;
            case 3:
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        handleDeleteStep(conversation, msg, stepState);
                    }
                }, requiredDelay);
                break;
            case 4:
            case 6:
                // Same split as text rows: the user's own picture waits requiredDelay here, while
                // handleImageStep delays incoming pictures itself.
                float optionWait = (senderType != 0) ? 0 : requiredDelay;
                Timer.schedule(
                        new Timer.Task() {
                            @Override
                            public void run() {
                                handleImageStep(messageIndex, conversation, stepType, senderType, msg,
                                        stepState, requiredDelay);
                            }
                        }, optionWait);
                break;
            case 5:
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        handleScreenshotStep(conversation, stepState);
                    }
                }, requiredDelay);
                break;
            case 7:
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        handleTypingStep(conversation, senderType, msg, stepState);
                    }
                }, requiredDelay);
                break;
            default:
                break;
        }
    }

    /**
     * Captures the screen into a new extraTextures entry that later type 6 rows can send. In an
     * open conversation, a typing lead-in from the delay string is shown first and the capture
     * waits 0.2 s.
     */
    final void takeScreenshot() {
        float delay = 0;
        if (stepState == 2) {
            String delayText = GameRenderer.storyActions[messageIndex][4];
            if (needsTyping(delayText)) {
                showTypingFor(parseTypingSender(delayText), parseDelaySeconds(delayText));
                delay = 0.2f;
            }
        }
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                TextureRegion[] arr;
                // The array grows by one before the capture, so the new picture's index is the old
                // length. Example: after two screenshots on this screen, the next one is index 2.
                arr = new TextureRegion[GameRenderer.extraTextures.length + 1];
                System.arraycopy(GameRenderer.extraTextures, 0, arr, 0, GameRenderer.extraTextures.length);
                GameRenderer.extraTextures = arr;
                // A white full-screen image goes on the stage, then the captured frame over it,
                // faded from transparent to opaque over 2 s with sound 7. When the fade ends both
                // are hidden and the next row plays 0.4 s later.
                overlayWhite = new Image(new Texture("setting/white.png"));
                overlayWhite.setSize(screenWidth, screenHeight);
                overlayWhite.setPosition(screenWidth * 0.5f, screenHeight * 0.5f, Align.center);
                stage.addActor(overlayWhite);
                int lastIndex = GameRenderer.extraTextures.length - 1;
                GameRenderer.extraTextures[lastIndex] = ScreenUtils.getFrameBufferTexture();
                Image fullScreen = new Image(GameRenderer.extraTextures[lastIndex]);
                Runnable removeAction = new Runnable() {
                    @Override
                    public void run() {
                        overlayWhite.setVisible(false);
                        fullScreen.setVisible(false);
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                wallpaper.addAction(Actions.run(advanceRunnable));
                            }
                        }, 0.4f);
                    }
                };
                fullScreen.setSize(screenWidth, screenHeight);
                fullScreen.setPosition(screenWidth * 0.5f, screenHeight * 0.5f, Align.center);
                stage.addActor(fullScreen);
                GameRenderer.sounds[7].play();
                fullScreen.addAction(Actions.sequence(
                        Actions.fadeOut(0), Actions.fadeIn(2),
                        Actions.run(removeAction)));
            }
        }, delay);
    }

    /**
     * Linear scan of storyView.emojiChars, comparing single chars.
     */
    private boolean isEmoji(Character c) {
        for (int i = 0; i < GameRenderer.storyView.emojiChars.length; i++) {
            if (GameRenderer.storyView.emojiChars[i] == c.charValue()) {
                return true;
            }
        }
        return false;
    }

    final boolean isUpperStart(String value, int position) {
        if (!Character.isUpperCase(value.charAt(position))) {
            return false;
        }
        if (position >= value.length() - 1) {
            return false;
        }
        if (value.charAt(position + 1) != '\u0301') {
            return Character.isUpperCase(value.charAt(position + 1));
        }
        if (position + 1 >= value.length() - 1) {
            return false;
        }
        // skip the combining stress mark
        return Character.isUpperCase(value.charAt(position + 2));
    }

    /**
     * Type 3 step: delete msg characters from the box in the given conversation. From the lock
     * screen with no headers, the chain runs header animation, then selection, then deleteTyped. With
     * headers it goes through the list and ReplyGate.
     */
    private void handleDeleteStep(int conversation, String msg, int stepState) {
        // liftLockScreen and slideInLayout start together: the list slides in behind the lock
        // screen while it lifts, and afterUnlockAction opens the conversation at 1.2 s.
        if (stepState == 0) {
            if (headers.length == 0) {
                GameRenderer.currentConversation = conversation - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                        deleteTyped(msg);
                    }
                };
                afterUnlockAction = new Runnable() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                    }
                };
                afterListAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                liftLockScreen();
                slideInLayout();
            } else {
                // With headers, the notified conversation (lastContact) is opened behind the lock
                // screen first: the list at once, the selection after 0.3 s and the lift 0.3 s
                // after that. ReplyGate then gets the step's own conversation and payload.
                GameRenderer.currentConversation = lastContact - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[lastContact - 1]);
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterListAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterUnlockAction = new ReplyGate(this, conversation, msg);
                slideInLayout();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                liftLockScreen();
                            }
                        }, 0.3f);
                    }
                }, 0.3f);
            }
        } else if (stepState == 2) {
            // Already in the target conversation: the deletion starts at once.
            if (GameRenderer.currentConversation + 1 == conversation) {
                deleteTyped(msg);
            } else if (headerShowing && chatInView) {
                // A banner is up over an open chat: the banner is dropped, the indicator hidden
                // and the target conversation rebuilt in place without sliding, and the deletion
                // starts 0.3 s later.
                resetTopMessage();
                if (typingIndicator != null && typingIndicator.isVisible()) {
                    typingIndicator.setVisible(false);
                }
                GameRenderer.currentConversation = conversation - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                rebuildConversation(GameRenderer.currentConversation);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        deleteTyped(msg);
                    }
                }, 0.3f);
            } else {
                // Otherwise the deletion waits for afterSelectAction: without a banner the list
                // slides in with ReplyRetry as afterListAction, and with a banner the conversation
                // is selected directly.
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                        deleteTyped(msg);
                    }
                };
                if (!headerShowing) {
                    afterListAction = new ReplyRetry(this, conversation);
                    slideInLayout();
                } else {
                    GameRenderer.currentConversation = conversation - 1;
                    contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    selectConversation(GameRenderer.currentConversation);
                }
            }
        }
    }

    private boolean allEmoji(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isEmoji(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Type 7 step: another participant types for msg seconds without sending. delay is how long
     * before the next row, counting the navigation needed to reach the conversation; when the
     * conversation doesn't qualify for typing, nothing is shown and the next row plays at once.
     */
    private void handleTypingStep(int conversation, int senderType, String msg, int stepState) {
        // msg must parse as a float, such as "1.5" for one and a half seconds of typing.
        float customTime = Float.parseFloat(msg);
        float delay;
        if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                && (GameRenderer.extraUsersUnlocked || getParticipantNames(conversation).length < 2)) {
            if (stepState == 0) {
                if (headers.length == 0) {
                    GameRenderer.currentConversation = conversation - 1;
                    contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    // 1.2 s until selectConversation runs, plus 0.8 s until afterSelectAction
                    // starts typing.
                    delay = (Float.parseFloat(msg) + 2f);
                    afterSelectAction = new Runnable() {
                        @Override
                        public void run() {
                            showTypingFor(senderType, customTime);
                        }
                    };
                    afterUnlockAction = new Runnable() {
                        @Override
                        public void run() {
                            selectConversation(GameRenderer.currentConversation);
                        }
                    };
                    afterListAction = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    liftLockScreen();
                    slideInLayout();
                } else {
                    // With headers, the banner's conversation opens first as in handleDeleteStep,
                    // and TypingStep runs after the unlock. With msg "1.5" the wait is 3.3 s when
                    // that conversation is the target and 4.9 s otherwise.
                    GameRenderer.currentConversation = lastContact - 1;
                    contactNameLabel.setText(GameRenderer.conversationNames[lastContact - 1]);
                    afterSelectAction = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    afterListAction = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    // if last contact is the
                    // same as currently tagged
                    delay = (lastContact == conversation)
                            ? (Float.parseFloat(msg) + 1.8f)
                            : (Float.parseFloat(msg) + 3.4f);
                    afterUnlockAction = new TypingStep(this, conversation, senderType, customTime);
                    slideInLayout();
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            selectConversation(GameRenderer.currentConversation);
                            Timer.schedule(new Timer.Task() {
                                @Override
                                public void run() {
                                    liftLockScreen();
                                }
                            }, 0.3f);
                        }
                    }, 0.3f);
                }
            } else if (stepState == 2) {
                if (GameRenderer.currentConversation + 1 == conversation) {
                    // Same conversation: the indicator shows for msg seconds and the next row
                    // follows it.
                    delay = (Float.parseFloat(msg));
                    showTypingFor(senderType, delay);
                } else if (headerShowing && chatInView) {
                    resetTopMessage();
                    if (typingIndicator != null && typingIndicator.isVisible()) {
                        typingIndicator.setVisible(false);
                    }
                    GameRenderer.currentConversation = conversation - 1;
                    contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    rebuildConversation(GameRenderer.currentConversation);
                    // Direct switch: 0.3 s for the rebuild, then msg seconds of typing.
                    delay = Float.parseFloat(msg) + 0.3f;
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            showTypingFor(senderType, customTime);
                        }
                    }, 0.3f);
                } else {
                    afterSelectAction = new Runnable() {
                        @Override
                        public void run() {
                            showTypingFor(senderType, customTime);
                        }
                    };
                    if (!headerShowing) {
                        // Through the list: TypingRetry is left as afterListAction, and the next
                        // row waits msg plus 2 s.
                        delay = (Float.parseFloat(msg) + 2f);
                        afterListAction = new TypingRetry(this, conversation);
                        slideInLayout();
                    } else {
                        // Covers selectConversation's 0.8 s before afterSelectAction.
                        delay = (Float.parseFloat(msg) + 0.8f);
                        GameRenderer.currentConversation = conversation - 1;
                        contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                        selectConversation(GameRenderer.currentConversation);
                    }
                }
            } else {
                // stepState 1 shows nothing and moves on at once.
                delay = 0;
            }
        } else {
            delay = 0;
        }
        // Every branch ends here, so the next row follows after delay whichever branch ran.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                wallpaper.addAction(Actions.run(advanceRunnable));
            }
        }, delay);
    }

    /**
     * Types text into the box one character at a time, starting at charIndex. stepIndex is the
     * storyActions row. send true ends with the text sent as a user bubble; false keeps
     * it in typedText and advances the story after 0.4 s.
     */
    final void typeMessage(int stepIndex, String text, int charIndex, boolean send) {
        if (charIndex == 0) {
            // A draft from type 2 rows is put back in the box before typing continues, and the
            // send button gets the "send" drawable from the keyboard skin.
            if (!GameRenderer.typedText.equals("")) {
                GameRenderer.storyView.textField.setDisabled(false);
                GameRenderer.storyView.textField
                        .setStyle(GameRenderer.storyView.typingStyle);
                GameRenderer.storyView.textField.setText(GameRenderer.typedText);

                GameRenderer.storyView.sendButton.getStyle().up = specialSkin.getDrawable("send");
            }
            String delayText = GameRenderer.storyActions[stepIndex][4];
            if (needsTyping(delayText)) {
                showTypingFor(parseTypingSender(delayText), parseDelaySeconds(delayText));
            }
        }
        // After the last character, send turns the whole text into a user bubble through
        // addTextMessage, which merges any draft; otherwise the text, without line breaks, is
        // appended to typedText.
        if (charIndex >= text.length()) {
            if (send) {
                addTextMessage(stepIndex, 0, text, true);
            } else {
                GameRenderer.typedText = GameRenderer.typedText
                        + text.replace("\r", "").replace("\n", "");
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        wallpaper.addAction(Actions.run(advanceRunnable));
                    }
                }, 0.4f);
            }
            return;
        }
        // Line breaks are skipped without a key press by moving straight to the next index.
        // Example: "a\nb" types only "a" and "b".
        if (text.length() != 0) {
            if (text.charAt(charIndex) == '\r' || text.charAt(charIndex) == '\n') {
                typeMessage(stepIndex, text, charIndex + 1, send);
                return;
            }
        }
        // CharTyper runs for this character, after typingDelay for the first one and with no delay
        // for later ones.
        Timer.schedule(new CharTyper(this, text, charIndex, stepIndex, send), (charIndex == 0) ? typingDelay : 0);
    }

    /**
     * stepIndex is the row index, conversation the conversation number, stepType 4 or 6 and msg
     * the image index.
     */
    private void handleImageStep(int stepIndex, int conversation, int stepType, int senderType,
                                 String msg, int stepState, float requiredDelay) {
        // On the lock screen, when the user sends or canAdvance is false (once a row at or past
        // selectedAction has started), the conversation is opened: OptionStep runs after selection
        // from a fresh lock screen, and OptionPick after the unlock when headers exist.
        if (stepState == 0 && (senderType == 0 || !canAdvance)) {
            if (headers.length == 0) {
                GameRenderer.currentConversation = conversation - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                afterSelectAction = new OptionStep(this, senderType, stepIndex, stepType,
                        msg, conversation, requiredDelay);
                afterUnlockAction = new Runnable() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                    }
                };
                afterListAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                liftLockScreen();
                slideInLayout();
            } else {
                GameRenderer.currentConversation = lastContact - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[lastContact - 1]);
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterListAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterUnlockAction = new OptionPick(this, conversation, senderType, stepIndex, stepType, msg,
                        requiredDelay);
                slideInLayout();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                liftLockScreen();
                            }
                        }, 0.3f);
                    }
                }, 0.3f);
            }
        } else if (stepState == 0) {
            // An incoming picture on the lock screen while canAdvance holds: a notification after
            // the delay plus 0.3 s, and the phone stays locked.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    addNotification(conversation, true);
                }
            }, requiredDelay + 0.3f);
        } else if (stepState == 2) {
            // The open conversation is the target: the user sends with the preview overlay, and
            // incoming pictures get a typing lead-in where the chat qualifies or just wait
            // requiredDelay.
            if (GameRenderer.currentConversation + 1 == conversation) {
                if (senderType == 0) {
                    sendImage(stepIndex, stepType, senderType, Integer.parseInt(msg));
                } else if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                        && (GameRenderer.extraUsersUnlocked || getParticipantNames(conversation).length < 2)) {
                    // Passes stepType as scheduleIncoming's mediaType. For 6 no case matches, so
                    // only the indicator is hidden.
                    scheduleIncoming(messageIndex, senderType, msg, stepType, requiredDelay);
                } else {
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            GameRenderer.sounds[1].play();
                            addImageMessage(messageIndex, senderType, Integer.parseInt(msg), true);
                        }
                    }, requiredDelay);
                }
            } else if (senderType != 0) {
                // An incoming picture for another conversation raises a banner, with stepType as
                // the message type so the preview reads "Sent you an image".
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        resetTopMessage();
                        showNotification(conversation, stepType);
                    }
                }, requiredDelay + 0.3f);
            } else if (headerShowing && chatInView) {
                // A user picture for another conversation while a banner is up over the open chat:
                // switch in place and send 0.6 s later.
                resetTopMessage();
                if (typingIndicator != null && typingIndicator.isVisible()) {
                    typingIndicator.setVisible(false);
                }
                GameRenderer.currentConversation = conversation - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                rebuildConversation(GameRenderer.currentConversation);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        sendImage(stepIndex, stepType, senderType,
                                Integer.parseInt(msg));
                    }
                }, 0.6f);
            } else {
                // Otherwise the conversation is reached through the list, with OptionReveal after
                // the slide, or straight from the banner.
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                        sendImage(stepIndex, stepType, senderType, Integer.parseInt(msg));
                    }
                };
                if (!headerShowing) {
                    afterListAction = new OptionReveal(this, conversation);
                    slideInLayout();
                } else {
                    GameRenderer.currentConversation = conversation - 1;
                    contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    selectConversation(GameRenderer.currentConversation);
                }
            }
        }
    }

    /**
     * senderType is the 1-based participant. Without an image the avatar shows that name's first
     * letter in upper case, or "?" for an empty name.
     */
    private void updateAvatarAt(float y, int senderType) {
        Texture[] avatars = getAvatarImages(GameRenderer.currentConversation + 1);
        int avatarIndex = senderType - 1;
        if (avatars[avatarIndex] == null) {
            String name = getParticipantNames(GameRenderer.currentConversation + 1)[avatarIndex];
            char letter = name.length() > 0 ? name.charAt(0) : '?';
            senderAvatar.setText(("" + letter).toUpperCase());
            senderAvatar.getStyle().up = mainSkin.getDrawable("cercle");
        } else {
            senderAvatar.setText("");
            senderAvatar.getStyle().up = new TextureRegionDrawable(
                    new TextureRegion(getAvatarImages(GameRenderer.currentConversation + 1)[avatarIndex]));
        }
        senderAvatar.align(Align.center);
        senderAvatar.setSize(screenWidth * 0.1f, screenWidth * 0.1f);
        senderAvatar.setPosition(screenWidth * 0.1f - senderAvatar.getWidth() / 2, y);
        // Sent to the back of the stage, so bubbles draw over it.
        senderAvatar.setZIndex(0);
    }

    /**
     * stepIndex is the row index and conversation the conversation number. Same structure as
     * handleImageStep, ending in typeMessage for the user or addTextMessage for others.
     */
    private void handleTextStep(int stepIndex, int conversation, int senderType, String msg,
                                int stepState, float requiredDelay) {
        // Same layout as handleImageStep: TextStep after selection from a fresh lock screen,
        // TextPick after the unlock when headers exist.
        if (stepState == 0 && (senderType == 0 || !canAdvance)) {
            if (headers.length == 0) {
                GameRenderer.currentConversation = conversation - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                afterSelectAction = new TextStep(this, senderType, stepIndex, msg, conversation, requiredDelay);
                afterUnlockAction = new Runnable() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                    }
                };
                afterListAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                liftLockScreen();
                slideInLayout();
            } else {
                GameRenderer.currentConversation = lastContact - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[lastContact - 1]);
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterListAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterUnlockAction = new TextPick(this, conversation, senderType, stepIndex, msg, requiredDelay);
                slideInLayout();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                liftLockScreen();
                            }
                        }, 0.3f);
                    }
                }, 0.3f);
            }
        } else if (stepState == 0) {
            // An incoming text on the lock screen while canAdvance holds becomes a notification
            // with a text preview.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    addNotification(conversation, false);
                }
            }, requiredDelay + 0.3f);
        } else if (stepState == 2) {
            if (GameRenderer.currentConversation + 1 == conversation) {
                if (senderType == 0) {
                    typeMessage(stepIndex, msg, 0, true);
                } else if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                        && (GameRenderer.extraUsersUnlocked || getParticipantNames(conversation).length < 2)) {
                    // Incoming text in a qualifying iMessage chat: typing shows for requiredDelay
                    // + 1 s before the bubble appears.
                    scheduleIncoming(stepIndex, senderType, msg, 0, requiredDelay);
                } else {
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            GameRenderer.sounds[1].play();
                            addTextMessage(stepIndex, senderType, msg, true);
                        }
                    }, requiredDelay);
                }
            } else if (senderType != 0) {
                // Incoming text for another conversation raises a banner with a text preview.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        resetTopMessage();
                        showNotification(conversation, 0);
                    }
                }, requiredDelay + 0.3f);
            } else if (headerShowing && chatInView) {
                resetTopMessage();
                if (typingIndicator != null && typingIndicator.isVisible()) {
                    typingIndicator.setVisible(false);
                }
                GameRenderer.currentConversation = conversation - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                rebuildConversation(GameRenderer.currentConversation);
                // After an in-place switch the user's text starts typing 0.3 s later.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        typeMessage(stepIndex, msg, 0, true);
                    }
                }, 0.3f);
            } else {
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                        typeMessage(stepIndex, msg, 0, true);
                    }
                };
                if (!headerShowing) {
                    // TextReveal is left as afterListAction while the list slides in.
                    afterListAction = new TextReveal(this, conversation);
                    slideInLayout();
                } else {
                    GameRenderer.currentConversation = conversation - 1;
                    contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    selectConversation(GameRenderer.currentConversation);
                }
            }
        }
    }

    /**
     * Type 5 step: takes a screenshot, first opening the target conversation when needed.
     */
    private void handleScreenshotStep(int conversation, int stepState) {
        // While canAdvance holds, a lock screen screenshot is taken in place after 0.3 s; once a
        // row at or past selectedAction has started, the target conversation is opened first.
        if (stepState == 0 && !canAdvance) {
            if (headers.length == 0) {
                GameRenderer.currentConversation = conversation - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                        takeScreenshot();
                    }
                };
                afterUnlockAction = new Runnable() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                    }
                };
                afterListAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                liftLockScreen();
                slideInLayout();
            } else {
                GameRenderer.currentConversation = lastContact - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[lastContact - 1]);
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterListAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                // UnlockGate gets the target conversation after the unlock.
                afterUnlockAction = new UnlockGate(this, conversation);
                slideInLayout();
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                liftLockScreen();
                            }
                        }, 0.3f);
                    }
                }, 0.3f);
            }
        } else if (stepState == 0) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    takeScreenshot();
                }
            }, 0.3f);
        } else if (stepState == 2) {
            // In an open chat the screenshot is taken at once in the right conversation, after an
            // in-place switch when a banner is up, or after reaching it through the list
            // (UnlockReveal) or the banner.
            if (GameRenderer.currentConversation + 1 == conversation) {
                takeScreenshot();
            } else if (headerShowing && chatInView) {
                resetTopMessage();
                if (typingIndicator != null && typingIndicator.isVisible()) {
                    typingIndicator.setVisible(false);
                }
                GameRenderer.currentConversation = conversation - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                rebuildConversation(GameRenderer.currentConversation);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        takeScreenshot();
                    }
                }, 0.3f);
            } else {
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                        takeScreenshot();
                    }
                };
                if (!headerShowing) {
                    afterListAction = new UnlockReveal(this, conversation);
                    slideInLayout();
                } else {
                    GameRenderer.currentConversation = conversation - 1;
                    contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    selectConversation(GameRenderer.currentConversation);
                }
            }
        }
    }

    /**
     * stepIndex is the row index and conversation the conversation number. Type 2 step: text is
     * typed into the box but not sent.
     */
    private void handleDraftStep(final int stepIndex, final int conversation, final String msg,
                                 int stepState) {
        // Unlike text and image rows, a draft row on the lock screen always opens the
        // conversation, whatever canAdvance holds.
        if (stepState == 0) {
            if (headers.length == 0) {
                GameRenderer.currentConversation = conversation - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                        typeMessage(stepIndex, msg, 0, false);
                    }
                };
                afterUnlockAction = new Runnable() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                    }
                };
                afterListAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                liftLockScreen();
                slideInLayout();
            } else {
                GameRenderer.currentConversation = lastContact - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[lastContact - 1]);
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterListAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                // ChatPick gets the step's conversation, row and text after the unlock.
                afterUnlockAction = new ChatPick(this, conversation, stepIndex, msg);

                slideInLayout();

                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                liftLockScreen();
                            }
                        }, 0.3f);
                    }
                }, 0.3f);
            }
        } else if (stepState == 2) {
            if (GameRenderer.currentConversation + 1 == conversation) {
                typeMessage(stepIndex, msg, 0, false);
            } else if (headerShowing && chatInView) {
                resetTopMessage();
                if (typingIndicator != null && typingIndicator.isVisible()) {
                    typingIndicator.setVisible(false);
                }
                GameRenderer.currentConversation = conversation - 1;
                contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                rebuildConversation(GameRenderer.currentConversation);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        typeMessage(stepIndex, msg, 0, false);
                    }
                }, 0.3f);
            } else {
                afterSelectAction = new Runnable() {
                    @Override
                    public void run() {
                        typeMessage(stepIndex, msg, 0, false);
                    }
                };
                if (!headerShowing) {
                    // ChatReveal is left as afterListAction while the list slides in.
                    afterListAction = new ChatReveal(this, conversation);
                    slideInLayout();
                } else {
                    GameRenderer.currentConversation = conversation - 1;
                    contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    selectConversation(GameRenderer.currentConversation);
                }
            }
        }
    }

    /**
     * dataType 10 to 14 use the skin name as given. All others get GameRenderer.colorSuffix
     * appended, so the skin must hold both variants.
     */
    private void addStatusIcon(String name, float width, float height, float x, float anchorX,
                               float y, float anchorY, int dataType) {
        Image icon;
        if (dataType == 10 || dataType == 11 || dataType == 12 || dataType == 13
                || dataType == 14) {
            icon = new Image(mainSkin.getDrawable(name));
        } else {
            icon = new Image(mainSkin.getDrawable(name + GameRenderer.colorSuffix));
        }
        icon.setSize(width, height);
        icon.setOrigin(icon.getWidth() / 2, icon.getHeight() / 2);
        // Anchors are fractions of the icon's own size: x at 98% of the width with anchorX 1 puts
        // the battery's right edge 2% from the screen edge.
        icon.setPosition(x - anchorX * icon.getWidth(), y - anchorY
                * icon.getHeight());

        stage.addActor(icon);
        // Only the lock screen data types are kept in fields, for liftLockScreen.
        switch (dataType) {
            case 1:
                signalIcon = icon;
                break;
            case 3:
                lockIcon = icon;
                break;
            case 5:
                batteryIcon = icon;
                break;
            case 8:
                cameraIcon = icon;
                break;
            default:
                break;
        }
    }

    private void addStatusLabel(String text, BitmapFont font, Color color, int alignment, float x,
                                float anchorX,
                                float y, float anchorY, int dataType) {
        Label label = new Label(text, new Label.LabelStyle(font, color));
        label.layout();
        label.setAlignment(alignment);
        // x and y are shifted by anchor fractions of the label size, so 0.5 centers the label on x
        // and 1 right-aligns it.
        label.setPosition(x - anchorX * label.getWidth(), y
                - anchorY * label.getHeight());
        // The actor tint follows colorSuffix: white for "_w", black otherwise.
        label.setColor((GameRenderer.colorSuffix.equals("_w"))
                ? Color.WHITE : Color.BLACK);
        stage.addActor(label);
        // Keeps the lock screen labels that later code moves or updates.
        switch (dataType) {
            case 2:
                networkLabel = label;
                break;
            case 4:
                batteryTextLabel = label;
                break;
            case 6:
                lockClockLabel = label;
                break;
            case 7:
                dateLabel = label;
                break;
            default:
                break;
        }
    }

    final void addTextMessage(int stepIndex, int senderType, String msg, boolean animate) {
        int[][] temp = new int[messageRows.length + 1][6];
        System.arraycopy(messageRows, 0, temp, 0, messageRows.length);
        messageRows = temp;
        messageRows[messageRows.length - 1][0] = stepIndex;
        messageRows[messageRows.length - 1][1] = 0;
        messageRows[messageRows.length - 1][2] = -1;
        messageRows[messageRows.length - 1][3] = -1;
        messageRows[messageRows.length - 1][4] = senderType;
        messageRows[messageRows.length - 1][5] = 0;
        MessageBubble[] tempBubbles = new MessageBubble[messageBubbles.length + 1];
        System.arraycopy(messageBubbles, 0, tempBubbles, 0, messageBubbles.length);
        messageBubbles = tempBubbles;
        // A user message sent after a draft carries both: the draft and msg, without line breaks,
        // are put in the box and laid out, the box text becomes the bubble text, and the box is
        // cleared. Example: draft "Hel" and msg "lo" give a bubble from "Hello".
        if (senderType == 0 && !GameRenderer.typedText.equals("")) {
            String typed = GameRenderer.typedText.replace("\n", "").replace("\r", "");
            String incoming = msg.replace("\n", "").replace("\r", "");
            GameRenderer.storyView.textField.setText(typed + incoming);
            GameRenderer.storyView.textField.setStyle(GameRenderer.storyView.typingStyle);
            GameRenderer.storyView.textField.setDisabled(false);
            GameRenderer.storyView.updateInput(true);
            GameRenderer.storyView.textField.calculateOffsets();
            msg = GameRenderer.storyView.getInputText();
            GameRenderer.storyView.clearInput();
            GameRenderer.storyView.updateInput(false);
        }
        // This is the only bubble kind that gets onAttachTo(stage).
        messageBubbles[messageBubbles.length - 1] = createTextBubble(senderType, msg, animate);
        messageBubbles[messageBubbles.length - 1].onAttachTo(stage);

        // An animated user bubble stays hidden until its flight, and the box height is set to a
        // twelfth of the width, 90 pixels for 1080.
        if (senderType == 0) {
            lastBubble = messageBubbles[messageBubbles.length - 1];
            if (animate) {
                messageBubbles[messageBubbles.length - 1].setVisible(false);
                GameRenderer.storyView.textField.setHeight((float) screenWidth / 12);
            }
        }
        layoutMessages(animate, 0.4f);
        // if sender is user, and the last row is a simple message row.
        if (senderType == 0 && animate) {
            int optionCount = getParticipantNames(GameRenderer.currentConversation + 1).length;
            float y = messageBubbles[messageBubbles.length - 1].getY();
            float x = messageBubbles[messageBubbles.length - 1].getX();
            // One-to-one iMessage flights end with slideUpRunnable to move Delivered; other chats
            // have no such step.
            if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0 && optionCount < 2) {
                if (statusLabels[1].getY() != 0
                        && sentLabel.isVisible()
                        && statusLabels[1].getY() < messageBubbles[messageBubbles.length - 1]
                        .getY() + messageBubbles[messageBubbles.length - 1].getHeight()) {
                    y = statusLabels[1].getY()
                            - messageBubbles[messageBubbles.length - 1].getHeight()
                            - screenHeight * 0.0025f;
                }
                messageBubbles[messageBubbles.length - 1].setVisible(true);
                messageBubbles[messageBubbles.length - 1]
                        .addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.5f, 0.2f),
                                Actions.moveToAligned(GameRenderer.storyView.textField.getX(Align.center),
                                        GameRenderer.storyView.textField.getY(Align.center), Align.center)),
                                Actions.run(slideDownRunnable),
                                Actions.parallel(
                                        Actions.scaleTo(1f, 1f, 0.2f),
                                        Actions.moveTo(x, y,
                                                0.2f)),
                                Actions.run(this.slideUpRunnable)));
            } else {
                messageBubbles[messageBubbles.length - 1].setVisible(true);
                messageBubbles[messageBubbles.length - 1]
                        .addAction(Actions.sequence(Actions.parallel(Actions.moveToAligned(GameRenderer.storyView.textField.getX(Align.center),
                                        GameRenderer.storyView.textField.getY(Align.center), Align.center),
                                        Actions.scaleTo(0.5f, 0.2f)),
                        Actions.run(slideDownRunnable),
                        Actions.parallel(
                                Actions.moveTo(x, y,
                                        0.2f),
                                Actions.scaleTo(1f, 1f, 0.2f))));
            }
            // Sends the newest bubble to the back once the 0.2 s flight is over.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    messageBubbles[messageBubbles.length - 1].setZIndex(0);
                }
            }, 0.2f);
        }
        // The draft was merged into this message, so it is cleared.
        if (senderType == 0) {
            GameRenderer.typedText = "";
        }
    }

    private void createSenderAvatar(float y) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = mainSkin.getDrawable("cercle");
        style.font = GameRenderer.fonts[0];
        style.fontColor = Color.WHITE;
        senderAvatar = new TextButton("", style);
        senderAvatar.getLabel().setFontScale(1, 1.2f);
        senderAvatar.getLabel().setAlignment(Align.center);
        senderAvatar.getLabel().setWrap(false);
        senderAvatar.align(Align.center);
        senderAvatar.setSize(screenWidth * 0.1f, screenWidth * 0.1f);
        // chatInView is false during construction, so the avatar starts one screen width to the
        // right.
        senderAvatar.setPosition(
                (chatInView) ? screenWidth * 0.1f - senderAvatar.getWidth() / 2
                        : screenWidth * 0.1f - senderAvatar.getWidth() / 2 + screenWidth,
                y);

        stage.addActor(senderAvatar);
        senderAvatar.setZIndex(0);
        senderAvatar.setVisible(false);
    }

    /**
     * participant is 0-based. Same image or initial rule as updateAvatarAt, placed at
     * 10% of width, or one screen width further right while chatInView is false.
     */
    private void addAvatarAt(float y, int participant) {
        // Grows avatarBubbles by one; callers store the new index in messageRows[..][3].
        TextButton[] temp = new TextButton[avatarBubbles.length + 1];
        System.arraycopy(avatarBubbles, 0, temp, 0, avatarBubbles.length);
        avatarBubbles = temp;
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = mainSkin.getDrawable("cercle");
        style.font = GameRenderer.fonts[0];
        style.fontColor = Color.WHITE;
        avatarBubbles[avatarBubbles.length - 1] = new TextButton("", style);
        avatarBubbles[avatarBubbles.length - 1].getLabel().setFontScale(1, 1.2f);
        avatarBubbles[avatarBubbles.length - 1].getLabel().setAlignment(Align.center);
        avatarBubbles[avatarBubbles.length - 1].getLabel().setWrap(false);
        if (getAvatarImages(GameRenderer.currentConversation + 1)[participant] == null) {
            String name = getParticipantNames(GameRenderer.currentConversation + 1)[participant];
            char letter = '?';
            letter = name.length() > 0 ? name.charAt(0) : letter;
            avatarBubbles[avatarBubbles.length - 1].setText(("" + letter).toUpperCase());
        } else {
            style.up = new TextureRegionDrawable(
                    new TextureRegion(getAvatarImages(GameRenderer.currentConversation + 1)[participant]));
            avatarBubbles[avatarBubbles.length - 1].setText("");
            avatarBubbles[avatarBubbles.length - 1].getStyle().up = new TextureRegionDrawable(
                    new TextureRegion(getAvatarImages(GameRenderer.currentConversation + 1)[participant]));
        }
        avatarBubbles[avatarBubbles.length - 1].align(Align.center);
        avatarBubbles[avatarBubbles.length - 1].setSize(screenWidth * 0.1f, screenWidth * 0.1f);
        float newX = screenWidth * 0.1f
                - avatarBubbles[avatarBubbles.length - 1].getWidth() / 2;
        avatarBubbles[avatarBubbles.length - 1].setPosition(
                (chatInView) ? newX : newX + screenWidth,
                y);
        stage.addActor(avatarBubbles[avatarBubbles.length - 1]);
        avatarBubbles[avatarBubbles.length - 1].setZIndex(0);
    }

    /**
     * Contact list image, placed one screen width left of x so the list starts off screen; layer 1
     * stores a row arrow and layer 2 the list title, which is sent to the back.
     */
    private void addRowIcon(String name, float width, float height, float x, float y, int layer,
                            int row) {
        Image icon = new Image(mainSkin.getDrawable(name));

        icon.setSize(width, height);
        icon.setOrigin(icon.getWidth() / 2, icon.getHeight() / 2);
        icon.setPosition(x - screenWidth, y);

        stage.addActor(icon);
        switch (layer) {
            case 1:
                rowArrows[row] = icon;
                break;
            case 2:
                listTitleBar = icon;
                icon.setZIndex(0);
                break;
            default:
                break;
        }
    }

    /**
     * Chat header image placed at x, y. Groups 3 and 4 come from the keyboard skin and group 0 is
     * kept as titleBar; calls in this class use groups 0, 1 and 2.
     */
    private void addSystemIcon(String name, float width, float height, float x, float y,
                               int group) {
        Image icon;
        if (group == 3 || group == 4) {
            icon = new Image(specialSkin.getDrawable(name));
        } else {
            icon = new Image(mainSkin.getDrawable(name));
        }
        icon.setSize(width, height);
        icon.setOrigin(icon.getWidth() / 2, icon.getHeight() / 2);
        icon.setPosition(x, y);
        if (group == 0) {
            titleBar = icon;
        }
        stage.addActor(icon);
    }

    /**
     * Contact list text, offset one screen width left like addRowIcon; anchorX 1 right-aligns the
     * row time at 90%. layer 1 stores the row name and 2 the row time.
     */
    private void addRowLabel(String text, BitmapFont font, int alignment, float x, float anchorX, float y,
                             Color color,
                             int layer, int row) {
        Label label = new Label(text, new Label.LabelStyle(font, Color.WHITE));
        label.layout();
        label.setAlignment(alignment);
        label.setPosition(x - anchorX * label.getWidth()
                - screenWidth, y);
        label.setColor(color);
        switch (layer) {
            case 1:
                rowNames[row] = label;
                break;
            case 2:
                rowTexts[row] = label;
                break;
            default:
                break;
        }
        stage.addActor(label);
    }

    /**
     * position selects where the label is kept: -1 the contact name, 1 a sender name in
     * senderNameLabels (raised by 20% of its height), 2 statusLabels, 3 the status bar time. Other
     * values are only added to the stage.
     */
    private void addLabel(String text, BitmapFont font, int alignment, float x, float anchorX, float y,
                          Color color,
                          int position) {
        Label label = new Label(text, new Label.LabelStyle(font,
                Color.WHITE));
        label.layout();
        label.setAlignment(alignment);
        label.setPosition(x - anchorX * label.getWidth(), y);
        label.setColor(color);
        stage.addActor(label);
        if (position == -1) {
            contactNameLabel = label;
        } else if (position == 1) {
            Label[] temp = new Label[senderNameLabels.length + 1];
            System.arraycopy(senderNameLabels, 0, temp, 0, senderNameLabels.length);
            senderNameLabels = temp;
            label.setZIndex(0);
            senderNameLabels[senderNameLabels.length - 1] = label;
            senderNameLabels[senderNameLabels.length - 1].setY(senderNameLabels[senderNameLabels.length - 1].getY()
                    + senderNameLabels[senderNameLabels.length - 1].getHeight() * 0.2f);
        } else if (position == 2) {
            Label[] temp = new Label[statusLabels.length + 1];
            System.arraycopy(statusLabels, 0, temp, 0, statusLabels.length);
            statusLabels = temp;
            label.setZIndex(0);
            statusLabels[temp.length - 1] = label;
            // The second status label also gets a scalable copy in sentLabel, 190.5 by 55.5 pixels
            // at a width of 1080, placed at the label's horizontal center.
            if (statusLabels.length == 2) {
                Label innerLabel = new Label(text, new Label.LabelStyle(
                        font,
                        Color.WHITE));
                innerLabel.layout();
                innerLabel.setAlignment(alignment);
                innerLabel.setColor(color);
                sentLabel = new Container<>(innerLabel);
                sentLabel.setTransform(true);
                sentLabel.size(screenWidth / 5.67f, screenWidth / 19.46f);
                sentLabel.setOrigin(sentLabel.getWidth() / 2,
                        sentLabel.getHeight() / 2);
                sentLabel.setPosition(label.getX()
                        + label.getWidth() / 2, label.getY());
                stage.addActor(sentLabel);
                sentLabel.setZIndex(0);
            }
        } else if (position == 3) {
            statusTimeLabel = label;
        }
    }

    /**
     * Row id sits (id + 1) row heights below listTitleBar, each row 1/9 of the screen tall, starting
     * one screen width to the left.
     */
    private void addRowBackground(int id) {
        Button.ButtonStyle rowStyle = new Button.ButtonStyle();
        // The up and down drawables give the row its pressed look while the button is pressed.
        rowStyle.up = mainSkin.getDrawable("msgback");
        rowStyle.down = mainSkin.getDrawable("msgback_p");
        rowBackgrounds[id] = new Button(
                rowStyle);
        rowBackgrounds[id].setSize(screenWidth,
                screenHeight / 9.0f);
        rowBackgrounds[id].setPosition(-screenWidth,
                listTitleBar.getY() - rowBackgrounds[id].getHeight() * (id + 1));
        stage.addActor(rowBackgrounds[id]);
        rowBackgrounds[id].setZIndex(0);
    }

    /**
     * Starts a type 3 deletion; count is the row's payload as a decimal string. The count is
     * clamped to the draft length, so "9" on "hello" deletes 5. With nothing to delete,
     * continueStory is raised after 0.3 s; otherwise storyView animates the delete key. Either way
     * a Backspacer is stored with actionReady set, for render to run once continueStory is set.
     */
    final void deleteTyped(String count) {
        String delayText = GameRenderer.storyActions[messageIndex][4];
        if (needsTyping(delayText)) {
            showTypingFor(parseTypingSender(delayText), parseDelaySeconds(delayText));
        }
        int deleteCount = Integer.parseInt(count);
        deleteCount = (deleteCount > GameRenderer.typedText.length()) ? GameRenderer.typedText.length() : deleteCount;

        if (deleteCount == 0) {
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameRenderer.continueStory = true;
                }
            }, 0.3f);
        } else {
            GameRenderer.storyView.pressDelete(typingDelay);
        }
        pendingAction = new Backspacer(this, deleteCount);
        actionReady = true;
    }

    /**
     * Appends a notification header 90% wide and 1/17.5 of the screen tall, centered at 60% of the
     * height.
     */
    private void addHeaderEntry(String senderName, String preview) {
        MessageBubble2[] tempHeaders = new MessageBubble2[headers.length + 1];
        System.arraycopy(headers, 0, tempHeaders, 0, headers.length);
        headers = tempHeaders;
        headers[headers.length - 1] = new MessageBubble2(mainSkin, "msg_head", senderName, preview,
                stage);
        headers[headers.length - 1].setSize(screenWidth * 0.9f, screenHeight
                / 17.5f);
        headers[headers.length - 1].setPosition(screenWidth * 0.5f, screenHeight * 0.60f, Align.center);
    }

    /**
     * Weekday and month names in US English followed by the day of month, as "<weekday>, <month>
     * <day>", in the default time zone.
     */
    private String formatDate(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
        int date = calendar.get(Calendar.DATE);
        return day + ", " + month + " " + date;
    }

    /**
     * The last two characters give tenths of a second, so a delay string ending in "40" gives 4 s;
     * strings under 4 characters give 0.
     */
    private float parseDelaySeconds(String text) {
        if (text.length() < 4) {
            return 0;
        }
        return Integer.parseInt(text.substring(text.length() - 2)) * 0.1f;
    }

    /**
     * The two characters before those give the 1-based sender number, so "05" gives 5; strings
     * under 4 characters give 0.
     */
    private int parseTypingSender(String text) {
        if (text.length() < 4) {
            return 0;
        }
        return Integer.parseInt(text.substring(text.length() - 4, text.length() - 2));
    }

    /**
     * The same examples give heights of 500 and 1300. When width is the limit, height follows the
     * same scale factor, and is still capped at 65% of the screen height.
     */
    private float fitHeight(float width, float height) {
        float maxWidth = screenWidth * 0.7f;
        float maxHeight = screenHeight * 0.65f;
        if (width <= maxWidth) {
            return Math.min(height, maxHeight);
        } else {
            return Math.min(maxWidth / width * height, maxHeight);
        }
    }

    /**
     * Fits a picture within 70% of the screen width and 65% of its height, keeping its proportions
     * together with fitHeight. With a 1000 by 2000 screen the limits are 700 and 1300: a 1400 by
     * 1000 image gets width 700, and a 500 by 1600 image gets width 1300 / 1600 × 500 = 406.25.
     */
    private float fitWidth(float width, float height) {
        float maxWidth = screenWidth * 0.7f;
        float maxHeight = screenHeight * 0.65f;
        if (width <= maxWidth) {
            return (height > maxHeight) ? maxHeight / height * width
                    : width;
        } else {
            return Math.min(maxWidth, maxHeight / height * width);
        }
    }

    /**
     * Maps conversation numbers 1 to 6 to the participant name arrays; other values give an empty
     * array, whose length 0 passes the length < 2 checks for one-to-one chats.
     */
    final String[] getParticipantNames(int conversation) {
        String[] output = new String[0];
        switch (conversation) {
            case 1:
                output = GameRenderer.names1;
                break;
            case 2:
                output = GameRenderer.names2;
                break;
            case 3:
                output = GameRenderer.names3;
                break;
            case 4:
                output = GameRenderer.names4;
                break;
            case 5:
                output = GameRenderer.names5;
                break;
            case 6:
                output = GameRenderer.names6;
                break;
            default:
                break;
        }
        return output;
    }

    /**
     * Delay strings of 4 or more characters carry two extra 2-digit fields at the end, and only
     * the part before them is the step delay. Example: "2.50315" gives 2.5 here, 3 from
     * parseTypingSender and 1.5 s from parseDelaySeconds. Shorter strings must parse whole as a
     * float.
     */
    private float parseDelay(String text) {
        if (text.length() < 4) {
            return Float.parseFloat(text);
        }
        return Float.parseFloat(text.substring(0, text.length() - 4));
    }

    /**
     * Frees what this screen created: stage, skins, atlases, send overlay texture, logo, error
     * image and the white pixel. Each screen handover in this class calls it.
     */
    public void disposeResources() {
        stage.dispose();
        mainSkin.dispose();
        specialSkin.dispose();
        mainPack.dispose();
        specialPack.dispose();
        animationPack.dispose();
        bubblePack.dispose();
        bubbleSkin.dispose();
        sendImageTexture.dispose();
        if (iconImage != null) {
            iconImage.dispose();
        }
        errorImage.dispose();
        if (blankTexture != null) {
            blankTexture.dispose();
        }
        if (blankPixmap != null) {
            blankPixmap.dispose();
        }
    }

    @Override
    public void render(SpriteBatch batch) {
        camera.update();
        // stage.act runs queued actions, including each advanceRunnable or pendingAction put on
        // the wallpaper.
        stage.act();
        stage.getBatch().begin();
        stage.getBatch().end();
        stage.draw();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.end();
        // Each flag is cleared before it is acted on, so it takes effect once. The navigation
        // cases replace the screen and free this screen's resources. A back press during playback
        // is dropped.
        GameRenderer.backPressed = false;
        // slideInPending resumes the story with the next row 0.5 s later.
        if (GameRenderer.slideInPending) {
            GameRenderer.slideInPending = false;
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    wallpaper.addAction(Actions.run(advanceRunnable));
                }
            }, 0.5f);
        }
        if (GameRenderer.navigateToStories) {
            GameRenderer.navigateToStories = false;
            game.replaceScreen(new StoryListScreen(game));
            disposeResources();
        }
        if (GameRenderer.navigateToEditor) {
            GameRenderer.navigateToEditor = false;
            game.replaceScreen(new StoryEditScreen(game));
            disposeResources();
        }
        if (GameRenderer.continueStory) {
            GameRenderer.continueStory = false;
            // pendingAction runs only when one was stored, and only once per store.
            if (actionReady) {
                actionReady = false;
                wallpaper.addAction(Actions.run(pendingAction));
            }
        }
        if (GameRenderer.navigateToMain) {
            GameRenderer.navigateToMain = false;
            game.replaceScreen(new MainMenuScreen2(game));
            disposeResources();
        }
        // refreshPending relays out the column without animation and without advancing.
        if (GameRenderer.refreshPending) {
            GameRenderer.refreshPending = false;
            layoutMessages(false, 0);
        }
    }
}
