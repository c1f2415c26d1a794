package app.story;

import app.chat.MessageBubble;
import app.chat.TypingBubble;
import com.ralbelio.textingstories.GameRenderer;
import java.util.Calendar;
import y1.e0_2;

/**
 * Editor screen for one chat story. Each row of GameRenderer.storyActions is a String[5]: [0] the
 * story index plus one, [1] the action type ("0" text, "2" typing, "3" erase, "4" image, "5" take
 * screenshot, "6" send screenshot, "7" wait), [2] the speaker (0 for "Me", n for userNames[n -
 * 1]), [3] the payload and [4] the timer data. Only rows whose [0] matches this story are shown.
 * For those rows, actions, storyItems, timerLabels and moveLabels grow together with one entry per
 * row, so an item index is also an actions index.
 */
public class ChatStoryScreen extends BaseScreen {
    private w1.q_2 selectedBubble;
    private w1.a_2 startButton;
    private w1.a_2 openButton;
    private String lastText;
    private u1.b_2 lastItem;
    private w1.q_2 selectedItem;
    private int inputMode;
    private w1.y_2 userList;
    private w1.p_2 userPanel;
    private float listY;
    private w1.k_2 userScroll;
    private o1.k_2 pixmap;
    private o1.m_2 pixmapTexture;
    private w1.e_2 payMenu;
    private w1.e_2 overlay;
    private TypingBubble getItButton;
    private TypingBubble watchAdButton;
    private w1.a_2 editCircle;
    private w1.a_2 deleteButton;
    private w1.a_2 changeUserButton;
    private w1.a_2 messageButton;
    private w1.a_2 eraseButton;
    private w1.a_2 screenshotButton;
    private w1.a_2 sendScreenshotButton;
    private w1.q_2 inAppButton;
    private final int screenWidth = j1.i_2.b.getWidth();
    private final int screenHeight = j1.i_2.b.getHeight();
    private w1.q_2[] timerLabels;
    private w1.q_2[] moveLabels;
    private w1.q_2[] typeLabels;
    private MessageBubble[] storyItems;
    // one row per shown item: story action index, action type, caption label index, avatar index
    private int[][] actions;
    private w1.h_2[] captionLabels;
    private w1.h_2[] bubbleLabels;
    private w1.q_2[] avatarIcons;
    private int selectedIndex;
    private int startIndex;
    private int openIndex;
    private int selectedNumber;
    private float selectedTimer;
    private float selectedDelay;
    private int pendingImageIndex;
    private final String[] userNames;
    private final int userCount;
    private final float scaleFactor;
    private final u1.h_2 scene;
    private final p1.i_2 buttonPack;
    private final w1.m_2 buttonAtlas;
    private final p1.i_2 typingPack;
    private final w1.m_2 typingAtlas;
    private final p1.i_2 bubblePack;
    private final w1.m_2 bubbleAtlas;
    private final o1.m_2 errorPic;
    private int activeUser;

    ChatStoryScreen(StoryGame game) {
        super(game);
        timerLabels = new w1.q_2[0];
        moveLabels = new w1.q_2[0];
        typeLabels = new w1.q_2[0];
        storyItems = new MessageBubble[0];
        actions = new int[0][4];
        captionLabels = new w1.h_2[0];
        bubbleLabels = new w1.h_2[0];
        avatarIcons = new w1.q_2[0];
        selectedIndex = 0;
        startIndex = 0;
        openIndex = 0;
        selectedNumber = 0;
        selectedTimer = 0.0F;
        selectedDelay = 0.0F;
        pendingImageIndex = -1;
        // Story indexes 1 to 6 have name sets; any other index gives no users.
        userNames = getStringsForIndex(GameRenderer.currentUserIndex + 1);
        userCount = userNames.length;
        // A MsgFont of 0, which is also the default, sets the vertical padding factor to 0.4; any
        // other value sets 0.5.
        scaleFactor = readFontPreference() == 0 ? 0.4F : 0.5F;
        GameRenderer.layoutDirty = false;
        GameRenderer.inputScreen.active = true;
        scene = new u1.h_2();
        j1.i_2.d.r(scene);
        buttonPack = new p1.i_2("btn.pack");
        buttonAtlas = new w1.m_2(buttonPack);
        // Runs before any item is built, because the items use startAction and selectedAction to
        // place the header and the start and open buttons.
        clampSelection();
        typingPack = new p1.i_2("animations/typing/typing.pack");
        typingAtlas = new w1.m_2(typingPack);
        bubblePack = new p1.i_2("bubble.pack");
        bubbleAtlas = new w1.m_2(bubblePack);
        // selectedUser ranges over 0..userNames.length, because 0 is "Me".
        if (GameRenderer.selectedUser > userNames.length) {
            GameRenderer.selectedUser = 0;
        }
        errorPic = new o1.m_2("pic error 2.png");
        GameRenderer.typedText = "";
        addImage("MsgTitle", screenWidth, screenHeight / 9.0F, 0.0F, screenHeight - screenHeight / 9.0F, 0);
        addTextLabel(GameRenderer.titles[GameRenderer.currentUserIndex], GameRenderer.titleFonts[0], 1,
                screenWidth * 0.5F, 0.5F, screenHeight * 0.91F, o1.b_2.e, 0);
        addImage("signal_b", screenWidth / 15.0F, screenWidth / 39.0F, screenWidth * 0.02F,
                screenHeight * 0.98F - screenWidth / 39.0F, 1);
        p1.b_2 statusFont = GameRenderer.labelFonts[0];
        addTextLabel(GameRenderer.contactName, statusFont, 8, screenWidth / 50.0F + screenWidth * 1.3F / 15.0F, 0.0F,
                screenHeight * 0.98F - screenWidth / 30.0F, o1.b_2.i, 0);
        addTextLabel(formatTime(GameRenderer.currentDate.getTime()), statusFont, 1, screenWidth * 0.5F, 0.5F,
                screenHeight * 0.98F - screenWidth / 30.0F, o1.b_2.i, 0);
        addTextLabel(GameRenderer.statusTime, statusFont, 16, 0.9F * screenWidth, 1.0F,
                screenHeight * 0.98F - screenWidth / 30.0F, o1.b_2.i, 0);
        addImage("battery" + GameRenderer.batteryLevel + "_b", screenWidth / 15.0F, screenWidth / 39.0F,
                screenWidth * 0.98F - screenWidth / 15.0F, screenHeight * 0.98F - screenWidth / 39.0F, 2);
        setButton("editcercle", screenWidth / 7.0F, screenWidth / 7.0F, screenWidth * 0.4F, 0.5F, 0.0F);
        setButton("delete", screenWidth / 7.0F, screenWidth / 7.0F, screenWidth * 0.6F, 0.5F, 0.0F);
        setButton2Visibility(false);
        setButton("changeuser", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.85F, 0.0F, screenHeight * 0.8F);
        setButton("msg", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.85F, 0.0F, screenHeight * 0.8F);
        setButton("erase", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.85F, 0.0F, screenHeight * 0.8F);
        setButton("takeScreenShot", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.85F, 0.0F, screenHeight * 0.8F);
        setButton("sendScreenShot", screenWidth / 8.0F, screenWidth / 8.0F, screenWidth * 0.85F, 0.0F, screenHeight * 0.8F);
        // Must come after the setButton calls, because it reads and changes changeUserButton,
        // eraseButton, messageButton, screenshotButton and sendScreenshotButton.
        addInAppButton("inappbtn", screenWidth * 0.4F, screenHeight * 0.035F, eraseButton.M() - eraseButton.L() * 0.3F,
                changeUserButton.P(1), 16);
        GameRenderer.inputScreen.leaving = false;
        GameRenderer.inputScreen.attachTo(scene);
        GameRenderer.inputScreen.showPanel();
        scene.o0(GameRenderer.inputScreen.textField);
        changeUserButton.o0(changeUserButton.L() * 0.25F,
                GameRenderer.inputScreen.textField.P(2) + changeUserButton.z() * 0.2F);
        messageButton.o0(screenWidth - messageButton.L() * 1.25F,
                GameRenderer.inputScreen.textField.P(2) + messageButton.z() * 0.2F);
        eraseButton.o0(screenWidth - eraseButton.L() * 2.5F,
                GameRenderer.inputScreen.textField.P(2) + eraseButton.z() * 0.2F);
        screenshotButton.o0(screenWidth - screenshotButton.L() * 1.25F, messageButton.P(2) + messageButton.z() * 0.2F);
        sendScreenshotButton.o0(screenWidth - sendScreenshotButton.L() * 2.5F,
                messageButton.P(2) + messageButton.z() * 0.2F);
        // Items are built only after every button exists, because scrollUp and the item handlers
        // use them.
        layoutMessages();
        addDragListener();
        GameRenderer.inputScreen.sendButton.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                super.l(event, x, y);
                // inputMode 0 sends a message, 1 adds a typing row, and 2 replaces the text of the
                // selected row.
                if (inputMode == 0) {
                    if (activeUser == 0) {
                        // For "Me" the pending typed text also counts, but the field itself must
                        // still hold text. Whitespace-only input is just cleared.
                        if ((GameRenderer.typedText + GameRenderer.inputScreen.getInputText()).replaceAll("\\s+", "")
                                .length() > 0 && !GameRenderer.inputScreen.textField.empty) {
                            // The new row's index is the current length, because it is appended.
                            // Typed text is merged only when some is pending.
                            addTextAction(GameRenderer.storyActions.length, activeUser,
                                    GameRenderer.inputScreen.getInputText(), true, !GameRenderer.typedText.equals(""));
                            GameRenderer.typedText = "";
                        } else {
                            GameRenderer.inputScreen.clearInput();
                        }
                    } else if (GameRenderer.inputScreen.getInputText().replaceAll("\\s+", "").length() > 0
                            && !GameRenderer.inputScreen.textField.empty) {
                        addTextAction(GameRenderer.storyActions.length, activeUser,
                                GameRenderer.inputScreen.getInputText(), true, false);
                    } else {
                        GameRenderer.inputScreen.clearInput();
                    }
                } else if (inputMode == 1) {
                    if (GameRenderer.inputScreen.getInputText().replaceAll("\\s+", "").length() > 0
                            && !GameRenderer.inputScreen.textField.empty) {
                        addTypingAction(GameRenderer.storyActions.length, GameRenderer.inputScreen.getInputText(), true);
                    } else {
                        GameRenderer.inputScreen.clearInput();
                    }
                } else if (inputMode == 2) {
                    if (GameRenderer.inputScreen.getInputText().replaceAll("\\s+", "").length() > 0
                            && !GameRenderer.inputScreen.textField.empty) {
                        updateAnswer(GameRenderer.selectedActionIndex, GameRenderer.inputScreen.getInputText());
                    } else {
                        GameRenderer.inputScreen.clearInput();
                    }
                }
                // The buttons are re-anchored to the text field after every send.
                changeUserButton.y0(GameRenderer.inputScreen.textField.P(2) + changeUserButton.z() * 0.2F);
                messageButton.y0(GameRenderer.inputScreen.textField.P(2) + changeUserButton.z() * 0.2F);
                eraseButton.y0(GameRenderer.inputScreen.textField.P(2) + changeUserButton.z() * 0.2F);
                screenshotButton.y0(messageButton.P(2) + messageButton.z() * 0.2F);
                sendScreenshotButton.y0(messageButton.P(2) + messageButton.z() * 0.2F);
                inAppButton.z0(changeUserButton.P(1), 16);
                scene.r0();
                setButton2Visibility(false);
            }
        });
        GameRenderer.inputScreen.cancelButton.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                super.l(event, x, y);
                setButton2Visibility(false);
                userList.u0(false);
                GameRenderer.pickerHidden = false;
                GameRenderer.pickerShown = true;
                // pendingImageIndex stays -1 on this path, so the picked image becomes a new image
                // row in render.
                GameRenderer.uiCallback.pickImage();
            }
        });
        createUserList();
        if (!GameRenderer.savedDraft.equals("")) {
            GameRenderer.inputScreen.resetText();
            GameRenderer.inputScreen.textField.p1(GameRenderer.savedDraft);
            GameRenderer.inputScreen.textField.l1(GameRenderer.savedDraft.length());
        } else {
            GameRenderer.inputScreen.clearInput();
        }
        // The buttons are re-anchored to the text field after the draft is restored.
        GameRenderer.inputScreen.showPanel();
        changeUserButton.u0(true);
        changeUserButton.o0(changeUserButton.L() * 0.25F,
                GameRenderer.inputScreen.textField.P(2) + changeUserButton.z() * 0.2F);
        inAppButton.z0(changeUserButton.P(1), 16);
        // The in-app button sits beside change-user for other users and beside erase for "Me".
        if (GameRenderer.selectedUser != 0) {
            inAppButton.w0(changeUserButton.N(16) + changeUserButton.L() * 0.3F);
        } else {
            inAppButton.x0(eraseButton.M() - eraseButton.L() * 0.3F, 16);
        }
        inAppButton.u0(true);
        messageButton.o0(screenWidth - messageButton.L() * 1.25F,
                GameRenderer.inputScreen.textField.P(2) + messageButton.z() * 0.2F);
        eraseButton.o0(screenWidth - eraseButton.L() * 2.5F,
                GameRenderer.inputScreen.textField.P(2) + eraseButton.z() * 0.2F);
        screenshotButton.o0(screenWidth - screenshotButton.L() * 1.25F, messageButton.P(2) + messageButton.z() * 0.2F);
        sendScreenshotButton.o0(screenWidth - sendScreenshotButton.L() * 2.5F,
                messageButton.P(2) + messageButton.z() * 0.2F);
        activeUser = GameRenderer.selectedUser;
        messageButton.u0(activeUser == 0);
        // For "Me" the erase button also needs textFlags == 0, which overrides the visibility set
        // by addInAppButton.
        eraseButton.u0(GameRenderer.textFlags[GameRenderer.currentUserIndex] == 0
                && (GameRenderer.extraUsersUnlocked || userCount < 2 || activeUser == 0));
        screenshotButton.u0(activeUser == 0);
        sendScreenshotButton.u0(activeUser == 0);
        // a tap outside the open user list closes it, unless the list was being scrolled
        scene.R(new x1.d_2() {
            // The open state is taken at touch down, so a tap that opens the list is not closed on
            // the same touch up.
            boolean listWasOpen = false;

            @Override
            public boolean i(u1.f_2 event, float x, float y, int pointer, int button) {
                listWasOpen = userList.U();
                return super.i(event, x, y, pointer, button);
            }

            @Override
            public void k(u1.f_2 event, float x, float y, int pointer, int button) {
                if (listWasOpen && !userScroll.o1() && !userScroll.p1()) {
                    userList.u0(false);
                }
                super.k(event, x, y, pointer, button);
            }
        });
        initButtons();
    }

    /**
     * The last two digits of the timer data are the delay in tenths, so "1.50305" gives 5 * 0.1 =
     * 0.5. Data shorter than 4 characters carries only a timer, so the delay is 0.
     */
    private float parseDelay(String v) {
        return (v.length() < 4) ? 0.0F : Integer.parseInt(v.substring(v.length() - 2)) * 0.1F;
    }

    private MessageBubble createSendScreenshotItem(String text) {
        w1.q_2.a_2 style = new w1.q_2.a_2();
        style.p = GameRenderer.buttonFonts[0];
        style.q = new o1.b_2(259329023);
        MessageBubble item = new MessageBubble(text, style, bubbleAtlas, new o1.b_2(-571513601), true);
        // Width is the larger of minWidth and the text width plus half of minWidth. Height is
        // scaleFactor * minWidth plus the text height. Example with screenWidth 1000: minWidth is
        // 120, and text 200 wide and 40 high with scaleFactor 0.4 gives 260 by 88. Text only 30
        // wide gives a width of 120.
        float minWidth = screenWidth * 0.12F;
        float fitted = 0.5F * minWidth + item.J1().L();
        item.r0(!(minWidth > fitted) ? fitted : minWidth, scaleFactor * minWidth + item.J1().z());
        item.J1().K0(8);
        item.J1().R0(false);
        // Screenshot items always sit on the "Me" side with a 5% right margin.
        item.w0(screenWidth * 0.95F - item.L());
        float bubbleY;
        // The header label bubbleLabels[0] splits the list in two. Rows before startAction are
        // stacked ahead of it and push it along; rows from startAction on follow it. The new
        // item's slot is already counted, so storyItems.length - 2 is the previous item and
        // actions[actions.length - 1] is this row.
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                // Items in the same block are spaced by 0.25% of the screen height, and the header
                // keeps a 1.5% gap.
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                item.z0(bubbleLabels[0].P(2), 2);
                bubbleY = item.O();
            }
            bubbleLabels[0].z0(bubbleY - screenHeight * 0.015F, 2);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].O() - item.z() - screenHeight * 0.015F;
            }
        } else {
            // First item: it follows the header, which is the only bubbleLabels entry.
            bubbleY = bubbleLabels[bubbleLabels.length - 1].O() - item.z() - screenHeight * 0.015F;
        }
        item.y0(bubbleY);
        // A previous row spoken by someone other than "Me" adds a further 1.8% gap. The header is
        // shifted with the item only when it lies past the item, so it stays between the two
        // blocks.
        if (storyItems.length > 1
                && Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) != 0) {
            if (bubbleLabels[0].O() < item.O()) {
                bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.018F);
            }
            item.y0(item.O() - screenHeight * 0.018F);
        }
        item.l0(item.L() / 2.0F, item.z() / 2.0F);
        item.V0(true);
        scene.Q(item);
        item.A0(0);
        return item;
    }

    /**
     * Reads the 1-based user number two places before the end of the timer data, so "1.50305"
     * gives 3 and userNames[2]. Data shorter than 4 characters has no user and shows as
     * "Inactive".
     */
    private String userNameFor(String personIndex) {
        if (personIndex.length() < 4) {
            return "Inactive";
        }
        int index = Integer.parseInt(personIndex.substring(personIndex.length() - 4, personIndex.length() - 2)) - 1;
        return userNames[index];
    }

    private void addDragListener() {
        scene.R(new x1.a_2() {
            @Override
            public void e(u1.f_2 event, float x, float y, float deltaX, float deltaY) {
                setButton2Visibility(false);
                boolean overKeyboard = GameRenderer.inputScreen.topAligned
                        && y < GameRenderer.inputScreen.textField.P(2);
                float inputTop = screenshotButton.P(2) + screenshotButton.z() * 0.2F;
                u1.b_2 topActor = null;
                if (bubbleLabels.length != 0) {
                    topActor = bubbleLabels[0];
                }
                if (storyItems.length != 0 && storyItems[0].O() > bubbleLabels[0].O()) {
                    topActor = storyItems[0];
                }
                if (!overKeyboard && (lastItem != null && lastItem.O() < inputTop && deltaY >= 0.0F
                        || topActor != null && topActor.P(4) > screenHeight * 0.82F && deltaY <= 0.0F)) {
                    if (bubbleLabels.length != 0) {
                        bubbleLabels[0].A0(0);
                    }
                    for (u1.b_2 actor : bubbleLabels) {
                        actor.y0(actor.O() + deltaY);
                    }
                    for (u1.b_2 actor : captionLabels) {
                        actor.y0(actor.O() + deltaY);
                        actor.A0(0);
                    }
                    for (u1.b_2 actor : storyItems) {
                        actor.y0(actor.O() + deltaY);
                    }
                    for (u1.b_2 actor : timerLabels) {
                        actor.y0(actor.O() + deltaY);
                    }
                    for (u1.b_2 actor : moveLabels) {
                        actor.y0(actor.O() + deltaY);
                    }
                    for (u1.b_2 actor : typeLabels) {
                        actor.y0(actor.O() + deltaY);
                    }
                    for (u1.b_2 actor : avatarIcons) {
                        actor.y0(actor.O() + deltaY);
                    }
                    if (startButton != null) {
                        startButton.y0(startButton.O() + deltaY);
                    }
                    if (openButton != null) {
                        openButton.y0(openButton.O() + deltaY);
                    }
                }
            }
        });
    }

    /**
     * Same field as userNameFor, but returns the number itself: "1.50305" gives 3, and short data
     * gives 0.
     */
    private int userNumberOf(String v) {
        if (v.length() < 4) {
            return 0;
        }
        return Integer.parseInt(v.substring(v.length() - 4, v.length() - 2));
    }

    private MessageBubble createTakeScreenshotItem(String text) {
        w1.q_2.a_2 style = new w1.q_2.a_2();
        style.p = GameRenderer.buttonFonts[0];
        style.q = new o1.b_2(337305343);
        MessageBubble item = new MessageBubble(text, style, bubbleAtlas, new o1.b_2(1321784319), true);
        float minWidth = screenWidth * 0.12F;
        // Sizing and placement follow the same rules as createSendScreenshotItem.
        float fitted = 0.5F * minWidth + item.J1().L();
        item.r0(!(minWidth > fitted) ? fitted : minWidth, scaleFactor * minWidth + item.J1().z());
        item.J1().K0(8);
        item.J1().R0(false);
        item.w0(screenWidth * 0.95F - item.L());
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                item.z0(bubbleLabels[0].P(2), 2);
                bubbleY = item.O();
            }
            bubbleLabels[0].z0(bubbleY - screenHeight * 0.015F, 2);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].O() - item.z() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].O() - item.z() - screenHeight * 0.015F;
        }
        item.y0(bubbleY);
        if (storyItems.length > 1
                && Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) != 0) {
            if (bubbleLabels[0].O() < item.O()) {
                bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.018F);
            }
            item.y0(item.O() - screenHeight * 0.018F);
        }
        item.l0(item.L() / 2.0F, item.z() / 2.0F);
        item.V0(true);
        scene.Q(item);
        item.A0(0);
        return item;
    }

    /** Returns the rendered height of an image bubble; images are only ever downscaled, keeping their aspect. */
    private float computeWidth(float intrinsicWidth, float intrinsicHeight) {
        final float maxW = screenWidth * 0.7F;
        final float maxH = screenHeight * 0.65F;
        // With screenWidth 1000 and screenHeight 2000 the box is 700 by 1300. A 1400x700 image
        // gets 700 / 1400 * 700 = 350, and a 500x2600 image gets 1300.
        if (intrinsicWidth <= maxW) return Math.min(intrinsicHeight, maxH);
        return (maxW / intrinsicWidth) * intrinsicHeight;
    }

    private MessageBubble createTextItem(String text) {
        boolean onlyCaps = isAllEmoji(text.replace("\r", "").replace("\n", ""));
        w1.q_2.a_2 style = new w1.q_2.a_2();
        if (onlyCaps) {
            text = text.replace("\r", "").replace("\n", "");
            if (text.length() > 6) {
                text = wrapAt(text, 6);
            }
        }
        if (onlyCaps) {
            style.p = GameRenderer.emojiFonts[0];
        } else {
            style.p = GameRenderer.buttonFonts[0];
        }
        MessageBubble item = new MessageBubble(text, style, bubbleAtlas, o1.b_2.I, true);
        float minWidth = screenWidth * 0.12F;
        // Sizing and placement follow the same rules as createSendScreenshotItem.
        float fitted = 0.5F * minWidth + item.J1().L();
        item.r0(!(minWidth > fitted) ? fitted : minWidth, scaleFactor * minWidth + item.J1().z());
        item.J1().K0(8);
        item.J1().R0(false);
        item.w0(screenWidth * 0.95F - item.L());
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                item.z0(bubbleLabels[0].P(2), 2);
                bubbleY = item.O();
            }
            bubbleLabels[0].z0(bubbleY - screenHeight * 0.015F, 2);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].O() - item.z() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].O() - item.z() - screenHeight * 0.015F;
        }
        item.y0(bubbleY);
        if (storyItems.length > 1
                && Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) != 0) {
            if (bubbleLabels[0].O() < item.O()) {
                bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.018F);
            }
            item.y0(item.O() - screenHeight * 0.018F);
        }
        item.l0(item.L() / 2.0F, item.z() / 2.0F);
        item.V0(true);
        scene.Q(item);
        item.A0(0);
        return item;
    }

    /** Returns the rendered width of an image bubble; see {@link #computeWidth}. */
    private float fitWidth(float intrinsicWidth, float intrinsicHeight) {
        final float maxW = screenWidth * 0.7F;
        final float maxH = screenHeight * 0.65F;
        if (intrinsicWidth <= maxW) {
            if (intrinsicHeight <= maxH) return intrinsicWidth;
            // A 500x2600 image in the 700 by 1300 box gets 1300 / 2600 * 500 = 250.
            return (maxH / intrinsicHeight) * intrinsicWidth;
        }
        return maxW;
    }

    /**
     * Splits s into rows of capVal characters joined by "\n", with no trailing break: "abcdefghij"
     * with 6 gives "abcdef\nghij". The row count is the ceiling of length / capVal, and an empty
     * string gives "".
     */
    private String wrapAt(String s, int capVal) {
        int wrapLen = s.length() % capVal == 0 ? s.length() / capVal : s.length() / capVal + 1;
        StringBuilder wrappedB = new StringBuilder();
        for (int k = 0; k < wrapLen; k++) {
            if (k != wrapLen - 1) {
                wrappedB.append(s, k * capVal, (k + 1) * capVal);
                wrappedB.append("\n");
            } else {
                wrappedB.append(s, k * capVal, s.length());
            }
        }
        return wrappedB.toString();
    }

    /**
     * Starts at -1, so it returns the 0-based group of the last take-screenshot row before
     * `before`, or -1 when there is none. With two earlier screenshots it returns 1, so the next
     * new screenshot gets group 2, shown as N°3.
     */
    private int countImageActions(int before) {
        int n = -1;
        for (int i = 0; i < before; i++) {
            if (GameRenderer.storyActions[i][1].equals("5")) n++;
        }
        return n;
    }

    /**
     * Returns the first row from startAction that is typing, erase or send-screenshot, or any
     * other non-screenshot row spoken by "Me". Rows of other stories are not skipped. With no
     * match it returns the last index, or 0 for an empty story.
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
     * Keeps one decimal by truncation and drops ".0": 3.0 gives "3", 2.5 gives "2.5" and 2.56
     * gives "2.5".
     */
    private String formatNumber(float v) {
        int intPart = (int) v;
        int decPart = (int) (v * 10.0F) - intPart * 10;
        if (decPart == 0) return "" + intPart;
        return intPart + "." + decPart;
    }

    /**
     * Upper move bound for row i. A take-screenshot row may not pass the first later send row of
     * its group, so the bound is the row just before that send. Any other row may go to the last
     * row.
     */
    private int lastActionGroupEnd(int i) {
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
     * Writes all five columns of every row under "StoryN" plus storyNumber, so every row must hold
     * 5 entries.
     */
    private void saveActions(String[][] a) {
        j1.p_2 p = j1.i_2.a.i("StoryN" + GameRenderer.storyNumber);
        p.c("All_actions_size", a.length);
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < 5; j++) {
                p.a("All_actions_" + i + "_" + j, a[i][j]);
            }
        }
        p.flush();
    }

    /**
     * Lower move bound for row i. A send row must stay after the nearest earlier take-screenshot
     * row of its group, so the bound is the row just after it. Any other row may go to row 0.
     */
    private int lastActionGroupStart(int i) {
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

    private void saveStringArray(String[] arr, String base) {
        j1.p_2 p = j1.i_2.a.i("StoryN" + GameRenderer.storyNumber);
        p.c(base + "_size", arr.length);
        for (int k = 0; k < arr.length; k++) {
            p.a(base + "_" + k, arr[k]);
        }
        p.flush();
    }

    private String[] getStringsForIndex(int i) {
        String[] s = new String[0];
        switch (i) {
            case 1:
                s = GameRenderer.nameSet1;
                break;
            case 2:
                s = GameRenderer.nameSet2;
                break;
            case 3:
                s = GameRenderer.nameSet3;
                break;
            case 4:
                s = GameRenderer.nameSet4;
                break;
            case 5:
                s = GameRenderer.nameSet5;
                break;
            case 6:
                s = GameRenderer.nameSet6;
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * The timer is everything before the last four characters: "1.50305" gives 1.5. Short data is
     * the timer alone, so "0.5" gives 0.5.
     */
    private float parseTimerValue(String v) {
        return (v.length() < 4) ? Float.parseFloat(v) : Float.parseFloat(v.substring(0, v.length() - 4));
    }

    /**
     * The draft is kept so the editor can restore it on return. A sendLimit of -1 counts
     * screenshots in every row; otherwise only rows before the send row being edited are counted.
     */
    private void commitInput() {
        if (GameRenderer.inputScreen.textField.empty) {
            GameRenderer.savedDraft = "";
        } else {
            GameRenderer.savedDraft = GameRenderer.inputScreen.textField.Z0();
        }
        int total = GameRenderer.storyActions.length;
        int limit = GameRenderer.sendLimit;
        GameRenderer.screenshotCount = countScreenshots(limit != -1 ? limit : total);
        game.c(new ScreenshotPreviewScreen(game));
        disposeResources();
    }

    /**
     * Plain count starting at 0, one more than countImageActions over the same rows.
     */
    private int countScreenshots(int before) {
        int n = 0;
        for (int i = 0; i < before; i++) {
            if (GameRenderer.storyActions[i][1].equals("5")) n++;
        }
        return n;
    }

    /**
     * 12-hour clock with a two-digit minute: 00:07 gives "12:07 AM" and 21:05 gives "9:05 PM".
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

    private o1.m_2[] getPictures(int i) {
        o1.m_2[] p = new o1.m_2[0];
        switch (i) {
            case 1:
                p = GameRenderer.picSet1;
                break;
            case 2:
                p = GameRenderer.picSet2;
                break;
            case 3:
                p = GameRenderer.picSet3;
                break;
            case 4:
                p = GameRenderer.picSet4;
                break;
            case 5:
                p = GameRenderer.picSet5;
                break;
            case 6:
                p = GameRenderer.picSet6;
                break;
            default:
                break;
        }
        return p;
    }

    private void hideAllOverlays() {
        overlay.u0(false);
        payMenu.u0(false);
        getItButton.u0(false);
        watchAdButton.u0(false);
    }

    private int readFontPreference() {
        return j1.i_2.a.i("setting_preference").d("MsgFont", 0);
    }

    /**
     * Handles the open-point dialog. A target past findNextActionIndex() is clamped to it, and
     * selectedAction is set to 0 for an empty story.
     */
    private void refreshSelection() {
        // The target is unchanged, so only the open button is animated back.
        if (GameRenderer.selectedAction == GameRenderer.moveTo) {
            float right = storyItems[openIndex].N(16);
            float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedAction][2]) == 0
                    ? storyItems[openIndex].M() : right;
            openButton.A0(storyItems[0].Q() + 1);
            openButton.k(v1.a_2.n(v1.a_2.w(1.0F, 1.0F, 0.2F), v1.a_2.k(tx, storyItems[openIndex].P(2), 1, 0.2F)));
            return;
        }
        int nextIndex = findNextActionIndex();
        int target = GameRenderer.moveTo;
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
        for (int i = 0; i < actions.length; i++) {
            if (actions[i][0] == GameRenderer.selectedAction) {
                openIndex = i;
                float right = storyItems[i].N(16);
                float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedAction][2]) == 0
                        ? storyItems[openIndex].M() : right;
                openButton.A0(storyItems[0].Q() + 1);
                openButton.k(v1.a_2.n(v1.a_2.w(1.0F, 1.0F, 0.2F), v1.a_2.k(tx, storyItems[openIndex].P(2), 1, 0.2F)));
                return;
            }
        }
        // The selected row has no item on this screen, so the button is hidden.
        openButton.u0(false);
    }

    /**
     * Handles the start-point dialog. It sets startAction, keeps selectedAction within
     * [startAction, findNextActionIndex()], and moves each item to the side of the header that its
     * row now belongs on.
     */
    private void layoutItems() {
        // The target is unchanged, so only the start button is animated back to its row.
        if (GameRenderer.startAction == GameRenderer.moveTo) {
            float width = startButton.L();
            float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.startAction][2]) == 0 ? screenWidth : width;
            startButton.A0(storyItems[0].Q() + 1);
            startButton.k(v1.a_2.n(v1.a_2.w(1.0F, 1.0F, 0.2F), v1.a_2.k(tx, storyItems[startIndex].P(2), 16, 0.2F)));
            return;
        }
        // The reflow anchor is the larger of the P(2) values of the header and the first item.
        float top = Math.max(bubbleLabels[0].P(2), storyItems[0].P(2));
        // Kept to detect header movement. Captions and avatars are not moved by this loop, so a
        // moved header triggers a rebuild.
        float headerY = bubbleLabels[0].O();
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
        if (GameRenderer.selectedAction < GameRenderer.startAction || GameRenderer.selectedAction > nextIndex) {
            GameRenderer.selectedAction = nextIndex;
            saveOpenIndex();
        }
        boolean startFound = false;
        boolean openFound = false;
        for (int i = 0; i < actions.length; i++) {
            // The markers are later shifted by the change in this P(1) value, so they keep their
            // offset from the item.
            float oldCenter = storyItems[i].P(1);
            int start = GameRenderer.startAction;
            if (start > actions[i][0]) {
                if (i > 0) {
                    storyItems[i].y0(storyItems[i - 1].O() - storyItems[i].z() - screenHeight * 0.0025F);
                } else {
                    storyItems[i].z0(top, 2);
                }
                bubbleLabels[0].z0(storyItems[i].O() - screenHeight * 0.015F, 2);
            } else if (i > 0) {
                if (start > actions[i - 1][0]) {
                    storyItems[i].y0(bubbleLabels[0].O() - storyItems[i].z() - screenHeight * 0.015F);
                } else {
                    storyItems[i].y0(storyItems[i - 1].O() - storyItems[i].z() - screenHeight * 0.0025F);
                }
            } else {
                bubbleLabels[0].z0(top, 2);
                storyItems[i].y0(bubbleLabels[0].O() - storyItems[i].z() - screenHeight * 0.015F);
            }
            timerLabels[i].y0(timerLabels[i].O() + (storyItems[i].P(1) - oldCenter));
            moveLabels[i].y0(moveLabels[i].O() + (storyItems[i].P(1) - oldCenter));
            if (i < typeLabels.length) {
                typeLabels[i].y0(typeLabels[i].O() + (storyItems[i].P(1) - oldCenter));
            }
            if (actions[i][0] == GameRenderer.startAction) {
                float tx = startButton.L();
                if (Integer.parseInt(GameRenderer.storyActions[GameRenderer.startAction][2]) == 0) {
                    tx = screenWidth;
                }
                startIndex = i;
                startButton.A0(storyItems[0].Q() + 1);
                startButton.k(v1.a_2.n(v1.a_2.w(1.0F, 1.0F, 0.2F), v1.a_2.k(tx, storyItems[startIndex].P(2), 16, 0.2F)));
                startFound = true;
            }
            if (actions[i][0] == GameRenderer.selectedAction) {
                openIndex = i;
                float tx = storyItems[i].N(16);
                if (Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedAction][2]) == 0) {
                    tx = storyItems[openIndex].M();
                }
                if (openButton != null) {
                    openButton.u0(true);
                    openButton.k(v1.a_2.n(v1.a_2.w(1.0F, 1.0F, 0.2F), v1.a_2.k(tx, storyItems[openIndex].P(2), 1, 0.2F)));
                } else {
                    addOpenButton(storyItems[openIndex]);
                }
                openFound = true;
            }
        }
        if (!startFound) {
            startButton.u0(false);
        }
        if (!openFound && openButton != null) {
            openButton.u0(false);
        }
        if (headerY != bubbleLabels[0].O()) {
            // The rebuild waits 0.2, the same value passed to the button actions above.
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    reloadScene();
                }
            }, 0.2F);
        }
    }

    /**
     * The options are "Me", every user name, then "ADD NEW USER". A tap on one of the first two
     * kinds stores its index in selectedUser: 0 for "Me" and n for userNames[n - 1].
     */
    private void showUserList() {
        int optionCount = userNames.length + 2;
        String[] options = new String[optionCount];
        options[0] = "Me";
        System.arraycopy(userNames, 0, options, 1, userNames.length);
        int addIndex = optionCount - 1;
        options[addIndex] = "ADD NEW USER";
        userPanel.o();
        w1.q_2.a_2 style = new w1.q_2.a_2();
        style.p = GameRenderer.typingFonts[0];
        style.a = buttonAtlas.m("list_btn");
        style.b = buttonAtlas.m("new_msg_me");
        style.f = buttonAtlas.m("msg_me");
        for (int i = 0; i < optionCount; i++) {
            w1.q_2 option = new w1.q_2(options[i], style);
            option.v0(screenWidth * 0.5F);
            int index = i;
            option.m(new x1.d_2() {
                @Override
                public void l(u1.f_2 event, float x, float y) {
                    userList.u0(false);
                    if (index == addIndex) {
                        // Scroll position and draft are saved before leaving, because this screen
                        // is rebuilt from them later.
                        GameRenderer.savedScrollY = bubbleLabels[0].O();
                        GameRenderer.inputScreen.leaving = true;
                        GameRenderer.inputScreen.hideKeyboard();
                        if (GameRenderer.inputScreen.textField.empty) {
                            GameRenderer.savedDraft = "";
                        } else {
                            GameRenderer.savedDraft = GameRenderer.inputScreen.textField.Z0();
                        }
                        GameRenderer.inputScreen.active = false;
                        game.c(new AddUserScreen(game));
                        disposeResources();
                    } else {
                        GameRenderer.selectedUser = index;
                        inAppButton.N1(options[GameRenderer.selectedUser]);
                        applyTabState(GameRenderer.selectedUser);
                    }
                }
            });
            userPanel.a1(option);
            userPanel.v1();
        }
        // Each option takes a tenth of the screen height, capped at half the screen. Example:
        // height 2000 with 3 users gives 5 * 200 = 1000, which equals the cap. screenHeight / 10
        // is integer division.
        userList.k0(Math.min(screenHeight / 2, optionCount * (screenHeight / 10)));
        userList.z0(listY, 2);
        userList.A0(scene.d0().d - 1);
        userList.u0(true);
    }

    /**
     * Moves row moveFrom to moveTo. It then renumbers screenshot groups so that group numbers keep
     * following the order of take-screenshot rows. Send rows keep the group of their screenshot.
     */
    private void moveItem() {
        if (GameRenderer.moveFrom == GameRenderer.moveTo) {
            return;
        }
        int low = Math.min(GameRenderer.moveFrom, GameRenderer.moveTo);
        int high = Math.max(GameRenderer.moveFrom, GameRenderer.moveTo);
        int from = GameRenderer.moveFrom;
        String[] moved = GameRenderer.storyActions[from];
        // Moving later shifts rows low+1..high one place earlier. Moving earlier shifts rows
        // low..high-1 one place later. Either way the moved row lands on moveTo.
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
        // A take-screenshot row moved earlier past `passed` other screenshots takes the group
        // number of the first one it passed, together with its own send rows. Each passed group
        // goes up by one. Example: with groups 0, 1 and 2, moving group 2 above group 1 gives
        // passed 1 and newGroup 1, and the old group 1 becomes 2.
        if (movedType == 5 && GameRenderer.moveFrom == high) {
            int groupNumber = Integer.parseInt(GameRenderer.storyActions[GameRenderer.moveTo][3]);
            for (int i = GameRenderer.moveFrom; i > GameRenderer.moveTo; i--) {
                if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 5) {
                    passed++;
                }
            }
            if (passed != 0) {
                int newGroup = groupNumber - passed;
                // Each row is visited once, so a row just given newGroup is never bumped again in
                // this pass.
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
     * Scroll position and draft are saved before switching, because the new ChatStoryScreen reads
     * savedScrollY in layoutMessages and savedDraft in its constructor. Resources are freed only
     * after the switch.
     */
    private void reloadScene() {
        GameRenderer.savedScrollY = bubbleLabels[0].O();
        if (GameRenderer.inputScreen.textField.empty) {
            GameRenderer.savedDraft = "";
        } else {
            GameRenderer.savedDraft = GameRenderer.inputScreen.textField.Z0();
        }
        game.c(new ChatStoryScreen(game));
        disposeResources();
    }

    /**
     * Keeps startAction within [0, last row], or at 0 for an empty story. Keeps selectedAction
     * within [startAction, findNextActionIndex()]. Only a value that changed is saved.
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
     * If the newest item ends up past the line set by the screenshot button plus 20% of its
     * height, everything moves by the difference. That covers items, captions, markers, buttons
     * and the header, and leaves the newest item on that line.
     */
    private void scrollUp() {
        if (lastItem.O() < screenshotButton.P(2) + screenshotButton.z() * 0.2F) {
            float shift = screenshotButton.P(2) + screenshotButton.z() * 0.2F - lastItem.O();
            for (int i = storyItems.length - 1; i > -1; i--) {
                storyItems[i].y0(storyItems[i].O() + shift);
                if (actions[i][2] != -1) {
                    captionLabels[actions[i][2]].y0(captionLabels[actions[i][2]].O() + shift);
                }
                if (actions[i][3] != -1) {
                    // An avatar belongs to the last item of its speaker run and is pinned to that
                    // item rather than shifted.
                    avatarIcons[actions[i][3]].y0(storyItems[i].O());
                }
                timerLabels[i].y0(timerLabels[i].O() + shift);
                moveLabels[i].y0(moveLabels[i].O() + shift);
                // Type markers are only created under this same condition (see addTimerLabel), so
                // otherwise typeLabels is empty and must not be indexed.
                if (GameRenderer.textFlags[GameRenderer.currentUserIndex] == 0
                        && (GameRenderer.extraUsersUnlocked || userCount < 2)) {
                    typeLabels[i].y0(typeLabels[i].O() + shift);
                }
                if (i == startIndex && startButton != null) {
                    startButton.z0(storyItems[i].P(2), 1);
                }
                if (i == openIndex && openButton != null) {
                    openButton.z0(storyItems[i].P(2), 1);
                }
            }
            for (u1.b_2 label : bubbleLabels) {
                label.y0(label.O() + shift);
            }
        }
    }

    private void saveImageCount() {
        j1.p_2 p = j1.i_2.a.i("StoryN" + GameRenderer.storyNumber);
        p.c("MsgImgN", GameRenderer.messageImages.length);
        p.flush();
    }

    private void saveOpenIndex() {
        j1.p_2 p = j1.i_2.a.i("StoryN" + GameRenderer.storyNumber);
        p.c("OpenHere", GameRenderer.selectedAction);
        p.flush();
    }

    private void saveStartIndex() {
        j1.p_2 p = j1.i_2.a.i("StoryN" + GameRenderer.storyNumber);
        p.c("StartHere", GameRenderer.startAction);
        p.flush();
    }

    /**
     * Type marker for the newest row (actions.length - 1 at call time). It shows the user name and
     * delay from the row's timer data, and is hidden for rows not spoken by "Me".
     */
    private void addTypeMarker(w1.q_2 bubble) {
        w1.q_2[] grown = new w1.q_2[typeLabels.length + 1];
        System.arraycopy(typeLabels, 0, grown, 0, typeLabels.length);
        typeLabels = grown;
        int actionIndex = actions.length - 1;
        w1.q_2.a_2 style = new w1.q_2.a_2();
        style.a = buttonAtlas.m("type");
        style.p = GameRenderer.timerFonts[0];
        style.q = o1.b_2.e;
        String userName = userNameFor(GameRenderer.storyActions[actions[actionIndex][0]][4]);
        w1.q_2 marker = new w1.q_2(userName + "\n"
                + formatNumber(parseDelay(GameRenderer.storyActions[actions[actionIndex][0]][4])), style);
        marker.r0(screenWidth * 0.08F, screenWidth * 0.08F);
        marker.J1().K0(1);
        marker.J1().R0(false);
        marker.J1().O0(0.5F, 0.5F);
        float markerX = bubble.M() - marker.L() * 3.3F;
        if (Integer.parseInt(GameRenderer.storyActions[actions[actionIndex][0]][2]) != 0) {
            marker.u0(false);
        }
        marker.o0(markerX, bubble.O() + bubble.z() / 2.0F - marker.z() / 2.0F);
        scene.Q(marker);
        marker.A0(0);
        marker.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                // actionIndex is fixed when the marker is built, so a tap always edits that same
                // row.
                selectedIndex = actions[actionIndex][0];
                selectedBubble = marker;
                if (userList.U()) {
                    userList.u0(false);
                }
                String data = GameRenderer.storyActions[actions[actionIndex][0]][4];
                // These flags tell render which branch writes the dialog value back.
                // editingTextAction stores timer, user and delay in column [4].
                GameRenderer.editingTextAction = true;
                GameRenderer.editingWaitAction = false;
                GameRenderer.editingEraseAction = false;
                selectedNumber = userNumberOf(data);
                selectedTimer = parseTimerValue(data);
                selectedDelay = parseDelay(data);
                GameRenderer.pendingValue = selectedDelay;
                // The user is picked first, and the picked option then opens the timer dialog.
                showTimerUserList();
            }
        });
        typeLabels[typeLabels.length - 1] = marker;
    }

    private void setButton2Visibility(boolean visible) {
        editCircle.u0(visible);
        deleteButton.u0(visible);
    }

    /**
     * The label is the 1-based row number. Own rows put it 2.2 marker widths before the bubble,
     * and other rows 1.2 widths past it.
     */
    private void addMoveMarker(w1.q_2 bubble) {
        w1.q_2[] grown = new w1.q_2[moveLabels.length + 1];
        System.arraycopy(moveLabels, 0, grown, 0, moveLabels.length);
        moveLabels = grown;
        int actionIndex = actions.length - 1;
        w1.q_2.a_2 style = new w1.q_2.a_2();
        style.a = buttonAtlas.m("move");
        style.p = GameRenderer.timerFonts[0];
        style.q = o1.b_2.e;
        w1.q_2 marker = new w1.q_2("" + (actions[actionIndex][0] + 1), style);
        marker.r0(screenWidth * 0.08F, screenWidth * 0.08F);
        marker.J1().K0(1);
        marker.J1().R0(false);
        float rightX = bubble.M() + bubble.L() + marker.L() * 1.2F;
        marker.o0(Integer.parseInt(GameRenderer.storyActions[actions[actionIndex][0]][2]) == 0
                        ? bubble.M() - marker.L() * 2.2F : rightX,
                bubble.O() + bubble.z() / 2.0F - marker.z() / 2.0F);
        scene.Q(marker);
        marker.A0(0);
        marker.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                if (userList.U()) {
                    userList.u0(false);
                }
                // These bounds keep the screenshot and send rows of one group in order while the
                // move dialog is open.
                GameRenderer.moveGroupEnd = lastActionGroupEnd(actions[actionIndex][0]);
                GameRenderer.moveGroupStart = lastActionGroupStart(actions[actionIndex][0]);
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
     * The header must be the first bubbleLabels entry, because every placement rule uses
     * bubbleLabels[0]. It stays hidden until the first item is added.
     */
    private void layoutMessages() {
        String header = (GameRenderer.textFlags[GameRenderer.currentUserIndex] != 0 ? "Text Message" : "iMessage")
                + "\nToday " + formatTime(GameRenderer.currentDate.getTime());
        addTextLabel(header, GameRenderer.bubbleFonts[0], 1, screenWidth * 0.5F, 0.5F, screenHeight * 0.82F, o1.b_2.g, 2);
        bubbleLabels[0].u0(false);
        bubbleLabels[0].A0(0);
        // Rows are replayed in stored order. Typing and erase items read and change
        // GameRenderer.typedText, so this order decides the text each erase shows. Type "1" and
        // unknown types get no item.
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
            float delta = bubbleLabels[0].O() - GameRenderer.savedScrollY;
            for (u1.b_2 actor : bubbleLabels) {
                actor.y0(actor.O() - delta);
            }
            for (u1.b_2 actor : captionLabels) {
                actor.y0(actor.O() - delta);
            }
            for (u1.b_2 actor : storyItems) {
                actor.y0(actor.O() - delta);
            }
            for (u1.b_2 actor : timerLabels) {
                actor.y0(actor.O() - delta);
            }
            for (u1.b_2 actor : moveLabels) {
                actor.y0(actor.O() - delta);
            }
            for (u1.b_2 actor : typeLabels) {
                actor.y0(actor.O() - delta);
            }
            for (u1.b_2 actor : avatarIcons) {
                actor.y0(actor.O() - delta);
            }
            if (startButton != null) {
                startButton.y0(startButton.O() - delta);
            }
            if (openButton != null) {
                openButton.y0(openButton.O() - delta);
            }
        }
        // Reset so that a later fresh build does not reuse the old offset.
        GameRenderer.savedScrollY = 0.0F;
    }

    private void addEraseAction(int actionIndex, String count, boolean isNew) {
        if (isNew) {
            GameRenderer.addedActionCount++;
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
            bubbleLabels[0].u0(true);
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
        storyItems[itemIndex].addDecorations(scene);
        storyItems[itemIndex].addTypeIcon(scene, 3);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                // rebuild the text shown before this erase action
                StringBuilder text = new StringBuilder();
                // Example: typing "hello" and then erasing 2 gives "hel". A later erase of 10 is
                // clamped to the 3 characters left. A text row clears the rebuilt text.
                for (int i = 0; i < itemIndex; i++) {
                    if (actions[i][1] == 0) {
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
                // The count handed on is clamped the same way, to the length of the rebuilt text.
                if ((GameRenderer.currentEraseCount = Integer.parseInt(GameRenderer.storyActions[actionIndex][3]))
                        >= GameRenderer.displayedText.length()) {
                    GameRenderer.currentEraseCount = GameRenderer.displayedText.length();
                }
                selectedItem = storyItems[itemIndex];
                showEditButtons(storyItems[itemIndex].P(1));
                if (userList.U()) {
                    userList.u0(false);
                }
            }
        });
        GameRenderer.eraseAdded = true;
    }

    private void showPayMenu() {
        overlay.A0(scene.d0().d - 1);
        payMenu.A0(scene.d0().d - 1);
        getItButton.A0(scene.d0().d - 1);
        watchAdButton.A0(scene.d0().d - 1);
        overlay.u0(true);
        payMenu.u0(true);
        getItButton.u0(true);
        watchAdButton.u0(true);
    }

    /**
     * Every add*Action follows the same pattern. With isNew, the row is appended to storyActions
     * and saved. Then actions and storyItems each grow by one before the item is built, because
     * the create methods and addTimerLabel read those last entries.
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
            bubbleLabels[0].u0(true);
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
        if (who == 0 && mergeTyped) {
            // own message sent after typing actions: show the typed text with the new text appended
            String typed = GameRenderer.typedText.replace("\n", "").replace("\r", "");
            String added = text.replace("\n", "").replace("\r", "");
            // The merged text goes through the input field, and the shown text is read back from
            // it.
            GameRenderer.inputScreen.textField.p1(typed + added);
            GameRenderer.inputScreen.updateInput(true);
            GameRenderer.inputScreen.textField.w1();
            shownText = GameRenderer.inputScreen.getInputText();
        } else {
            shownText = text;
        }
        storyItems[itemIndex] = createBubbleItem(who, shownText);
        storyItems[itemIndex].addDecorations(scene);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                selectedItem = storyItems[itemIndex];
                lastText = text.replace("\n", "").replace("\r", "");
                showEditButtons(storyItems[itemIndex].P(1));
                if (userList.U()) {
                    userList.u0(false);
                }
            }
        });
        // typedText is consumed by an own message sent after typing rows.
        if (who == 0 && mergeTyped) {
            GameRenderer.typedText = "";
        }
        GameRenderer.inputScreen.clearInput();
    }

    /**
     * Compares single chars, so a character outside the Basic Multilingual Plane is checked as two
     * separate halves.
     */
    private boolean isEmojiChar(Character character) {
        char[] emojiChars = GameRenderer.inputScreen.emojiChars;
        for (int i = 0; i < emojiChars.length; i++) {
            if (emojiChars[i] == character.charValue()) {
                return true;
            }
        }
        return false;
    }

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
            bubbleLabels[0].u0(true);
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
        storyItems[itemIndex].addDecorations(scene);
        storyItems[itemIndex].addTypeIcon(scene, 2);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                selectedItem = storyItems[itemIndex];
                lastText = text.replace("\n", "").replace("\r", "");
                showEditButtons(storyItems[itemIndex].P(1));
                if (userList.U()) {
                    userList.u0(false);
                }
            }
        });
        // Typed text accumulates across typing rows until an own message or an erase consumes it.
        GameRenderer.typedText = GameRenderer.typedText + text.replace("\r", "").replace("\n", "");
        GameRenderer.typingAdded = true;
        GameRenderer.inputScreen.clearInput();
    }

    /**
     * An empty string counts as all emoji.
     */
    private boolean isAllEmoji(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!isEmojiChar(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private void addOpenButton(w1.q_2 bubble) {
        w1.a_2.b_2 style = new w1.a_2.b_2();
        style.a = buttonAtlas.m("open");
        openButton = new w1.a_2(style);
        openButton.r0(screenWidth * 0.07F, screenWidth * 0.07F);
        openButton.m0(1);
        openButton.V0(true);
        float right = bubble.N(16);
        float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedAction][2]) == 0 ? bubble.M() : right;
        float ty = bubble.P(2);
        openButton.p0(tx, ty, 1);
        scene.Q(openButton);
        openButton.A0(storyItems[0].Q() + 1);
        openButton.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                if (userList.U()) {
                    userList.u0(false);
                }
                // The open point may only move between startAction and findNextActionIndex().
                GameRenderer.moveGroupEnd = findNextActionIndex();
                GameRenderer.moveGroupStart = GameRenderer.startAction;
                GameRenderer.moveFrom = GameRenderer.selectedAction;
                GameRenderer.openMode = true;
                GameRenderer.startMode = false;
                GameRenderer.moveMode = false;
                setButton2Visibility(false);
                openButton.A0(scene.d0().d - 1);
                openButton.k(v1.a_2.n(v1.a_2.w(3.0F, 3.0F, 0.2F),
                        v1.a_2.k(screenWidth * 0.5F, screenHeight * 0.73F, 1, 0.2F)));
                GameRenderer.uiCallback.showMoveDialog();
            }
        });
    }

    /**
     * Unlike showUserList, there is no "Me" option, and selectedNumber is 1-based. With no users,
     * only "ADD NEW USER" is offered.
     */
    private void showTimerUserList() {
        userPanel.o();
        w1.q_2.a_2 style = new w1.q_2.a_2();
        style.p = GameRenderer.typingFonts[0];
        style.a = buttonAtlas.m("list_btn");
        style.b = buttonAtlas.m("new_msg_me");
        style.f = buttonAtlas.m("msg_me");
        if (userNames.length >= 1) {
            for (int i = 0; i < userNames.length; i++) {
                w1.q_2 option = new w1.q_2(userNames[i], style);
                option.v0(screenWidth * 0.5F);
                int index = i;
                option.m(new x1.d_2() {
                    @Override
                    public void l(u1.f_2 event, float x, float y) {
                        userList.u0(false);
                        selectedNumber = index + 1;
                        GameRenderer.userName = userNames[index];
                        GameRenderer.uiCallback.showTimerDialog();
                    }
                });
                userPanel.a1(option);
                userPanel.v1();
            }
            userList.k0(Math.min(screenHeight / 2, userNames.length * (screenHeight / 10)));
        } else {
            w1.q_2 option = new w1.q_2("ADD NEW USER", style);
            option.v0(screenWidth * 0.5F);
            option.m(new x1.d_2() {
                @Override
                public void l(u1.f_2 event, float x, float y) {
                    GameRenderer.savedScrollY = bubbleLabels[0].O();
                    GameRenderer.inputScreen.leaving = true;
                    GameRenderer.inputScreen.hideKeyboard();
                    if (GameRenderer.inputScreen.textField.empty) {
                        GameRenderer.savedDraft = "";
                    } else {
                        GameRenderer.savedDraft = GameRenderer.inputScreen.textField.Z0();
                    }
                    GameRenderer.inputScreen.active = false;
                    game.c(new AddUserScreen(game));
                    disposeResources();
                }
            });
            userPanel.a1(option);
            userPanel.v1();
            userList.k0(Math.min(screenHeight / 2, screenHeight / 10));
        }
        userList.z0(listY, 2);
        userList.A0(scene.d0().d - 1);
        userList.u0(true);
    }

    /**
     * listY keeps the list's P(2) value from creation and is reused every time the list is shown.
     */
    private void createUserList() {
        userPanel = new w1.p_2();
        w1.y_2.d_2 style = new w1.y_2.d_2();
        style.b = GameRenderer.typingFonts[0];
        style.c = o1.b_2.e;
        style.a = buttonAtlas.m("list");
        userList = new w1.y_2("", style);
        userList.r0(screenWidth * 0.5F, screenHeight * 0.5F);
        userList.o0(0.0F, screenHeight / 4.0F);
        listY = userList.P(2);
        userPanel.v0(screenWidth * 0.5F);
        userScroll = new w1.k_2(userPanel);
        userScroll.Z0(true);
        userScroll.z1(false);
        userScroll.V0(true);
        userList.u0(false);
        userScroll.y1(true, false);
        userList.E0(userScroll);
        scene.Q(userList);
    }

    /**
     * Switching speaker resets inputMode to sending messages. For "Me" the erase button erases;
     * for other users the same button adds a wait row.
     */
    private void applyTabState(int user) {
        activeUser = user;
        inputMode = 0;
        messageButton.z1().a = buttonAtlas.m("msg_w");
        messageButton.z1().b = buttonAtlas.m("msg_b");
        if (user == 0) {
            inAppButton.z1().a = buttonAtlas.m("inappbtn");
            inAppButton.x0(eraseButton.M() - eraseButton.L() * 0.3F, 16);
            eraseButton.z1().a = buttonAtlas.m("erase_w");
            eraseButton.z1().b = buttonAtlas.m("erase_b");
            messageButton.u0(true);
            eraseButton.u0(true);
            screenshotButton.u0(true);
            sendScreenshotButton.u0(true);
        } else {
            inAppButton.z1().a = buttonAtlas.m("inappbtn_p");
            inAppButton.w0(changeUserButton.N(16) + changeUserButton.L() * 0.3F);
            eraseButton.z1().a = buttonAtlas.m("typing_w");
            eraseButton.z1().b = buttonAtlas.m("typing_b");
            messageButton.u0(false);
            // Equivalent to textFlags == 0 && (extraUsersUnlocked || userCount < 2).
            eraseButton.u0(!(GameRenderer.textFlags[GameRenderer.currentUserIndex] != 0
                    || !GameRenderer.extraUsersUnlocked && userCount >= 2));
            screenshotButton.u0(false);
            sendScreenshotButton.u0(false);
        }
        GameRenderer.uiCallback.showToast("Type and Send");
    }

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
            bubbleLabels[0].u0(true);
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
        // Example: group 1 with only group 0 before it gives countImageActions 0, and 1 > 0.
        String shown = group > countImageActions(actionIndex)
                ? "Sending ScreenShot N\u00b0" + number + "\n THIS ACTION IS NOT ACTIVE \n ScreenShot Deleted"
                : text;
        storyItems[itemIndex] = createSendScreenshotItem(shown);
        storyItems[itemIndex].addDecorations(scene);
        storyItems[itemIndex].addTypeIcon(scene, 6);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                selectedItem = storyItems[itemIndex];
                showEditButtons(storyItems[itemIndex].P(1));
                if (userList.U()) {
                    userList.u0(false);
                }
            }
        });
    }

    private void setJustTyping() {
        inputMode = 1;
        messageButton.z1().a = buttonAtlas.m("type2_w");
        messageButton.z1().b = buttonAtlas.m("type2_b");
        GameRenderer.uiCallback.showToast("Just Typing");
    }

    /**
     * For own rows the button goes at x = screenWidth; for other rows it goes at its own width.
     */
    private void addStartButton(w1.q_2 bubble) {
        w1.a_2.b_2 style = new w1.a_2.b_2();
        style.a = buttonAtlas.m("start");
        startButton = new w1.a_2(style);
        startButton.r0(screenWidth * 0.07F, screenWidth * 0.08F);
        startButton.m0(1);
        startButton.V0(true);
        float width = startButton.L();
        float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.startAction][2]) == 0 ? screenWidth : width;
        float ty = bubble.P(2);
        startButton.p0(tx, ty, 16);
        scene.Q(startButton);
        startButton.A0(storyItems[0].Q() + 1);
        startButton.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                if (userList.U()) {
                    userList.u0(false);
                }
                // The start point may be moved to any row.
                GameRenderer.moveGroupEnd = GameRenderer.storyActions.length - 1;
                GameRenderer.moveGroupStart = 0;
                GameRenderer.moveFrom = GameRenderer.startAction;
                GameRenderer.startMode = true;
                GameRenderer.moveMode = false;
                GameRenderer.openMode = false;
                setButton2Visibility(false);
                startButton.A0(scene.d0().d - 1);
                startButton.k(v1.a_2.n(v1.a_2.w(3.0F, 3.0F, 0.2F),
                        v1.a_2.k(screenWidth * 0.5F, screenHeight * 0.73F, 1, 0.2F)));
                GameRenderer.uiCallback.showMoveDialog();
            }
        });
    }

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
            bubbleLabels[0].u0(true);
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
        // The group is 0-based, and the label shows group + 1.
        grownItems[itemIndex] = createTakeScreenshotItem("Taking ScreenShot N\u00b0" + (group + 1));
        storyItems[itemIndex].addDecorations(scene);
        storyItems[itemIndex].addTypeIcon(scene, 5);
        addTimerLabel(storyItems[itemIndex]);
        lastItem = storyItems[itemIndex];
        scrollUp();
        storyItems[itemIndex].m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                editCircle.y0(storyItems[itemIndex].P(1) - editCircle.L() / 2.0F);
                // Screenshot rows offer delete only.
                editCircle.u0(false);
                deleteButton.y0(storyItems[itemIndex].P(1) - deleteButton.L() / 2.0F);
                deleteButton.u0(true);
                if (userList.U()) {
                    userList.u0(false);
                }
            }
        });
    }

    /**
     * Must run right after the row's actions and storyItems entries are added, because it reads
     * actions.length - 1. It also adds the move marker, the type marker when that feature is
     * enabled, and the start and open buttons for the rows holding startAction and selectedAction.
     */
    private void addTimerLabel(w1.q_2 bubble) {
        w1.q_2[] grown = new w1.q_2[timerLabels.length + 1];
        System.arraycopy(timerLabels, 0, grown, 0, timerLabels.length);
        timerLabels = grown;
        int actionIndex = actions.length - 1;
        w1.q_2.a_2 style = new w1.q_2.a_2();
        style.a = buttonAtlas.m("timer");
        style.p = GameRenderer.timerFonts[0];
        style.q = o1.b_2.e;
        w1.q_2 label = new w1.q_2(formatNumber(parseTimerValue(GameRenderer.storyActions[actions[actionIndex][0]][4])), style);
        label.r0(screenWidth * 0.08F, screenWidth * 0.08F);
        label.J1().K0(1);
        label.J1().R0(false);
        // Own rows put the label 1.1 label widths before the bubble, and other rows 0.1 widths
        // past it.
        float rightX = bubble.M() + bubble.L() + label.L() * 0.1F;
        label.o0(Integer.parseInt(GameRenderer.storyActions[actions[actionIndex][0]][2]) == 0
                        ? bubble.M() - label.L() * 1.1F : rightX,
                bubble.O() + bubble.z() / 2.0F - label.z() / 2.0F);
        scene.Q(label);
        label.A0(0);
        label.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                selectedIndex = actions[actionIndex][0];
                selectedBubble = label;
                if (userList.U()) {
                    userList.u0(false);
                }
                String data = GameRenderer.storyActions[actions[actionIndex][0]][4];
                GameRenderer.editingTextAction = false;
                GameRenderer.editingWaitAction = false;
                GameRenderer.editingEraseAction = false;
                selectedNumber = userNumberOf(data);
                selectedTimer = parseTimerValue(data);
                selectedDelay = parseDelay(data);
                GameRenderer.pendingValue = parseTimerValue(data);
                GameRenderer.uiCallback.showTimerDialog();
            }
        });
        timerLabels[timerLabels.length - 1] = label;
        addMoveMarker(bubble);
        if (GameRenderer.textFlags[GameRenderer.currentUserIndex] == 0
                && (GameRenderer.extraUsersUnlocked || userCount < 2)) {
            addTypeMarker(bubble);
        }
        if (actions[actionIndex][0] == GameRenderer.startAction) {
            addStartButton(bubble);
            // startIndex and openIndex are item indexes, not row indexes.
            startIndex = actionIndex;
        }
        if (actions[actionIndex][0] == GameRenderer.selectedAction) {
            addOpenButton(bubble);
            openIndex = actionIndex;
        }
    }

    /**
     * growAvatarArray runs before the slot is filled, so the new avatar is always the last entry,
     * and callers store that index in actions[..][3].
     */
    private void addAvatar(float y, int userIndex) {
        w1.q_2.a_2 style = new w1.q_2.a_2();
        style.a = buttonAtlas.m("cercle");
        style.p = GameRenderer.labelFonts[0];
        style.q = o1.b_2.e;
        w1.q_2 circle = new w1.q_2("", style);
        circle.J1().O0(1.0F, 1.2F);
        circle.r0(screenWidth / 8.0F, screenWidth / 8.0F);
        circle.J1().K0(1);
        circle.J1().R0(false);
        growAvatarArray();
        if (getPictures(GameRenderer.currentUserIndex + 1)[userIndex] == null) {
            style.a = buttonAtlas.m("cercle");
            String name = userNames[userIndex];
            // '?' is shown when the name is empty.
            char initial = name.length() > 0 ? name.charAt(0) : '?';
            avatarIcons[avatarIcons.length - 1] = new w1.q_2(("" + initial).toUpperCase(), style);
        } else {
            style.a = new x1.l_2(new p1.j_2(getPictures(GameRenderer.currentUserIndex + 1)[userIndex]));
            avatarIcons[avatarIcons.length - 1] = new w1.q_2("", style);
        }
        w1.q_2 avatar = avatarIcons[avatarIcons.length - 1];
        avatar.d1(1);
        avatar.r0(screenWidth * 0.1F, screenWidth * 0.1F);
        avatar.o0(screenWidth * 0.1F - avatar.L() / 2.0F, y);
        scene.Q(avatar);
        avatar.A0(0);
    }

    /**
     * The button is placed at x - alignFactor * width, so 0.5 centres it on x and 0 puts its edge
     * at x.
     */
    private void setButton(String s, float width, float height, float x, float alignFactor, float y) {
        w1.a_2.b_2 style = new w1.a_2.b_2();
        style.a = buttonAtlas.m(s + "_w");
        style.b = buttonAtlas.m(s + "_b");
        w1.a_2 b = new w1.a_2(style);
        b.r0(width, height);
        b.o0(x - alignFactor * b.L(), y);
        switch (s) {
            case "changeuser":
                changeUserButton = b;
                b.m(new x1.d_2() {
                    @Override
                    public void l(u1.f_2 event, float x, float y) {
                        setButton2Visibility(false);
                        GameRenderer.pickUserIndex = 0;
                        showUserList();
                    }
                });
                changeUserButton.u0(false);
                break;
            case "editcercle":
                editCircle = b;
                b.m(new x1.d_2() {
                    @Override
                    public void l(u1.f_2 event, float x, float y) {
                        // The edit depends on the selected row's type. Screenshot rows never show
                        // this button.
                        String action = GameRenderer.storyActions[GameRenderer.selectedActionIndex][1];
                        switch (action) {
                            case "0":
                            case "2": {
                                // edit the text in the composer; sending replaces the action's text
                                inputMode = 2;
                                if (GameRenderer.inputScreen.textField.empty) {
                                    GameRenderer.inputScreen.resetText();
                                }
                                GameRenderer.inputScreen.textField.p1(lastText);
                                GameRenderer.inputScreen.textField.l1(GameRenderer.inputScreen.textField.Z0().length());
                                if (lastText.length() > 0 && lastText.charAt(lastText.length() - 1) != '.') {
                                    GameRenderer.inputScreen.focusField();
                                }
                                eraseButton.u0(false);
                                messageButton.u0(false);
                                screenshotButton.u0(false);
                                sendScreenshotButton.u0(false);
                                // Speaker 0 is "Me"; n is userNames[n - 1].
                                int speaker = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedActionIndex][2]);
                                if (speaker == 0) {
                                    inAppButton.N1("Me");
                                } else {
                                    inAppButton.N1(userNames[speaker - 1]);
                                }
                                if (speaker == 0) {
                                    inAppButton.z1().a = buttonAtlas.m("inappbtn");
                                    inAppButton.x0(eraseButton.M() - eraseButton.L() * 0.3F, 16);
                                    break;
                                }
                                inAppButton.z1().a = buttonAtlas.m("inappbtn_p");
                                inAppButton.w0(changeUserButton.N(16) + changeUserButton.L() * 0.3F);
                                break;
                            }
                            case "3":
                                GameRenderer.editingFreeText = true;
                                GameRenderer.caretIndex = GameRenderer.displayedText.length();
                                GameRenderer.uiCallback.showEraseDialog();
                                break;
                            case "4":
                                // Setting pendingImageIndex makes the next picked image replace
                                // this slot instead of adding a row.
                                pendingImageIndex = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedActionIndex][3]);
                                GameRenderer.pickerHidden = false;
                                GameRenderer.pickerShown = true;
                                GameRenderer.uiCallback.pickImage();
                                break;
                            case "6":
                                // The preview counts only the screenshots before this send row.
                                GameRenderer.sendLimit = GameRenderer.selectedActionIndex;
                                commitInput();
                                break;
                            case "7":
                                GameRenderer.editingWaitAction = false;
                                GameRenderer.editingEraseAction = true;
                                GameRenderer.editingTextAction = false;
                                selectedIndex = GameRenderer.selectedActionIndex;
                                selectedBubble = selectedItem;
                                GameRenderer.pendingValue = Float.parseFloat(GameRenderer.storyActions[GameRenderer.selectedActionIndex][3]);
                                selectedNumber = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedActionIndex][2]);
                                GameRenderer.userName = userNames[selectedNumber - 1];
                                GameRenderer.uiCallback.showTimerDialog();
                                break;
                            default:
                                break;
                        }
                        setButton2Visibility(false);
                    }
                });
                break;
            case "delete":
                deleteButton = b;
                b.m(new x1.d_2() {
                    @Override
                    public void l(u1.f_2 event, float x, float y) {
                        // Deleting changes row indexes, so the screen is rebuilt from the stored
                        // rows.
                        deleteAction(GameRenderer.selectedActionIndex);
                        reloadScene();
                    }
                });
                break;
            case "msg":
                messageButton = b;
                b.m(new x1.d_2() {
                    @Override
                    public void l(u1.f_2 event, float x, float y) {
                        setButton2Visibility(false);
                        if (inputMode == 0) {
                            setJustTyping();
                        } else {
                            applyTabState(GameRenderer.selectedUser);
                        }
                    }
                });
                messageButton.u0(false);
                break;
            case "plus":
                b.m(new x1.d_2() {
                    @Override
                    public void l(u1.f_2 event, float x, float y) {
                        setButton2Visibility(false);
                        if (userList.U()) {
                            userList.u0(false);
                        }
                    }
                });
                break;
            case "erase":
                eraseButton = b;
                b.m(new x1.d_2() {
                    @Override
                    public void l(u1.f_2 event, float x, float y) {
                        setButton2Visibility(false);
                        // The branch depends on the installed up-drawable, which is swapped
                        // between the erase and typing images by speaker.
                        if (eraseButton.z1().a.toString().equals("erase_w")) {
                            GameRenderer.caretIndex = GameRenderer.typedText.length();
                            GameRenderer.uiCallback.showEraseDialog();
                        } else {
                            GameRenderer.editingWaitAction = true;
                            GameRenderer.editingEraseAction = false;
                            GameRenderer.editingTextAction = false;
                            GameRenderer.pendingValue = 0.5F;
                            selectedNumber = GameRenderer.selectedUser;
                            GameRenderer.userName = userNames[selectedNumber - 1];
                            GameRenderer.uiCallback.showTimerDialog();
                        }
                    }
                });
                break;
            case "takeScreenShot":
                screenshotButton = b;
                b.m(new x1.d_2() {
                    @Override
                    public void l(u1.f_2 event, float x, float y) {
                        super.l(event, x, y);
                        setButton2Visibility(false);
                        // Without screenshotAllowed, the pay menu opens and sendKind records which
                        // action render runs when pendingSend is later set.
                        if (GameRenderer.screenshotAllowed) {
                            String[][] all = GameRenderer.storyActions;
                            addScreenshotAction(all.length, countImageActions(all.length) + 1, true);
                        } else {
                            GameRenderer.sendKind = 0;
                            showPayMenu();
                        }
                    }
                });
                screenshotButton.u0(false);
                break;
            case "sendScreenShot":
                sendScreenshotButton = b;
                b.m(new x1.d_2() {
                    @Override
                    public void l(u1.f_2 event, float x, float y) {
                        super.l(event, x, y);
                        if (GameRenderer.screenshotAllowed) {
                            GameRenderer.sendLimit = -1;
                            commitInput();
                        } else {
                            GameRenderer.sendKind = 1;
                            showPayMenu();
                        }
                    }
                });
                sendScreenshotButton.u0(false);
                break;
            default:
                break;
        }
        scene.Q(b);
    }

    private void addImage(String name, float width, float height, float x, float y, int kind) {
        w1.e_2 image = new w1.e_2(buttonAtlas.m(name));
        image.r0(width, height);
        image.l0(image.L() / 2.0F, image.z() / 2.0F);
        image.o0(x, y);
        if (kind == 0) {
            // tapping the left part of the title bar goes back to the story list
            image.m(new x1.d_2() {
                @Override
                public void l(u1.f_2 event, float x, float y) {
                    if (x < screenWidth / 6.0F) {
                        GameRenderer.inputScreen.leaving = true;
                        GameRenderer.inputScreen.hideKeyboard();
                        GameRenderer.savedDraft = "";
                        GameRenderer.inputScreen.active = false;
                        game.c(new StoryListScreen(game));
                        disposeResources();
                    }
                }
            });
        }
        scene.Q(image);
    }

    /**
     * kind 1 adds a speaker caption to captionLabels, nudged by 20% of its height. kind 2 adds to
     * bubbleLabels, whose first entry is the header. Any other kind only adds the label to the
     * scene.
     */
    private void addTextLabel(String text, p1.b_2 font, int align, float x, float alignFactor, float y, o1.b_2 color, int kind) {
        w1.h_2 label = new w1.h_2(text, new w1.h_2.a_2(font, o1.b_2.e));
        label.F0();
        label.K0(align);
        label.o0(x - alignFactor * label.L(), y);
        label.i0(color);
        if (kind == 1) {
            w1.h_2[] grown = new w1.h_2[captionLabels.length + 1];
            System.arraycopy(captionLabels, 0, grown, 0, captionLabels.length);
            captionLabels = grown;
            grown[grown.length - 1] = label;
            w1.h_2 added = grown[grown.length - 1];
            added.y0(added.O() + captionLabels[captionLabels.length - 1].z() * 0.2F);
            label.A0(0);
        } else if (kind == 2) {
            w1.h_2[] grown = new w1.h_2[bubbleLabels.length + 1];
            System.arraycopy(bubbleLabels, 0, grown, 0, bubbleLabels.length);
            bubbleLabels = grown;
            grown[grown.length - 1] = label;
            grown[grown.length - 1].A0(0);
        }
        scene.Q(label);
    }

    /**
     * selectedUser indexes "Me" plus the user names, and the constructor keeps it within that
     * range.
     */
    private void addInAppButton(String s, float width, float height, float x, float y, int alignment) {
        w1.q_2.a_2 style = new w1.q_2.a_2();
        style.a = buttonAtlas.m(s);
        style.p = GameRenderer.labelFonts[0];
        style.q = o1.b_2.e;
        w1.q_2 b = new w1.q_2("", style);
        b.r0(width, height);
        b.p0(x, y, alignment);
        if ("inappbtn".equals(s)) {
            inAppButton = b;
            String[] options = new String[userNames.length + 1];
            options[0] = "Me";
            System.arraycopy(userNames, 0, options, 1, userNames.length);
            inAppButton.N1(options[GameRenderer.selectedUser]);
            if (GameRenderer.selectedUser != 0) {
                inAppButton.z1().a = buttonAtlas.m("inappbtn_p");
                inAppButton.w0(changeUserButton.N(16) + changeUserButton.L() * 0.3F);
                eraseButton.z1().a = buttonAtlas.m("typing_w");
                eraseButton.z1().b = buttonAtlas.m("typing_b");
                messageButton.u0(false);
                eraseButton.u0(!(GameRenderer.textFlags[GameRenderer.currentUserIndex] != 0
                        || !GameRenderer.extraUsersUnlocked && userCount >= 2));
                screenshotButton.u0(false);
                sendScreenshotButton.u0(false);
            } else {
                inAppButton.z1().a = buttonAtlas.m("inappbtn");
                inAppButton.x0(eraseButton.M() - eraseButton.L() * 0.3F, 16);
                eraseButton.z1().a = buttonAtlas.m("erase_w");
                eraseButton.z1().b = buttonAtlas.m("erase_b");
                messageButton.u0(true);
                eraseButton.u0(true);
                screenshotButton.u0(true);
                sendScreenshotButton.u0(true);
            }
        }
        scene.Q(b);
    }

    private void initButtons() {
        overlay = new w1.e_2(new o1.m_2("setting/white.png"));
        overlay.x().d = 0.8F;
        overlay.r0(screenWidth, screenHeight);
        overlay.o0(0.0F, 0.0F);
        overlay.u0(false);
        overlay.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                super.l(event, x, y);
                hideAllOverlays();
            }
        });
        scene.Q(overlay);
        payMenu = new w1.e_2(new o1.m_2("PayMenu.png"));
        payMenu.r0(screenWidth * 0.7F, screenHeight * 0.5F);
        payMenu.p0(screenWidth * 0.5F, screenHeight * 0.5F, 1);
        payMenu.u0(false);
        payMenu.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                super.l(event, x, y);
                hideAllOverlays();
            }
        });
        scene.Q(payMenu);
        w1.a_2.b_2 getItStyle = new w1.a_2.b_2();
        getItStyle.a = new w1.e_2(new o1.m_2("getit.png")).G0();
        getItButton = new TypingBubble(getItStyle);
        getItButton.r0(screenWidth * 0.25F, screenWidth * 0.25F);
        getItButton.p0(screenWidth * 0.5F - getItButton.L() * 0.7F, screenHeight * 0.36F, 1);
        getItButton.u0(false);
        getItButton.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                super.l(event, x, y);
                GameRenderer.targetScreen = 2;
                GameRenderer.targetTab = 0;
                GameRenderer.inputScreen.leaving = true;
                GameRenderer.inputScreen.hideKeyboard();
                if (GameRenderer.inputScreen.textField.empty) {
                    GameRenderer.savedDraft = "";
                } else {
                    GameRenderer.savedDraft = GameRenderer.inputScreen.textField.Z0();
                }
                GameRenderer.inputScreen.active = false;
                game.c(new StoreScreen(game));
                disposeResources();
            }
        });
        scene.Q(getItButton);
        w1.a_2.b_2 watchAdStyle = new w1.a_2.b_2();
        watchAdStyle.a = new w1.e_2(new o1.m_2("watchad.png")).G0();
        watchAdButton = new TypingBubble(watchAdStyle);
        watchAdButton.r0(screenWidth * 0.25F, screenWidth * 0.25F);
        watchAdButton.p0(screenWidth * 0.5F + watchAdButton.L() * 0.7F, screenHeight * 0.36F, 1);
        watchAdButton.u0(false);
        watchAdButton.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                super.l(event, x, y);
                hideAllOverlays();
                GameRenderer.uiCallback.showRewardedAd();
            }
        });
        scene.Q(watchAdButton);
    }

    private void deleteAction(int k) {
        // Only rows belonging to this story are deleted.
        if (Integer.parseInt(GameRenderer.storyActions[k][0]) == GameRenderer.currentUserIndex + 1) {
            if (Integer.parseInt(GameRenderer.storyActions[k][1]) == 4) {
                deleteImageAction(k);
            }
            if (Integer.parseInt(GameRenderer.storyActions[k][1]) == 5) {
                int tempGroup = Integer.parseInt(GameRenderer.storyActions[k][3]);
                // removing a screenshot also removes its send actions and renumbers later groups
                for (int i = GameRenderer.storyActions.length - 1; i > k; i--) {
                    if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 6) {
                        int tempGroup2 = Integer.parseInt(GameRenderer.storyActions[i][3]);
                        if (tempGroup == tempGroup2) {
                            deleteAction(i);
                        } else if (tempGroup < tempGroup2) {
                            GameRenderer.storyActions[i][3] = "" + (tempGroup2 - 1);
                        }
                    } else if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 5) {
                        int tempGroup3 = Integer.parseInt(GameRenderer.storyActions[i][3]);
                        if (tempGroup < tempGroup3) {
                            GameRenderer.storyActions[i][3] = "" + (tempGroup3 - 1);
                        }
                    }
                }
            }
            String[][] temp = GameRenderer.storyActions;
            int newLength = temp.length - 1;
            String[][] shrunk = new String[newLength][];
            System.arraycopy(temp, 0, shrunk, 0, newLength);
            String[] temp3 = temp[temp.length - 1];
            System.arraycopy(temp, k + 1, shrunk, k, newLength - k);
            if (k != 0 && k != temp.length - 1) {
                shrunk[newLength - 1] = temp3;
            }
            GameRenderer.storyActions = shrunk;
            saveActions(shrunk);
            // Rows after k move down one place, so startAction and selectedAction keep pointing at
            // the same rows. If k was one of them, it now points at the next row, and the rebuilt
            // screen's clampSelection pulls it back into range.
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
     * Image numbers in later image rows that are above imgIdx move down one, matching the arrays
     * shifted below.
     */
    private void deleteImageAction(int k) {
        int imgIdx = Integer.parseInt(GameRenderer.storyActions[k][3]);
        for (int i = k + 1; i < GameRenderer.storyActions.length; i++) {
            if (Integer.parseInt(GameRenderer.storyActions[i][1]) == 4) {
                int refIdx = Integer.parseInt(GameRenderer.storyActions[i][3]);
                if (refIdx > imgIdx) {
                    GameRenderer.storyActions[i][3] = "" + (refIdx - 1);
                }
            }
        }
        // The file is deleted before imagePaths shifts, because its path is read at imgIdx.
        GameRenderer.uiCallback.deleteFile(GameRenderer.imagePaths[imgIdx]);
        o1.m_2[] images = GameRenderer.messageImages;
        if (images.length - 1 - imgIdx >= 0) {
            System.arraycopy(images, imgIdx + 1, images, imgIdx, images.length - 1 - imgIdx);
        }
        o1.m_2[] imgTemp = new o1.m_2[GameRenderer.messageImages.length - 1];
        System.arraycopy(GameRenderer.messageImages, 0, imgTemp, 0, GameRenderer.messageImages.length - 1);
        GameRenderer.messageImages = imgTemp;
        saveImageCount();
        String[] paths = GameRenderer.imagePaths;
        if (paths.length - 1 - imgIdx >= 0) {
            System.arraycopy(paths, imgIdx + 1, paths, imgIdx, paths.length - 1 - imgIdx);
        }
        String[] pathTemp = new String[GameRenderer.imagePaths.length - 1];
        System.arraycopy(GameRenderer.imagePaths, 0, pathTemp, 0, GameRenderer.imagePaths.length - 1);
        GameRenderer.imagePaths = pathTemp;
        saveStringArray(pathTemp, "ImgMsgpath");
    }

    private void updateEraseAction() {
        GameRenderer.storyActions[GameRenderer.selectedActionIndex][3] = "" + GameRenderer.chosenEraseCount;
        saveActions(GameRenderer.storyActions);
        reloadScene();
    }

    /**
     * Consumes typedText by removing its last `text` characters, clamped to what is there.
     * Example: typedText "hello" with count 2 shows "lo" erased and "hel" left, and typedText
     * becomes "hel". A count of 0 shows the inactive notice.
     */
    private MessageBubble createErasingItem(String text) {
        int deleteCount = Integer.parseInt(text);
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
        GameRenderer.typedText = GameRenderer.typedText.substring(0, GameRenderer.typedText.length() - deleteCount);
        w1.q_2.a_2 style = new w1.q_2.a_2();
        style.p = GameRenderer.buttonFonts[0];
        MessageBubble item = new MessageBubble(message, style, bubbleAtlas, new o1.b_2(-284738049), true);
        float minWidth = screenWidth * 0.12F;
        // Sizing and placement follow the same rules as createSendScreenshotItem.
        float fitted = 0.5F * minWidth + item.J1().L();
        item.r0(!(minWidth > fitted) ? fitted : minWidth, scaleFactor * minWidth + item.J1().z());
        item.J1().K0(8);
        item.J1().R0(false);
        item.w0(screenWidth * 0.95F - item.L());
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                item.z0(bubbleLabels[0].P(2), 2);
                bubbleY = item.O();
            }
            bubbleLabels[0].z0(bubbleY - screenHeight * 0.015F, 2);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].O() - item.z() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].O() - item.z() - screenHeight * 0.015F;
        }
        item.y0(bubbleY);
        if (storyItems.length > 1
                && Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) != 0) {
            if (bubbleLabels[0].O() < item.O()) {
                bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.018F);
            }
            item.y0(item.O() - screenHeight * 0.018F);
        }
        item.l0(item.L() / 2.0F, item.z() / 2.0F);
        item.V0(true);
        scene.Q(item);
        item.A0(0);
        return item;
    }

    private void updateAnswer(int i, String s) {
        GameRenderer.storyActions[i][3] = GameRenderer.textEncoder.encode(s);
        GameRenderer.inputScreen.clearInput();
        saveActions(GameRenderer.storyActions);
        reloadScene();
    }

    private MessageBubble createImageItem(int who, int imgIdx) {
        w1.q_2.a_2 style = new w1.q_2.a_2();
        o1.m_2[] images = GameRenderer.messageImages;
        // An out-of-range or null image slot falls back to errorPic.
        if (imgIdx < images.length && images[imgIdx] != null) {
            style.a = new x1.l_2(new p1.j_2(images[imgIdx]));
        } else {
            style.a = new x1.l_2(new p1.j_2(errorPic));
        }
        p1.b_2[] fonts = GameRenderer.bubbleFonts;
        style.p = fonts[0];
        style.q = who == 0 ? o1.b_2.e : o1.b_2.i;
        MessageBubble item = new MessageBubble("", style, who == 0);
        // The image is only downscaled, keeping its aspect, to fit 70% of the screen width and 65%
        // of its height.
        item.r0(fitWidth(item.L(), item.z()), computeWidth(item.L(), item.z()));
        float left;
        // Own items sit at a 5% right margin. Other items sit 5% from the left, or 15% with
        // several users to leave room for the avatar centred at 10%.
        if (who == 0) {
            left = screenWidth * 0.95F - item.L();
        } else if (userCount < 2) {
            left = screenWidth * 0.05F;
        } else {
            left = screenWidth * 0.15F;
        }
        item.w0(left);
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                item.z0(bubbleLabels[0].P(2), 2);
                bubbleY = item.O();
            }
            bubbleLabels[0].z0(bubbleY - screenHeight * 0.015F, 2);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].O() - item.z() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].O() - item.z() - screenHeight * 0.015F;
        }
        item.y0(bubbleY);
        if (storyItems.length > 1) {
            if (Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) == who) {
                // same speaker as the previous item: join the bubbles and move the avatar down
                if (GameRenderer.storyActions[actions[actions.length - 2][0]][1].equals("0")) {
                    MessageBubble previous = storyItems[storyItems.length - 2];
                    if (!previous.tailHidden) {
                        previous.hideTail();
                    }
                }
                if (who != 0 && userCount > 1) {
                    w1.q_2 avatar = avatarIcons[avatarIcons.length - 1];
                    avatar.o0(screenWidth * 0.1F - avatar.L() / 2.0F, item.O());
                    // Avatar ownership moves to this row, so scrollUp pins the avatar here.
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                    actions[actions.length - 2][3] = -1;
                }
            } else {
                if (bubbleLabels[0].O() < item.O()) {
                    bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.018F);
                }
                item.y0(item.O() - screenHeight * 0.018F);
                // A new speaker in a multi-user chat gets another 2.6% gap, a name caption and a
                // new avatar.
                if (who != 0 && userCount > 1) {
                    if (bubbleLabels[0].O() < item.O()) {
                        bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.026F);
                    }
                    item.y0(item.O() - screenHeight * 0.026F);
                    int userIndex = who - 1;
                    addTextLabel(userNames[userIndex], fonts[0], 8, left + screenWidth * 0.05F, 0.0F, item.O() + item.z(), o1.b_2.g, 1);
                    actions[actions.length - 1][2] = captionLabels.length - 1;
                    addAvatar(item.O(), userIndex);
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                }
            }
        } else if (storyItems.length == 1 && who != 0 && userCount > 1) {
            if (bubbleLabels[0].O() < item.O()) {
                bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.026F);
            }
            item.y0(item.O() - screenHeight * 0.026F);
            int userIndex = who - 1;
            addTextLabel(userNames[userIndex], fonts[0], 8, left + screenWidth * 0.05F, 0.0F, item.O() + item.z(), o1.b_2.g, 1);
            actions[actions.length - 1][2] = captionLabels.length - 1;
            addAvatar(item.O(), userIndex);
            actions[actions.length - 1][3] = avatarIcons.length - 1;
        }
        item.l0(item.L() / 2.0F, item.z() / 2.0F);
        item.V0(true);
        scene.Q(item);
        item.A0(0);
        return item;
    }

    private void addPendingErase() {
        addEraseAction(GameRenderer.storyActions.length, "" + GameRenderer.chosenEraseCount, true);
    }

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
            bubbleLabels[0].u0(true);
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
        storyItems[itemIndex].m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                selectedItem = storyItems[itemIndex];
                showEditButtons(storyItems[itemIndex].P(1));
                if (userList.U()) {
                    userList.u0(false);
                }
            }
        });
    }

    /**
     * The new image takes the next slot, and that index is what the new image row stores.
     */
    private void appendNewImage() {
        o1.m_2[] images = GameRenderer.messageImages;
        o1.m_2[] grownImages = new o1.m_2[images.length + 1];
        System.arraycopy(images, 0, grownImages, 0, images.length);
        GameRenderer.messageImages = grownImages;
        grownImages[grownImages.length - 1] = GameRenderer.defaultImages[2];
        String[] paths = GameRenderer.imagePaths;
        String[] grownPaths = new String[paths.length + 1];
        System.arraycopy(paths, 0, grownPaths, 0, paths.length);
        GameRenderer.imagePaths = grownPaths;
        grownPaths[grownPaths.length - 1] = GameRenderer.newImagePath;
    }

    private MessageBubble createBubbleItem(int who, String text) {
        String shown = text;
        boolean onlyCaps = isAllEmoji(text.replace("\r", "").replace("\n", ""));
        w1.q_2.a_2 style = new w1.q_2.a_2();
        if (onlyCaps) {
            // emoji-only messages get a plain white background instead of a bubble
            pixmap = new o1.k_2(1, 1, o1.k_2.c_2.RGB888);
            pixmap.r(o1.b_2.e);
            pixmap.B();
            pixmapTexture = new o1.m_2(pixmap);
            style.a = new w1.e_2(pixmapTexture).G0();
            shown = text.replace("\r", "").replace("\n", "");
            // Emoji-only text loses its line breaks and is wrapped every 6 characters.
            if (shown.length() > 6) {
                shown = wrapAt(shown, 6);
            }
        }
        MessageBubble item;
        if (onlyCaps) {
            style.p = who == 0 ? GameRenderer.emojiFonts[0] : GameRenderer.altEmojiFonts[0];
            item = new MessageBubble(shown, style, who == 0);
        } else {
            style.p = who == 0 ? GameRenderer.buttonFonts[0] : GameRenderer.typingFonts[0];
            item = new MessageBubble(shown, style, bubbleAtlas,
                    who == 0
                            ? GameRenderer.textFlags[GameRenderer.currentUserIndex] == 0 ? new o1.b_2(75497471)
                            : new o1.b_2(31018239) : new o1.b_2(-404230401), who == 0);
        }
        float minWidth = screenWidth * 0.12F;
        float fitted = 0.5F * minWidth + item.J1().L();
        item.r0(!(minWidth > fitted) ? fitted : minWidth, scaleFactor * minWidth + item.J1().z());
        item.J1().K0(8);
        item.J1().R0(false);
        float left;
        if (who == 0) {
            left = screenWidth * 0.95F - item.L();
        } else if (userCount < 2) {
            left = screenWidth * 0.05F;
        } else {
            left = screenWidth * 0.15F;
        }
        item.w0(left);
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                item.z0(bubbleLabels[0].P(2), 2);
                bubbleY = item.O();
            }
            bubbleLabels[0].z0(bubbleY - screenHeight * 0.015F, 2);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].O() - item.z() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].O() - item.z() - screenHeight * 0.015F;
        }
        item.y0(bubbleY);
        if (storyItems.length > 1) {
            if (Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) == who) {
                if (GameRenderer.storyActions[actions[actions.length - 2][0]][1].equals("0")) {
                    MessageBubble previous = storyItems[storyItems.length - 2];
                    if (!previous.tailHidden) {
                        previous.hideTail();
                    }
                }
                if (who != 0 && userCount > 1) {
                    w1.q_2 avatar = avatarIcons[avatarIcons.length - 1];
                    avatar.o0(screenWidth * 0.1F - avatar.L() / 2.0F, item.O());
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                    actions[actions.length - 2][3] = -1;
                }
            } else {
                if (bubbleLabels[0].O() < item.O()) {
                    bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.018F);
                }
                item.y0(item.O() - screenHeight * 0.018F);
                if (who != 0 && userCount > 1) {
                    if (bubbleLabels[0].O() < item.O()) {
                        bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.026F);
                    }
                    item.y0(item.O() - screenHeight * 0.026F);
                    int userIndex = who - 1;
                    addTextLabel(userNames[userIndex], GameRenderer.bubbleFonts[0], 8, left + screenWidth * 0.05F, 0.0F,
                            item.O() + item.z(), o1.b_2.g, 1);
                    actions[actions.length - 1][2] = captionLabels.length - 1;
                    addAvatar(item.O(), userIndex);
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                }
            }
        } else if (storyItems.length == 1 && who != 0 && userCount > 1) {
            if (bubbleLabels[0].O() < item.O()) {
                bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.026F);
            }
            item.y0(item.O() - screenHeight * 0.026F);
            int userIndex = who - 1;
            addTextLabel(userNames[userIndex], GameRenderer.bubbleFonts[0], 8, left + screenWidth * 0.05F, 0.0F,
                    item.O() + item.z(), o1.b_2.g, 1);
            actions[actions.length - 1][2] = captionLabels.length - 1;
            addAvatar(item.O(), userIndex);
            actions[actions.length - 1][3] = avatarIcons.length - 1;
        }
        item.l0(item.L() / 2.0F, item.z() / 2.0F);
        item.V0(true);
        scene.Q(item);
        item.A0(0);
        return item;
    }

    private void growAvatarArray() {
        w1.q_2[] grown = new w1.q_2[avatarIcons.length + 1];
        System.arraycopy(avatarIcons, 0, grown, 0, avatarIcons.length);
        avatarIcons = grown;
    }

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
            bubbleLabels[0].u0(true);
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
        storyItems[itemIndex].m(new x1.d_2() {
            @Override
            public void l(u1.f_2 event, float x, float y) {
                GameRenderer.selectedActionIndex = actionIndex;
                selectedItem = storyItems[itemIndex];
                showEditButtons(storyItems[itemIndex].P(1));
                if (userList.U()) {
                    userList.u0(false);
                }
            }
        });
    }

    private void showEditButtons(float centerY) {
        editCircle.y0(centerY - editCircle.L() / 2.0F);
        deleteButton.y0(centerY - deleteButton.L() / 2.0F);
        setButton2Visibility(true);
    }

    /**
     * Wait items always sit on the side used for other speakers. Their text reads "inactive" under
     * the reverse of the type-marker condition.
     */
    private MessageBubble createWaitItem(int who, float value) {
        w1.q_2.a_2 style = new w1.q_2.a_2();
        style.a = typingAtlas.m("t1");
        style.p = GameRenderer.timerFonts[0];
        style.q = o1.b_2.e;
        String valueText = formatNumber(value);
        String text = GameRenderer.textFlags[GameRenderer.currentUserIndex] != 0
                || !GameRenderer.extraUsersUnlocked && userCount > 1 ? "inactive" : valueText;
        MessageBubble item = new MessageBubble(text, style, false);
        item.r0(screenWidth * 0.2F, screenWidth * 0.12F);
        item.setTextOffsetY(-item.z() * 0.08F);
        item.setTextOffsetX(item.L() * 0.15F);
        float left;
        if (userCount < 2) {
            left = screenWidth * 0.05F;
        } else {
            left = screenWidth * 0.15F;
        }
        item.w0(left);
        float bubbleY;
        if (GameRenderer.startAction > actions[actions.length - 1][0]) {
            if (storyItems.length > 1) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                item.z0(bubbleLabels[0].P(2), 2);
                bubbleY = item.O();
            }
            bubbleLabels[0].z0(bubbleY - screenHeight * 0.015F, 2);
        } else if (storyItems.length > 1) {
            if (GameRenderer.startAction <= actions[actions.length - 2][0]) {
                bubbleY = storyItems[storyItems.length - 2].O() - item.z() - screenHeight * 0.0025F;
            } else {
                bubbleY = bubbleLabels[0].O() - item.z() - screenHeight * 0.015F;
            }
        } else {
            bubbleY = bubbleLabels[bubbleLabels.length - 1].O() - item.z() - screenHeight * 0.015F;
        }
        item.y0(bubbleY);
        if (storyItems.length > 1) {
            if (Integer.parseInt(GameRenderer.storyActions[actions[actions.length - 2][0]][2]) == who) {
                if (GameRenderer.storyActions[actions[actions.length - 2][0]][1].equals("0")) {
                    MessageBubble previous = storyItems[storyItems.length - 2];
                    if (!previous.tailHidden) {
                        previous.hideTail();
                    }
                }
                if (who != 0 && userCount > 1) {
                    w1.q_2 avatar = avatarIcons[avatarIcons.length - 1];
                    avatar.o0(screenWidth * 0.1F - avatar.L() / 2.0F, item.O());
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                    actions[actions.length - 2][3] = -1;
                }
            } else {
                if (bubbleLabels[0].O() < item.O()) {
                    bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.018F);
                }
                item.y0(item.O() - screenHeight * 0.018F);
                if (who != 0 && userCount > 1) {
                    if (bubbleLabels[0].O() < item.O()) {
                        bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.026F);
                    }
                    item.y0(item.O() - screenHeight * 0.026F);
                    int userIndex = who - 1;
                    addTextLabel(userNames[userIndex], GameRenderer.bubbleFonts[0], 8, left + screenWidth * 0.05F, 0.0F,
                            item.O() + item.z(), o1.b_2.g, 1);
                    actions[actions.length - 1][2] = captionLabels.length - 1;
                    addAvatar(item.O(), userIndex);
                    actions[actions.length - 1][3] = avatarIcons.length - 1;
                }
            }
        } else if (storyItems.length == 1 && userCount > 1) {
            if (bubbleLabels[0].O() < item.O()) {
                bubbleLabels[0].y0(bubbleLabels[0].O() - screenHeight * 0.026F);
            }
            item.y0(item.O() - screenHeight * 0.026F);
            int userIndex = who - 1;
            addTextLabel(userNames[userIndex], GameRenderer.bubbleFonts[0], 8, left + screenWidth * 0.05F, 0.0F,
                    item.O() + item.z(), o1.b_2.g, 1);
            actions[actions.length - 1][2] = captionLabels.length - 1;
            addAvatar(item.O(), userIndex);
            actions[actions.length - 1][3] = avatarIcons.length - 1;
        }
        item.l0(item.L() / 2.0F, item.z() / 2.0F);
        item.V0(true);
        scene.Q(item);
        item.A0(0);
        return item;
    }

    public void disposeResources() {
        scene.a();
        buttonAtlas.a();
        buttonPack.a();
        typingPack.a();
        typingAtlas.a();
        bubblePack.a();
        bubbleAtlas.a();
        errorPic.a();
        if (pixmapTexture != null) {
            pixmapTexture.a();
        }
        if (pixmap != null) {
            pixmap.a();
        }
    }

    @Override
    public void render(p1.h_2 batch) {
        camera.c();
        batch.N(camera.f);
        batch.F();
        batch.h();
        scene.O();
        scene.e0().F();
        scene.e0().h();
        scene.Z();
        // Each flag is cleared before its work, so each request runs once.
        if (GameRenderer.imageDirty) {
            GameRenderer.imageDirty = false;
            int replaceIndex = pendingImageIndex;
            // A set pendingImageIndex replaces that slot and its file in place, and the old path
            // is deleted before the new one is stored.
            if (replaceIndex != -1) {
                o1.m_2[] images = GameRenderer.messageImages;
                if (replaceIndex < images.length) {
                    images[replaceIndex] = GameRenderer.defaultImages[2];
                    GameRenderer.uiCallback.deleteFile(GameRenderer.imagePaths[replaceIndex]);
                    GameRenderer.imagePaths[pendingImageIndex] = GameRenderer.newImagePath;
                    saveStringArray(GameRenderer.imagePaths, "ImgMsgpath");
                }
                pendingImageIndex = -1;
                // reloadScene has disposed this screen, so this frame stops here.
                reloadScene();
                return;
            }
            // Otherwise the picked image is appended and becomes a new image row for selectedUser.
            appendNewImage();
            addImageAction(GameRenderer.storyActions.length, GameRenderer.selectedUser,
                    GameRenderer.messageImages.length - 1, true);
            saveImageCount();
            saveStringArray(GameRenderer.imagePaths, "ImgMsgpath");
        }
        if (GameRenderer.numberDirty) {
            GameRenderer.numberDirty = false;
            // The flag that is set decides where the dialog value goes. The erase button sets
            // editingWaitAction, a wait-row edit sets editingEraseAction, the type marker sets
            // editingTextAction, and the timer label sets none of them.
            if (GameRenderer.editingWaitAction) {
                addWaitAction(GameRenderer.storyActions.length, selectedNumber, GameRenderer.pendingValue, true);
            } else if (GameRenderer.editingEraseAction) {
                // A wait-row edit writes the speaker and value into [2] and [3], and updates the
                // item text in place without a rebuild.
                GameRenderer.storyActions[selectedIndex][2] = "" + selectedNumber;
                GameRenderer.storyActions[selectedIndex][3] = formatNumber(GameRenderer.pendingValue);
                String label = formatNumber(GameRenderer.pendingValue);
                if (GameRenderer.textFlags[GameRenderer.currentUserIndex] != 0
                        || !GameRenderer.extraUsersUnlocked && userCount > 1) {
                    label = "inactive";
                }
                if (selectedBubble != null) {
                    selectedBubble.N1(label);
                }
            } else if (GameRenderer.editingTextAction) {
                // stored as timer value + two-digit user number + delay in tenths
                String userPart = (selectedNumber < 10 ? "0" : "") + selectedNumber;
                // The delay is stored in tenths and truncated, so 0.5 becomes "05".
                String delayPart = (GameRenderer.pendingValue < 1.0F ? "0" : "") + (int) (GameRenderer.pendingValue * 10.0F);
                // Worked example: timer 1.5, user 3 and delay 0.5 give "1.5" + "03" + "05" =
                // "1.50305". parseTimerValue, userNumberOf and parseDelay read that back as 1.5, 3
                // and 0.5. A delay of 1 or more has no leading zero, so 1.5 becomes "15".
                String data = selectedTimer + userPart + delayPart;
                if (selectedBubble != null) {
                    selectedBubble.N1(GameRenderer.userName + "\n" + formatNumber(GameRenderer.pendingValue));
                }
                GameRenderer.storyActions[selectedIndex][4] = data;
            } else {
                String userPart = (selectedNumber < 10 ? "0" : "") + selectedNumber;
                String delayPart = (selectedDelay < 1.0F ? "0" : "") + (int) (selectedDelay * 10.0F);
                // With no user number (0), only the value is stored, and the parse helpers read it
                // as a bare timer while it is shorter than 4 characters. Otherwise the user and
                // the row's old delay are appended in the same layout as above.
                String data = selectedNumber == 0 ? "" + GameRenderer.pendingValue
                        : GameRenderer.pendingValue + userPart + delayPart;
                if (selectedBubble != null) {
                    selectedBubble.N1(formatNumber(GameRenderer.pendingValue));
                }
                GameRenderer.storyActions[selectedIndex][4] = data;
            }
            saveActions(GameRenderer.storyActions);
        }
        if (GameRenderer.saveDirty) {
            GameRenderer.saveDirty = false;
            // editingFreeText marks an edit of an existing erase row; otherwise the dialog asked
            // for a new erase row.
            if (GameRenderer.editingFreeText) {
                GameRenderer.editingFreeText = false;
                updateEraseAction();
            } else {
                addPendingErase();
            }
        }
        if (GameRenderer.actionChanged) {
            GameRenderer.actionChanged = false;
            // The mode was set by the move marker, the start button or the open button before the
            // dialog opened.
            if (GameRenderer.moveMode) {
                moveItem();
            } else if (GameRenderer.startMode) {
                layoutItems();
            } else if (GameRenderer.openMode) {
                refreshSelection();
            }
        }
        GameRenderer.inputScreen.update();
        if (GameRenderer.layoutDirty) {
            GameRenderer.layoutDirty = false;
            changeUserButton.y0(GameRenderer.inputScreen.textField.P(2) + changeUserButton.z() * 0.2F);
            messageButton.y0(GameRenderer.inputScreen.textField.P(2) + changeUserButton.z() * 0.2F);
            eraseButton.y0(GameRenderer.inputScreen.textField.P(2) + changeUserButton.z() * 0.2F);
            screenshotButton.y0(messageButton.P(2) + messageButton.z() * 0.2F);
            sendScreenshotButton.y0(messageButton.P(2) + messageButton.z() * 0.2F);
            inAppButton.z0(changeUserButton.P(1), 16);
        }
        if (GameRenderer.backPressed) {
            GameRenderer.backPressed = false;
            // Back closes the pay menu first, then the user list, and only then leaves for the
            // story list.
            if (payMenu.U()) {
                hideAllOverlays();
            } else {
                if (!userList.U()) {
                    GameRenderer.inputScreen.leaving = true;
                    GameRenderer.inputScreen.hideKeyboard();
                    GameRenderer.savedDraft = "";
                    GameRenderer.inputScreen.active = false;
                    game.c(new StoryListScreen(game));
                    disposeResources();
                    // This screen is disposed, so rendering stops.
                    return;
                }
                userList.u0(false);
            }
        }
        if (GameRenderer.refreshMarkers) {
            GameRenderer.refreshMarkers = false;
            if (startButton != null) {
                float width = startButton.L();
                float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.startAction][2]) == 0 ? screenWidth : width;
                startButton.A0(storyItems[0].Q() + 1);
                startButton.k(v1.a_2.n(v1.a_2.w(1.0F, 1.0F, 0.2F), v1.a_2.k(tx, storyItems[startIndex].P(2), 16, 0.2F)));
            }
            if (openButton != null) {
                float right = storyItems[openIndex].N(16);
                float tx = Integer.parseInt(GameRenderer.storyActions[GameRenderer.selectedAction][2]) == 0
                        ? storyItems[openIndex].M() : right;
                openButton.A0(storyItems[0].Q() + 1);
                openButton.k(v1.a_2.n(v1.a_2.w(1.0F, 1.0F, 0.2F), v1.a_2.k(tx, storyItems[openIndex].P(2), 1, 0.2F)));
            }
        }
        if (GameRenderer.openKeyboardSettings) {
            GameRenderer.targetTab = 0;
            GameRenderer.openKeyboardSettings = false;
            GameRenderer.inputScreen.leaving = true;
            if (GameRenderer.inputScreen.textField.empty) {
                GameRenderer.savedDraft = "";
            } else {
                GameRenderer.savedDraft = GameRenderer.inputScreen.textField.Z0();
            }
            GameRenderer.inputScreen.active = false;
            game.c(new KeyboardConfigScreen(game));
            disposeResources();
        }
        if (GameRenderer.pendingSend) {
            GameRenderer.pendingSend = false;
            // sendKind was recorded when the pay menu opened: 0 takes a screenshot and 1 sends.
            int kind = GameRenderer.sendKind;
            if (kind != 0) {
                if (kind == 1) {
                    GameRenderer.sendLimit = -1;
                    commitInput();
                }
            } else {
                String[][] all = GameRenderer.storyActions;
                addScreenshotAction(all.length, countImageActions(all.length) + 1, true);
            }
        }
    }
}
