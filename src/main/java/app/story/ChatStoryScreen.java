/*
 * Builds an editing screen for one conversation of a texting story, where each row of
 * GameRenderer.storyActions tagged with this conversation is replayed as a bubble on a scene2d
 * Stage. Each bubble gets a timer label, a move marker, an optional type marker, and the start or
 * open marker when it carries one. Rows are five string columns: conversation number, type,
 * speaker (0 for Me), payload, and timer data. New rows are appended and stored in Preferences at
 * once, while edits, deletions and moves are written back and then the whole screen is rebuilt
 * through reloadScene. Dialogs and the image picker report back through GameRenderer flags, which
 * render polls every frame and clears before acting on them.
 */
package app.story;

import app.chat.MessageBubble;
import app.chat.TypingBubble;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.ralbelio.textingstories.GameRenderer;
import java.util.Calendar;

public class ChatStoryScreen extends BaseScreen {
    /**
     * The marker button whose text render rewrites once the timer dialog reports a value. The
     * timer label and the type marker set it on click, and the edit button sets it from
     * selectedItem for wait rows.
     */
    private TextButton selectedBubble;
    private Button startButton;
    private Button openButton;
    /**
     * Text of the text or typing row tapped last, with line breaks removed. The edit button loads
     * it into the composer when it switches to inputMode 2.
     */
    private String lastText;
    /**
     * The bubble added most recently. scrollUp and the pan listener compare its bottom with the
     * top of the tool rows to decide whether the content must or may move up.
     */
    private Actor lastItem;
    /**
     * Bubble of the row tapped last. A wait-row edit hands it to selectedBubble so that the dialog
     * result can relabel it in place.
     */
    private TextButton selectedItem;
    /**
     * Decides what the send button does with the composer text. 0 appends a text row, 1 appends a
     * typing row, and 2 replaces the text of row selectedActionIndex and rebuilds the screen.
     * applyTabState resets it to 0.
     */
    private int inputMode;
    private Window userList;
    private Table userPanel;
    /**
     * Top edge of the user list as first placed. Both list builders restore it after changing the
     * height, so the list always hangs down from the same top.
     */
    private float listY;
    private ScrollPane userScroll;
    /**
     * A 1x1 white pixmap and its texture are made on the first emoji-only message and shared by
     * all later ones. disposeResources frees them only when they exist.
     */
    private Pixmap pixmap;
    private Texture pixmapTexture;
    private Image payMenu;
    private Image overlay;
    private Texture overlayTexture, payMenuTexture, getItTexture, watchAdTexture;
    private TypingBubble getItButton;
    private TypingBubble watchAdButton;
    private Button editCircle;
    private Button deleteButton;
    private Button changeUserButton;
    private Button messageButton;
    private Button eraseButton;
    private Button screenshotButton;
    private Button sendScreenshotButton;
    private TextButton speakerButton;
    /**
     * Read once when the screen is built, so a changed size is only picked up by the next rebuild.
     */
    private final int screenWidth = Gdx.graphics.getWidth();
    private final int screenHeight = Gdx.graphics.getHeight();
    /**
     * timerLabels, moveLabels and storyItems grow together, one entry per shown row, so index i in
     * each belongs to actions[i]. typeLabels grows only when type markers are enabled, so it can
     * be shorter or empty.
     */
    private TextButton[] timerLabels;
    private TextButton[] moveLabels;
    private TextButton[] typeLabels;
    private MessageBubble[] storyItems;
    // one row per shown item: story action index, action type, caption label index, avatar index
    private int[][] actions;
    /**
     * Name captions shown above other users' bubbles. A row points at its caption through
     * actions[i][2], or holds -1 when it has none.
     */
    private Label[] captionLabels;
    /**
     * Holds a single label, the conversation header added in layoutMessages. Index 0 is the
     * reference point that every bubble layout and scroll computation stacks against.
     */
    private Label[] bubbleLabels;
    /**
     * Avatar buttons for other users, pointed at by actions[i][3]. When consecutive rows share a
     * speaker, the avatar moves down to the newest row and the older row's pointer becomes -1.
     */
    private TextButton[] avatarIcons;
    /**
     * Row of storyActions that render writes the timer dialog's value into.
     */
    private int selectedIndex;
    /**
     * Position in storyItems (not a row index) of the bubble carrying the start marker, used to
     * re-aim that marker.
     */
    private int startIndex;
    /**
     * Position in storyItems of the bubble carrying the open marker.
     */
    private int openIndex;
    /**
     * User number used when render writes the timer dialog back. It is 1-based into userNames, and
     * 0 when the row's column 4 holds no user part.
     */
    private int selectedNumber;
    /**
     * selectedTimer and selectedDelay keep the other two parts of column 4 while one part is being
     * edited, so that render can write all three back together.
     */
    private float selectedTimer;
    private float selectedDelay;
    /**
     * -1 means the next picked image is appended as a new image row. Any other value is the image
     * number whose texture and path the picked image replaces.
     */
    private int pendingImageIndex;
    /**
     * Names of the other users in this conversation. "Me" is not among them, so user number n is
     * userNames[n - 1].
     */
    private final String[] userNames;
    private final int userCount;
    /**
     * Extra bubble height as a share of minWidth: 0.4 when the MsgFont setting is 0, and 0.5
     * otherwise.
     */
    private final float paddingFactor;
    private final Stage scene;
    private final TextureAtlas buttonPack;
    private final Skin buttonSkin;
    private final TextureAtlas typingPack;
    private final Skin typingSkin;
    private final TextureAtlas bubblePack;
    private final Skin bubbleSkin;
    private final Texture errorPic;
    /**
     * Speaker that new text rows are sent as: 0 for Me, otherwise a 1-based user number.
     */
    private int activeUser;

    /**
     * The order of the steps matters. The selection is clamped before any bubble exists, the tool
     * buttons exist before the speaker pill reads their positions and styles, and the input panel
     * is shown before the buttons are placed on the text field. The rows are replayed only after
     * that.
     */
    ChatStoryScreen(ScreenStack game) {
        super(game);
        timerLabels = new TextButton[0];
        moveLabels = new TextButton[0];
        typeLabels = new TextButton[0];
        // Everything starts empty, so the loops over these arrays do nothing until layoutMessages
        // adds the first rows.
        storyItems = new MessageBubble[0];
        actions = new int[0][4];
        captionLabels = new Label[0];
        bubbleLabels = new Label[0];
        avatarIcons = new TextButton[0];
        selectedIndex = 0;
        startIndex = 0;
        openIndex = 0;
        selectedNumber = 0;
        selectedTimer = 0.0F;
        selectedDelay = 0.0F;
        // No image is pending replacement, so a picked image becomes a new row.
        pendingImageIndex = -1;
        // Column 0 of a row holds currentUserIndex + 1. The same number picks the name array, and
        // any number outside 1 to 6 gives an empty one.
        userNames = getStringsForIndex(GameRenderer.currentUserIndex + 1);
        userCount = userNames.length;
        paddingFactor = readFontPreference() == 0 ? 0.4F : 0.5F;
        GameRenderer.layoutDirty = false;
        // Attaches this screen to the shared input view. Every path that leaves the screen sets
        // chatOpen back to false.
        GameRenderer.storyView.chatOpen = true;
        scene = new Stage();
        // From here on only this stage receives input.
        Gdx.input.setInputProcessor(scene);
        buttonPack = new TextureAtlas("btn.pack");
        buttonSkin = new Skin(buttonPack);
        // Must run before layoutMessages, because addTimerLabel places the start and open markers
        // by comparing row indexes with startAction and selectedAction.
        clampSelection();
        typingPack = new TextureAtlas("animations/typing/typing.pack");
        typingSkin = new Skin(typingPack);
        bubblePack = new TextureAtlas("bubble.pack");
        bubbleSkin = new Skin(bubblePack);
        // selectedUser indexes the list of "Me" followed by the names, which has userNames.length
        // + 1 entries. A value equal to the length is therefore still valid, and only larger
        // values fall back to Me.
        if (GameRenderer.selectedUser > userNames.length) {
            GameRenderer.selectedUser = 0;
        }
        errorPic = new Texture("pic error 2.png");
        // Typing and erase rows rebuild typedText as they are replayed, so it must start empty
        // here. Otherwise text left by the previous screen would be counted twice.
        GameRenderer.typedText = "";
        // Title bar across the top ninth of the screen. kind 0 gives it the back listener in
        // addImage.
        addImage("MsgTitle", screenWidth, screenHeight / 9.0F, 0.0F, screenHeight - screenHeight / 9.0F, 0);
        addTextLabel(GameRenderer.conversationNames[GameRenderer.currentUserIndex], GameRenderer.titleFonts[0], Align.center,
                screenWidth * 0.5F, 0.5F, screenHeight * 0.91F, Color.WHITE, 0);
        addImage("signal_b", screenWidth / 15.0F, screenWidth / 39.0F, screenWidth * 0.02F,
                screenHeight * 0.98F - screenWidth / 39.0F, 1);
        BitmapFont statusFont = GameRenderer.fonts[0];
        // Carrier name, start time and battery text share a status row near 0.98 of the height,
        // level with the signal and battery icons.
        addTextLabel(GameRenderer.carrierName, statusFont, Align.left, screenWidth / 50.0F + screenWidth * 1.3F / 15.0F, 0.0F,
                screenHeight * 0.98F - screenWidth / 30.0F, Color.BLACK, 0);
        addTextLabel(formatTime(GameRenderer.startDate.getTime()), statusFont, Align.center, screenWidth * 0.5F, 0.5F,
                screenHeight * 0.98F - screenWidth / 30.0F, Color.BLACK, 0);
        addTextLabel(GameRenderer.batteryText, statusFont, Align.right, 0.9F * screenWidth, 1.0F,
                screenHeight * 0.98F - screenWidth / 30.0F, Color.BLACK, 0);
        addImage("battery" + GameRenderer.batteryLevel + "_b", screenWidth / 15.0F, screenWidth / 39.0F,
                screenWidth * 0.98F - screenWidth / 15.0F, screenHeight * 0.98F - screenWidth / 39.0F, 2);
        // Edit and delete are centred at 0.4 and 0.6 of the width. Their height is set by
        // showEditButtons when a bubble is tapped.
        setButton("editcercle", screenWidth / 7.0F, screenWidth / 7.0F, screenWidth * 0.4F, 0.5F, 0.0F);
        setButton("delete", screenWidth / 7.0F, screenWidth / 7.0F, screenWidth * 0.6F, 0.5F, 0.0F);
        setEditButtonsVisible(false);
        // All five tool buttons start at the same spot. They are placed around the text field
        // further down, once the input panel has been shown.
        setButton("changeuser", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.85F, 0.0F, screenHeight * 0.8F);
        setButton("msg", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.85F, 0.0F, screenHeight * 0.8F);
        setButton("erase", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.85F, 0.0F, screenHeight * 0.8F);
        setButton("takeScreenShot", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.85F, 0.0F, screenHeight * 0.8F);
        setButton("sendScreenShot", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.85F, 0.0F, screenHeight * 0.8F);
        // Must follow the erase, message, screenshot and change-user buttons, because it reads
        // their positions and rewrites their styles and visibility.
        addSpeakerButton("inappbtn", screenWidth * 0.4F, screenHeight * 0.035F, eraseButton.getX() - eraseButton.getWidth() * 0.3F,
                changeUserButton.getY(Align.center), Align.right);
        GameRenderer.storyView.leaving = false;
        // The input view adds its panel to this stage, so its text field is on the stage before
        // the buttons are placed against it.
        GameRenderer.storyView.setStage(scene);
        GameRenderer.storyView.showPanel();
        scene.setKeyboardFocus(GameRenderer.storyView.textField);
        // The tool buttons sit just above the text field: change-user at the left, message at the
        // right, and erase two widths further left. Both screenshot buttons sit one row higher.
        changeUserButton.setPosition(changeUserButton.getWidth() * 0.25F,
                GameRenderer.storyView.textField.getY(Align.top) + changeUserButton.getHeight() * 0.2F);
        messageButton.setPosition(screenWidth - messageButton.getWidth() * 1.25F,
                GameRenderer.storyView.textField.getY(Align.top) + messageButton.getHeight() * 0.2F);
        eraseButton.setPosition(screenWidth - eraseButton.getWidth() * 2.5F,
                GameRenderer.storyView.textField.getY(Align.top) + eraseButton.getHeight() * 0.2F);
        screenshotButton.setPosition(screenWidth - screenshotButton.getWidth() * 1.25F, messageButton.getY(Align.top) + messageButton.getHeight() * 0.2F);
        sendScreenshotButton.setPosition(screenWidth - sendScreenshotButton.getWidth() * 2.5F,
                messageButton.getY(Align.top) + messageButton.getHeight() * 0.2F);
        // Replays this conversation's rows into bubbles and restores any scroll position saved by
        // the previous screen.
        layoutMessages();
        addDragListener();
        GameRenderer.storyView.sendButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (inputMode == 0) {
                    if (activeUser == 0) {
                        // For Me, text left by typing rows counts too. With typedText "hel" and an
                        // empty field the check passes and the new bubble shows "hel". Input that
                        // is only whitespace, with nothing pending, is cleared instead.
                        if ((GameRenderer.typedText + GameRenderer.storyView.getInputText()).replaceAll("\\s+", "")
                                .length() > 0 && !GameRenderer.storyView.textField.isDisabled()) {
                            // storyActions.length is the index the appended row will get.
                            // mergeTyped is set when typing rows have left text pending.
                            addTextAction(GameRenderer.storyActions.length, activeUser,
                                    GameRenderer.storyView.getInputText(), true, !GameRenderer.typedText.equals(""));
                            GameRenderer.typedText = "";
                        } else {
                            GameRenderer.storyView.clearInput();
                        }
                    } else if (GameRenderer.storyView.getInputText().replaceAll("\\s+", "").length() > 0
                            && !GameRenderer.storyView.textField.isDisabled()) {
                        // Rows from other users never merge typed text.
                        addTextAction(GameRenderer.storyActions.length, activeUser,
                                GameRenderer.storyView.getInputText(), true, false);
                    } else {
                        GameRenderer.storyView.clearInput();
                    }
                } else if (inputMode == 1) {
                    if (GameRenderer.storyView.getInputText().replaceAll("\\s+", "").length() > 0
                            && !GameRenderer.storyView.textField.isDisabled()) {
                        // Typing rows add to typedText and are not shown as a sent message.
                        addTypingAction(GameRenderer.storyActions.length, GameRenderer.storyView.getInputText(), true);
                    } else {
                        GameRenderer.storyView.clearInput();
                    }
                } else if (inputMode == 2) {
                    if (GameRenderer.storyView.getInputText().replaceAll("\\s+", "").length() > 0
                            && !GameRenderer.storyView.textField.isDisabled()) {
                        // Replaces the text of the row being edited. updateAnswer rebuilds the
                        // whole screen.
                        updateAnswer(GameRenderer.selectedActionIndex, GameRenderer.storyView.getInputText());
                    } else {
                        GameRenderer.storyView.clearInput();
                    }
                }
                // The text field can change height once its text is cleared, so the tool buttons
                // and speaker pill are placed on its top again. The three buttons in the lower row
                // are the same size, so changeUserButton's height serves for all of them.
                changeUserButton.setY(GameRenderer.storyView.textField.getY(Align.top) + changeUserButton.getHeight() * 0.2F);
                messageButton.setY(GameRenderer.storyView.textField.getY(Align.top) + changeUserButton.getHeight() * 0.2F);
                eraseButton.setY(GameRenderer.storyView.textField.getY(Align.top) + changeUserButton.getHeight() * 0.2F);
                screenshotButton.setY(messageButton.getY(Align.top) + messageButton.getHeight() * 0.2F);
                sendScreenshotButton.setY(messageButton.getY(Align.top) + messageButton.getHeight() * 0.2F);
                speakerButton.setY(changeUserButton.getY(Align.center), Align.right);
                scene.unfocusAll();
                setEditButtonsVisible(false);
            }
        });
        GameRenderer.storyView.cameraButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Edit controls and the user list are hidden before the platform picker opens.
                // render picks up the result through imagePicked.
                setEditButtonsVisible(false);
                userList.setVisible(false);
                GameRenderer.pickerHidden = false;
                GameRenderer.pickerShown = true;
                // pendingImageIndex is -1 on this path, so the picked image becomes a new image
                // row in render.
                pendingImageIndex = -1;
                GameRenderer.uiCallback.pickImage();
            }
        });
        // Must exist before any tap can reach the bubble, marker and button listeners, which all
        // test userList.isVisible().
        createUserList();
        // A draft kept when the previous screen was left is put back in the field, with the cursor
        // at its end.
        if (!GameRenderer.savedDraft.equals("")) {
            GameRenderer.storyView.enableInput();
            GameRenderer.storyView.textField.setText(GameRenderer.savedDraft);
            GameRenderer.storyView.textField.setCursorPosition(GameRenderer.savedDraft.length());
        } else {
            GameRenderer.storyView.clearInput();
        }
        // Shown again after the field was cleared or refilled.
        GameRenderer.storyView.showPanel();
        changeUserButton.setVisible(true);
        changeUserButton.setPosition(changeUserButton.getWidth() * 0.25F,
                GameRenderer.storyView.textField.getY(Align.top) + changeUserButton.getHeight() * 0.2F);
        speakerButton.setY(changeUserButton.getY(Align.center), Align.right);
        // The speaker button sits beside change-user for other users and beside erase for "Me".
        if (GameRenderer.selectedUser != 0) {
            speakerButton.setX(changeUserButton.getX(Align.right) + changeUserButton.getWidth() * 0.3F);
        } else {
            speakerButton.setX(eraseButton.getX() - eraseButton.getWidth() * 0.3F, Align.right);
        }
        speakerButton.setVisible(true);
        messageButton.setPosition(screenWidth - messageButton.getWidth() * 1.25F,
                GameRenderer.storyView.textField.getY(Align.top) + messageButton.getHeight() * 0.2F);
        eraseButton.setPosition(screenWidth - eraseButton.getWidth() * 2.5F,
                GameRenderer.storyView.textField.getY(Align.top) + eraseButton.getHeight() * 0.2F);
        screenshotButton.setPosition(screenWidth - screenshotButton.getWidth() * 1.25F, messageButton.getY(Align.top) + messageButton.getHeight() * 0.2F);
        sendScreenshotButton.setPosition(screenWidth - sendScreenshotButton.getWidth() * 2.5F,
                messageButton.getY(Align.top) + messageButton.getHeight() * 0.2F);
        // New text rows are sent as the speaker chosen last, which persists across rebuilds in
        // GameRenderer.
        activeUser = GameRenderer.selectedUser;
        // The mode toggle between text and typing exists only for Me.
        messageButton.setVisible(activeUser == 0);
        // For "Me" the erase button also needs senderTypes[currentUserIndex] == 0, which overrides
        // the visibility set by addSpeakerButton.
        eraseButton.setVisible(GameRenderer.senderTypes[GameRenderer.currentUserIndex] == 0
                && (GameRenderer.extraUsersUnlocked || userCount < 2 || activeUser == 0));
        // Screenshot rows can only be added while sending as Me.
        screenshotButton.setVisible(activeUser == 0);
        sendScreenshotButton.setVisible(activeUser == 0);
        // a tap outside the open user list closes it, unless the list was being scrolled
        scene.addListener(new ClickListener() {
            // The list's state is read on touchDown, before a child's click runs on touchUp.
            // Tapping change-user therefore opens the list, and this touchUp sees that it was
            // closed and leaves it open. Other taps close it unless the list is being dragged or
            // flung.
            boolean listWasOpen = false;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                listWasOpen = userList.isVisible();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (listWasOpen && !userScroll.isDragging() && !userScroll.isFlinging()) {
                    userList.setVisible(false);
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });
        // The overlay, pay menu and its two buttons are added last and start hidden. showPayMenu
        // raises them above everything else.
        initButtons();
    }

    /**
     * Column 4 holds either a bare timer value such as "0.5", or a timer value followed by a
     * two-digit user number and the delay in tenths, in the form render writes. "1.50305" ends in
     * "05" and gives 0.5. Strings under four characters have no delay part and give 0.
     */
    private float parseDelay(String v) {
        return (v.length() < 4) ? 0.0F : Integer.parseInt(v.substring(v.length() - 2)) * 0.1F;
    }

    /**
     * Builds the bubble for a send-screenshot row. It always sits on the right and is stacked
     * below the previous bubble or the header.
     */
    private MessageBubble createSendScreenshotItem(String text) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = GameRenderer.buttonFonts[0];
        style.fontColor = new Color(259329023);
        MessageBubble item = new MessageBubble(text, style, bubbleSkin, new Color(-571513601), true);
        // Width is the larger of minWidth and the text width plus half of minWidth. Height is
        // paddingFactor * minWidth plus the text height. Example with screenWidth 1000: minWidth is
        // 120, and text 200 wide and 40 high with paddingFactor 0.4 gives 260 by 88. Text only 30
        // wide gives a width of 120.
        float minWidth = screenWidth * 0.12F;
        float fitted = 0.5F * minWidth + item.getLabel().getWidth();
        item.setSize(!(minWidth > fitted) ? fitted : minWidth, paddingFactor * minWidth + item.getLabel().getHeight());
        item.getLabel().setAlignment(Align.left);
        item.getLabel().setWrap(false);
        item.setX(screenWidth * 0.95F - item.getWidth());
        // Every bubble builder shares this placement. When it runs, the new row is already last in
        // actions and storyItems has an empty slot for it, so storyItems[length - 2] is the
        // previous bubble. Rows before startAction stack above the header, which is pushed below
        // each new one; rows from startAction on stack below it. Gaps are 0.0025 of the height
        // between bubbles and 0.015 next to the header.
        float bubbleY;
        // Row before the start: it goes right under the previous bubble, or at the header's top if
        // it is the first, and the header moves under it. With height 2000, a previous bubble at y
        // 1500 and this bubble 88 high give y 1407, and the header's top moves to 1377.
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                item.setY(bubbleLabels[0].getY(Align.top), Align.top);
                bubbleY = item.getY();
            }
            bubbleLabels[0].setY(bubbleY - screenHeight * 0.015F, Align.top);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].getY() - item.getHeight() - screenHeight * 0.015F;
            }
        } else {
            // First bubble, at or after the start: it goes directly under the header, since
            // bubbleLabels holds only that one entry.
            bubbleY = bubbleLabels[bubbleLabels.length - 1].getY() - item.getHeight() - screenHeight * 0.015F;
        }
        item.setY(bubbleY);
        // After a row spoken by another user, an extra 0.018 of the height separates the two
        // sides. The header moves down by the same amount when it lies below the bubble, so it
        // keeps its place under it.
        if (storyItems.length > 1
                && Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) != 0) {
            if (bubbleLabels[0].getY() < item.getY()) {
                bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.018F);
            }
            item.setY(item.getY() - screenHeight * 0.018F);
        }
        // A centred origin with transform on lets the bubble scale about its middle. setZIndex(0)
        // after adding puts it behind the markers and buttons already on the stage.
        item.setOrigin(item.getWidth() / 2.0F, item.getHeight() / 2.0F);
        item.setTransform(true);
        scene.addActor(item);
        item.setZIndex(0);
        return item;
    }

    /**
     * Reads the two-digit user number that sits before the delay in column 4 and returns that
     * user's name, so "1.50305" gives userNames[2]. A bare timer value gives "Inactive".
     */
    private String userNameFor(String data) {
        if (data.length() < 4) {
            return "Inactive";
        }
        int index = Integer.parseInt(data.substring(data.length() - 4, data.length() - 2)) - 1;
        return userNames[index];
    }

    /**
     * Scrolls the chat by moving every row-related actor by the drag distance. It moves only while
     * something is hidden in the direction of the drag and the finger is not over the open
     * keyboard.
     */
    private void addDragListener() {
        scene.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                setEditButtonsVisible(false);
                // A drag that starts below the text field while the keyboard is up belongs to the
                // keyboard area and does not scroll.
                boolean overKeyboard = GameRenderer.storyView.keyboardVisible
                        && y < GameRenderer.storyView.textField.getY(Align.top);
                // Top of the tool button rows, the lowest point the last bubble may show at.
                // scrollUp uses the same value.
                float inputTop = screenshotButton.getY(Align.top) + screenshotButton.getHeight() * 0.2F;
                // The highest actor is normally the header. When rows before the start sit above
                // it, the first bubble is highest instead. The header always exists once
                // storyItems is non-empty, because layoutMessages adds it first.
                Actor topActor = null;
                if (bubbleLabels.length != 0) {
                    topActor = bubbleLabels[0];
                }
                if (storyItems.length != 0 && storyItems[0].getY() > bubbleLabels[0].getY()) {
                    topActor = storyItems[0];
                }
                // A positive deltaY lifts content and is allowed while the last bubble's bottom is
                // still below the tool rows. A negative one lowers content and is allowed while
                // the top actor's bottom is above 0.82 of the height, where the header starts. For
                // example, a last bubble at y 300 under a tool top of 400 allows dragging up.
                if (!overKeyboard && (lastItem != null && lastItem.getY() < inputTop && deltaY >= 0.0F
                        || topActor != null && topActor.getY(Align.bottom) > screenHeight * 0.82F && deltaY <= 0.0F)) {
                    if (bubbleLabels.length != 0) {
                        bubbleLabels[0].setZIndex(0);
                    }
                    // Every list moves by the same amount, so the captions, markers and avatars
                    // stay attached to their bubbles.
                    for (Actor actor : bubbleLabels) {
                        actor.setY(actor.getY() + deltaY);
                    }
                    for (Actor actor : captionLabels) {
                        actor.setY(actor.getY() + deltaY);
                        actor.setZIndex(0);
                    }
                    for (Actor actor : storyItems) {
                        actor.setY(actor.getY() + deltaY);
                    }
                    for (Actor actor : timerLabels) {
                        actor.setY(actor.getY() + deltaY);
                    }
                    for (Actor actor : moveLabels) {
                        actor.setY(actor.getY() + deltaY);
                    }
                    for (Actor actor : typeLabels) {
                        actor.setY(actor.getY() + deltaY);
                    }
                    for (Actor actor : avatarIcons) {
                        actor.setY(actor.getY() + deltaY);
                    }
                    // The markers may not exist when no shown row carries the start or open index.
                    if (startButton != null) {
                        startButton.setY(startButton.getY() + deltaY);
                    }
                    if (openButton != null) {
                        openButton.setY(openButton.getY() + deltaY);
                    }
                }
            }
        });
    }

    /**
     * Reads the same two digits as userNameFor, as a number: "1.50305" gives 3, and a bare timer
     * value gives 0, meaning no user.
     */
    private int userNumberOf(String v) {
        if (v.length() < 4) {
            return 0;
        }
        return Integer.parseInt(v.substring(v.length() - 4, v.length() - 2));
    }

    /**
     * Builds the bubble for a take-screenshot row. Sizing and placement are the same as in
     * createSendScreenshotItem.
     */
    private MessageBubble createTakeScreenshotItem(String text) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = GameRenderer.buttonFonts[0];
        style.fontColor = new Color(337305343);
        MessageBubble item = new MessageBubble(text, style, bubbleSkin, new Color(1321784319), true);
        float minWidth = screenWidth * 0.12F;
        float fitted = 0.5F * minWidth + item.getLabel().getWidth();
        item.setSize(!(minWidth > fitted) ? fitted : minWidth, paddingFactor * minWidth + item.getLabel().getHeight());
        item.getLabel().setAlignment(Align.left);
        item.getLabel().setWrap(false);
        item.setX(screenWidth * 0.95F - item.getWidth());
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                item.setY(bubbleLabels[0].getY(Align.top), Align.top);
                bubbleY = item.getY();
            }
            bubbleLabels[0].setY(bubbleY - screenHeight * 0.015F, Align.top);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].getY() - item.getHeight() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].getY() - item.getHeight() - screenHeight * 0.015F;
        }
        item.setY(bubbleY);
        if (storyItems.length > 1
                && Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) != 0) {
            if (bubbleLabels[0].getY() < item.getY()) {
                bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.018F);
            }
            item.setY(item.getY() - screenHeight * 0.018F);
        }
        item.setOrigin(item.getWidth() / 2.0F, item.getHeight() / 2.0F);
        item.setTransform(true);
        scene.addActor(item);
        item.setZIndex(0);
        return item;
    }

    /** Returns the rendered height of an image bubble; images are only ever downscaled, keeping their aspect. */
    private float fitHeight(float intrinsicWidth, float intrinsicHeight) {
        final float maxW = screenWidth * 0.7F;
        final float maxH = screenHeight * 0.65F;
        // With screenWidth 1000 and screenHeight 2000 the box is 700 by 1300. A 1400x700 image
        // gets 700 / 1400 * 700 = 350, and a 500x2600 or a 1400x4000 image gets 1300.
        if (intrinsicWidth <= maxW) return Math.min(intrinsicHeight, maxH);
        return Math.min((maxW / intrinsicWidth) * intrinsicHeight, maxH);
    }

    /**
     * Builds the bubble for a typing row, always on the right. Emoji-only text loses its line
     * breaks, wraps every six chars and uses the large font, so eight such chars become a row of
     * six and a row of two.
     */
    private MessageBubble createTextItem(String text) {
        // An empty string counts as all emoji, because isAllEmoji finds no char to reject.
        boolean onlyEmoji = isAllEmoji(text.replace("\r", "").replace("\n", ""));
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        if (onlyEmoji) {
            text = text.replace("\r", "").replace("\n", "");
            if (text.length() > 6) {
                text = wrapAt(text, 6);
            }
        }
        if (onlyEmoji) {
            style.font = GameRenderer.messageLargeFonts[0];
        } else {
            style.font = GameRenderer.buttonFonts[0];
        }
        MessageBubble item = new MessageBubble(text, style, bubbleSkin, Color.PINK, true);
        float minWidth = screenWidth * 0.12F;
        float fitted = 0.5F * minWidth + item.getLabel().getWidth();
        item.setSize(!(minWidth > fitted) ? fitted : minWidth, paddingFactor * minWidth + item.getLabel().getHeight());
        item.getLabel().setAlignment(Align.left);
        item.getLabel().setWrap(false);
        item.setX(screenWidth * 0.95F - item.getWidth());
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                item.setY(bubbleLabels[0].getY(Align.top), Align.top);
                bubbleY = item.getY();
            }
            bubbleLabels[0].setY(bubbleY - screenHeight * 0.015F, Align.top);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].getY() - item.getHeight() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].getY() - item.getHeight() - screenHeight * 0.015F;
        }
        item.setY(bubbleY);
        if (storyItems.length > 1
                && Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) != 0) {
            if (bubbleLabels[0].getY() < item.getY()) {
                bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.018F);
            }
            item.setY(item.getY() - screenHeight * 0.018F);
        }
        item.setOrigin(item.getWidth() / 2.0F, item.getHeight() / 2.0F);
        item.setTransform(true);
        scene.addActor(item);
        item.setZIndex(0);
        return item;
    }

    /** Returns the rendered width of an image bubble; see {@link #fitHeight}. */
    private float fitWidth(float intrinsicWidth, float intrinsicHeight) {
        final float maxW = screenWidth * 0.7F;
        final float maxH = screenHeight * 0.65F;
        // Narrow but tall images scale by height: 500x2600 in a 700 by 1300 box gives 1300 / 2600
        // * 500 = 250, matching fitHeight's 1300.
        if (intrinsicWidth <= maxW) {
            if (intrinsicHeight <= maxH) return intrinsicWidth;
            return (maxH / intrinsicHeight) * intrinsicWidth;
        }
        // A 1400x4000 image gets 1300 / 4000 * 1400 = 455.
        return Math.min(maxW, (maxH / intrinsicHeight) * intrinsicWidth);
    }

    /**
     * Splits s into rows of rowLength characters joined by "\n", with no trailing break: "abcdefghij"
     * with 6 gives "abcdef\nghij". The row count is the ceiling of length / rowLength, and an empty
     * string gives "".
     */
    private String wrapAt(String s, int rowLength) {
        // Length 10 with rowLength 6 gives 2 rows, and length 12 gives exactly 2.
        int rowCount = s.length() % rowLength == 0 ? s.length() / rowLength : s.length() / rowLength + 1;
        StringBuilder wrapped = new StringBuilder();
        for (int k = 0; k < rowCount; k++) {
            if (k != rowCount - 1) {
                wrapped.append(s, k * rowLength, (k + 1) * rowLength);
                wrapped.append("\n");
            } else {
                wrapped.append(s, k * rowLength, s.length());
            }
        }
        return wrapped.toString();
    }

    /**
     * Returns the group number of the latest take-screenshot row before index `before`. Counting
     * starts at -1 so the first take row is group 0, and -1 means there is none. Types 0, 5, 2, 5
     * before index 4 give 1, so a new take row gets group 2.
     */
    private int lastScreenshotGroup(int before) {
        int n = -1;
        for (int i = 0; i < before; i++) {
            if (GameRenderer.storyActions[i][1].equals("5")) n++;
        }
        return n;
    }

    /**
     * Finds the first row from startAction on that is a typing, erase or send-screenshot row, or a
     * Me row other than a take-screenshot. This is the furthest the open marker may sit. With
     * start 2, a row from user 1 at 2, a take at 3 and a Me text at 4, the result is 4. Past the
     * end it returns the last index, or 0 when there are no rows.
     */
    private int findNextActionIndex() {
        int index = GameRenderer.startAction;
        while (true) {
            String[][] all = GameRenderer.storyActions;
            if (index >= all.length) {
                return Math.max(0, all.length - 1);
            }
            int type = Integer.parseInt(all[index][1]);
            if (type == 2 || type == 3 || type == 6) {
                return index;
            }
            if (type != 5 && Integer.parseInt(GameRenderer.storyActions[index][2]) == 0) {
                return index;
            }
            index++;
        }
    }

    /**
     * Keeps one decimal, truncated rather than rounded, and drops it when it is zero: 2.0 gives
     * "2", 0.5 gives "0.5" and 1.57 gives "1.5".
     */
    private String formatNumber(float v) {
        int intPart = (int) v;
        int decPart = (int) (v * 10.0F) - intPart * 10;
        if (decPart == 0) return "" + intPart;
        return intPart + "." + decPart;
    }

    /**
     * For a take-screenshot row, the move range ends just before the first later send row of the
     * same group, so a take cannot pass its own send. A group 0 take at 3 with its send at 7 gives
     * 6. Any other row, or a take without a send, may move up to the last row.
     */
    private int moveUpperBound(int i) {
        if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 5) {
            int t = Integer.parseInt(GameRenderer.storyActions[i][3]);
            int q = i + 1;
            while (q < GameRenderer.storyActions.length) {
                if (Integer.parseInt(GameRenderer.storyActions[q][1]) == 6 && t == Integer.parseInt(GameRenderer.storyActions[q][3])) {
                    return q - 1;
                }
                q++;
            }
        }
        return GameRenderer.storyActions.length - 1;
    }

    /**
     * Writes all five columns of every row, plus the row count, into this story's Preferences
     * under keys built from the row and column numbers. flush commits them.
     */
    private void saveActions(String[][] a) {
        Preferences p = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
        p.putInteger("All_actions_size", a.length);
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < 5; j++) {
                p.putString("All_actions_" + i + "_" + j, a[i][j]);
            }
        }
        p.flush();
    }

    /**
     * For a send row, the move range starts just after the take row of the same group, found by
     * searching back from the row itself. A take at 3 and its send at 7 give 4. Any other row may
     * move down to 0.
     */
    private int moveLowerBound(int i) {
        if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 6) {
            int t = Integer.parseInt(GameRenderer.storyActions[i][3]);
            int q = i;
            while (q > -1) {
                if (Integer.parseInt(GameRenderer.storyActions[q][1]) == 5 && t == Integer.parseInt(GameRenderer.storyActions[q][3])) {
                    return q + 1;
                }
                q--;
            }
        }
        return 0;
    }

    /**
     * Stores the array as base_size followed by base_0, base_1 and so on, then flushes.
     */
    private void saveStringArray(String[] arr, String base) {
        Preferences p = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
        p.putInteger(base + "_size", arr.length);
        for (int k = 0; k < arr.length; k++) {
            p.putString(base + "_" + k, arr[k]);
        }
        p.flush();
    }

    /**
     * Conversation numbers 1 to 6 pick one of six name arrays. Any other number gives an empty
     * array, so the screen then offers no other users.
     */
    private String[] getStringsForIndex(int i) {
        String[] s = new String[0];
        switch (i) {
            case 1:
                s = GameRenderer.names1;
                break;
            case 2:
                s = GameRenderer.names2;
                break;
            case 3:
                s = GameRenderer.names3;
                break;
            case 4:
                s = GameRenderer.names4;
                break;
            case 5:
                s = GameRenderer.names5;
                break;
            case 6:
                s = GameRenderer.names6;
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * Returns the part of column 4 before the user number and delay: "1.50305" gives 1.5, and
     * "0.5" is taken whole.
     */
    private float parseTimerValue(String v) {
        return (v.length() < 4) ? Float.parseFloat(v) : Float.parseFloat(v.substring(0, v.length() - 4));
    }

    /**
     * The draft is kept so the editor can restore it on return. An editingSendRow of -1 counts
     * screenshots in every row; otherwise only rows before the send row being edited are counted.
     */
    private void openScreenshotPicker() {
        if (GameRenderer.storyView.textField.isDisabled()) {
            GameRenderer.savedDraft = "";
        } else {
            GameRenderer.savedDraft = GameRenderer.storyView.textField.getText();
        }
        int total = GameRenderer.storyActions.length;
        int limit = GameRenderer.editingSendRow;
        // Take rows at 1 and 4 give 1 with editingSendRow 3, and 2 with -1.
        GameRenderer.screenshotCount = countScreenshots(limit != -1 ? limit : total);
        // The screen is replaced first, then this screen's stage and textures are freed. Nothing
        // here uses them afterwards.
        game.replaceScreen(new StoryListScreen(game));
        disposeResources();
    }

    /**
     * Plain count starting at 0, one more than lastScreenshotGroup over the same rows.
     */
    private int countScreenshots(int before) {
        int n = 0;
        for (int i = 0; i < before; i++) {
            if (GameRenderer.storyActions[i][1].equals("5")) n++;
        }
        return n;
    }

    /**
     * Formats a twelve-hour time with hour 0 shown as 12: 00:05 gives "12:05 AM" and 13:07 gives
     * "1:07 PM". Calendar.getInstance uses the default time zone.
     */
    private String formatTime(long t) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(t);
        int h = cal.get(Calendar.HOUR);
        if (h == 0) {
            h = 12;
        }
        int m = cal.get(Calendar.MINUTE);
        return h + ":" + ((m < 10) ? "0" + m : "" + m) + " " + ((cal.get(Calendar.AM_PM) == 0) ? "AM" : "PM");
    }

    /**
     * Returns the avatar pictures for conversation numbers 1 to 6, indexed like userNames. A null
     * entry means the user has no picture.
     */
    private Texture[] getPictures(int i) {
        Texture[] p = new Texture[0];
        switch (i) {
            case 1:
                p = GameRenderer.userPics1;
                break;
            case 2:
                p = GameRenderer.userPics2;
                break;
            case 3:
                p = GameRenderer.userPics3;
                break;
            case 4:
                p = GameRenderer.userPics4;
                break;
            case 5:
                p = GameRenderer.userPics5;
                break;
            case 6:
                p = GameRenderer.userPics6;
                break;
            default:
                break;
        }
        return p;
    }

    /**
     * Closes the pay menu group. Taps on the overlay or the menu, Back, and the watch-ad button
     * all use it.
     */
    private void hideAllOverlays() {
        overlay.setVisible(false);
        payMenu.setVisible(false);
        getItButton.setVisible(false);
        watchAdButton.setVisible(false);
    }

    /**
     * The font setting lives outside the story, in "setting_preference".
     */
    private int readFontPreference() {
        return Gdx.app.getPreferences("setting_preference").getInteger("MsgFont", 0);
    }

    /**
     * Runs when the move dialog reports a target in open mode. If the target equals the current
     * open row, the enlarged marker just shrinks back onto its bubble. Otherwise the open row
     * becomes the target, capped at findNextActionIndex, is saved, and the marker moves onto that
     * row's bubble.
     */
    private void refreshSelection() {
        if (GameRenderer.selectedAction == GameRenderer.moveTo) {
            float right = storyItems[openIndex].getX(Align.right);
            float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedAction][2]) == 0
                    ? storyItems[openIndex].getX() : right;
            openButton.setZIndex(storyItems[0].getZIndex() + 1);
            openButton.addAction(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.2F), Actions.moveToAligned(tx, storyItems[openIndex].getY(Align.top), Align.center, 0.2F)));
            return;
        }
        int nextIndex = findNextActionIndex();
        int target = GameRenderer.moveTo;
        // With findNextActionIndex at 5 and moveTo at 8, the open row becomes 5. The lower end is
        // not clamped here; the marker's click passed startAction to the dialog as moveGroupStart.
        if (target > nextIndex) {
            if (GameRenderer.storyActions.length != 0) {
                GameRenderer.selectedAction = nextIndex;
            } else {
                GameRenderer.selectedAction = 0;
            }
        } else {
            GameRenderer.selectedAction = target;
        }
        saveOpenIndex();
        // The marker sits on the bubble's top corner: left for Me rows, right for others. If no
        // shown row has that index, the marker is hidden.
        for (int i = 0; i < actions.length; i++) {
            if (actions[i][0] == GameRenderer.selectedAction) {
                openIndex = i;
                float right = storyItems[i].getX(Align.right);
                float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedAction][2]) == 0
                        ? storyItems[openIndex].getX() : right;
                openButton.setZIndex(storyItems[0].getZIndex() + 1);
                openButton.addAction(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.2F), Actions.moveToAligned(tx, storyItems[openIndex].getY(Align.top), Align.center, 0.2F)));
                return;
            }
        }
        openButton.setVisible(false);
    }

    /**
     * Runs when the move dialog reports a target in start mode. An unchanged target only shrinks
     * the marker back. Otherwise startAction becomes the target, capped at the last row, and the
     * open row is clamped into its new range. Every bubble is then restacked so that rows before
     * the start sit above the header.
     */
    private void layoutItems() {
        if (GameRenderer.startAction == GameRenderer.moveTo) {
            float width = startButton.getWidth();
            float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.startAction][2]) == 0 ? screenWidth : width;
            startButton.setZIndex(storyItems[0].getZIndex() + 1);
            startButton.addAction(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.2F), Actions.moveToAligned(tx, storyItems[startIndex].getY(Align.top), Align.right, 0.2F)));
            return;
        }
        // The reflow anchor is the higher of the top edges of the header and the first item.
        float top = Math.max(bubbleLabels[0].getY(Align.top), storyItems[0].getY(Align.top));
        // Header position before restacking. If it changes, captions and avatars, which this loop
        // does not move, are out of place, so the screen is rebuilt at the end.
        float headerY = bubbleLabels[0].getY();
        String[][] all = GameRenderer.storyActions;
        if (GameRenderer.moveTo > all.length - 1) {
            if (all.length != 0) {
                GameRenderer.startAction = all.length - 1;
            } else {
                GameRenderer.startAction = 0;
            }
        } else {
            GameRenderer.startAction = GameRenderer.moveTo;
        }
        saveStartIndex();
        int nextIndex = findNextActionIndex();
        // The open row must stay between the start and findNextActionIndex, otherwise it jumps to
        // the latter.
        if (GameRenderer.selectedAction < GameRenderer.startAction || GameRenderer.selectedAction > nextIndex) {
            GameRenderer.selectedAction = nextIndex;
            saveOpenIndex();
        }
        boolean startFound = false;
        boolean openFound = false;
        for (int i = 0; i < actions.length; i++) {
            // The markers are later shifted by the change in this centre Y, so they keep their
            // offset from the item.
            float oldCenter = storyItems[i].getY(Align.center);
            int start = GameRenderer.startAction;
            // Rows before the new start stack down from the anchor, each pushing the header under
            // it. With start 3, rows 0, 1 and 2 end up above the header.
            if (start > actions[i][0]) {
                if (i > 0) {
                    storyItems[i].setY(storyItems[i - 1].getY() - storyItems[i].getHeight() - screenHeight * 0.0025F);
                } else {
                    storyItems[i].setY(top, Align.top);
                }
                bubbleLabels[0].setY(storyItems[i].getY() - screenHeight * 0.015F, Align.top);
            } else if (i > 0) {
                if (start > actions[i - 1][0]) {
                    storyItems[i].setY(bubbleLabels[0].getY() - storyItems[i].getHeight() - screenHeight * 0.015F);
                } else {
                    storyItems[i].setY(storyItems[i - 1].getY() - storyItems[i].getHeight() - screenHeight * 0.0025F);
                }
            } else {
                // When even the first row is at or after the start, the header itself takes the
                // anchor position.
                bubbleLabels[0].setY(top, Align.top);
                storyItems[i].setY(bubbleLabels[0].getY() - storyItems[i].getHeight() - screenHeight * 0.015F);
            }
            timerLabels[i].setY(timerLabels[i].getY() + (storyItems[i].getY(Align.center) - oldCenter));
            moveLabels[i].setY(moveLabels[i].getY() + (storyItems[i].getY(Align.center) - oldCenter));
            // typeLabels can be shorter than the other lists.
            if (i < typeLabels.length) {
                typeLabels[i].setY(typeLabels[i].getY() + (storyItems[i].getY(Align.center) - oldCenter));
            }
            if (actions[i][0] == GameRenderer.startAction) {
                // The start marker hugs the side of the screen the bubble is on: its right edge is
                // at the screen edge for Me rows, or at its own width for others.
                float tx = startButton.getWidth();
                if (Integer.parseInt(GameRenderer.storyActions[GameRenderer.startAction][2]) == 0) {
                    tx = screenWidth;
                }
                startIndex = i;
                startButton.setZIndex(storyItems[0].getZIndex() + 1);
                startButton.addAction(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.2F), Actions.moveToAligned(tx, storyItems[startIndex].getY(Align.top), Align.right, 0.2F)));
                startFound = true;
            }
            if (actions[i][0] == GameRenderer.selectedAction) {
                openIndex = i;
                float tx = storyItems[i].getX(Align.right);
                if (Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedAction][2]) == 0) {
                    tx = storyItems[openIndex].getX();
                }
                // There is no open marker yet when no shown row carried the open index while the
                // screen was built.
                if (openButton != null) {
                    openButton.setVisible(true);
                    openButton.addAction(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.2F), Actions.moveToAligned(tx, storyItems[openIndex].getY(Align.top), Align.center, 0.2F)));
                } else {
                    addOpenButton(storyItems[openIndex]);
                }
                openFound = true;
            }
        }
        if (!startFound) {
            startButton.setVisible(false);
        }
        if (!openFound && openButton != null) {
            openButton.setVisible(false);
        }
        if (headerY != bubbleLabels[0].getY()) {
            // The rebuild waits 0.2 seconds, the length of the marker animations, and then
            // replaces the whole screen from storyActions.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    reloadScene();
                }
            }, 0.2F);
        }
    }

    /**
     * Offers "Me", every user name and "ADD NEW USER". A name's position in this list equals its
     * selectedUser value: 0 for Me, and n for userNames[n - 1].
     */
    private void showUserList() {
        int optionCount = userNames.length + 2;
        String[] options = new String[optionCount];
        options[0] = "Me";
        System.arraycopy(userNames, 0, options, 1, userNames.length);
        int addIndex = optionCount - 1;
        options[addIndex] = "ADD NEW USER";
        userPanel.clear();
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = GameRenderer.typingFonts[0];
        style.up = buttonSkin.getDrawable("list_btn");
        style.down = buttonSkin.getDrawable("new_msg_me");
        style.checked = buttonSkin.getDrawable("msg_me");
        for (int i = 0; i < optionCount; i++) {
            TextButton option = new TextButton(options[i], style);
            option.setWidth(screenWidth * 0.5F);
            int index = i;
            option.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    userList.setVisible(false);
                    // Adding a user leaves for the editor screen. The scroll position and draft
                    // are kept so the rebuilt chat screen can restore them.
                    if (index == addIndex) {
                        GameRenderer.savedScrollY = bubbleLabels[0].getY();
                        GameRenderer.storyView.leaving = true;
                        GameRenderer.storyView.hideKeyboard();
                        if (GameRenderer.storyView.textField.isDisabled()) {
                            GameRenderer.savedDraft = "";
                        } else {
                            GameRenderer.savedDraft = GameRenderer.storyView.textField.getText();
                        }
                        GameRenderer.storyView.chatOpen = false;
                        game.replaceScreen(new StoryEditorScene(game));
                        disposeResources();
                    } else {
                        // Choosing a speaker only changes the pill and the tool buttons; no row is
                        // written.
                        GameRenderer.selectedUser = index;
                        speakerButton.setText(options[GameRenderer.selectedUser]);
                        applyTabState(GameRenderer.selectedUser);
                    }
                }
            });
            userPanel.add(option);
            userPanel.row();
        }
        // Each option takes a tenth of the height, up to half of it. With height 2000, four
        // options give 800 and twelve give 1000.
        userList.setHeight(Math.min(screenHeight / 2, optionCount * (screenHeight / 10)));
        userList.setY(listY, Align.top);
        // Moves the list to the top of the stage, so it draws over the bubbles and the tool
        // buttons.
        userList.setZIndex(scene.getActors().size - 1);
        userList.setVisible(true);
    }

    /**
     * Moves row moveFrom to moveTo and shifts the rows in between by one. If a take row passed
     * other take rows, screenshot groups are renumbered. The rows are then saved and the screen
     * rebuilt.
     */
    private void moveItem() {
        if (GameRenderer.moveFrom == GameRenderer.moveTo) {
            return;
        }
        int low = Math.min(GameRenderer.moveFrom, GameRenderer.moveTo);
        int high = Math.max(GameRenderer.moveFrom, GameRenderer.moveTo);
        int from = GameRenderer.moveFrom;
        String[] moved = GameRenderer.storyActions[from];
        // Moving down shifts the following rows up: going from 2 to 5 puts rows 3 to 5 at 2 to 4
        // and the moved row at 5. Moving up from 5 to 2 shifts rows 2 to 4 to 3 to 5.
        if (from == low) {
            System.arraycopy(GameRenderer.storyActions, low + 1, GameRenderer.storyActions, low, high - low);
            GameRenderer.storyActions[high] = moved;
        } else {
            int count = high - low;
            if (count >= 0) {
                System.arraycopy(GameRenderer.storyActions, low, GameRenderer.storyActions, low + 1, count);
            }
            GameRenderer.storyActions[low] = moved;
        }
        int movedType = Integer.parseInt(GameRenderer.storyActions[GameRenderer.moveTo][1]);
        int passed = 0;
        // A take row moved up: after the shift, rows moveTo + 1 to moveFrom are the rows it
        // passed. Its group drops by the number of takes passed, and those groups rise by one,
        // send rows included. With takes of groups 0, 1 and 2 at 1, 3 and 5, moving 5 to 0 passes
        // two, so group 2 becomes 0 and groups 0 and 1 become 1 and 2.
        if (movedType == 5 && GameRenderer.moveFrom == high) {
            int groupNumber = Integer.parseInt(GameRenderer.storyActions[GameRenderer.moveTo][3]);
            for (int i = GameRenderer.moveFrom; i > GameRenderer.moveTo; i--) {
                if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 5) {
                    passed++;
                }
            }
            if (passed != 0) {
                int newGroup = groupNumber - passed;
                for (int z = GameRenderer.moveTo; z < GameRenderer.storyActions.length; z++) {
                    int type = Integer.parseInt(GameRenderer.storyActions[z][1]);
                    if (type == 6 || type == 5) {
                        int group = Integer.parseInt(GameRenderer.storyActions[z][3]);
                        if (group == groupNumber) {
                            GameRenderer.storyActions[z][3] = "" + newGroup;
                        } else if (group >= newGroup && group < groupNumber) {
                            GameRenderer.storyActions[z][3] = "" + (group + 1);
                        }
                    }
                }
            }
        } else if (movedType == 5 && GameRenderer.moveFrom == low) {
            int groupNumber = Integer.parseInt(GameRenderer.storyActions[GameRenderer.moveTo][3]);
            for (int i = GameRenderer.moveFrom; i < GameRenderer.moveTo; i++) {
                if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 5) {
                    passed++;
                }
            }
            if (passed != 0) {
                int newGroup = passed + groupNumber;
                for (int z = GameRenderer.storyActions.length - 1; z >= GameRenderer.moveFrom; z--) {
                    int type = Integer.parseInt(GameRenderer.storyActions[z][1]);
                    if (type == 6 || type == 5) {
                        int group = Integer.parseInt(GameRenderer.storyActions[z][3]);
                        if (group == groupNumber) {
                            GameRenderer.storyActions[z][3] = "" + newGroup;
                        } else if (group <= newGroup && group > groupNumber) {
                            GameRenderer.storyActions[z][3] = "" + (group - 1);
                        }
                    }
                }
            }
        }
        saveActions(GameRenderer.storyActions);
        reloadScene();
    }

    /**
     * Keeps the header position and the unsent draft in GameRenderer, builds a new screen from
     * storyActions and frees this one. The new constructor shifts everything so the header returns
     * to the kept position.
     */
    private void reloadScene() {
        GameRenderer.savedScrollY = bubbleLabels[0].getY();
        if (GameRenderer.storyView.textField.isDisabled()) {
            GameRenderer.savedDraft = "";
        } else {
            GameRenderer.savedDraft = GameRenderer.storyView.textField.getText();
        }
        game.replaceScreen(new ChatStoryScreen(game));
        disposeResources();
    }

    /**
     * Keeps the start marker on an existing row and the open marker between it and
     * findNextActionIndex, saving whichever value changes. With no rows, both end at 0.
     */
    private void clampSelection() {
        String[][] all = GameRenderer.storyActions;
        if (GameRenderer.startAction > all.length - 1) {
            if (all.length != 0) {
                GameRenderer.startAction = all.length - 1;
            } else {
                GameRenderer.startAction = 0;
            }
            saveStartIndex();
        }
        int nextIndex = findNextActionIndex();
        if (GameRenderer.selectedAction < GameRenderer.startAction || GameRenderer.selectedAction > nextIndex) {
            GameRenderer.selectedAction = nextIndex;
            saveOpenIndex();
        }
    }

    /**
     * Runs after a bubble is added. When the new bubble's bottom sits below the tool rows, every
     * row-related actor is lifted by the difference. A tool top at 400 with the bubble's bottom at
     * 250 gives a shift of 150.
     */
    private void scrollUp() {
        if (lastItem.getY() < screenshotButton.getY(Align.top) + screenshotButton.getHeight() * 0.2F) {
            float shift = screenshotButton.getY(Align.top) + screenshotButton.getHeight() * 0.2F - lastItem.getY();
            for (int i = storyItems.length - 1; i > -1; i--) {
                storyItems[i].setY(storyItems[i].getY() + shift);
                if (actions[i][2] != -1) {
                    captionLabels[actions[i][2]].setY(captionLabels[actions[i][2]].getY() + shift);
                }
                if (actions[i][3] != -1) {
                    // Avatars are put on their bubble's bottom instead of being shifted.
                    avatarIcons[actions[i][3]].setY(storyItems[i].getY());
                }
                timerLabels[i].setY(timerLabels[i].getY() + shift);
                moveLabels[i].setY(moveLabels[i].getY() + shift);
                // typeLabels only exist under this same condition, which addTimerLabel also
                // checks.
                if (GameRenderer.senderTypes[GameRenderer.currentUserIndex] == 0
                        && (GameRenderer.extraUsersUnlocked || userCount < 2)) {
                    typeLabels[i].setY(typeLabels[i].getY() + shift);
                }
                // The start and open markers are recentred on their bubble's top edge instead of
                // being shifted.
                if (i == startIndex && startButton != null) {
                    startButton.setY(storyItems[i].getY(Align.top), Align.center);
                }
                if (i == openIndex && openButton != null) {
                    openButton.setY(storyItems[i].getY(Align.top), Align.center);
                }
            }
            // The header moves too, keeping its place relative to the bubbles.
            for (Actor label : bubbleLabels) {
                label.setY(label.getY() + shift);
            }
        }
    }

    /**
     * Stores the number of message images under "MsgImgN".
     */
    private void saveImageCount() {
        Preferences p = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
        p.putInteger("MsgImgN", GameRenderer.messageImages.length);
        p.flush();
    }

    /**
     * selectedAction is stored under "OpenHere", as saveStartIndex stores startAction under
     * "StartHere".
     */
    private void saveOpenIndex() {
        Preferences p = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
        p.putInteger("OpenHere", GameRenderer.selectedAction);
        p.flush();
    }

    private void saveStartIndex() {
        Preferences p = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
        p.putInteger("StartHere", GameRenderer.startAction);
        p.flush();
    }

    /**
     * Adds the type marker beside the newest bubble, showing the user name and delay taken from
     * column 4. It reads actions.length - 1, so the row and bubble must already be appended. Rows
     * not spoken by Me get a hidden marker.
     */
    private void addTypeMarker(TextButton bubble) {
        TextButton[] grown = new TextButton[typeLabels.length + 1];
        System.arraycopy(typeLabels, 0, grown, 0, typeLabels.length);
        typeLabels = grown;
        int actionIndex = actions.length - 1;
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = buttonSkin.getDrawable("type");
        style.font = GameRenderer.timerFonts[0];
        style.fontColor = Color.WHITE;
        // A column 4 value of "1.50305" shows userNames[2] above "0.5".
        String userName = userNameFor(GameRenderer.storyActions[actions[actionIndex][0]][4]);
        TextButton marker = new TextButton(userName + "\n"
                + formatNumber(parseDelay(GameRenderer.storyActions[actions[actionIndex][0]][4])), style);
        marker.setSize(screenWidth * 0.08F, screenWidth * 0.08F);
        marker.getLabel().setAlignment(Align.center);
        marker.getLabel().setWrap(false);
        marker.getLabel().setFontScale(0.5F, 0.5F);
        // Placed 3.3 of its widths left of the bubble, beyond the timer label at 1.1 and the move
        // marker at 2.2.
        float markerX = bubble.getX() - marker.getWidth() * 3.3F;
        if (Integer.parseInt(GameRenderer.storyActions[actions[actionIndex][0]][2]) != 0) {
            marker.setVisible(false);
        }
        marker.setPosition(markerX, bubble.getY() + bubble.getHeight() / 2.0F - marker.getHeight() / 2.0F);
        scene.addActor(marker);
        marker.setZIndex(0);
        marker.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedIndex = actions[actionIndex][0];
                selectedBubble = marker;
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
                String data = GameRenderer.storyActions[actions[actionIndex][0]][4];
                // These flags tell render which branch writes the dialog value back.
                // editingTypingData stores timer, user and delay in column [4].
                GameRenderer.editingTypingData = true;
                GameRenderer.addingWaitRow = false;
                GameRenderer.editingWaitRow = false;
                // Column 4 is split into its three parts so that render can change the delay and
                // write the timer and user back unchanged. A user must be chosen first; the list's
                // click then opens the timer dialog.
                selectedNumber = userNumberOf(data);
                selectedTimer = parseTimerValue(data);
                selectedDelay = parseDelay(data);
                GameRenderer.pendingValue = selectedDelay;
                showTimerUserList();
            }
        });
        typeLabels[typeLabels.length - 1] = marker;
    }

    private void setEditButtonsVisible(boolean visible) {
        editCircle.setVisible(visible);
        deleteButton.setVisible(visible);
    }

    /**
     * Adds the move marker, labelled with the 1-based index of the row in the whole storyActions.
     * The numbers can therefore skip rows that belong to other conversations.
     */
    private void addMoveMarker(TextButton bubble) {
        TextButton[] grown = new TextButton[moveLabels.length + 1];
        System.arraycopy(moveLabels, 0, grown, 0, moveLabels.length);
        moveLabels = grown;
        int actionIndex = actions.length - 1;
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = buttonSkin.getDrawable("move");
        style.font = GameRenderer.timerFonts[0];
        style.fontColor = Color.WHITE;
        TextButton marker = new TextButton("" + (actions[actionIndex][0] + 1), style);
        marker.setSize(screenWidth * 0.08F, screenWidth * 0.08F);
        marker.getLabel().setAlignment(Align.center);
        marker.getLabel().setWrap(false);
        float rightX = bubble.getX() + bubble.getWidth() + marker.getWidth() * 1.2F;
        // Placed left of the bubble for Me rows and right of it otherwise.
        marker.setPosition(Integer.parseInt(GameRenderer.storyActions[actions[actionIndex][0]][2]) == 0
                        ? bubble.getX() - marker.getWidth() * 2.2F : rightX,
                bubble.getY() + bubble.getHeight() / 2.0F - marker.getHeight() / 2.0F);
        scene.addActor(marker);
        marker.setZIndex(0);
        marker.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
                // The dialog is limited to the range from moveLowerBound to moveUpperBound, which
                // keeps a group's take and send rows in order.
                GameRenderer.moveGroupEnd = moveUpperBound(actions[actionIndex][0]);
                GameRenderer.moveGroupStart = moveLowerBound(actions[actionIndex][0]);
                GameRenderer.moveFrom = actions[actionIndex][0];
                GameRenderer.moveMode = true;
                GameRenderer.startMode = false;
                GameRenderer.openMode = false;
                GameRenderer.uiCallback.showMoveDialog();
            }
        });
        moveLabels[moveLabels.length - 1] = marker;
    }

    /**
     * Adds the header, then replays every row of this conversation in storyActions order with
     * isNew false, so nothing is written back. Rows of other conversations are skipped, which is
     * why actions[i][0] keeps each row's real index.
     */
    private void layoutMessages() {
        String header = (GameRenderer.senderTypes[GameRenderer.currentUserIndex] != 0 ? "Text Message" : "iMessage")
                + "\nToday " + formatTime(GameRenderer.startDate.getTime());
        addTextLabel(header, GameRenderer.fonts[0], Align.center, screenWidth * 0.5F, 0.5F, screenHeight * 0.82F, Color.GRAY, 2);
        // The header stays hidden until the first bubble is added.
        bubbleLabels[0].setVisible(false);
        bubbleLabels[0].setZIndex(0);
        for (int k = 0; k < GameRenderer.storyActions.length; k++) {
            if (GameRenderer.storyActions[k][0].equals("" + (GameRenderer.currentUserIndex + 1))) {
                switch (GameRenderer.storyActions[k][1]) {
                    case "0":
                        addTextAction(k, Integer.parseInt(GameRenderer.storyActions[k][2]),
                                GameRenderer.storyActions[k][3], false, !GameRenderer.typedText.equals(""));
                        break;
                    case "2":
                        addTypingAction(k, GameRenderer.storyActions[k][3], false);
                        break;
                    case "3":
                        addEraseAction(k, GameRenderer.storyActions[k][3], false);
                        break;
                    case "4":
                        addImageAction(k, Integer.parseInt(GameRenderer.storyActions[k][2]),
                                Integer.parseInt(GameRenderer.storyActions[k][3]), false);
                        break;
                    case "5":
                        addScreenshotAction(k, Integer.parseInt(GameRenderer.storyActions[k][3]), false);
                        break;
                    case "6":
                        addSendScreenshotAction(k, Integer.parseInt(GameRenderer.storyActions[k][3]), false);
                        break;
                    case "7":
                        addWaitAction(k, Integer.parseInt(GameRenderer.storyActions[k][2]),
                                Float.parseFloat(GameRenderer.storyActions[k][3]), false);
                        break;
                    default:
                        break;
                }
            }
        }
        // restore the scroll position kept when the screen was rebuilt
        if (GameRenderer.savedScrollY != 0.0F && storyItems.length > 0) {
            // With the header now at 1640 and saved at 1900, the delta is -260, so everything
            // moves up by 260.
            float delta = bubbleLabels[0].getY() - GameRenderer.savedScrollY;
            for (Actor actor : bubbleLabels) {
                actor.setY(actor.getY() - delta);
            }
            for (Actor actor : captionLabels) {
                actor.setY(actor.getY() - delta);
            }
            for (Actor actor : storyItems) {
                actor.setY(actor.getY() - delta);
            }
            for (Actor actor : timerLabels) {
                actor.setY(actor.getY() - delta);
            }
            for (Actor actor : moveLabels) {
                actor.setY(actor.getY() - delta);
            }
            for (Actor actor : typeLabels) {
                actor.setY(actor.getY() - delta);
            }
            for (Actor actor : avatarIcons) {
                actor.setY(actor.getY() - delta);
            }
            if (startButton != null) {
                startButton.setY(startButton.getY() - delta);
            }
            if (openButton != null) {
                openButton.setY(openButton.getY() - delta);
            }
        }
        // Cleared so that a later screen built without a saved position keeps the default layout.
        GameRenderer.savedScrollY = 0.0F;
    }

    /**
     * Adds an erase row and its bubble. createErasingItem removes the erased chars from typedText,
     * so erase rows must be replayed in order after the typing rows they act on.
     */
    private void addEraseAction(int actionIndex, String count, boolean isNew) {
        if (isNew) {
            GameRenderer.addedActionCount++;
            // A new row is appended with speaker 0 and timer "0.5" and stored immediately.
            String[][] grown = new String[GameRenderer.storyActions.length + 1][5];
            System.arraycopy(GameRenderer.storyActions, 0, grown, 0, GameRenderer.storyActions.length);
            GameRenderer.storyActions = grown;
            String[] row = grown[grown.length - 1];
            row[0] = "" + (GameRenderer.currentUserIndex + 1);
            row[1] = "3";
            row[2] = "0";
            row[3] = count;
            row[4] = "0.5";
            saveActions(GameRenderer.storyActions);
        }
        if (storyItems.length == 0) {
            bubbleLabels[0].setVisible(true);
        }
        int[][] grownActions = new int[actions.length + 1][4];
        System.arraycopy(actions, 0, grownActions, 0, actions.length);
        actions = grownActions;
        grownActions[grownActions.length - 1][0] = actionIndex;
        grownActions[grownActions.length - 1][1] = 3;
        grownActions[grownActions.length - 1][2] = -1;
        grownActions[grownActions.length - 1][3] = -1;
        MessageBubble[] grownItems = new MessageBubble[storyItems.length + 1];
        System.arraycopy(storyItems, 0, grownItems, 0, storyItems.length);
        storyItems = grownItems;
        int itemIndex = grownItems.length - 1;
        grownItems[itemIndex] = createErasingItem(count);
        storyItems[itemIndex].onAttachTo(scene);
        storyItems[itemIndex].applyAction(scene, 3);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The edit and delete buttons act on this row index.
                GameRenderer.selectedActionIndex = actionIndex;
                // rebuild the text shown before this erase action
                StringBuilder text = new StringBuilder();
                // Example: typing "hello" and then erasing 2 gives "hel". A later erase of 10 is
                // clamped to the 3 characters left. An own text row clears the rebuilt text, as
                // in the build and the player.
                for (int i = 0; i < itemIndex; i++) {
                    if (actions[i][1] == 0 && GameRenderer.storyActions[actions[i][0]][2].equals("0")) {
                        text = new StringBuilder();
                    } else if (actions[i][1] == 2) {
                        text.append(GameRenderer.storyActions[actions[i][0]][3].replace("\r", "").replace("\n", ""));
                    } else if (actions[i][1] == 3) {
                        int erased = Integer.parseInt(GameRenderer.storyActions[actions[i][0]][3]);
                        if (erased >= text.length()) {
                            erased = text.length();
                        }
                        text = new StringBuilder(text.substring(0, text.length() - erased));
                    }
                }
                GameRenderer.displayedText = text.toString();
                // The count offered to the dialog is capped at the rebuilt text's length, so 10 on
                // "hel" becomes 3.
                if ((GameRenderer.currentEraseCount = Integer.parseInt(GameRenderer.storyActions[actionIndex][3]))
                        >= GameRenderer.displayedText.length()) {
                    GameRenderer.currentEraseCount = GameRenderer.displayedText.length();
                }
                selectedItem = storyItems[itemIndex];
                showEditButtons(storyItems[itemIndex].getY(Align.center));
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
            }
        });
        GameRenderer.eraseAdded = true;
    }

    /**
     * Each setZIndex(size - 1) moves the actor to the top, so calling them in this order stacks
     * the buttons over the menu and the menu over the overlay.
     */
    private void showPayMenu() {
        overlay.setZIndex(scene.getActors().size - 1);
        payMenu.setZIndex(scene.getActors().size - 1);
        getItButton.setZIndex(scene.getActors().size - 1);
        watchAdButton.setZIndex(scene.getActors().size - 1);
        overlay.setVisible(true);
        payMenu.setVisible(true);
        getItButton.setVisible(true);
        watchAdButton.setVisible(true);
    }

    /**
     * Adds a text row and its bubble. actionIndex is the row's index in storyActions, which must
     * be storyActions.length for a new row. who is 0 for Me or a 1-based user number.
     */
    private void addTextAction(int actionIndex, int who, String text, boolean isNew, boolean mergeTyped) {
        if (isNew) {
            GameRenderer.addedActionCount++;
            String[][] grown = new String[GameRenderer.storyActions.length + 1][5];
            System.arraycopy(GameRenderer.storyActions, 0, grown, 0, GameRenderer.storyActions.length);
            GameRenderer.storyActions = grown;
            String[] row = grown[grown.length - 1];
            row[0] = "" + (GameRenderer.currentUserIndex + 1);
            row[1] = "0";
            row[2] = "" + who;
            row[3] = text;
            row[4] = "0.5";
            saveActions(GameRenderer.storyActions);
        }
        if (storyItems.length == 0) {
            bubbleLabels[0].setVisible(true);
        }
        int[][] grownActions = new int[actions.length + 1][4];
        System.arraycopy(actions, 0, grownActions, 0, actions.length);
        actions = grownActions;
        grownActions[grownActions.length - 1][0] = actionIndex;
        grownActions[grownActions.length - 1][1] = 0;
        grownActions[grownActions.length - 1][2] = -1;
        grownActions[grownActions.length - 1][3] = -1;
        MessageBubble[] grownItems = new MessageBubble[storyItems.length + 1];
        System.arraycopy(storyItems, 0, grownItems, 0, storyItems.length);
        storyItems = grownItems;
        int itemIndex = grownItems.length - 1;
        String shownText;
        // The composer is loaded with the typed text plus the new text, and the bubble shows what
        // getInputText returns after the input view updates. "lo" after typedText "hel" puts
        // "hello" in the field.
        if (who == 0 && mergeTyped) {
            // own message sent after typing actions: show the typed text with the new text appended
            String typed = GameRenderer.typedText.replace("\n", "").replace("\r", "");
            String added = text.replace("\n", "").replace("\r", "");
            GameRenderer.storyView.textField.setText(typed + added);
            GameRenderer.storyView.updateInput(true);
            GameRenderer.storyView.textField.calculateOffsets();
            shownText = GameRenderer.storyView.getInputText();
        } else {
            shownText = text;
        }
        storyItems[itemIndex] = createBubbleItem(who, shownText);
        storyItems[itemIndex].onAttachTo(scene);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                selectedItem = storyItems[itemIndex];
                // lastText is this row's own text, not the merged text the bubble shows.
                lastText = text.replace("\n", "").replace("\r", "");
                showEditButtons(storyItems[itemIndex].getY(Align.center));
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
            }
        });
        // typedText is cleared after merging, so later typing rows start new text.
        if (who == 0 && mergeTyped) {
            GameRenderer.typedText = "";
        }
        GameRenderer.storyView.clearInput();
    }

    /**
     * Searches storyView.emojiChars one entry at a time. It compares single chars, so a character
     * stored as two chars is tested half by half.
     */
    private boolean isEmojiChar(Character character) {
        char[] emojiChars = GameRenderer.storyView.emojiChars;
        for (int i = 0; i < emojiChars.length; i++) {
            if (emojiChars[i] == character.charValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a typing row and its bubble. Its text, without line breaks, is appended to typedText so
     * that later erase rows and Me text rows see it.
     */
    private void addTypingAction(int actionIndex, String text, boolean isNew) {
        if (isNew) {
            GameRenderer.addedActionCount++;
            String[][] grown = new String[GameRenderer.storyActions.length + 1][5];
            System.arraycopy(GameRenderer.storyActions, 0, grown, 0, GameRenderer.storyActions.length);
            GameRenderer.storyActions = grown;
            String[] row = grown[grown.length - 1];
            row[0] = "" + (GameRenderer.currentUserIndex + 1);
            row[1] = "2";
            row[2] = "0";
            row[3] = text;
            row[4] = "0.5";
            saveActions(GameRenderer.storyActions);
        }
        if (storyItems.length == 0) {
            bubbleLabels[0].setVisible(true);
        }
        int[][] grownActions = new int[actions.length + 1][4];
        System.arraycopy(actions, 0, grownActions, 0, actions.length);
        actions = grownActions;
        grownActions[grownActions.length - 1][0] = actionIndex;
        grownActions[grownActions.length - 1][1] = 2;
        grownActions[grownActions.length - 1][2] = -1;
        grownActions[grownActions.length - 1][3] = -1;
        MessageBubble[] grownItems = new MessageBubble[storyItems.length + 1];
        System.arraycopy(storyItems, 0, grownItems, 0, storyItems.length);
        storyItems = grownItems;
        int itemIndex = grownItems.length - 1;
        grownItems[itemIndex] = createTextItem(text);
        storyItems[itemIndex].onAttachTo(scene);
        storyItems[itemIndex].applyAction(scene, 2);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                selectedItem = storyItems[itemIndex];
                lastText = text.replace("\n", "").replace("\r", "");
                showEditButtons(storyItems[itemIndex].getY(Align.center));
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
            }
        });
        GameRenderer.typedText = GameRenderer.typedText + text.replace("\r", "").replace("\n", "");
        GameRenderer.typingAdded = true;
        GameRenderer.storyView.clearInput();
    }

    /**
     * Returns true for an empty string, because there is no char to reject.
     */
    private boolean isAllEmoji(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!isEmojiChar(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the open marker on the given bubble's top corner: the left corner for Me rows, the
     * right corner otherwise. It draws one level above the first bubble.
     */
    private void addOpenButton(TextButton bubble) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = buttonSkin.getDrawable("open");
        openButton = new Button(style);
        openButton.setSize(screenWidth * 0.07F, screenWidth * 0.07F);
        openButton.setOrigin(Align.center);
        openButton.setTransform(true);
        float right = bubble.getX(Align.right);
        float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedAction][2]) == 0 ? bubble.getX() : right;
        float ty = bubble.getY(Align.top);
        openButton.setPosition(tx, ty, Align.center);
        scene.addActor(openButton);
        openButton.setZIndex(storyItems[0].getZIndex() + 1);
        openButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
                // The dialog may pick any row from startAction to findNextActionIndex. While it is
                // shown, the marker grows threefold at the centre of the screen; refreshSelection
                // or refreshMarkers in render shrink it back.
                GameRenderer.moveGroupEnd = findNextActionIndex();
                GameRenderer.moveGroupStart = GameRenderer.startAction;
                GameRenderer.moveFrom = GameRenderer.selectedAction;
                GameRenderer.openMode = true;
                GameRenderer.startMode = false;
                GameRenderer.moveMode = false;
                setEditButtonsVisible(false);
                openButton.setZIndex(scene.getActors().size - 1);
                openButton.addAction(Actions.parallel(Actions.scaleTo(3.0F, 3.0F, 0.2F),
                        Actions.moveToAligned(screenWidth * 0.5F, screenHeight * 0.73F, Align.center, 0.2F)));
                GameRenderer.uiCallback.showMoveDialog();
            }
        });
    }

    /**
     * Lists only the named users, not Me, for the type marker's timer dialog. Choosing one sets
     * selectedNumber to its 1-based number and opens the dialog. With no users, the only option
     * leaves the screen to add one.
     */
    private void showTimerUserList() {
        userPanel.clear();
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = GameRenderer.typingFonts[0];
        style.up = buttonSkin.getDrawable("list_btn");
        style.down = buttonSkin.getDrawable("new_msg_me");
        style.checked = buttonSkin.getDrawable("msg_me");
        if (userNames.length >= 1) {
            for (int i = 0; i < userNames.length; i++) {
                TextButton option = new TextButton(userNames[i], style);
                option.setWidth(screenWidth * 0.5F);
                int index = i;
                option.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        userList.setVisible(false);
                        selectedNumber = index + 1;
                        GameRenderer.userName = userNames[index];
                        GameRenderer.uiCallback.showTimerDialog();
                    }
                });
                userPanel.add(option);
                userPanel.row();
            }
            userList.setHeight(Math.min(screenHeight / 2, userNames.length * (screenHeight / 10)));
        } else {
            TextButton option = new TextButton("ADD NEW USER", style);
            option.setWidth(screenWidth * 0.5F);
            option.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameRenderer.savedScrollY = bubbleLabels[0].getY();
                    GameRenderer.storyView.leaving = true;
                    GameRenderer.storyView.hideKeyboard();
                    if (GameRenderer.storyView.textField.isDisabled()) {
                        GameRenderer.savedDraft = "";
                    } else {
                        GameRenderer.savedDraft = GameRenderer.storyView.textField.getText();
                    }
                    GameRenderer.storyView.chatOpen = false;
                    game.replaceScreen(new StoryEditorScene(game));
                    disposeResources();
                }
            });
            userPanel.add(option);
            userPanel.row();
            userList.setHeight(Math.min(screenHeight / 2, screenHeight / 10));
        }
        userList.setY(listY, Align.top);
        userList.setZIndex(scene.getActors().size - 1);
        userList.setVisible(true);
    }

    /**
     * listY keeps the list's top edge from creation and is reused every time the list is shown.
     */
    private void createUserList() {
        userPanel = new Table();
        Window.WindowStyle style = new Window.WindowStyle();
        style.titleFont = GameRenderer.typingFonts[0];
        style.titleFontColor = Color.WHITE;
        style.background = buttonSkin.getDrawable("list");
        userList = new Window("", style);
        userList.setSize(screenWidth * 0.5F, screenHeight * 0.5F);
        // Placed a quarter of the way up, so its top edge is at 0.75 of the height.
        userList.setPosition(0.0F, screenHeight / 4.0F);
        listY = userList.getY(Align.top);
        userPanel.setWidth(screenWidth * 0.5F);
        userScroll = new ScrollPane(userPanel);
        userScroll.setFillParent(true);
        userScroll.setSmoothScrolling(false);
        userScroll.setTransform(true);
        userList.setVisible(false);
        // Scrolls vertically only.
        userScroll.setScrollingDisabled(true, false);
        userList.addActor(userScroll);
        scene.addActor(userList);
    }

    /**
     * Switches the tool buttons to sending as the given speaker and resets to mode 0. For Me, the
     * erase button shows the erase icon and opens the erase dialog. For other users it shows the
     * typing icon and adds a wait row; its click tells the two apart by the icon's name.
     */
    private void applyTabState(int user) {
        activeUser = user;
        inputMode = 0;
        messageButton.getStyle().up = buttonSkin.getDrawable("msg_w");
        messageButton.getStyle().down = buttonSkin.getDrawable("msg_b");
        if (user == 0) {
            speakerButton.getStyle().up = buttonSkin.getDrawable("inappbtn");
            speakerButton.setX(eraseButton.getX() - eraseButton.getWidth() * 0.3F, Align.right);
            eraseButton.getStyle().up = buttonSkin.getDrawable("erase_w");
            eraseButton.getStyle().down = buttonSkin.getDrawable("erase_b");
            messageButton.setVisible(true);
            // As in the constructor, "Me" gets the erase button only with
            // senderTypes[currentUserIndex] == 0.
            eraseButton.setVisible(GameRenderer.senderTypes[GameRenderer.currentUserIndex] == 0);
            screenshotButton.setVisible(true);
            sendScreenshotButton.setVisible(true);
        } else {
            speakerButton.getStyle().up = buttonSkin.getDrawable("inappbtn_p");
            speakerButton.setX(changeUserButton.getX(Align.right) + changeUserButton.getWidth() * 0.3F);
            eraseButton.getStyle().up = buttonSkin.getDrawable("typing_w");
            eraseButton.getStyle().down = buttonSkin.getDrawable("typing_b");
            messageButton.setVisible(false);
            // Equivalent to senderTypes[currentUserIndex] == 0 && (extraUsersUnlocked || userCount < 2).
            eraseButton.setVisible(!(GameRenderer.senderTypes[GameRenderer.currentUserIndex] != 0
                    || !GameRenderer.extraUsersUnlocked && userCount >= 2));
            screenshotButton.setVisible(false);
            sendScreenshotButton.setVisible(false);
        }
        GameRenderer.uiCallback.showToast("Type and Send");
    }

    /**
     * Adds a send-screenshot row and its bubble. group is stored 0-based and shown 1-based.
     */
    private void addSendScreenshotAction(int actionIndex, int group, boolean isNew) {
        if (isNew) {
            GameRenderer.addedActionCount++;
            String[][] grown = new String[GameRenderer.storyActions.length + 1][5];
            System.arraycopy(GameRenderer.storyActions, 0, grown, 0, GameRenderer.storyActions.length);
            GameRenderer.storyActions = grown;
            String[] row = grown[grown.length - 1];
            row[0] = "" + (GameRenderer.currentUserIndex + 1);
            row[1] = "6";
            row[2] = "0";
            row[3] = "" + group;
            row[4] = "0.5";
            saveActions(GameRenderer.storyActions);
        }
        if (storyItems.length == 0) {
            bubbleLabels[0].setVisible(true);
        }
        int[][] grownActions = new int[actions.length + 1][4];
        System.arraycopy(actions, 0, grownActions, 0, actions.length);
        actions = grownActions;
        grownActions[grownActions.length - 1][0] = actionIndex;
        grownActions[grownActions.length - 1][1] = 6;
        grownActions[grownActions.length - 1][2] = -1;
        grownActions[grownActions.length - 1][3] = -1;
        MessageBubble[] grownItems = new MessageBubble[storyItems.length + 1];
        System.arraycopy(storyItems, 0, grownItems, 0, storyItems.length);
        storyItems = grownItems;
        int itemIndex = grownItems.length - 1;
        int number = group + 1;
        String text = "Sending ScreenShot N\u00b0" + number;
        // The item is marked inactive when no take-screenshot row of its group comes earlier.
        // Example: group 1 with only group 0 before it gives lastScreenshotGroup 0, and 1 > 0.
        String shown = group > lastScreenshotGroup(actionIndex)
                ? "Sending ScreenShot N\u00b0" + number + "\n THIS ACTION IS NOT ACTIVE \n ScreenShot Deleted"
                : text;
        storyItems[itemIndex] = createSendScreenshotItem(shown);
        storyItems[itemIndex].onAttachTo(scene);
        storyItems[itemIndex].applyAction(scene, 6);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                selectedItem = storyItems[itemIndex];
                showEditButtons(storyItems[itemIndex].getY(Align.center));
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
            }
        });
    }

    /**
     * Mode 1: the send button adds typing rows. The message button shows the typing icon until
     * applyTabState resets it.
     */
    private void setJustTyping() {
        inputMode = 1;
        messageButton.getStyle().up = buttonSkin.getDrawable("type2_w");
        messageButton.getStyle().down = buttonSkin.getDrawable("type2_b");
        GameRenderer.uiCallback.showToast("Just Typing");
    }

    /**
     * Creates the start marker level with the bubble's top: against the right screen edge for Me
     * rows, or with its right edge at its own width otherwise. A click offers every row of the
     * story to the move dialog.
     */
    private void addStartButton(TextButton bubble) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = buttonSkin.getDrawable("start");
        startButton = new Button(style);
        startButton.setSize(screenWidth * 0.07F, screenWidth * 0.08F);
        startButton.setOrigin(Align.center);
        startButton.setTransform(true);
        float width = startButton.getWidth();
        float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.startAction][2]) == 0 ? screenWidth : width;
        float ty = bubble.getY(Align.top);
        startButton.setPosition(tx, ty, Align.right);
        scene.addActor(startButton);
        startButton.setZIndex(storyItems[0].getZIndex() + 1);
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
                GameRenderer.moveGroupEnd = GameRenderer.storyActions.length - 1;
                GameRenderer.moveGroupStart = 0;
                GameRenderer.moveFrom = GameRenderer.startAction;
                GameRenderer.startMode = true;
                GameRenderer.moveMode = false;
                GameRenderer.openMode = false;
                setEditButtonsVisible(false);
                startButton.setZIndex(scene.getActors().size - 1);
                startButton.addAction(Actions.parallel(Actions.scaleTo(3.0F, 3.0F, 0.2F),
                        Actions.moveToAligned(screenWidth * 0.5F, screenHeight * 0.73F, Align.center, 0.2F)));
                GameRenderer.uiCallback.showMoveDialog();
            }
        });
    }

    /**
     * Adds a take-screenshot row and its bubble. When the row is new, group is the number after
     * lastScreenshotGroup.
     */
    private void addScreenshotAction(int actionIndex, int group, boolean isNew) {
        if (isNew) {
            GameRenderer.addedActionCount++;
            String[][] grown = new String[GameRenderer.storyActions.length + 1][5];
            System.arraycopy(GameRenderer.storyActions, 0, grown, 0, GameRenderer.storyActions.length);
            GameRenderer.storyActions = grown;
            String[] row = grown[grown.length - 1];
            row[0] = "" + (GameRenderer.currentUserIndex + 1);
            row[1] = "5";
            row[2] = "0";
            row[3] = "" + group;
            row[4] = "0.5";
            saveActions(GameRenderer.storyActions);
        }
        if (storyItems.length == 0) {
            bubbleLabels[0].setVisible(true);
        }
        int[][] grownActions = new int[actions.length + 1][4];
        System.arraycopy(actions, 0, grownActions, 0, actions.length);
        actions = grownActions;
        grownActions[grownActions.length - 1][0] = actionIndex;
        grownActions[grownActions.length - 1][1] = 5;
        grownActions[grownActions.length - 1][2] = -1;
        grownActions[grownActions.length - 1][3] = -1;
        MessageBubble[] grownItems = new MessageBubble[storyItems.length + 1];
        System.arraycopy(storyItems, 0, grownItems, 0, storyItems.length);
        storyItems = grownItems;
        int itemIndex = grownItems.length - 1;
        grownItems[itemIndex] = createTakeScreenshotItem("Taking ScreenShot N\u00b0" + (group + 1));
        storyItems[itemIndex].onAttachTo(scene);
        storyItems[itemIndex].applyAction(scene, 5);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                // Take rows can only be deleted, so the edit button is hidden and only delete is
                // shown.
                editCircle.setY(storyItems[itemIndex].getY(Align.center) - editCircle.getWidth() / 2.0F);
                editCircle.setVisible(false);
                deleteButton.setY(storyItems[itemIndex].getY(Align.center) - deleteButton.getWidth() / 2.0F);
                deleteButton.setVisible(true);
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
            }
        });
    }

    /**
     * Adds the newest bubble's timer label, then its move marker, its type marker when those are
     * enabled, and the start and open markers when the row carries them. Each add method calls it
     * right after storing the bubble, because it reads the row at actions.length - 1.
     */
    private void addTimerLabel(TextButton bubble) {
        TextButton[] grown = new TextButton[timerLabels.length + 1];
        System.arraycopy(timerLabels, 0, grown, 0, timerLabels.length);
        timerLabels = grown;
        // Index into actions, which equals the bubble's index in storyItems.
        int actionIndex = actions.length - 1;
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = buttonSkin.getDrawable("timer");
        style.font = GameRenderer.timerFonts[0];
        style.fontColor = Color.WHITE;
        TextButton label = new TextButton(formatNumber(parseTimerValue(GameRenderer.storyActions[actions[actionIndex][0]][4])), style);
        label.setSize(screenWidth * 0.08F, screenWidth * 0.08F);
        label.getLabel().setAlignment(Align.center);
        label.getLabel().setWrap(false);
        float rightX = bubble.getX() + bubble.getWidth() + label.getWidth() * 0.1F;
        // Placed left of the bubble for Me rows and right of it otherwise, 0.1 to 1.1 of its width
        // away.
        label.setPosition(Integer.parseInt(GameRenderer.storyActions[actions[actionIndex][0]][2]) == 0
                        ? bubble.getX() - label.getWidth() * 1.1F : rightX,
                bubble.getY() + bubble.getHeight() / 2.0F - label.getHeight() / 2.0F);
        scene.addActor(label);
        label.setZIndex(0);
        label.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedIndex = actions[actionIndex][0];
                selectedBubble = label;
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
                // Column 4 is split into timer, user and delay. render writes the new timer back
                // and keeps the user and delay when a user is present.
                String data = GameRenderer.storyActions[actions[actionIndex][0]][4];
                GameRenderer.editingTypingData = false;
                GameRenderer.addingWaitRow = false;
                GameRenderer.editingWaitRow = false;
                selectedNumber = userNumberOf(data);
                selectedTimer = parseTimerValue(data);
                selectedDelay = parseDelay(data);
                GameRenderer.pendingValue = parseTimerValue(data);
                GameRenderer.uiCallback.showTimerDialog();
            }
        });
        timerLabels[timerLabels.length - 1] = label;
        addMoveMarker(bubble);
        if (GameRenderer.senderTypes[GameRenderer.currentUserIndex] == 0
                && (GameRenderer.extraUsersUnlocked || userCount < 2)) {
            addTypeMarker(bubble);
        }
        // startIndex and openIndex are positions in storyItems, not row indexes.
        if (actions[actionIndex][0] == GameRenderer.startAction) {
            addStartButton(bubble);
            startIndex = actionIndex;
        }
        if (actions[actionIndex][0] == GameRenderer.selectedAction) {
            addOpenButton(bubble);
            openIndex = actionIndex;
        }
    }

    /**
     * Adds an avatar at the given y for a user's bubble. It shows the user's picture when one
     * exists, otherwise the upper-case first letter of the name, or "?" for an empty name.
     */
    private void addAvatar(float y, int userIndex) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = buttonSkin.getDrawable("cercle");
        style.font = GameRenderer.fonts[0];
        style.fontColor = Color.WHITE;
        TextButton circle = new TextButton("", style);
        circle.getLabel().setFontScale(1.0F, 1.2F);
        circle.setSize(screenWidth / 8.0F, screenWidth / 8.0F);
        circle.getLabel().setAlignment(Align.center);
        circle.getLabel().setWrap(false);
        // The array grows first so the new avatar takes the last slot, which the callers then
        // store in actions[i][3].
        growAvatarArray();
        if (getPictures(GameRenderer.currentUserIndex + 1)[userIndex] == null) {
            style.up = buttonSkin.getDrawable("cercle");
            String name = userNames[userIndex];
            char initial = name.length() > 0 ? name.charAt(0) : '?';
            avatarIcons[avatarIcons.length - 1] = new TextButton(("" + initial).toUpperCase(), style);
        } else {
            style.up = new TextureRegionDrawable(new TextureRegion(getPictures(GameRenderer.currentUserIndex + 1)[userIndex]));
            avatarIcons[avatarIcons.length - 1] = new TextButton("", style);
        }
        TextButton avatar = avatarIcons[avatarIcons.length - 1];
        avatar.align(Align.center);
        avatar.setSize(screenWidth * 0.1F, screenWidth * 0.1F);
        // Centred at a tenth of the width, so it spans 0.05 to 0.15, just left of where other
        // users' bubbles start when there are several users.
        avatar.setPosition(screenWidth * 0.1F - avatar.getWidth() / 2.0F, y);
        scene.addActor(avatar);
        avatar.setZIndex(0);
    }

    /**
     * Creates a two-state button from the skin regions name_w (up) and name_b (down), shifted left
     * by alignFactor of its width. The switch wires it by name to its field and click handler.
     */
    private void setButton(String name, float width, float height, float x, float alignFactor, float y) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = buttonSkin.getDrawable(name + "_w");
        style.down = buttonSkin.getDrawable(name + "_b");
        Button button = new Button(style);
        button.setSize(width, height);
        button.setPosition(x - alignFactor * button.getWidth(), y);
        switch (name) {
            case "changeuser":
                changeUserButton = button;
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        setEditButtonsVisible(false);
                        GameRenderer.pickUserIndex = 0;
                        showUserList();
                    }
                });
                changeUserButton.setVisible(false);
                break;
            case "editcercle":
                editCircle = button;
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Acts on the row tapped last, according to its type in column 1.
                        String action = GameRenderer.storyActions[GameRenderer.selectedActionIndex][1];
                        switch (action) {
                            case "0":
                            case "2": {
                                // edit the text in the composer; sending replaces the action's text
                                inputMode = 2;
                                if (GameRenderer.storyView.textField.isDisabled()) {
                                    GameRenderer.storyView.enableInput();
                                }
                                GameRenderer.storyView.textField.setText(lastText);
                                GameRenderer.storyView.textField.setCursorPosition(GameRenderer.storyView.textField.getText().length());
                                if (lastText.length() > 0 && lastText.charAt(lastText.length() - 1) != '.') {
                                    GameRenderer.storyView.focusField();
                                }
                                eraseButton.setVisible(false);
                                messageButton.setVisible(false);
                                screenshotButton.setVisible(false);
                                sendScreenshotButton.setVisible(false);
                                // Column 2 holds the row's speaker, 0 for Me or a 1-based user
                                // number. The pill shows it and moves to that speaker's side.
                                int speaker = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedActionIndex][2]);
                                if (speaker == 0) {
                                    speakerButton.setText("Me");
                                } else {
                                    speakerButton.setText(userNames[speaker - 1]);
                                }
                                if (speaker == 0) {
                                    speakerButton.getStyle().up = buttonSkin.getDrawable("inappbtn");
                                    speakerButton.setX(eraseButton.getX() - eraseButton.getWidth() * 0.3F, Align.right);
                                    break;
                                }
                                speakerButton.getStyle().up = buttonSkin.getDrawable("inappbtn_p");
                                speakerButton.setX(changeUserButton.getX(Align.right) + changeUserButton.getWidth() * 0.3F);
                                break;
                            }
                            case "3":
                                // caretIndex is the length of the text that the erase row's click
                                // rebuilt.
                                GameRenderer.editingEraseRow = true;
                                GameRenderer.caretIndex = GameRenderer.displayedText.length();
                                GameRenderer.uiCallback.showEraseDialog();
                                break;
                            case "4":
                                // Replacement: render swaps the texture and path stored under this
                                // image number.
                                pendingImageIndex = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedActionIndex][3]);
                                GameRenderer.pickerHidden = false;
                                GameRenderer.pickerShown = true;
                                GameRenderer.uiCallback.pickImage();
                                break;
                            case "6":
                                // The screenshot count stops at this send row.
                                GameRenderer.editingSendRow = GameRenderer.selectedActionIndex;
                                openScreenshotPicker();
                                break;
                            case "7":
                                GameRenderer.addingWaitRow = false;
                                GameRenderer.editingWaitRow = true;
                                GameRenderer.editingTypingData = false;
                                selectedIndex = GameRenderer.selectedActionIndex;
                                selectedBubble = selectedItem;
                                // Wait rows keep the value in column 3 and the 1-based user number
                                // in column 2.
                                GameRenderer.pendingValue = Float.parseFloat(GameRenderer.storyActions[GameRenderer.selectedActionIndex][3]);
                                selectedNumber = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedActionIndex][2]);
                                GameRenderer.userName = userNames[selectedNumber - 1];
                                GameRenderer.uiCallback.showTimerDialog();
                                break;
                            default:
                                break;
                        }
                        setEditButtonsVisible(false);
                    }
                });
                break;
            case "delete":
                deleteButton = button;
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Deletes the tapped row, then rebuilds so the indexes held by every
                        // listener are fresh.
                        deleteAction(GameRenderer.selectedActionIndex);
                        reloadScene();
                    }
                });
                break;
            case "msg":
                messageButton = button;
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        setEditButtonsVisible(false);
                        // Switches between sending text (0) and typing (1). From edit mode 2 it
                        // also returns to 0.
                        if (inputMode == 0) {
                            setJustTyping();
                        } else {
                            applyTabState(GameRenderer.selectedUser);
                        }
                    }
                });
                messageButton.setVisible(false);
                break;
            case "plus":
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        setEditButtonsVisible(false);
                        if (userList.isVisible()) {
                            userList.setVisible(false);
                        }
                    }
                });
                break;
            case "erase":
                eraseButton = button;
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        setEditButtonsVisible(false);
                        // Skin.getDrawable names the drawables it returns, and their toString
                        // gives that name. This separates the erase form shown for Me from the
                        // typing form shown for other users.
                        if (eraseButton.getStyle().up.toString().equals("erase_w")) {
                            GameRenderer.editingEraseRow = false;
                            GameRenderer.caretIndex = GameRenderer.typedText.length();
                            GameRenderer.uiCallback.showEraseDialog();
                        } else {
                            GameRenderer.addingWaitRow = true;
                            GameRenderer.editingWaitRow = false;
                            GameRenderer.editingTypingData = false;
                            GameRenderer.pendingValue = 0.5F;
                            // Here selectedUser is a 1-based user number, because the typing form
                            // is only shown for speakers other than Me.
                            selectedNumber = GameRenderer.selectedUser;
                            GameRenderer.userName = userNames[selectedNumber - 1];
                            GameRenderer.uiCallback.showTimerDialog();
                        }
                    }
                });
                break;
            case "takeScreenShot":
                screenshotButton = button;
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        setEditButtonsVisible(false);
                        // Without screenshot access the pay menu opens instead, and sendKind
                        // records which action to finish when render sees pendingSend.
                        if (GameRenderer.screenshotAllowed) {
                            String[][] all = GameRenderer.storyActions;
                            addScreenshotAction(all.length, lastScreenshotGroup(all.length) + 1, true);
                        } else {
                            GameRenderer.sendKind = 0;
                            showPayMenu();
                        }
                    }
                });
                screenshotButton.setVisible(false);
                break;
            case "sendScreenShot":
                sendScreenshotButton = button;
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        if (GameRenderer.screenshotAllowed) {
                            GameRenderer.editingSendRow = -1;
                            openScreenshotPicker();
                        } else {
                            GameRenderer.sendKind = 1;
                            showPayMenu();
                        }
                    }
                });
                sendScreenshotButton.setVisible(false);
                break;
            default:
                break;
        }
        scene.addActor(button);
    }

    /**
     * Adds a fixed image from the button skin. kind 0 makes it the title bar with a back listener.
     */
    private void addImage(String name, float width, float height, float x, float y, int kind) {
        Image image = new Image(buttonSkin.getDrawable(name));
        image.setSize(width, height);
        image.setOrigin(image.getWidth() / 2.0F, image.getHeight() / 2.0F);
        image.setPosition(x, y);
        if (kind == 0) {
            // tapping the left part of the title bar goes back to the conversation list
            image.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // x is local to the image, which starts at the left screen edge, so this is
                    // the left sixth of the screen. The draft is discarded when leaving this way.
                    if (x < screenWidth / 6.0F) {
                        GameRenderer.storyView.leaving = true;
                        GameRenderer.storyView.hideKeyboard();
                        GameRenderer.savedDraft = "";
                        GameRenderer.storyView.chatOpen = false;
                        game.replaceScreen(new StoryEditScreen(game));
                        disposeResources();
                    }
                }
            });
        }
        scene.addActor(image);
    }

    /**
     * Adds a label at x minus alignFactor of its width, so 0, 0.5 and 1 put x at its left, centre
     * or right. kind 1 records a name caption, nudged up by a fifth of its height. kind 2 records
     * the header. kind 0 only adds the label.
     */
    private void addTextLabel(String text, BitmapFont font, int align, float x, float alignFactor, float y, Color color, int kind) {
        Label label = new Label(text, new Label.LabelStyle(font, Color.WHITE));
        label.layout();
        label.setAlignment(align);
        label.setPosition(x - alignFactor * label.getWidth(), y);
        label.setColor(color);
        if (kind == 1) {
            Label[] grown = new Label[captionLabels.length + 1];
            System.arraycopy(captionLabels, 0, grown, 0, captionLabels.length);
            captionLabels = grown;
            grown[grown.length - 1] = label;
            Label added = grown[grown.length - 1];
            added.setY(added.getY() + captionLabels[captionLabels.length - 1].getHeight() * 0.2F);
            label.setZIndex(0);
        } else if (kind == 2) {
            Label[] grown = new Label[bubbleLabels.length + 1];
            System.arraycopy(bubbleLabels, 0, grown, 0, bubbleLabels.length);
            bubbleLabels = grown;
            grown[grown.length - 1] = label;
            grown[grown.length - 1].setZIndex(0);
        }
        scene.addActor(label);
    }

    /**
     * Creates the speaker pill showing the current speaker's name and sets the tool buttons to
     * match: for Me the erase form plus the message and screenshot buttons, for another user the
     * typing form without them.
     */
    private void addSpeakerButton(String name, float width, float height, float x, float y, int alignment) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = buttonSkin.getDrawable(name);
        style.font = GameRenderer.fonts[0];
        style.fontColor = Color.WHITE;
        TextButton button = new TextButton("", style);
        button.setSize(width, height);
        button.setPosition(x, y, alignment);
        if ("inappbtn".equals(name)) {
            speakerButton = button;
            String[] options = new String[userNames.length + 1];
            options[0] = "Me";
            System.arraycopy(userNames, 0, options, 1, userNames.length);
            speakerButton.setText(options[GameRenderer.selectedUser]);
            if (GameRenderer.selectedUser != 0) {
                speakerButton.getStyle().up = buttonSkin.getDrawable("inappbtn_p");
                speakerButton.setX(changeUserButton.getX(Align.right) + changeUserButton.getWidth() * 0.3F);
                eraseButton.getStyle().up = buttonSkin.getDrawable("typing_w");
                eraseButton.getStyle().down = buttonSkin.getDrawable("typing_b");
                messageButton.setVisible(false);
                eraseButton.setVisible(!(GameRenderer.senderTypes[GameRenderer.currentUserIndex] != 0
                        || !GameRenderer.extraUsersUnlocked && userCount >= 2));
                screenshotButton.setVisible(false);
                sendScreenshotButton.setVisible(false);
            } else {
                speakerButton.getStyle().up = buttonSkin.getDrawable("inappbtn");
                speakerButton.setX(eraseButton.getX() - eraseButton.getWidth() * 0.3F, Align.right);
                eraseButton.getStyle().up = buttonSkin.getDrawable("erase_w");
                eraseButton.getStyle().down = buttonSkin.getDrawable("erase_b");
                messageButton.setVisible(true);
                eraseButton.setVisible(true);
                screenshotButton.setVisible(true);
                sendScreenshotButton.setVisible(true);
            }
        }
        scene.addActor(button);
    }

    /**
     * Builds the hidden pay menu group: a white overlay at 0.8 alpha over the whole screen, the
     * menu image, a get-it button that leaves for the store, and a watch-ad button that asks the
     * platform for a rewarded ad.
     */
    private void initButtons() {
        overlay = new Image(overlayTexture = new Texture("setting/white.png"));
        overlay.getColor().a = 0.8F;
        overlay.setSize(screenWidth, screenHeight);
        overlay.setPosition(0.0F, 0.0F);
        overlay.setVisible(false);
        overlay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hideAllOverlays();
            }
        });
        scene.addActor(overlay);
        payMenu = new Image(payMenuTexture = new Texture("PayMenu.png"));
        payMenu.setSize(screenWidth * 0.7F, screenHeight * 0.5F);
        payMenu.setPosition(screenWidth * 0.5F, screenHeight * 0.5F, Align.center);
        payMenu.setVisible(false);
        payMenu.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hideAllOverlays();
            }
        });
        scene.addActor(payMenu);
        Button.ButtonStyle getItStyle = new Button.ButtonStyle();
        getItStyle.up = new Image(getItTexture = new Texture("getit.png")).getDrawable();
        getItButton = new TypingBubble(getItStyle);
        getItButton.setSize(screenWidth * 0.25F, screenWidth * 0.25F);
        getItButton.setPosition(screenWidth * 0.5F - getItButton.getWidth() * 0.7F, screenHeight * 0.36F, Align.center);
        getItButton.setVisible(false);
        getItButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameRenderer.focusItemIndex = 2;
                GameRenderer.storeOrigin = 0;
                GameRenderer.storyView.leaving = true;
                GameRenderer.storyView.hideKeyboard();
                if (GameRenderer.storyView.textField.isDisabled()) {
                    GameRenderer.savedDraft = "";
                } else {
                    GameRenderer.savedDraft = GameRenderer.storyView.textField.getText();
                }
                GameRenderer.storyView.chatOpen = false;
                game.replaceScreen(new StoreScreen(game));
                disposeResources();
            }
        });
        scene.addActor(getItButton);
        Button.ButtonStyle watchAdStyle = new Button.ButtonStyle();
        watchAdStyle.up = new Image(watchAdTexture = new Texture("watchad.png")).getDrawable();
        watchAdButton = new TypingBubble(watchAdStyle);
        watchAdButton.setSize(screenWidth * 0.25F, screenWidth * 0.25F);
        watchAdButton.setPosition(screenWidth * 0.5F + watchAdButton.getWidth() * 0.7F, screenHeight * 0.36F, Align.center);
        watchAdButton.setVisible(false);
        watchAdButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hideAllOverlays();
                GameRenderer.uiCallback.showRewardedAd();
            }
        });
        scene.addActor(watchAdButton);
    }

    /**
     * Deletes row k when it belongs to this conversation and saves. The start and open indexes
     * move down by one when they lay after it. The caller rebuilds the screen.
     */
    private void deleteAction(int k) {
        if (Integer.parseInt(GameRenderer.storyActions[k][0]) == GameRenderer.currentUserIndex + 1) {
            if (Integer.parseInt(GameRenderer.storyActions[k][1]) == 4) {
                // An image row first drops its image and renumbers the other image rows.
                deleteImageAction(k);
            }
            if (Integer.parseInt(GameRenderer.storyActions[k][1]) == 5) {
                // A take row also deletes the send rows of its group and lowers later group
                // numbers by one. The loop runs from the end down, so each nested deletion only
                // shifts rows it has already visited.
                int deletedGroup = Integer.parseInt(GameRenderer.storyActions[k][3]);
                // removing a screenshot also removes its send actions and renumbers later groups
                for (int i = GameRenderer.storyActions.length - 1; i > k; i--) {
                    if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 6) {
                        int sendGroup = Integer.parseInt(GameRenderer.storyActions[i][3]);
                        if (deletedGroup == sendGroup) {
                            deleteAction(i);
                        } else if (deletedGroup < sendGroup) {
                            GameRenderer.storyActions[i][3] = "" + (sendGroup - 1);
                        }
                    } else if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 5) {
                        int laterGroup = Integer.parseInt(GameRenderer.storyActions[i][3]);
                        if (deletedGroup < laterGroup) {
                            GameRenderer.storyActions[i][3] = "" + (laterGroup - 1);
                        }
                    }
                }
            }
            // The result is the old rows without row k: rows a, b, c, d with k 1 become a, c, d.
            String[][] oldRows = GameRenderer.storyActions;
            int newLength = oldRows.length - 1;
            String[][] shrunk = new String[newLength][];
            System.arraycopy(oldRows, 0, shrunk, 0, newLength);
            String[] lastRow = oldRows[oldRows.length - 1];
            System.arraycopy(oldRows, k + 1, shrunk, k, newLength - k);
            if (k != 0 && k != oldRows.length - 1) {
                shrunk[newLength - 1] = lastRow;
            }
            GameRenderer.storyActions = shrunk;
            saveActions(shrunk);
            // A startAction of 5 after deleting row 2 becomes 4, so the marker stays on the same
            // row.
            if (k < GameRenderer.startAction) {
                GameRenderer.startAction--;
                saveStartIndex();
            }
            if (k < GameRenderer.selectedAction) {
                GameRenderer.selectedAction--;
                saveOpenIndex();
            }
        }
    }

    /**
     * Image numbers in the other image rows, earlier or later (rows may have been moved), that are
     * above imgIdx move down one, matching the arrays shifted below.
     */
    private void deleteImageAction(int k) {
        int imgIdx = Integer.parseInt(GameRenderer.storyActions[k][3]);
        for (int i = 0; i < GameRenderer.storyActions.length; i++) {
            if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 4) {
                int refIdx = Integer.parseInt(GameRenderer.storyActions[i][3]);
                if (refIdx > imgIdx) {
                    GameRenderer.storyActions[i][3] = "" + (refIdx - 1);
                }
            }
        }
        // The image file is removed through the platform callback before the arrays shrink.
        GameRenderer.uiCallback.deleteFile(GameRenderer.imagePaths[imgIdx]);
        Texture[] images = GameRenderer.messageImages;
        // Images A, B, C with imgIdx 1 become A, C. The paths shrink the same way and are saved.
        if (images.length - 1 - imgIdx >= 0) {
            System.arraycopy(images, imgIdx + 1, images, imgIdx, images.length - 1 - imgIdx);
        }
        Texture[] shrunkImages = new Texture[GameRenderer.messageImages.length - 1];
        System.arraycopy(GameRenderer.messageImages, 0, shrunkImages, 0, GameRenderer.messageImages.length - 1);
        GameRenderer.messageImages = shrunkImages;
        saveImageCount();
        String[] paths = GameRenderer.imagePaths;
        if (paths.length - 1 - imgIdx >= 0) {
            System.arraycopy(paths, imgIdx + 1, paths, imgIdx, paths.length - 1 - imgIdx);
        }
        String[] shrunkPaths = new String[GameRenderer.imagePaths.length - 1];
        System.arraycopy(GameRenderer.imagePaths, 0, shrunkPaths, 0, GameRenderer.imagePaths.length - 1);
        GameRenderer.imagePaths = shrunkPaths;
        saveStringArray(shrunkPaths, "ImgMsgpath");
    }

    /**
     * Writes the dialog's new erase count to the edited row, then rebuilds so the chain of erase
     * bubbles is recomputed from the first row.
     */
    private void updateEraseAction() {
        GameRenderer.storyActions[GameRenderer.selectedActionIndex][3] = "" + GameRenderer.chosenEraseCount;
        saveActions(GameRenderer.storyActions);
        reloadScene();
    }

    /**
     * Consumes typedText by removing its last `count` characters, clamped to what is there.
     * Example: typedText "hello" with count 2 shows "lo" erased and "hel" left, and typedText
     * becomes "hel". A count of 0 shows the inactive notice.
     */
    private MessageBubble createErasingItem(String count) {
        int deleteCount = Integer.parseInt(count);
        if (deleteCount >= GameRenderer.typedText.length()) {
            deleteCount = GameRenderer.typedText.length();
        }
        String removedText = GameRenderer.typedText.substring(GameRenderer.typedText.length() - deleteCount);
        String remainingText = GameRenderer.typedText.substring(0, GameRenderer.typedText.length() - deleteCount);
        String message;
        if (deleteCount == 0) {
            message = "Erasing: 0 characters:\n\"THIS ACTION IS NOT ACTIVE\"";
        } else {
            if (deleteCount == GameRenderer.typedText.length()) {
                message = "Erasing: All characters:\n\"" + removedText + "\"\nText Left:\n\"" + remainingText + "\"";
            } else {
                if (deleteCount == 1) {
                    message = "Erasing: one character:\n\"" + removedText + "\"\nText Left:\n\"" + remainingText + "\"";
                } else {
                    message = "Erasing: " + deleteCount + " characters:\n\"" + removedText + "\"\nText Left:\n\"" + remainingText + "\"";
                }
            }
        }
        // typedText keeps only the remaining text, so the next erase or Me text row starts from
        // it.
        GameRenderer.typedText = GameRenderer.typedText.substring(0, GameRenderer.typedText.length() - deleteCount);
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = GameRenderer.buttonFonts[0];
        MessageBubble item = new MessageBubble(message, style, bubbleSkin, new Color(-284738049), true);
        float minWidth = screenWidth * 0.12F;
        float fitted = 0.5F * minWidth + item.getLabel().getWidth();
        item.setSize(!(minWidth > fitted) ? fitted : minWidth, paddingFactor * minWidth + item.getLabel().getHeight());
        item.getLabel().setAlignment(Align.left);
        item.getLabel().setWrap(false);
        item.setX(screenWidth * 0.95F - item.getWidth());
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                item.setY(bubbleLabels[0].getY(Align.top), Align.top);
                bubbleY = item.getY();
            }
            bubbleLabels[0].setY(bubbleY - screenHeight * 0.015F, Align.top);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].getY() - item.getHeight() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].getY() - item.getHeight() - screenHeight * 0.015F;
        }
        item.setY(bubbleY);
        if (storyItems.length > 1
                && Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) != 0) {
            if (bubbleLabels[0].getY() < item.getY()) {
                bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.018F);
            }
            item.setY(item.getY() - screenHeight * 0.018F);
        }
        item.setOrigin(item.getWidth() / 2.0F, item.getHeight() / 2.0F);
        item.setTransform(true);
        scene.addActor(item);
        item.setZIndex(0);
        return item;
    }

    /**
     * Passes the new text through the emoji converter, stores it in column 3 of row i, saves and
     * rebuilds.
     */
    private void updateAnswer(int i, String s) {
        GameRenderer.storyActions[i][3] = GameRenderer.emojiConverter.replaceEmojis(s);
        GameRenderer.storyView.clearInput();
        saveActions(GameRenderer.storyActions);
        reloadScene();
    }

    /**
     * Builds an image bubble from message image imgIdx. It falls back to the error picture when
     * the index is out of range or the slot is empty.
     */
    private MessageBubble createImageItem(int who, int imgIdx) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        Texture[] images = GameRenderer.messageImages;
        if (imgIdx < images.length && images[imgIdx] != null) {
            style.up = new TextureRegionDrawable(new TextureRegion(images[imgIdx]));
        } else {
            style.up = new TextureRegionDrawable(new TextureRegion(errorPic));
        }
        BitmapFont[] fonts = GameRenderer.fonts;
        style.font = fonts[0];
        style.fontColor = who == 0 ? Color.WHITE : Color.BLACK;
        MessageBubble item = new MessageBubble("", style, who == 0);
        // Both fit methods get the size the bubble has from construction, because the arguments
        // are evaluated before setSize runs.
        item.setSize(fitWidth(item.getWidth(), item.getHeight()), fitHeight(item.getWidth(), item.getHeight()));
        float left;
        // Me rows end at 0.95 of the width. Other users start at 0.05, or at 0.15 when there are
        // several users, which leaves room for avatars.
        if (who == 0) {
            left = screenWidth * 0.95F - item.getWidth();
        } else if (userCount < 2) {
            left = screenWidth * 0.05F;
        } else {
            left = screenWidth * 0.15F;
        }
        item.setX(left);
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                item.setY(bubbleLabels[0].getY(Align.top), Align.top);
                bubbleY = item.getY();
            }
            bubbleLabels[0].setY(bubbleY - screenHeight * 0.015F, Align.top);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].getY() - item.getHeight() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].getY() - item.getHeight() - screenHeight * 0.015F;
        }
        item.setY(bubbleY);
        // Same speaker as the previous row: no extra gap is added. A previous text bubble that is
        // not yet finished is marked old, and the avatar moves down to this bubble, which takes it
        // over from the previous row.
        if (storyItems.length > 1) {
            if (Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) == who) {
                // same speaker as the previous item: join the bubbles and move the avatar down
                if (GameRenderer.storyActions[actions[actions.length - 2][0]][1].equals("0")) {
                    MessageBubble previous = storyItems[storyItems.length - 2];
                    if (!previous.finished) {
                        previous.markAsOld();
                    }
                }
                if (who != 0 && userCount > 1) {
                    TextButton avatar = avatarIcons[avatarIcons.length - 1];
                    avatar.setPosition(screenWidth * 0.1F - avatar.getWidth() / 2.0F, item.getY());
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                    actions[actions.length - 2][3] = -1;
                }
            } else {
                // Speaker change: the bubbles are 0.018 of the height apart. When there are
                // several users, another user's bubble gets 0.026 more for a name caption placed
                // on its top edge, and a new avatar.
                if (bubbleLabels[0].getY() < item.getY()) {
                    bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.018F);
                }
                item.setY(item.getY() - screenHeight * 0.018F);
                if (who != 0 && userCount > 1) {
                    if (bubbleLabels[0].getY() < item.getY()) {
                        bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.026F);
                    }
                    item.setY(item.getY() - screenHeight * 0.026F);
                    int userIndex = who - 1;
                    addTextLabel(userNames[userIndex], fonts[0], Align.left, left + screenWidth * 0.05F, 0.0F, item.getY() + item.getHeight(), Color.GRAY, 1);
                    actions[actions.length - 1][2] = captionLabels.length - 1;
                    addAvatar(item.getY(), userIndex);
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                }
            }
        } else if (storyItems.length == 1 && who != 0 && userCount > 1) {
            if (bubbleLabels[0].getY() < item.getY()) {
                bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.026F);
            }
            item.setY(item.getY() - screenHeight * 0.026F);
            int userIndex = who - 1;
            addTextLabel(userNames[userIndex], fonts[0], Align.left, left + screenWidth * 0.05F, 0.0F, item.getY() + item.getHeight(), Color.GRAY, 1);
            actions[actions.length - 1][2] = captionLabels.length - 1;
            addAvatar(item.getY(), userIndex);
            actions[actions.length - 1][3] = avatarIcons.length - 1;
        }
        item.setOrigin(item.getWidth() / 2.0F, item.getHeight() / 2.0F);
        item.setTransform(true);
        scene.addActor(item);
        item.setZIndex(0);
        return item;
    }

    /**
     * Adds an erase row using the count the erase dialog chose.
     */
    private void addPendingErase() {
        addEraseAction(GameRenderer.storyActions.length, "" + GameRenderer.chosenEraseCount, true);
    }

    /**
     * Adds an image row and its bubble. imageIndex is the row's image number in messageImages.
     */
    private void addImageAction(int actionIndex, int who, int imageIndex, boolean isNew) {
        if (isNew) {
            GameRenderer.addedActionCount++;
            String[][] grown = new String[GameRenderer.storyActions.length + 1][5];
            System.arraycopy(GameRenderer.storyActions, 0, grown, 0, GameRenderer.storyActions.length);
            GameRenderer.storyActions = grown;
            String[] row = grown[grown.length - 1];
            row[0] = "" + (GameRenderer.currentUserIndex + 1);
            row[1] = "4";
            row[2] = "" + who;
            row[3] = "" + imageIndex;
            row[4] = "0.5";
            saveActions(GameRenderer.storyActions);
        }
        if (storyItems.length == 0) {
            bubbleLabels[0].setVisible(true);
        }
        int[][] grownActions = new int[actions.length + 1][4];
        System.arraycopy(actions, 0, grownActions, 0, actions.length);
        actions = grownActions;
        grownActions[grownActions.length - 1][0] = actionIndex;
        grownActions[grownActions.length - 1][1] = 4;
        grownActions[grownActions.length - 1][2] = -1;
        grownActions[grownActions.length - 1][3] = -1;
        MessageBubble[] grownItems = new MessageBubble[storyItems.length + 1];
        System.arraycopy(storyItems, 0, grownItems, 0, storyItems.length);
        storyItems = grownItems;
        int itemIndex = grownItems.length - 1;
        grownItems[itemIndex] = createImageItem(who, imageIndex);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                selectedItem = storyItems[itemIndex];
                showEditButtons(storyItems[itemIndex].getY(Align.center));
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
            }
        });
    }

    /**
     * Appends the picked texture and its path, so the new image's number is the last index. render
     * saves the count and paths afterwards.
     */
    private void appendNewImage() {
        Texture[] images = GameRenderer.messageImages;
        Texture[] grownImages = new Texture[images.length + 1];
        System.arraycopy(images, 0, grownImages, 0, images.length);
        GameRenderer.messageImages = grownImages;
        grownImages[grownImages.length - 1] = GameRenderer.pickedTextures[2];
        String[] paths = GameRenderer.imagePaths;
        String[] grownPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, grownPaths, 0, paths.length);
        GameRenderer.imagePaths = grownPaths;
        grownPaths[grownPaths.length - 1] = GameRenderer.pickedImagePath;
    }

    /**
     * Builds the bubble for a text row, choosing the font and background by speaker and by whether
     * the text is only emoji. Placement then follows the same steps as createImageItem.
     */
    private MessageBubble createBubbleItem(int who, String text) {
        String shown = text;
        boolean onlyEmoji = isAllEmoji(text.replace("\r", "").replace("\n", ""));
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        if (onlyEmoji) {
            // emoji-only messages get a plain white background instead of a bubble, one for all
            if (pixmapTexture == null) {
                pixmap = new Pixmap(1, 1, Pixmap.Format.RGB888);
                pixmap.setColor(Color.WHITE);
                pixmap.fill();
                pixmapTexture = new Texture(pixmap);
            }
            style.up = new Image(pixmapTexture).getDrawable();
            shown = text.replace("\r", "").replace("\n", "");
            if (shown.length() > 6) {
                shown = wrapAt(shown, 6);
            }
        }
        MessageBubble item;
        if (onlyEmoji) {
            style.font = who == 0 ? GameRenderer.messageLargeFonts[0] : GameRenderer.messageLargeAltFonts[0];
            item = new MessageBubble(shown, style, who == 0);
        } else {
            style.font = who == 0 ? GameRenderer.buttonFonts[0] : GameRenderer.typingFonts[0];
            // Me rows take one of two colours depending on the conversation's sender type. Other
            // users share a single colour.
            item = new MessageBubble(shown, style, bubbleSkin,
                    who == 0
                            ? GameRenderer.senderTypes[GameRenderer.currentUserIndex] == 0 ? new Color(75497471)
                            : new Color(31018239) : new Color(-404230401), who == 0);
        }
        float minWidth = screenWidth * 0.12F;
        float fitted = 0.5F * minWidth + item.getLabel().getWidth();
        item.setSize(!(minWidth > fitted) ? fitted : minWidth, paddingFactor * minWidth + item.getLabel().getHeight());
        item.getLabel().setAlignment(Align.left);
        item.getLabel().setWrap(false);
        float left;
        if (who == 0) {
            left = screenWidth * 0.95F - item.getWidth();
        } else if (userCount < 2) {
            left = screenWidth * 0.05F;
        } else {
            left = screenWidth * 0.15F;
        }
        item.setX(left);
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                item.setY(bubbleLabels[0].getY(Align.top), Align.top);
                bubbleY = item.getY();
            }
            bubbleLabels[0].setY(bubbleY - screenHeight * 0.015F, Align.top);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].getY() - item.getHeight() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].getY() - item.getHeight() - screenHeight * 0.015F;
        }
        item.setY(bubbleY);
        if (storyItems.length > 1) {
            if (Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) == who) {
                if (GameRenderer.storyActions[actions[actions.length - 2][0]][1].equals("0")) {
                    MessageBubble previous = storyItems[storyItems.length - 2];
                    if (!previous.finished) {
                        previous.markAsOld();
                    }
                }
                if (who != 0 && userCount > 1) {
                    TextButton avatar = avatarIcons[avatarIcons.length - 1];
                    avatar.setPosition(screenWidth * 0.1F - avatar.getWidth() / 2.0F, item.getY());
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                    actions[actions.length - 2][3] = -1;
                }
            } else {
                if (bubbleLabels[0].getY() < item.getY()) {
                    bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.018F);
                }
                item.setY(item.getY() - screenHeight * 0.018F);
                if (who != 0 && userCount > 1) {
                    if (bubbleLabels[0].getY() < item.getY()) {
                        bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.026F);
                    }
                    item.setY(item.getY() - screenHeight * 0.026F);
                    int userIndex = who - 1;
                    addTextLabel(userNames[userIndex], GameRenderer.fonts[0], Align.left, left + screenWidth * 0.05F, 0.0F,
                            item.getY() + item.getHeight(), Color.GRAY, 1);
                    actions[actions.length - 1][2] = captionLabels.length - 1;
                    addAvatar(item.getY(), userIndex);
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                }
            }
        } else if (storyItems.length == 1 && who != 0 && userCount > 1) {
            if (bubbleLabels[0].getY() < item.getY()) {
                bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.026F);
            }
            item.setY(item.getY() - screenHeight * 0.026F);
            int userIndex = who - 1;
            addTextLabel(userNames[userIndex], GameRenderer.fonts[0], Align.left, left + screenWidth * 0.05F, 0.0F,
                    item.getY() + item.getHeight(), Color.GRAY, 1);
            actions[actions.length - 1][2] = captionLabels.length - 1;
            addAvatar(item.getY(), userIndex);
            actions[actions.length - 1][3] = avatarIcons.length - 1;
        }
        item.setOrigin(item.getWidth() / 2.0F, item.getHeight() / 2.0F);
        item.setTransform(true);
        scene.addActor(item);
        item.setZIndex(0);
        return item;
    }

    private void growAvatarArray() {
        TextButton[] grown = new TextButton[avatarIcons.length + 1];
        System.arraycopy(avatarIcons, 0, grown, 0, avatarIcons.length);
        avatarIcons = grown;
    }

    /**
     * Adds a wait row with the user number in column 2 and the value as a float string such as
     * "1.5" in column 3.
     */
    private void addWaitAction(int actionIndex, int who, float value, boolean isNew) {
        if (isNew) {
            GameRenderer.addedActionCount++;
            String[][] grown = new String[GameRenderer.storyActions.length + 1][5];
            System.arraycopy(GameRenderer.storyActions, 0, grown, 0, GameRenderer.storyActions.length);
            GameRenderer.storyActions = grown;
            String[] row = grown[grown.length - 1];
            row[0] = "" + (GameRenderer.currentUserIndex + 1);
            row[1] = "7";
            row[2] = "" + who;
            row[3] = "" + value;
            row[4] = "0.5";
            saveActions(GameRenderer.storyActions);
        }
        if (storyItems.length == 0) {
            bubbleLabels[0].setVisible(true);
        }
        int[][] grownActions = new int[actions.length + 1][4];
        System.arraycopy(actions, 0, grownActions, 0, actions.length);
        actions = grownActions;
        grownActions[grownActions.length - 1][0] = actionIndex;
        grownActions[grownActions.length - 1][1] = 7;
        grownActions[grownActions.length - 1][2] = -1;
        grownActions[grownActions.length - 1][3] = -1;
        MessageBubble[] grownItems = new MessageBubble[storyItems.length + 1];
        System.arraycopy(storyItems, 0, grownItems, 0, storyItems.length);
        storyItems = grownItems;
        int itemIndex = grownItems.length - 1;
        grownItems[itemIndex] = createWaitItem(who, value);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                selectedItem = storyItems[itemIndex];
                showEditButtons(storyItems[itemIndex].getY(Align.center));
                if (userList.isVisible()) {
                    userList.setVisible(false);
                }
            }
        });
    }

    /**
     * The buttons are square, so half the width centres them on centerY.
     */
    private void showEditButtons(float centerY) {
        editCircle.setY(centerY - editCircle.getWidth() / 2.0F);
        deleteButton.setY(centerY - deleteButton.getWidth() / 2.0F);
        setEditButtonsVisible(true);
    }

    /**
     * Builds a wait bubble from the first typing frame, always on the left. It reads "inactive"
     * under exactly the condition in which type markers are not created.
     */
    private MessageBubble createWaitItem(int who, float value) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = typingSkin.getDrawable("t1");
        style.font = GameRenderer.timerFonts[0];
        style.fontColor = Color.WHITE;
        String valueText = formatNumber(value);
        String text = GameRenderer.senderTypes[GameRenderer.currentUserIndex] != 0
                || !GameRenderer.extraUsersUnlocked && userCount > 1 ? "inactive" : valueText;
        MessageBubble item = new MessageBubble(text, style, false);
        item.setSize(screenWidth * 0.2F, screenWidth * 0.12F);
        item.setTextOffsetY(-item.getHeight() * 0.08F);
        item.setTextOffsetX(item.getWidth() * 0.15F);
        float left;
        if (userCount < 2) {
            left = screenWidth * 0.05F;
        } else {
            left = screenWidth * 0.15F;
        }
        item.setX(left);
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                item.setY(bubbleLabels[0].getY(Align.top), Align.top);
                bubbleY = item.getY();
            }
            bubbleLabels[0].setY(bubbleY - screenHeight * 0.015F, Align.top);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].getY() - item.getHeight() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].getY() - item.getHeight() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].getY() - item.getHeight() - screenHeight * 0.015F;
        }
        item.setY(bubbleY);
        if (storyItems.length > 1) {
            if (Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) == who) {
                if (GameRenderer.storyActions[actions[actions.length - 2][0]][1].equals("0")) {
                    MessageBubble previous = storyItems[storyItems.length - 2];
                    if (!previous.finished) {
                        previous.markAsOld();
                    }
                }
                if (who != 0 && userCount > 1) {
                    TextButton avatar = avatarIcons[avatarIcons.length - 1];
                    avatar.setPosition(screenWidth * 0.1F - avatar.getWidth() / 2.0F, item.getY());
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                    actions[actions.length - 2][3] = -1;
                }
            } else {
                if (bubbleLabels[0].getY() < item.getY()) {
                    bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.018F);
                }
                item.setY(item.getY() - screenHeight * 0.018F);
                if (who != 0 && userCount > 1) {
                    if (bubbleLabels[0].getY() < item.getY()) {
                        bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.026F);
                    }
                    item.setY(item.getY() - screenHeight * 0.026F);
                    int userIndex = who - 1;
                    addTextLabel(userNames[userIndex], GameRenderer.fonts[0], Align.left, left + screenWidth * 0.05F, 0.0F,
                            item.getY() + item.getHeight(), Color.GRAY, 1);
                    actions[actions.length - 1][2] = captionLabels.length - 1;
                    addAvatar(item.getY(), userIndex);
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                }
            }
        } else if (storyItems.length == 1 && userCount > 1) {
            if (bubbleLabels[0].getY() < item.getY()) {
                bubbleLabels[0].setY(bubbleLabels[0].getY() - screenHeight * 0.026F);
            }
            item.setY(item.getY() - screenHeight * 0.026F);
            int userIndex = who - 1;
            addTextLabel(userNames[userIndex], GameRenderer.fonts[0], Align.left, left + screenWidth * 0.05F, 0.0F,
                    item.getY() + item.getHeight(), Color.GRAY, 1);
            actions[actions.length - 1][2] = captionLabels.length - 1;
            addAvatar(item.getY(), userIndex);
            actions[actions.length - 1][3] = avatarIcons.length - 1;
        }
        item.setOrigin(item.getWidth() / 2.0F, item.getHeight() / 2.0F);
        item.setTransform(true);
        scene.addActor(item);
        item.setZIndex(0);
        return item;
    }

    /**
     * Frees the stage, atlases, skins and textures. The pixmap pair exists only after an
     * emoji-only message.
     */
    public void disposeResources() {
        scene.dispose();
        buttonSkin.dispose();
        buttonPack.dispose();
        typingPack.dispose();
        typingSkin.dispose();
        bubblePack.dispose();
        bubbleSkin.dispose();
        errorPic.dispose();
        overlayTexture.dispose();
        payMenuTexture.dispose();
        getItTexture.dispose();
        watchAdTexture.dispose();
        if (pixmapTexture != null) {
            pixmapTexture.dispose();
        }
        if (pixmap != null) {
            pixmap.dispose();
        }
    }

    /**
     * Draws the stage, then handles the results that dialogs and the platform left in GameRenderer
     * flags. Each flag is cleared before it is acted on, so each result is handled once.
     */
    @Override
    public void render(SpriteBatch batch) {
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.end();
        scene.act();
        scene.getBatch().begin();
        scene.getBatch().end();
        scene.draw();
        if (GameRenderer.imagePicked) {
            GameRenderer.imagePicked = false;
            // A set pendingImageIndex means the picked image replaces that image's texture and
            // file. The screen is then rebuilt so the bubble takes the new size.
            int replaceIndex = pendingImageIndex;
            if (replaceIndex != -1) {
                Texture[] images = GameRenderer.messageImages;
                if (replaceIndex < images.length) {
                    images[replaceIndex] = GameRenderer.pickedTextures[2];
                    GameRenderer.uiCallback.deleteFile(GameRenderer.imagePaths[replaceIndex]);
                    GameRenderer.imagePaths[pendingImageIndex] = GameRenderer.pickedImagePath;
                    saveStringArray(GameRenderer.imagePaths, "ImgMsgpath");
                }
                pendingImageIndex = -1;
                reloadScene();
                return;
            }
            // Otherwise the image is appended and a new image row is added for the current
            // speaker.
            appendNewImage();
            addImageAction(GameRenderer.storyActions.length, GameRenderer.selectedUser,
                    GameRenderer.messageImages.length - 1, true);
            saveImageCount();
            saveStringArray(GameRenderer.imagePaths, "ImgMsgpath");
        }
        if (GameRenderer.numberDirty) {
            GameRenderer.numberDirty = false;
            // The flag that is set decides where the dialog value goes. The erase button sets
            // addingWaitRow, a wait-row edit sets editingWaitRow, the type marker sets
            // editingTypingData, and the timer label sets none of them.
            if (GameRenderer.addingWaitRow) {
                addWaitAction(GameRenderer.storyActions.length, selectedNumber, GameRenderer.pendingValue, true);
            } else if (GameRenderer.editingWaitRow) {
                // Wait-row edit: the user and value are written to columns 2 and 3, and the bubble
                // is relabelled in place.
                GameRenderer.storyActions[selectedIndex][2] = "" + selectedNumber;
                GameRenderer.storyActions[selectedIndex][3] = formatNumber(GameRenderer.pendingValue);
                String label = formatNumber(GameRenderer.pendingValue);
                if (GameRenderer.senderTypes[GameRenderer.currentUserIndex] != 0
                        || !GameRenderer.extraUsersUnlocked && userCount > 1) {
                    label = "inactive";
                }
                if (selectedBubble != null) {
                    selectedBubble.setText(label);
                }
            } else if (GameRenderer.editingTypingData) {
                // stored as timer value + two-digit user number + delay in tenths
                String userPart = (selectedNumber < 10 ? "0" : "") + selectedNumber;
                // selectedTimer 1.5, user 3 and a value of 0.5 give "1.50305".
                String delayPart = (GameRenderer.pendingValue < 1.0F ? "0" : "") + (int) (GameRenderer.pendingValue * 10.0F);
                String data = selectedTimer + userPart + delayPart;
                if (selectedBubble != null) {
                    selectedBubble.setText(GameRenderer.userName + "\n" + formatNumber(GameRenderer.pendingValue));
                }
                GameRenderer.storyActions[selectedIndex][4] = data;
            } else {
                // Timer label: the new timer keeps the stored user and delay. With no user, only
                // the value is stored, for example "2.0".
                String userPart = (selectedNumber < 10 ? "0" : "") + selectedNumber;
                String delayPart = (selectedDelay < 1.0F ? "0" : "") + (int) (selectedDelay * 10.0F);
                String data = selectedNumber == 0 ? "" + GameRenderer.pendingValue
                        : GameRenderer.pendingValue + userPart + delayPart;
                if (selectedBubble != null) {
                    selectedBubble.setText(formatNumber(GameRenderer.pendingValue));
                }
                GameRenderer.storyActions[selectedIndex][4] = data;
            }
            // Saved without a rebuild, since the labels were already updated in place.
            saveActions(GameRenderer.storyActions);
        }
        if (GameRenderer.saveDirty) {
            GameRenderer.saveDirty = false;
            // editingEraseRow marks an edit of an existing erase row; otherwise the dialog asked
            // for a new erase row.
            if (GameRenderer.editingEraseRow) {
                GameRenderer.editingEraseRow = false;
                updateEraseAction();
            } else {
                addPendingErase();
            }
        }
        if (GameRenderer.actionChanged) {
            GameRenderer.actionChanged = false;
            // The flag set by the marker whose click opened the dialog decides which handler
            // applies the new target.
            if (GameRenderer.moveMode) {
                moveItem();
            } else if (GameRenderer.startMode) {
                layoutItems();
            } else if (GameRenderer.openMode) {
                refreshSelection();
            }
        }
        GameRenderer.storyView.update();
        // Set when the text field moved. The tool buttons and speaker pill follow its top.
        if (GameRenderer.layoutDirty) {
            GameRenderer.layoutDirty = false;
            changeUserButton.setY(GameRenderer.storyView.textField.getY(Align.top) + changeUserButton.getHeight() * 0.2F);
            messageButton.setY(GameRenderer.storyView.textField.getY(Align.top) + changeUserButton.getHeight() * 0.2F);
            eraseButton.setY(GameRenderer.storyView.textField.getY(Align.top) + changeUserButton.getHeight() * 0.2F);
            screenshotButton.setY(messageButton.getY(Align.top) + messageButton.getHeight() * 0.2F);
            sendScreenshotButton.setY(messageButton.getY(Align.top) + messageButton.getHeight() * 0.2F);
            speakerButton.setY(changeUserButton.getY(Align.center), Align.right);
        }
        if (GameRenderer.backPressed) {
            GameRenderer.backPressed = false;
            // Back closes the pay menu first, then the user list, and only then leaves for the
            // conversation list.
            if (payMenu.isVisible()) {
                hideAllOverlays();
            } else {
                if (!userList.isVisible()) {
                    GameRenderer.storyView.leaving = true;
                    GameRenderer.storyView.hideKeyboard();
                    GameRenderer.savedDraft = "";
                    GameRenderer.storyView.chatOpen = false;
                    game.replaceScreen(new StoryEditScreen(game));
                    disposeResources();
                    return;
                }
                userList.setVisible(false);
            }
        }
        // Shrinks the start and open markers back onto their bubbles: the start marker against the
        // screen side, the open marker on the bubble's corner.
        if (GameRenderer.refreshMarkers) {
            GameRenderer.refreshMarkers = false;
            if (startButton != null) {
                float width = startButton.getWidth();
                float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.startAction][2]) == 0 ? screenWidth : width;
                startButton.setZIndex(storyItems[0].getZIndex() + 1);
                startButton.addAction(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.2F), Actions.moveToAligned(tx, storyItems[startIndex].getY(Align.top), Align.right, 0.2F)));
            }
            if (openButton != null) {
                float right = storyItems[openIndex].getX(Align.right);
                float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedAction][2]) == 0
                        ? storyItems[openIndex].getX() : right;
                openButton.setZIndex(storyItems[0].getZIndex() + 1);
                openButton.addAction(Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.2F), Actions.moveToAligned(tx, storyItems[openIndex].getY(Align.top), Align.center, 0.2F)));
            }
        }
        // Leaves for the keyboard settings screen and keeps the draft.
        if (GameRenderer.openKeyboardConfig) {
            GameRenderer.storeOrigin = 0;
            GameRenderer.openKeyboardConfig = false;
            GameRenderer.storyView.leaving = true;
            if (GameRenderer.storyView.textField.isDisabled()) {
                GameRenderer.savedDraft = "";
            } else {
                GameRenderer.savedDraft = GameRenderer.storyView.textField.getText();
            }
            GameRenderer.storyView.chatOpen = false;
            game.replaceScreen(new KeyboardConfigScreen(game));
            disposeResources();
        }
        // Finishes the action chosen before the pay menu opened: kind 0 adds a take row, kind 1
        // opens the screenshot picker.
        if (GameRenderer.pendingSend) {
            GameRenderer.pendingSend = false;
            int kind = GameRenderer.sendKind;
            if (kind != 0) {
                if (kind == 1) {
                    GameRenderer.editingSendRow = -1;
                    openScreenshotPicker();
                }
            } else {
                String[][] all = GameRenderer.storyActions;
                addScreenshotAction(all.length, lastScreenshotGroup(all.length) + 1, true);
            }
        }
    }
}
