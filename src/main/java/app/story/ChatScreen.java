package app.story;

import app.chat.FramedBubble;
import app.chat.MessageBubble;
import app.chat.MessageBubble2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.ralbelio.textingstories.GameRenderer;
import java.util.Calendar;
import java.util.Locale;
import y1.e0_2;

/**
 * Plays a scripted story as a phone chat. One step at a time it reads GameRenderer.storyRows and
 * switches between a lock screen, a contact list and the open conversation, moving the latter two
 * sideways by one screen width.
 */
public class ChatScreen extends BaseScreen {

    private w1.h_2 dateLabel;
    private w1.e_2 titleBar;
    w1.h_2 contactNameLabel;
    private w1.h_2 statusTimeLabel;
    private w1.d_2<w1.h_2> sentLabel;
    private o1.m_2 sendImageTexture;
    private w1.e_2 sendImageSprite;
    private w1.e_2 sendTapSprite;
    private o1.k_2 blankPixmap;
    private o1.m_2 blankTexture;
    private w1.q_2 lastBubble;
    private w1.e_2 bottomBar;
    Runnable pendingAction;
    private w1.e_2 overlayWhite;
    private w1.q_2 senderAvatar;
    w1.e_2 wallpaper;
    private w1.e_2 signalIcon;
    private w1.e_2 lockIcon;
    private w1.e_2 batteryIcon;
    private w1.e_2 cameraIcon;
    private w1.h_2 networkLabel;
    private w1.h_2 carrierLabel;
    private w1.h_2 batteryLabel;
    private final int screenWidth = j1.i_2.b.getWidth();
    private final int screenHeight = j1.i_2.b.getHeight();
    private boolean scrolling = false;
    int messageIndex = -1;
    private int scrollCount = 0;
    private int topMsgIndex = 0;
    final Character[] cyrillicVowelsLower = {'ы', 'э', 'я', 'и', 'ю'};
    final Character[] cyrillicVowelsUpper = {'У', 'Ы', 'Э', 'Я', 'И', 'Ю'};
    int lastContact = 0;
    private w1.h_2[] receivedTexts = new w1.h_2[0];
    private w1.h_2[] statusLabels = new w1.h_2[0];
    /**
     * One row per entry of messageBubbles, always grown together so index i of both describes the
     * same message. Columns: [0] story row index, [1] always 0, [2] index into receivedTexts or
     * -1, [3] index into avatarBubbles or -1, [4] sender (0 is the user), [5] kind (0 text, 2
     * image).
     */
    private int[][] messageRows = new int[0][6];
    private MessageBubble[] messageBubbles = new MessageBubble[0];
    private w1.q_2[] avatarBubbles = new w1.q_2[0];
    /**
     * False while the chat content sits one screen width to the right of view. New bubbles, labels
     * and avatars are then placed at x plus screenWidth, so the next slide by minus screenWidth
     * brings them into view with the rest.
     */
    private boolean scrollingAtEnd = false;
    private MessageBubble2[] headers = new MessageBubble2[0];
    final float typingDelay = getTypingSpeed();
    private boolean layerAdded = false;
    private final w1.h_2[] rowNames = new w1.h_2[6];
    private final w1.h_2[] rowTexts = new w1.h_2[6];
    private final w1.e_2[] rowArrows = new w1.e_2[6];
    private final w1.a_2[] rowBackgrounds = new w1.a_2[6];
    boolean actionReady = false;
    /**
     * Font setting 0 gives a smaller bubble padding ratio. See createTextBubble for the resulting
     * sizes.
     */
    private final float bubbleOffset = (getFontSetting() == 0) ? 0.4f : 0.5f;
    /**
     * 0 until the first conversation is shown, 1 after slideInLayout, 2 after rebuildConversation.
     * The step handlers have no branch for 1, so a step that fires while it is 1 does nothing.
     */
    private int stepState = 0;
    private boolean canAdvance = true;
    final Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            advanceStep();
        }
    };
    /**
     * afterSendAction, afterWaitAction and afterReplyAction are read when their timers fire, not
     * when the timers are scheduled. The handlers assign them before starting animateHeaderIn,
     * slideInLayout or selectConversation, and a later reassignment changes what runs.
     */
    private Runnable afterSendAction = new Runnable() {
        @Override
        public void run() {
        }
    };
    Runnable afterWaitAction = new Runnable() {
        @Override
        public void run() {
        }
    };
    Runnable afterReplyAction = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Ends the send animation in single-recipient iMessage chats, the only case that shows the
     * Delivered label. It moves that label under the new bubble and replays its appear actions.
     */
    private final Runnable slideUpRunnable = new Runnable() {
        @Override
        public void run() {
            statusLabels[1].u0(false); // status row
            sentLabel.u0(false); // delivered text

            adjustBubbles();

            statusLabels[1].k(v1.a_2.y(v1.a_2.v(0.5f, 0.5f), v1.a_2.w(1f, 1f, 0.2f)));
            sentLabel.u0(true);
            sentLabel.k(v1.a_2.y(v1.a_2.v(0.5f, 0.5f), v1.a_2.w(1f, 1f, 0.2f)));
        }
    };
    /**
     * Runs when a sent bubble leaves the typing box. If the image send overlay is showing it is
     * turned off. Otherwise the box is reset with the same u3/H3(false) pair rebuildConversation
     * uses when typedText is empty.
     */
    private final Runnable slideDownRunnable = new Runnable() {
        @Override
        public void run() {
            GameRenderer.sounds[3].z();
            if (sendImageSprite.U()) {
                sendImageSprite.u0(false);
                sendTapSprite.u0(false);
            } else {
                GameRenderer.storyView.u3();
                GameRenderer.storyView.H3(false);
            }
        }
    };
    private final p1.i_2 mainPack;
    private final w1.m_2 mainSkin;
    private final u1.h_2 stage;
    private final p1.i_2 specialPack;
    private final w1.m_2 specialSkin;
    private final p1.i_2 bubblePack;
    private final w1.m_2 bubbleSkin;
    private final p1.i_2 animationPack;
    private final PulseActor typingIndicator;
    private final o1.m_2 errorImage;
    private o1.m_2 iconImage;

    ChatScreen(ScreenStack screenStack) {
        super(screenStack);
        GameRenderer.navigateToEditor = false;
        GameRenderer.navigateToStories = false;
        GameRenderer.navigateToMain = false;
        GameRenderer.refreshPending = false;
        GameRenderer.storyView.autoScroll = true;
        GameRenderer.showIntro = false;
        mainPack = new p1.i_2("btn.pack");
        mainSkin = new w1.m_2(mainPack);
        stage = new u1.h_2();
        // The previous screen's extraTextures are dropped, so image indexes used by type 6 steps
        // and showUnlockScreen start from 0 on this screen.
        for (int index = 0; index < GameRenderer.extraTextures.length; index++) {
            GameRenderer.extraTextures[index].f().a();
        }
        GameRenderer.extraTextures = new p1.j_2[0];
        specialPack = new p1.i_2("keyboard.pack");
        specialSkin = new w1.m_2(specialPack);
        bubblePack = new p1.i_2("bubble.pack");
        bubbleSkin = new w1.m_2(bubblePack);
        animationPack = new p1.i_2("animations/typing/typing.pack");
        y1.a_2 frames = animationPack.l();
        Animation animation = new Animation<>(0.2f, frames);
        animation.setPlayMode(Animation.PlayMode.LOOP);
        typingIndicator = new PulseActor(animation);
        typingIndicator.r0(screenWidth * 0.2f, screenWidth * 0.1f);
        typingIndicator.o0(0, 0);
        typingIndicator.u0(false);

        createSenderAvatar(typingIndicator.O());
        this.errorImage = new o1.m_2("pic error 2.png");
        // A saved step beyond the script is clamped to the last row, or to 0 when there are no
        // rows.
        if (GameRenderer.currentStep > GameRenderer.storyRows.length - 1) {
            if (GameRenderer.storyRows.length != 0) {
                GameRenderer.currentStep = GameRenderer.storyRows.length - 1;
            } else {
                GameRenderer.currentStep = 0;
            }
        }
        // advanceStep adds one before reading, so a currentStep of 5 makes the first played row
        // index 5.
        messageIndex = GameRenderer.currentStep - 1;
        GameRenderer.typedText = "";
        long time = System.currentTimeMillis();
        // storyClock holds the offset between real time and the story's start time. Shown times
        // are "now minus storyClock": if the screen opens at 15:00 with a start time of 9:00, the
        // offset is 6 h, and ten minutes later the clock reads 9:10.
        GameRenderer.storyClock.setTime(time - GameRenderer.startDate.getTime());
        GameRenderer.conversationTimes = new String[6];
        GameRenderer.lastMessages = new String[6];
        buildChatHeader();
        buildContactList();
        buildStatusBar();
        if (!GameRenderer.hideIcon) {
            iconImage = new o1.m_2("img/icon.png");
            w1.e_2 icon = new w1.e_2(iconImage);
            icon.r0(screenWidth * 0.2f, screenWidth * 0.2f);
            icon.l0(icon.L() / 2, icon.z() / 2);
            icon.o0(screenWidth * 0.7f, screenHeight * 0.8f);
            icon.x().d = 0.3f;
            stage.Q(icon);
        }
    }

    /**
     * 12-hour clock, hour not padded, minutes padded to two digits: 13:05 gives "1:05 PM", or
     * "1:05" when showAmPm is false.
     */
    private String formatTimestamp(long timeMillis, boolean showAmPm) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        String currentTime;
        String amPmPattern = (calendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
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
            currentTime = currentTime + " " + amPmPattern;
        }

        return currentTime;
    }

    /**
     * Same 1 to 6 mapping as getOptionTexts, for avatar images, with null entries meaning no
     * image.
     */
    private o1.m_2[] getAvatarImages(int selection) {
        o1.m_2[] result = new o1.m_2[0];
        switch (selection) {
            case 1:
                result = GameRenderer.avatarSet1;
                break;
            case 2:
                result = GameRenderer.avatarSet2;
                break;
            case 3:
                result = GameRenderer.avatarSet3;
                break;
            case 4:
                result = GameRenderer.avatarSet4;
                break;
            case 5:
                result = GameRenderer.avatarSet5;
                break;
            case 6:
                result = GameRenderer.avatarSet6;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Lifts the lock screen items by one screen height after 0.3 s, then runs afterSendAction
     * after 1.2 s. Handlers that start from the lock screen rely on this 1.2 s plus
     * selectConversation's 0.8 s.
     */
    private void animateHeaderIn() {
        if (headers.length != 0) {
            headers[headers.length - 1].K0(stage);
        }
        statusTimeLabel.Q0(
                formatTimestamp(System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true));
        batteryLabel.Q0(
                formatTimestamp(System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));

        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                r1.c_2 interpolation = r1.c_2.a;
                wallpaper.k(v1.a_2.i(wallpaper.M(), wallpaper.O() + screenHeight, 0.3f, interpolation));
                signalIcon.k(v1.a_2.i(signalIcon.M(), signalIcon.O() + screenHeight, 0.3f, interpolation));
                lockIcon.k(v1.a_2.i(lockIcon.M(), lockIcon.O() + screenHeight, 0.3f, interpolation));
                batteryIcon.k(v1.a_2.i(batteryIcon.M(), batteryIcon.O() + screenHeight, 0.3f, interpolation));
                cameraIcon.k(v1.a_2.i(cameraIcon.M(), cameraIcon.O() + screenHeight, 0.3f, interpolation));
                networkLabel.k(v1.a_2.i(networkLabel.M(), networkLabel.O() + screenHeight, 0.3f, interpolation));
                carrierLabel.k(v1.a_2.i(carrierLabel.M(), carrierLabel.O() + screenHeight, 0.3f, interpolation));
                batteryLabel.k(v1.a_2.i(batteryLabel.M(), batteryLabel.O() + screenHeight, 0.3f, interpolation));
                dateLabel.k(v1.a_2.i(dateLabel.M(), dateLabel.O() + screenHeight, 0.3f, interpolation));
                for (MessageBubble2 header : headers) {
                    header.I0();
                }
            }
        }, 0.3f);
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                afterSendAction.run();
            }
        }, 1.2f);
    }

    /**
     * Image version of createTextBubble with the same placement and grouping rules. An index
     * outside messageImages, or a null entry, shows errorImage instead.
     */
    private MessageBubble createBubble(int senderType, int imageIndex, boolean animate) {
        w1.q_2.a_2 aa = new w1.q_2.a_2();
        if (imageIndex < GameRenderer.messageImages.length && GameRenderer.messageImages[imageIndex] != null) {
            aa.a = new x1.l_2(new p1.j_2(GameRenderer.messageImages[imageIndex]));
        } else {
            aa.a = new x1.l_2(new p1.j_2(this.errorImage));
        }
        aa.p = GameRenderer.bodyFonts[0];
        aa.q = (senderType == 0) ? o1.b_2.e : o1.b_2.i;
        String text = "";
        MessageBubble ll = new MessageBubble(text, aa, senderType == 0);
        // Scaled to at most 70% of screen width and 65% of screen height (see fitWidth and
        // fitHeight).
        ll.r0(fitWidth(ll.L(), ll.z()), fitHeight(ll.L(), ll.z()));
        float startX = (senderType == 0) ? (
                (float) screenWidth * 0.95f - ll.L()) : (
                (getOptionTexts(GameRenderer.currentConversation + 1).length < 2) ? (float) screenWidth * 0.05f
                        :
                        (float) screenWidth * 0.15f);
        ll.w0((scrollingAtEnd) ? startX : (float) screenWidth + startX);
        float startY;

        String contactPrefix = "Text Message";
        if (GameRenderer.currentStep > messageRows[messageRows.length - 1][0]) {
            if (messageBubbles.length > 1) {
                startY = (statusLabels[1].O() - ll.z()
                        - (float) (screenHeight) * 0.015f);
                float testY = (messageBubbles[messageBubbles.length - 2].O() - ll.z()
                        - (float) (screenHeight) * 0.0025f);
                startY = (statusLabels[1].U()) ? Math.min(startY, testY) : testY;
            } else {
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;
                statusLabels[0].u0(true);
                statusLabels[0].Q0(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                ll.z0(statusLabels[0].P(2), 2);
                startY = ll.O();
            }
            statusLabels[0].z0(startY
                    - ((float) (screenHeight) * 0.015f), 2);
        } else {
            if (messageBubbles.length > 1) {
                if (GameRenderer.currentStep > messageRows[messageRows.length - 2][0]) {
                    startY = (statusLabels[0].O() - ll.z()
                            - (float) (screenHeight) * 0.015f);
                } else {
                    startY = (statusLabels[1].O() - ll.z()
                            - (float) (screenHeight) * 0.015f);
                    float testY = (messageBubbles[messageBubbles.length - 2].O() - ll.z()
                            - (float) (screenHeight) * 0.0025f);
                    startY = (statusLabels[1].U()) ? Math.min(startY, testY) : testY;
                }
            } else {
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;

                statusLabels[0].u0(true);
                statusLabels[0].Q0(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                startY = (statusLabels[0].O() - ll.z()
                        - (float) (screenHeight) * 0.015f);
            }
        }
        ll.y0(startY);
        // Group with the previous bubble of the same sender, or start a new sender block
        if (messageBubbles.length > 1
                && messageRows[messageRows.length - 2][4] == senderType) {
            if (messageRows[messageRows.length - 2][5] == 0 && !messageBubbles[messageBubbles.length - 2].G0) {
                messageBubbles[messageBubbles.length - 2].Q1();
            }
            if (senderType != 0 && getOptionTexts(GameRenderer.currentConversation + 1).length > 1) {
                float newX = (float) screenWidth * 0.1f
                        - avatarBubbles[avatarBubbles.length - 1].L()
                        / 2;
                avatarBubbles[avatarBubbles.length - 1].o0(
                        (scrollingAtEnd) ? newX : newX + screenWidth,
                        ll.O());
                messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
                messageRows[messageRows.length - 2][3] = -1;
            }
        } else if (messageBubbles.length > 1 && messageRows[messageRows.length - 2][4] != senderType) {
            if (statusLabels[0].O() < ll.O()) {
                statusLabels[0].y0(statusLabels[0].O() - (float) (screenHeight) * 0.018f);
            }
            ll.y0(ll.O() - (float) (screenHeight) * 0.018f);
            if (senderType != 0 && getOptionTexts(GameRenderer.currentConversation + 1).length > 1) {
                if (statusLabels[0].O() < ll.O()) {
                    statusLabels[0].y0(statusLabels[0].O() - (float) (screenHeight) * 0.026f);
                }
                ll.y0(ll.O() - (float) (screenHeight) * 0.026f);
                String senderName = getOptionTexts(GameRenderer.currentConversation + 1)[senderType - 1];
                addLabel(senderName, GameRenderer.bodyFonts[0], 8,
                        (scrollingAtEnd) ? (float) screenWidth * 0.05f + startX
                                : startX + (float) screenWidth * 0.05f + screenWidth,
                        0, ll.O() + ll.z(), o1.b_2.g, 1);
                messageRows[messageRows.length - 1][2] = receivedTexts.length - 1;
                addBubbleAt(ll.O(), senderType - 1);
                messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
            }
        } else if (messageBubbles.length == 1 && senderType != 0
                && getOptionTexts(GameRenderer.currentConversation + 1).length > 1) {
            if (statusLabels[0].O() < ll.O()) {
                statusLabels[0].y0(statusLabels[0].O() - (float) (screenHeight) * 0.026f);
            }
            ll.y0(ll.O() - (float) (screenHeight) * 0.026f);
            String senderName = getOptionTexts(GameRenderer.currentConversation + 1)[senderType - 1];
            addLabel(senderName, GameRenderer.bodyFonts[0], 8,
                    (scrollingAtEnd) ? (float) screenWidth * 0.05f + startX
                            : startX + (float) screenWidth * 0.05f + screenWidth,
                    0, ll.O() + ll.z(), o1.b_2.g, 1);
            messageRows[messageRows.length - 1][2] = receivedTexts.length - 1;
            addBubbleAt(ll.O(), senderType - 1);
            messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
        }

        ll.l0(ll.L() / 2, ll.z() / 2);
        ll.V0(true);
        stage.Q(ll);
        if (animate) {
            statusTimeLabel.Q0(formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true));
            batteryLabel.Q0(formatTimestamp(
                    System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));
            GameRenderer.lastMessages[GameRenderer.currentConversation] = formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true);
        }
        if (!animate || senderType != 0) {
            ll.A0(0);
        }
        return ll;
    }

    /**
     * Lets scrollToLongMessage's pending hide go ahead early for the newest header.
     */
    final void resetTopMessage() {
        scrolling = false;
        if (headers.length > 0) {
            headers[headers.length - 1].J0();
        }
    }

    /**
     * Appends an image row (kind 2) and its bubble in step. stepIndex is the story row and
     * imageIndex indexes messageImages.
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
        if (senderType == 0) {
            lastBubble = messageBubbles[messageBubbles.length - 1];
            if (animate) {
                messageBubbles[messageBubbles.length - 1].u0(false);
            }
        }
        layoutMessages(animate, 0.4f);
        // if sender is user, and the last row is a simple message row.
        if (senderType == 0 && animate) {
            int optionCount = getOptionTexts(GameRenderer.currentConversation + 1).length;
            float startY = messageBubbles[messageBubbles.length - 1].O();
            float startX = messageBubbles[messageBubbles.length - 1].M();
            if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0 && optionCount < 2) {
                if (statusLabels[1].O() != 0
                        && sentLabel.U()
                        && statusLabels[1].O() < messageBubbles[messageBubbles.length - 1]
                        .O() + messageBubbles[messageBubbles.length - 1].z()) {
                    startY = statusLabels[1].O()
                            - messageBubbles[messageBubbles.length - 1].z()
                            - (float) (screenHeight) * 0.0025f;
                }
                messageBubbles[messageBubbles.length - 1].u0(true);
                messageBubbles[messageBubbles.length - 1]
                        .k(v1.a_2.A(v1.a_2.n(v1.a_2.v(0.5f, 0.2f),
                                v1.a_2.j(GameRenderer.storyView.typingBox.N(1),
                                        GameRenderer.storyView.typingBox.P(1), 1)),
                                v1.a_2.u(slideDownRunnable),
                                v1.a_2.n(
                                        v1.a_2.w(1f, 1f, 0.2f),
                                        v1.a_2.h(startX, startY,
                                                0.2f)),
                                v1.a_2.u(this.slideUpRunnable)));
            } else {
                messageBubbles[messageBubbles.length - 1].u0(true);
                messageBubbles[messageBubbles.length - 1]
                        .k(v1.a_2.z(v1.a_2.n(v1.a_2.v(0.5f, 0.2f),
                                v1.a_2.j(GameRenderer.storyView.typingBox.N(1),
                                        GameRenderer.storyView.typingBox.P(1), 1)),
                        v1.a_2.u(slideDownRunnable),
                        v1.a_2.n(
                                v1.a_2.w(1f, 1f, 0.2f),
                                v1.a_2.h(startX, startY,
                                        0.2f))));
            }
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    // messageBubbles.length is read when this fires, so a bubble added within 0.2
                    // s is the one affected.
                    messageBubbles[messageBubbles.length - 1].A0(0);
                }
            }, 0.2f);
        }
    }

    /**
     * The status label fields do not match their text: networkLabel holds "LTE", carrierLabel the
     * network name, batteryLabel the lock screen clock and dateLabel the date. That is why
     * batteryLabel is refreshed with the time.
     */
    private void buildStatusBar() {
        if (GameRenderer.wallpapers[0] == null) {
            wallpaper = new w1.e_2(new o1.m_2("wallpapers/w0.jpg"));
        } else {
            wallpaper = new w1.e_2(GameRenderer.wallpapers[0]);
        }
        wallpaper.r0(screenWidth, screenHeight);
        wallpaper.l0(wallpaper.L() / 2, wallpaper.z() / 2);
        wallpaper.o0(0, 0);
        stage.Q(wallpaper);
        addStatusIcon("signal", (float) screenWidth / 15,
                (float) screenWidth / 39,
                screenWidth * 0.02f,
                0,
                screenHeight * 0.98f, 1, 1);
        addStatusLabel("LTE",
                GameRenderer.statusFonts[0], o1.b_2.e, 8,
                (float) screenWidth * 1.3f / 15
                        + (float) screenWidth / 50,
                0, screenHeight * 0.98f
                        - (float) screenWidth / 30,
                0, 2);
        addStatusIcon("lock", (float) screenWidth / 45,
                (float) screenWidth / 39,
                screenWidth * 0.5f,
                0.5f, screenHeight * 0.98f, 1, 3);
        addStatusLabel(GameRenderer.networkName,
                GameRenderer.statusFonts[0], o1.b_2.e, 16,
                (float) screenWidth * 0.90f, 1,
                screenHeight * 0.98f
                        - (float) screenWidth / 30,
                0, 4);
        addStatusIcon("battery" + GameRenderer.batteryLevel,
                (float) screenWidth / 15,
                (float) screenWidth / 39,
                screenWidth * 0.98f,
                1,
                screenHeight * 0.98f, 1, 5);
        addStatusLabel(formatTimestamp(GameRenderer.startDate.getTime(), false),
                GameRenderer.timeFonts[0], o1.b_2.e, 1,
                screenWidth * 0.5f, 0.5f,
                screenHeight * 0.70f, 0, 6);

        addStatusLabel(formatDate(GameRenderer.startDate.getTime()),
                GameRenderer.statusFonts[0], o1.b_2.e, 1,
                screenWidth * 0.5f,
                0.5f, screenHeight * 0.67f, 0, 7);
        addStatusIcon("cam",
                (float) screenWidth * 0.1f,
                (float) screenWidth / 39,
                screenWidth * 0.5f,
                0.5f, screenHeight * 0.01f, 0, 8);
    }

    /**
     * Builds the bubble for sender index (0 is the user). The caller has already appended this
     * message's row and an empty slot in messageBubbles, so length - 2 is the previous message and
     * a length of 1 means this is the first.
     */
    private MessageBubble createTextBubble(int index, String message, boolean animate) {
        String text = message;
        boolean allVowels = allVowels(message.replace("\r", "").replace("\n", ""));
        w1.q_2.a_2 aa = new w1.q_2.a_2();
        MessageBubble bubble;
        // Text made only of characters in storyView.vowels (after removing line breaks) gets a 1×1
        // pixmap background and the bubble fonts, and is broken every 6 characters. An empty
        // message also takes this path, since allVowels is true for it.
        if (allVowels) {
            blankPixmap = new o1.k_2(1, 1, o1.k_2.c_2.RGB888);
            blankPixmap.r(o1.b_2.e);
            blankPixmap.B();
            blankTexture = new o1.m_2(blankPixmap);
            aa.a = new w1.e_2(blankTexture).G0();
            text = message.replace("\r", "").replace("\n", "");
            if (text.length() > 6) {
                text = wrapText(text, 6);
            }
        }
        if (allVowels) {
            aa.p = (index == 0) ? GameRenderer.sentBubbleFonts[0] : GameRenderer.receivedBubbleFonts[0];
            bubble = new MessageBubble(text, aa, index == 0);
        } else {
            aa.p = (index == 0) ? GameRenderer.sentFonts[0] : GameRenderer.receivedFonts[0];
            bubble = new MessageBubble(text, aa, bubbleSkin,
                    (index == 0) ?
                    ((GameRenderer.senderTypes[GameRenderer.currentConversation] == 0)
                            ? new o1.b_2(75497471)
                            : new o1.b_2(31018239)) :
                    new o1.b_2(-404230401), index == 0);
        }
        // Example for a 1000-wide screen with font setting 0: minimum width 120 and padding 48. A
        // 300-wide label gives 60 + 300 = 360 wide, and a 100-high label gives 148 high.
        float sx = screenWidth * 0.12f;
        float sy = sx * bubbleOffset;
        float newWidth = sx * 0.5f + bubble.J1().L();
        sx = (sx > newWidth) ? sx : newWidth;
        float newHeight = sy + bubble.J1().z();

        bubble.r0(sx, newHeight);
        bubble.J1().K0(8);
        bubble.J1().R0(false);
        // The user's bubbles end at 95% of the width. Others start at 5%, or at 15% in chats with
        // more than one participant to leave room for avatars.
        float startX = (index == 0) ? (
                (float) screenWidth * 0.95f - bubble.L()) : (
                (getOptionTexts(GameRenderer.currentConversation + 1).length < 2) ? (float) screenWidth * 0.05f
                        :
                        (float) screenWidth * 0.15f);
        bubble.w0((scrollingAtEnd) ? startX : (float) screenWidth + startX);
        float startY;

        String contactPrefix = "Text Message";
        // The gaps are 1.5% of screen height below a status label, 0.25% between bubbles, 1.8%
        // more when the sender changes and 2.6% more above a sender name.
        if (GameRenderer.currentStep > messageRows[messageRows.length - 1][0]) {
            if (messageBubbles.length > 1) {
                startY = (statusLabels[1].O() - bubble.z()
                        - (float) (screenHeight) * 0.015f);
                float testY = (messageBubbles[messageBubbles.length - 2].O() - bubble.z()
                        - (float) (screenHeight) * 0.0025f);
                startY = (statusLabels[1].U()) ? Math.min(startY, testY) : testY;
            } else {
                // The time is set once per conversation, so "Today <time>" stays at the first
                // message's time.
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;
                statusLabels[0].u0(true);
                statusLabels[0].Q0(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                bubble.z0(statusLabels[0].P(2), 2);
                startY = bubble.O();
            }
            statusLabels[0].z0(startY
                    - ((float) (screenHeight) * 0.015f), 2);
        } else {
            if (messageBubbles.length > 1) {
                if (GameRenderer.currentStep > messageRows[messageRows.length - 2][0]) {
                    startY = (statusLabels[0].O() - bubble.z()
                            - (float) (screenHeight) * 0.015f);
                } else {
                    startY = (statusLabels[1].O() - bubble.z()
                            - (float) (screenHeight) * 0.015f);
                    float testY = (messageBubbles[messageBubbles.length - 2].O() - bubble.z()
                            - (float) (screenHeight) * 0.0025f);
                    startY = (statusLabels[1].U()) ? Math.min(startY, testY) : testY;
                }
            } else {
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;

                statusLabels[0].u0(true);
                statusLabels[0].Q0(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                startY = (statusLabels[0].O() - bubble.z()
                        - (float) (screenHeight) * 0.015f);
            }
        }
        bubble.y0(startY);
        // Group with the previous bubble of the same sender, or start a new sender block
        if (messageBubbles.length > 1
                && messageRows[messageRows.length - 2][4] == index) {
            // Applied to the previous bubble only when it is a text row (kind 0); image bubbles
            // are never changed this way.
            if (messageRows[messageRows.length - 2][5] == 0 && !messageBubbles[messageBubbles.length - 2].G0) {
                messageBubbles[messageBubbles.length - 2].Q1();
            }
            // In a run from one participant the avatar moves down to the newest bubble, and only
            // that row keeps its avatar index.
            if (index != 0 && getOptionTexts(GameRenderer.currentConversation + 1).length > 1) {
                float newX = (float) screenWidth * 0.1f
                        - avatarBubbles[avatarBubbles.length - 1].L()
                        / 2;
                avatarBubbles[avatarBubbles.length - 1].o0(
                        (scrollingAtEnd) ? newX : newX + screenWidth,
                        bubble.O());
                messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
                messageRows[messageRows.length - 2][3] = -1;
            }
        } else if (messageBubbles.length > 1 && messageRows[messageRows.length - 2][4] != index) {
            if (statusLabels[0].O() < bubble.O()) {
                statusLabels[0].y0(statusLabels[0].O() - (float) (screenHeight) * 0.018f);
            }
            bubble.y0(bubble.O() - (float) (screenHeight) * 0.018f);
            // A new participant run gets a name label above the bubble and a new avatar, both
            // recorded in this message's row.
            if (index != 0 && getOptionTexts(GameRenderer.currentConversation + 1).length > 1) {
                if (statusLabels[0].O() < bubble.O()) {
                    statusLabels[0].y0(statusLabels[0].O() - (float) (screenHeight) * 0.026f);
                }
                bubble.y0(bubble.O() - (float) (screenHeight) * 0.026f);
                String senderName = getOptionTexts(GameRenderer.currentConversation + 1)[index - 1];
                addLabel(senderName, GameRenderer.bodyFonts[0], 8,
                        (scrollingAtEnd) ? (float) screenWidth * 0.05f + startX
                                : startX + (float) screenWidth * 0.05f + screenWidth,
                        0, bubble.O() + bubble.z(), o1.b_2.g, 1);
                messageRows[messageRows.length - 1][2] = receivedTexts.length - 1;
                addBubbleAt(bubble.O(), index - 1);
                messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
            }
        } else if (messageBubbles.length == 1 && index != 0
                && getOptionTexts(GameRenderer.currentConversation + 1).length > 1) {
            if (statusLabels[0].O() < bubble.O()) {
                statusLabels[0].y0(statusLabels[0].O() - (float) (screenHeight) * 0.026f);
            }
            bubble.y0(bubble.O() - (float) (screenHeight) * 0.026f);
            String senderName = getOptionTexts(GameRenderer.currentConversation + 1)[index - 1];
            addLabel(senderName, GameRenderer.bodyFonts[0], 8,
                    (scrollingAtEnd) ? (float) screenWidth * 0.05f + startX
                            : startX + (float) screenWidth * 0.05f + screenWidth,
                    0, bubble.O() + bubble.z(), o1.b_2.g, 1);
            messageRows[messageRows.length - 1][2] = receivedTexts.length - 1;
            addBubbleAt(bubble.O(), index - 1);
            messageRows[messageRows.length - 1][3] = avatarBubbles.length - 1;
        }

        bubble.l0(bubble.L() / 2, bubble.z() / 2);
        bubble.V0(true);
        stage.Q(bubble);
        // Only live messages update the clocks and the list entry. Replays in rebuildConversation
        // keep the earlier times.
        if (animate) {
            statusTimeLabel.Q0(formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true));
            batteryLabel.Q0(formatTimestamp(
                    System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));
            GameRenderer.lastMessages[GameRenderer.currentConversation] = formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true);
        }
        if (!animate || index != 0) {
            bubble.A0(0);
        }
        return bubble;
    }

    /**
     * The title bar (layer 2) must be created first, because addRowBackground stacks the six rows
     * below bottomBar. All six rows are built and hidden, and resetRows then shows only the used
     * ones.
     */
    private void buildContactList() {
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
                    GameRenderer.titleFonts[0], 8,
                    (float) screenWidth * 0.065f,
                    0, rowY,
                    o1.b_2.e, 1, i);
            addRowLabel((GameRenderer.lastMessages[i] != null) ? GameRenderer.lastMessages[i] : "",
                    GameRenderer.valueFonts[0], 16,
                    (float) screenWidth * 0.9f, 1,
                    rowY,
                    o1.b_2.g, 2, i);
            addRowIcon("arrow_gray", (float) screenWidth * 0.025f,
                    (float) screenWidth * 0.0375f,
                    screenWidth * 0.92f,
                    rowY + (float) screenWidth * 0.0375f, 1, i);
            rowNames[i].u0(false);
            rowTexts[i].u0(false);
            rowArrows[i].u0(false);
        }

        resetRows();
    }

    /**
     * stepIndex is an index into GameRenderer.extraTextures, with errorImage for missing entries.
     * These bubbles are always on the user side at 40% by 35% of the screen, so grouping compares
     * against sender 0.
     */
    private FramedBubble createImageBubble(int stepIndex, boolean animate) {
        w1.q_2.a_2 aa = new w1.q_2.a_2();
        if (stepIndex < GameRenderer.extraTextures.length && GameRenderer.extraTextures[stepIndex] != null) {
            aa.a = new x1.l_2(new p1.j_2(GameRenderer.extraTextures[stepIndex]));
        } else {
            aa.a = new x1.l_2(new p1.j_2(this.errorImage));
        }
        aa.p = GameRenderer.bodyFonts[0];
        aa.q = o1.b_2.e;
        FramedBubble imageLL = new FramedBubble("", aa, true);

        imageLL.r0(screenWidth * 0.4f, screenHeight * 0.35f);

        float startX = ((float) screenWidth * 0.95f - imageLL.L());
        startX = (scrollingAtEnd) ? startX : startX + screenWidth;
        imageLL.w0(startX);

        float startY;

        String contactPrefix = "Text Message";
        if (GameRenderer.currentStep > messageRows[messageRows.length - 1][0]) {
            if (messageBubbles.length > 1) {
                startY = (statusLabels[1].O() - imageLL.z()
                        - (float) (screenHeight) * 0.015f);
                float testY = (messageBubbles[messageBubbles.length - 2].O() - imageLL.z()
                        - (float) (screenHeight) * 0.0025f);
                startY = (statusLabels[1].U()) ? Math.min(startY, testY) : testY;
            } else {
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;
                statusLabels[0].u0(true);
                statusLabels[0].Q0(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                imageLL.z0(statusLabels[0].P(2), 2);
                startY = imageLL.O();
            }
            statusLabels[0].z0(startY
                    - ((float) (screenHeight) * 0.015f), 2);
        } else {
            if (messageBubbles.length > 1) {
                if (GameRenderer.currentStep > messageRows[messageRows.length - 2][0]) {
                    startY = (statusLabels[0].O() - imageLL.z()
                            - (float) (screenHeight) * 0.015f);
                } else {
                    startY = (statusLabels[1].O() - imageLL.z()
                            - (float) (screenHeight) * 0.015f);
                    float testY = (messageBubbles[messageBubbles.length - 2].O() - imageLL.z()
                            - (float) (screenHeight) * 0.0025f);
                    startY = (statusLabels[1].U()) ? Math.min(startY, testY) : testY;
                }
            } else {
                if (GameRenderer.conversationTimes[GameRenderer.currentConversation] == null) {
                    GameRenderer.conversationTimes[GameRenderer.currentConversation] = formatTimestamp(
                            System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true);
                }
                String serviceName = (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) ? "iMessage"
                        : contactPrefix;

                statusLabels[0].u0(true);
                statusLabels[0].Q0(serviceName + "\nToday "
                        + GameRenderer.conversationTimes[GameRenderer.currentConversation]);
                startY = (statusLabels[0].O() - imageLL.z()
                        - (float) (screenHeight) * 0.015f);
            }
        }
        imageLL.y0(startY);
        // Group with the previous bubble of the same sender, or start a new sender block
        if (messageBubbles.length > 1
                && messageRows[messageRows.length - 2][4] == 0) {
            if (messageRows[messageRows.length - 2][5] == 0 && !messageBubbles[messageBubbles.length - 2].G0) {
                messageBubbles[messageBubbles.length - 2].Q1();
            }
        } else if (messageBubbles.length > 1 && messageRows[messageRows.length - 2][4] != 0) {
            if (statusLabels[0].O() < imageLL.O()) {
                statusLabels[0].y0(statusLabels[0].O() - (float) (screenHeight) * 0.018f);
            }
            imageLL.y0(imageLL.O() - (float) (screenHeight) * 0.018f);
        }

        imageLL.m0(1);
        imageLL.V0(true);
        stage.Q(imageLL);
        stage.Q(imageLL.frameImage);
        imageLL.T1(true);
        if (animate) {
            statusTimeLabel.Q0(formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true));
            batteryLabel.Q0(formatTimestamp(
                    System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));
            GameRenderer.lastMessages[GameRenderer.currentConversation] = formatTimestamp(System.currentTimeMillis()
                    - GameRenderer.storyClock.getTime(), true);
        }
        if (!animate) {
            imageLL.A0(0);
        }
        return imageLL;
    }

    private int getFontSetting() {
        return j1.i_2.a.i("setting_preference").d("MsgFont", 0);
    }

    /**
     * Like addImageMessage, but always from the user, with the image from extraTextures.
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
        MessageBubble[] tempBubbles2 = new MessageBubble[messageBubbles.length + 1];
        System.arraycopy(messageBubbles, 0, tempBubbles2, 0, messageBubbles.length);
        messageBubbles = tempBubbles2;
        FramedBubble imageBubble = createImageBubble(imageIndex, animate);
        messageBubbles[messageBubbles.length - 1] = imageBubble;
        lastBubble = messageBubbles[messageBubbles.length - 1];
        if (animate) {
            messageBubbles[messageBubbles.length - 1].u0(false);
        }
        layoutMessages(animate, 0.4f);
        // if the last row is a static image row.
        if (animate) {
            int optionCount = getOptionTexts(GameRenderer.currentConversation + 1).length;
            float y = messageBubbles[messageBubbles.length - 1].O();
            float x = messageBubbles[messageBubbles.length - 1].M();
            if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0 && optionCount < 2) {
                if (statusLabels[1].O() != 0
                        && sentLabel.U()
                        && statusLabels[1].O() < messageBubbles[messageBubbles.length - 1]
                        .O() + messageBubbles[messageBubbles.length - 1].z()) {
                    y = statusLabels[1].O()
                            - messageBubbles[messageBubbles.length - 1].z()
                            - (float) (screenHeight) * 0.0025f;
                }
                messageBubbles[messageBubbles.length - 1].u0(true);
                messageBubbles[messageBubbles.length - 1]
                        .k(v1.a_2.A(v1.a_2.n(v1.a_2.v(0.5f, 0.2f),
                                v1.a_2.j(GameRenderer.storyView.typingBox.N(1),
                                        GameRenderer.storyView.P(1), 1)),
                                v1.a_2.u(slideDownRunnable),
                                v1.a_2.n(
                                        v1.a_2.w(1f, 1f, 0.2f),
                                        v1.a_2.h(x, y,
                                                0.2f)),
                                v1.a_2.u(this.slideUpRunnable)));
                imageBubble.frameImage.k(v1.a_2.y(v1.a_2.v(0.5f, 0.2f), v1.a_2.w(1f, 1f, 0.2f)));
            } else {
                messageBubbles[messageBubbles.length - 1].u0(true);
                messageBubbles[messageBubbles.length - 1]
                        .k(v1.a_2.z(v1.a_2.n(v1.a_2.v(0.5f, 0.2f),
                                v1.a_2.j(GameRenderer.storyView.typingBox.N(1),
                                        GameRenderer.storyView.typingBox.P(1), 1)),
                        v1.a_2.u(slideDownRunnable),
                        v1.a_2.n(
                                v1.a_2.w(1f, 1f, 0.2f),
                                v1.a_2.h(x, y,
                                        0.2f))));
                imageBubble.frameImage.k(v1.a_2.y(v1.a_2.v(0.5f, 0.2f), v1.a_2.w(1f, 1f, 0.2f)));
            }
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    messageBubbles[messageBubbles.length - 1].A0(0);
                }
            }, 0.2f);
        }
    }

    private void buildChatHeader() {
        // Set the background
        addSystemIcon("MsgTitle",
                screenWidth,
                (float) screenHeight / 9, 0,
                screenHeight
                        - (float) screenHeight / 9, 0);
        addLabel(GameRenderer.conversationNames[GameRenderer.currentConversation],
                GameRenderer.titleFonts[0], 1,
                screenWidth * 0.5f, 0.5f, screenHeight * 0.91f, o1.b_2.e, -1);
        addSystemIcon("signal_b", (float) screenWidth / 15,
                (float) screenWidth / 39,
                0.02f * screenWidth,
                screenHeight * 0.98f
                        - (float) screenWidth / 39, 1);
        addLabel(GameRenderer.carrierName,
                GameRenderer.statusFonts[0], 8,
                (float) screenWidth * 1.3f / 15
                        + (float) screenWidth / 50,
                0, screenHeight * 0.98f
                        - (float) screenWidth / 30,
                o1.b_2.i, 0);

        addLabel(formatTimestamp(System.currentTimeMillis()
                - GameRenderer.storyClock.getTime(), true),
                GameRenderer.statusFonts[0], 1,
                screenWidth * 0.5f,
                0.5f, screenHeight * 0.98f
                        - (float) screenWidth / 30,
                o1.b_2.i, 3);
        addLabel(GameRenderer.networkName, GameRenderer.statusFonts[0],
                16,
                (float) screenWidth * 0.90f, 1,
                screenHeight * 0.98f
                        - (float) screenWidth / 30,
                o1.b_2.i, 0);

        addSystemIcon("battery" + GameRenderer.batteryLevel + "_b", (float) screenWidth / 15,
                (float) screenWidth / 39,
                screenWidth * 0.98f - (float) screenWidth / 15,
                screenHeight * 0.98f
                        - (float) screenWidth / 39, 2);
        GameRenderer.storyView.s0(stage);
        GameRenderer.storyView.u1();
        buildInputBar();
    }

    /**
     * Breaks text every maxLen characters without a trailing break: 14 characters with maxLen 6
     * give 6, 6 and 2, and 12 give exactly two lines.
     */
    private String wrapText(String text, int maxLen) {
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
     * The send image panel is 0.008w + 4·w/8.72 + 4·w/34 high, about 584 for w = 1000. The tap
     * sprite is a 0.267w square at (0.728w, 0.29w).
     */
    private void buildInputBar() {
        int ws = screenWidth;
        sendImageTexture = new o1.m_2("sendimg.png");
        sendImageSprite = new w1.e_2(sendImageTexture);
        sendImageSprite.r0(screenWidth, ws * 0.008f + ws / 8.72f * 4.0f + ws / 34.0f * 4.0f);
        sendImageSprite.o0(0, 0);
        sendImageSprite.u0(false);
        stage.Q(sendImageSprite);
        sendTapSprite = new w1.e_2();
        sendTapSprite.r0(screenWidth * 0.267f, screenWidth * 0.267f);
        sendTapSprite.o0(screenWidth * 0.728f, screenWidth * 0.290f);
        sendTapSprite.u0(false);
        stage.Q(sendTapSprite);
    }

    /**
     * The TypingSpeed preference must be 0 to 5. The default 3 gives 0.05 s per character, and any
     * other value throws.
     */
    private float getTypingSpeed() {
        int speed = j1.i_2.a.i("setting_preference").d("TypingSpeed", 3);
        float[] speeds = new float[]{0.5f, 0.2f, 0.1f, 0.05f, 0.025f, 0.01f};
        return speeds[speed];
    }

    /**
     * Makes room for the Delivered label under the newest bubble. A label already placed (nonzero)
     * first lifts everything below it by its height plus 0.25% of screen height. The label is then
     * put under the last bubble, with a gap scaled by screen width, and sentLabel is centred on
     * it.
     */
    private void adjustBubbles() {
        if (statusLabels[1].O() != 0f) {
            if (statusLabels[0].O() < statusLabels[1].O()) {
                statusLabels[0].y0(statusLabels[0].O() + statusLabels[1].z() + (float) (screenHeight) * 0.0025f);
            }
            for (MessageBubble b : messageBubbles) {
                if (b.O() < statusLabels[1].O()) {
                    b.y0(b.O() + statusLabels[1].z() + (float) (screenHeight) * 0.0025f);
                }
            }
        }

        statusLabels[1].y0(messageBubbles[messageBubbles.length - 1].O() - statusLabels[1].z() - screenWidth
                * 0.0025f);

        //adjust delivered text position after move
        sentLabel.y0(statusLabels[1].O()
                + statusLabels[1].z() / 2);
    }

    /**
     * Hides the indicator and avatar after time seconds, unless prepareTyping ran again in the
     * meantime. A newer typing run is not cut short by an older timer.
     */
    final void hideTypingAfter(int indexStory, float time) {
        prepareTyping(indexStory);
        final int snapshot = scrollCount;

        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                if (snapshot == scrollCount) {
                    typingIndicator.u0(false);
                    senderAvatar.u0(false);
                }
            }
        }, time);
    }

    /**
     * The message is added one second after time, when the typing indicator has been shown for it.
     * Only mediaType 0 (text) and 4 (image) add anything.
     */
    final void scheduleSelection(int index, int indexStory, String message, int mediaType,
                                 float time) {
        prepareTyping(indexStory);
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                typingIndicator.u0(false);
                senderAvatar.u0(false);
                GameRenderer.sounds[1].z();
                switch (mediaType) {
                    case 0:
                        addTextMessage(index, indexStory, message, true);
                        break;
                    case 4:
                        addImageMessage(index, indexStory, Integer.parseInt(message), true);
                        break;
                    default:
                        break;
                }
            }
        }, time + 1);
    }

    final void typeLetter(Character character, boolean isLast) {
        GameRenderer.storyView.h1(character, typingDelay, isLast);
    }

    /**
     * If the last bubble or a status label has reached targetHeight, everything is moved up so the
     * lowest of them lands there. Room is kept for the typing indicator (1.2 times its height)
     * and, in single-recipient iMessage chats, the Delivered row. Example: box value 260 plus 2%
     * of a 2000-high screen gives 300, plus 1.2 × 50 gives 360, plus a 30-high Delivered row gives
     * 390; a lowest item at 250 moves everything up 140.
     */
    private void layoutMessages(boolean animate, float duration) {
        float targetHeight = GameRenderer.storyView.typingBox.P(2)
                + (float) screenHeight * 0.02f;

        if (messageBubbles.length != 0) {
            float lastY = messageBubbles[messageBubbles.length - 1].O();
            if (lastY <= targetHeight
                    || statusLabels[0].O() <= targetHeight
                    || statusLabels[1].O() != 0 && statusLabels[1].O() <= targetHeight) {
                if (typingIndicator.U()) {
                    targetHeight = (float) (targetHeight + typingIndicator.z() * 1.2);
                }
                if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                        && getOptionTexts(GameRenderer.currentConversation + 1).length < 2) {
                    // status row
                    targetHeight = targetHeight + statusLabels[1].z();
                }

                float maxHeight = Math.min(
                        messageBubbles[messageBubbles.length - 1].O(),
                        statusLabels[0].O());
                if (statusLabels[1].O() < maxHeight && getOptionTexts(GameRenderer.currentConversation + 1).length < 2
                        && GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) {
                    // A zero from statusLabels[1].O() means the Delivered label has not been
                    // placed yet, so its height is reserved below the lowest item instead.
                    maxHeight = (statusLabels[1].O() != 0) ? statusLabels[1].O()
                            : maxHeight - statusLabels[1].z() * 1.1f;
                }
                float shiftY = targetHeight - maxHeight;
                for (int i = messageBubbles.length - 1; i > -1; i--) {
                    messageBubbles[i].y0(messageBubbles[i].O() + shiftY);
                    if (messageRows[i][2] != -1) {
                        receivedTexts[messageRows[i][2]].y0(receivedTexts[messageRows[i][2]].O()
                                + shiftY);
                    }
                    if (messageRows[i][3] != -1) {
                        // Avatars are lined up with their bubble after the move, not shifted on
                        // their own.
                        avatarBubbles[messageRows[i][3]].y0(messageBubbles[i].O());
                    }
                }
                for (w1.h_2 status : statusLabels) {
                    status.y0(status.O() + shiftY);
                }
                sentLabel.y0(sentLabel.O() + shiftY);
            }
        }
        // The indicator goes just under the last bubble, or under sentLabel when that is showing
        // and lower. This reads the last bubble, so there must be at least one bubble whenever the
        // indicator is showing.
        if (typingIndicator.U()) {
            float minY = Math.min(messageBubbles[messageBubbles.length - 1].O(),
                    sentLabel.O());
            minY = (sentLabel.U()) ? minY : messageBubbles[messageBubbles.length - 1]
                    .O();
            typingIndicator.y0(minY
                    - typingIndicator.z() * 1.1f);
            senderAvatar.y0(typingIndicator.O());
        }
        // With animate set, the story advances after duration seconds. Replays pass false, so
        // rebuilding a conversation never advances the story.
        if (animate) {
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    wallpaper.k(v1.a_2.u(advanceRunnable));
                }
            }, duration);
        }
    }

    /**
     * Shows the typing indicator under the conversation. If it would sit below startY, every
     * bubble, label and avatar is first moved up by the difference. indexStory is the 1-based
     * sender whose avatar is shown.
     */
    private void prepareTyping(int indexStory) {
        float startY = GameRenderer.storyView.typingBox.P(2)
                + (float) screenHeight * 0.02f + typingIndicator.z() * 2.3f;
        float oldY = statusLabels[0].O();
        if (messageBubbles.length != 0 && messageBubbles[messageBubbles.length - 1].O() < statusLabels[0]
                .O()) {
            oldY = messageBubbles[messageBubbles.length - 1].O();
        }
        if (statusLabels[1].U() && statusLabels[1].O() < oldY
                && getOptionTexts(GameRenderer.currentConversation + 1).length < 2
                && GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) {
            oldY = statusLabels[1].O();
        }
        float testY = startY - oldY;
        if (testY > 0) {
            for (w1.h_2 a : statusLabels) {
                a.y0(a.O() + testY);
            }
            for (MessageBubble a : messageBubbles) {
                a.y0(a.O() + testY);
            }
            for (w1.h_2 a : receivedTexts) {
                a.y0(a.O() + testY);
            }
            for (w1.q_2 a : avatarBubbles) {
                a.y0(a.O() + testY);
            }
            sentLabel.y0(sentLabel.O() + testY);
        }
        float startX = (getOptionTexts(GameRenderer.currentConversation + 1).length < 2) ? (float) screenWidth * 0.05f
                :
                (float) screenWidth * 0.15f;
        float indicatorY = oldY - typingIndicator.z() - (float) (screenHeight) * 0.0025f;
        if (testY > 0) {
            indicatorY += testY;
        }
        typingIndicator.o0(startX, indicatorY);
        typingIndicator.u0(true);

        // The avatar appears only in multi-participant iMessage chats with typing enabled, and
        // only when this sender did not send the last bubble, so a run from one sender shows a
        // single avatar.
        if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0 && GameRenderer.typingEnabled
                && getOptionTexts(GameRenderer.currentConversation + 1).length > 1) {
            updateAvatarAt(indicatorY, indexStory);
            senderAvatar.u0(messageBubbles.length < 1
                    || messageRows[messageRows.length - 1][4] != indexStory);
        }

        // Each call invalidates hide timers started by earlier hideTypingAfter calls, which
        // compare against this counter.
        scrollCount++;
        // The indicator is put on the stage only once for the life of the screen.
        if (!layerAdded) {
            layerAdded = true;
            stage.Q(typingIndicator);
        }
    }

    /**
     * type is the row index, groupId the step type (4 or 6) and optionIndex the image index from
     * the payload. A type 6 index not yet in extraTextures skips the preview and just advances.
     */
    final void showOptionReply(int type, int groupId, int messageType, int optionIndex) {
        if (groupId == 6 && optionIndex >= GameRenderer.extraTextures.length) {
            wallpaper.k(v1.a_2.u(advanceRunnable));
            return;
        }
        if (messageType == 0) {
            String lastMsg = GameRenderer.storyRows[type][4];
            if (needsTyping(lastMsg)) {
                hideTypingAfter(parseStepIndex(lastMsg), parseDelaySeconds(lastMsg));
            }
        }
        GameRenderer.storyView.w1();
        GameRenderer.sounds[2].z();
        if (groupId == 4) {
            // Type 4 images come from messageImages and type 6 from extraTextures, both falling
            // back to errorImage.
            if (optionIndex < GameRenderer.messageImages.length && GameRenderer.messageImages[optionIndex] != null) {
                sendTapSprite.I0(new x1.l_2(new p1.j_2(GameRenderer.messageImages[optionIndex])));
            } else {
                sendTapSprite.I0(new x1.l_2(new p1.j_2(this.errorImage)));
            }
        } else if (groupId == 6) {
            if (optionIndex < GameRenderer.extraTextures.length && GameRenderer.extraTextures[optionIndex] != null) {
                sendTapSprite.I0(new x1.l_2(GameRenderer.extraTextures[optionIndex]));
            } else {
                sendTapSprite.I0(new x1.l_2(new p1.j_2(this.errorImage)));
            }
        }
        sendImageSprite.A0(stage.d0().d - 1);
        sendTapSprite.A0(stage.d0().d - 1);
        sendTapSprite.u0(true);
        sendImageSprite.u0(true);
        e0_2.c(new EffectDelayTask(this, groupId, type, messageType, optionIndex), 0.3f);
    }

    /**
     * stepType receives the conversation number from the callers. Shows a notification header with
     * the sender's name and a preview of the current row. The typing box is borrowed at 95% width
     * to wrap the preview, then its old text and width are put back.
     */
    private void sendIncomingMedia(int stepType, boolean isTyping) {
        String msg = GameRenderer.storyRows[messageIndex][3];
        String textBuffer = GameRenderer.storyView.typingBox.Z0();
        float widthBuffer = GameRenderer.storyView.typingBox.L();
        GameRenderer.storyView.typingBox.v0((float) screenWidth * 0.95f);
        msg = msg.replace("\n", "").replace("\r", "");
        GameRenderer.storyView.typingBox.p1(msg);
        GameRenderer.storyView.typingBox.w1();
        String trimmed = GameRenderer.storyView.z3();
        // Keep only the first two lines of the preview
        int newLine = trimmed.indexOf("\r", trimmed.indexOf("\r") + 1);
        if (newLine == -1) {
            newLine = trimmed.indexOf("\n", trimmed.indexOf("\n") + 1);
        }
        // Keeps the text before the second line break, minus four characters, and adds "...".
        if (newLine != -1) {
            trimmed = trimmed.substring(0, newLine - 4) + "...";
        }
        // The row's sender field is a 1-based index into that conversation's participant names.
        String contact = getOptionTexts(stepType)[Integer.parseInt(
                GameRenderer.storyRows[messageIndex][2]) - 1];
        if (isTyping) {
            trimmed = "Sent you an image";
        }
        addHeaderEntry(contact, trimmed);
        if (headers.length > 1) {
            for (int i = 0; i < headers.length - 1; i++) {
                headers[i].H0(headers[i + 1].R0());
            }
        }
        headers[headers.length - 1].A0(wallpaper.Q() + 1);
        headers[headers.length - 1].L0();

        GameRenderer.storyView.typingBox.v0(widthBuffer);
        GameRenderer.storyView.typingBox.p1(textBuffer);

        // Later lock screen steps return to this conversation through lastContact.
        lastContact = stepType;
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                wallpaper.k(v1.a_2.u(advanceRunnable));
            }
        }, 0.6f);
    }

    /**
     * Slides chat and list one screen width to the right to show the contact list, refreshing each
     * row's text from lastMessages. Runs afterWaitAction after 0.8 s.
     */
    final void slideInLayout() {
        stepState = 1;
        float offsetX = screenWidth;
        float duration = 0.3f;
        titleBar.k(v1.a_2.i(titleBar.M() + offsetX, titleBar.O(), duration,
                r1.c_2.a));
        contactNameLabel.k(v1.a_2.i(contactNameLabel.M() + offsetX, contactNameLabel.O(), duration,
                r1.c_2.a));
        for (w1.h_2 a : receivedTexts) {
            a.k(v1.a_2.i(a.M() + offsetX, a.O(), duration, r1.c_2.a));
        }
        for (MessageBubble a : messageBubbles) {
            a.k(v1.a_2.i(a.M() + offsetX, a.O(), duration, r1.c_2.a));
        }
        for (w1.q_2 a : avatarBubbles) {
            a.k(v1.a_2.i(a.M() + offsetX, a.O(), duration, r1.c_2.a));
        }
        for (w1.h_2 a : statusLabels) {
            a.k(v1.a_2.i(a.M() + offsetX, a.O(), duration, r1.c_2.a));
        }
        if (sentLabel != null) {
            sentLabel.k(v1.a_2.i(sentLabel.M() + offsetX, sentLabel.O(), duration,
                    r1.c_2.a));
        }
        if (typingIndicator != null) {
            if (typingIndicator.U()) {
                typingIndicator.k(v1.a_2.i(typingIndicator.M() + offsetX, typingIndicator.O(),
                        duration,
                        r1.c_2.a));
            }
        }
        GameRenderer.storyView.W1();
        bottomBar.k(v1.a_2.i(bottomBar.M() + offsetX, bottomBar.O(), duration,
                r1.c_2.a));
        for (int i = 0; i < 6; i++) {
            rowNames[i].k(v1.a_2.i(rowNames[i].M() + offsetX, rowNames[i].O(), duration,
                    r1.c_2.a));
            rowTexts[i].k(v1.a_2.i(rowTexts[i].M() + offsetX, rowTexts[i].O(), duration,
                    r1.c_2.a));
            rowArrows[i].k(v1.a_2.i(rowArrows[i].M() + offsetX, rowArrows[i].O(), duration,
                    r1.c_2.a));
            rowBackgrounds[i].k(v1.a_2.i(rowBackgrounds[i].M() + offsetX, rowBackgrounds[i].O(),
                    duration, r1.c_2.a));
            String que = GameRenderer.lastMessages[i] != null ? GameRenderer.lastMessages[i] : "";
            rowTexts[i].Q0(que);
        }
        statusTimeLabel.Q0(formatTimestamp(System.currentTimeMillis()
                - GameRenderer.storyClock.getTime(), true));
        batteryLabel.Q0(formatTimestamp(
                System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));
        // From here until the next selectConversation, new chat items are created off screen to
        // the right.
        scrollingAtEnd = false;
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                afterWaitAction.run();
            }
        }, 0.8f);
    }

    /**
     * GameRenderer.conversationCount must not exceed 6, the size of the row arrays.
     */
    private void resetRows() {
        for (int i = 0; i < GameRenderer.conversationCount; i++) {
            rowNames[i].u0(true);
            rowNames[i].Q0(GameRenderer.conversationNames[i]);
            rowTexts[i].u0(true);
            rowTexts[i].Q0(GameRenderer.lastMessages[i]);
            rowArrows[i].u0(true);
        }
    }

    /**
     * Rebuilds the open chat from scratch by replaying every earlier row of conversation index +
     * 1, without animation. Type 2 and 3 rows only change typedText, so text typed but not sent is
     * restored into the box afterwards.
     */
    private void rebuildConversation(int index) {
        stepState = 2;
        for (MessageBubble a : messageBubbles) {
            a.u0(false);
        }
        for (w1.q_2 a : avatarBubbles) {
            a.u0(false);
        }
        for (w1.h_2 a : receivedTexts) {
            a.u0(false);
        }
        for (w1.h_2 a : statusLabels) {
            a.y0(0);
            a.u0(false);
        }
        if (sentLabel != null) {
            sentLabel.u0(false);
        }

        // All parallel arrays are emptied together. createTextBubble and friends rely on
        // messageRows and messageBubbles having the same length, and on statusLabels getting its
        // two entries next.
        messageRows = new int[0][6];
        messageBubbles = new MessageBubble[0];
        avatarBubbles = new w1.q_2[0];
        receivedTexts = new w1.h_2[0];
        statusLabels = new w1.h_2[0];
        lastBubble = null;
        GameRenderer.typedText = "";
        // The time is left off here. The first bubble rewrites this label with the time kept in
        // conversationTimes.
        String infoText = ((GameRenderer.senderTypes[GameRenderer.currentConversation] != 0) ? "Text Message"
                : "iMessage") + "\nToday ";
        addLabel(infoText, GameRenderer.bodyFonts[0], 1,
                (scrollingAtEnd) ? (float) screenWidth / 2.0f
                        : (float) screenWidth + (float) screenWidth / 2.0f,
                0.5f, screenHeight * 0.82f, o1.b_2.g, 2);
        statusLabels[0].u0(false);
        addLabel("Delivered", GameRenderer.bodyFonts[0], 1,
                (scrollingAtEnd) ? (float) screenWidth * 0.95f
                        : (float) screenWidth + (float) screenWidth * 0.95f, 1,
                0, o1.b_2.g, 2);
        statusLabels[1].u0(false);

        sentLabel.u0(false);

        // Only rows before messageIndex are replayed; the current row is played by its handler.
        for (int stepIndex = 0; stepIndex < messageIndex; stepIndex++) {
            String stepKey = "" + (index + 1);
            if (GameRenderer.storyRows[stepIndex][0].equals(stepKey)) {

                switch (GameRenderer.storyRows[stepIndex][1]) {
                    case "0":
                        addTextMessage(stepIndex, Integer.parseInt(GameRenderer.storyRows[stepIndex][2]),
                                GameRenderer.storyRows[stepIndex][3], false);
                        break;
                    case "2":
                        String message = GameRenderer.storyRows[stepIndex][3];
                        message = message.replace("\r", "").replace("\n", "");
                        GameRenderer.typedText = GameRenderer.typedText + message;
                        break;
                    case "3":
                        int deleteCount = Integer.parseInt(GameRenderer.storyRows[stepIndex][3]);
                        // Deleting more than was typed empties typedText instead of throwing.
                        deleteCount = (GameRenderer.typedText.length() < deleteCount)
                                ? GameRenderer.typedText.length() : deleteCount;
                        GameRenderer.typedText = GameRenderer.typedText.substring(0,
                                GameRenderer.typedText.length() - deleteCount);
                        break;
                    case "4":
                        addImageMessage(stepIndex, Integer.parseInt(GameRenderer.storyRows[stepIndex][2]),
                                Integer.parseInt(GameRenderer.storyRows[stepIndex][3]), false);
                        break;
                    case "6":
                        addStaticImage(stepIndex, Integer.parseInt(GameRenderer.storyRows[stepIndex][3]), false);
                        break;
                    default:
                        break;
                }
            }
        }
        // Single-recipient iMessage chats show Delivered under the user's last bubble and push the
        // service label down when it sits below that bubble.
        if (lastBubble != null && messageBubbles.length != 0 && getOptionTexts(index + 1).length < 2
                && GameRenderer.senderTypes[GameRenderer.currentConversation] == 0) {
            statusLabels[1].y0(lastBubble.O()
                    - statusLabels[1].z() - (float) (screenWidth) * 0.0025f);
            statusLabels[1].u0(true);
            if (statusLabels[0].O() < lastBubble.O()) {
                statusLabels[0].y0(statusLabels[0].O()
                        - statusLabels[1].z() - (float) (screenWidth) * 0.0025f);
            }
        }

        if (!GameRenderer.typedText.equals("")) {
            GameRenderer.storyView.typingBox.o1(GameRenderer.storyView.typingStyle);
            GameRenderer.storyView.typingBox.p1(GameRenderer.typedText);
            GameRenderer.storyView.typingBox.m1(false);
        } else {
            GameRenderer.storyView.u3();
            GameRenderer.storyView.H3(false);
        }
    }

    /**
     * The row press is shown on the row of currentConversation, while conversation selects what is
     * rebuilt. Callers set currentConversation to the same value first.
     */
    final void selectConversation(int conversation) {
        u1.f_2 touchEvent = new u1.f_2();
        touchEvent.J(u1.f_2.a_2.touchDown);
        rowBackgrounds[GameRenderer.currentConversation].w(touchEvent);
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                u1.f_2 releaseEvent = new u1.f_2();
                releaseEvent.J(u1.f_2.a_2.touchUp);
                rowBackgrounds[GameRenderer.currentConversation].w(releaseEvent);
                titleBar.k(v1.a_2.i(titleBar.M() - screenWidth,
                        titleBar.O(), 0.3f, r1.c_2.a));
                contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                contactNameLabel.k(v1.a_2.i(
                        contactNameLabel.M() - screenWidth, contactNameLabel.O(), 0.3f,
                        r1.c_2.a));
                // Rebuilding runs before the slide loops and before scrollingAtEnd turns true, so
                // the rebuilt bubbles start one screen width to the right and slide in with
                // everything else.
                rebuildConversation(conversation);
                for (w1.h_2 a : receivedTexts) {
                    a.k(v1.a_2.i(a.M() - screenWidth, a.O(), 0.3f,
                            r1.c_2.a));
                }
                for (MessageBubble a : messageBubbles) {
                    a.k(v1.a_2.i(a.M() - screenWidth, a.O(), 0.3f, r1.c_2.a));
                }
                for (w1.q_2 a : avatarBubbles) {
                    a.k(v1.a_2.i(a.M() - screenWidth, a.O(), 0.3f, r1.c_2.a));
                }
                for (w1.h_2 a : statusLabels) {
                    a.k(v1.a_2.i(a.M() - screenWidth, a.O(), 0.3f,
                            r1.c_2.a));
                }
                if (sentLabel != null) {
                    sentLabel.k(v1.a_2.i(sentLabel.M() - screenWidth,
                            sentLabel.O(), 0.3f, r1.c_2.a));
                }
                GameRenderer.storyView.V1();

                bottomBar.k(v1.a_2.i(bottomBar.M() - screenWidth,
                        bottomBar.O(), 0.3f, r1.c_2.a));
                for (int i = 0; i < 6; i++) {
                    rowNames[i].k(v1.a_2.i(
                            rowNames[i].M() - screenWidth, rowNames[i].O(), 0.3f,
                            r1.c_2.a));
                    rowTexts[i].k(v1.a_2.i(
                            rowTexts[i].M() - screenWidth, rowTexts[i].O(), 0.3f,
                            r1.c_2.a));
                    rowArrows[i].k(v1.a_2.i(
                            rowArrows[i].M() - screenWidth, rowArrows[i].O(), 0.3f,
                            r1.c_2.a));
                    rowBackgrounds[i].k(v1.a_2.i(
                            rowBackgrounds[i].M() - screenWidth, rowBackgrounds[i].O(), 0.3f,
                            r1.c_2.a));
                }
                scrollingAtEnd = true;
            }
        }, 0.3f);
        statusTimeLabel.Q0(formatTimestamp(System.currentTimeMillis() - GameRenderer.storyClock.getTime(), true));
        batteryLabel.Q0(formatTimestamp(System.currentTimeMillis() - GameRenderer.storyClock.getTime(), false));

        // afterReplyAction fires 0.8 s after the selection, by which time the 0.3 s press and the
        // 0.3 s slide have finished.
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                afterReplyAction.run();
            }
        }, 0.8f);
    }

    /**
     * Typing is shown only in iMessage conversations, only with typing enabled or a single
     * recipient, and only when the delay string carries the extra 4 digits.
     */
    private boolean needsTyping(String lastMsg) {
        return GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                && (GameRenderer.typingEnabled || getOptionTexts(GameRenderer.currentConversation + 1).length < 2)
                && lastMsg.length() >= 4;
    }

    /**
     * Shows or updates the notification header for the current row: messageType 0 gives a two-line
     * text preview, anything else "Sent you an image". The story advances after 0.5 s whether or
     * not the header is still showing.
     */
    final void scrollToLongMessage(int indexStory, int messageType) {
        GameRenderer.sounds[0].z();
        // Each call outdates earlier hide timers, so only the newest header is hidden after 3.5 s.
        topMsgIndex = topMsgIndex + 1;
        final int snapshot = topMsgIndex;
        System.out.println("final TopMsgIndex: " + snapshot);
        float width = 0.96f * screenWidth;
        float height = screenHeight / 16.0f;
        float y = height * 1.1f;
        y = y + (float) j1.i_2.b.getWidth() / 22 * 2f;
        String dataMsg = GameRenderer.storyRows[messageIndex][3];
        String truncated = (messageType == 0)
                ? GameRenderer.storyView.x3(width, y, dataMsg, 2)
                : "Sent you an image";
        if (headers.length == 0) {
            addHeaderEntry(
                    getOptionTexts(indexStory)[Integer.parseInt(GameRenderer.storyRows[messageIndex][2]) - 1],
                    truncated);
        } else {
            headers[headers.length - 1].O0(getOptionTexts(indexStory)[Integer.parseInt(
                    GameRenderer.storyRows[messageIndex][2]) - 1], stage);
            headers[headers.length - 1].N0(truncated, stage);
        }
        headers[headers.length - 1].T0();
        headers[headers.length - 1].r0(width, height);
        headers[headers.length - 1].p0(screenWidth / 2f, screenHeight * 1.01f
                + (headers[headers.length - 1].R0() - headers[headers.length - 1].z()), 4);
        headers[headers.length - 1].M0();

        scrolling = true;
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                if (topMsgIndex == snapshot && messageIndex < GameRenderer.storyRows.length) {
                    System.out.println("going up final TopMsgIndex: " + snapshot + " topMsgN: "
                            + topMsgIndex);
                    scrolling = false;
                    headers[headers.length - 1].I0();
                }
            }
        }, 3.5f);
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                wallpaper.k(v1.a_2.u(advanceRunnable));
            }
        }, 0.5f);
    }

    /**
     * Plays the next story row. A row is read as [0] conversation number (1-based), [1] step type,
     * [2] sender (0 is the user), [3] payload and [4] a delay string. messageIndex moves forward
     * before the row is read, which is why the constructor starts it one below currentStep.
     */
    private void advanceStep() {
        messageIndex = messageIndex + 1;
        // Nothing in this class sets canAdvance back to true. It turns false past storyLimit, or
        // once any conversation has been opened or the list shown (stepState not 0).
        if (messageIndex >= GameRenderer.storyLimit || stepState != 0) {
            canAdvance = false;
        }
        // Past the last row the screen is replaced by MainMenuScreen2 after 2 s. If storyRows is
        // empty this happens on the first call, because messageIndex starts at -1.
        if (messageIndex >= GameRenderer.storyRows.length) {
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    GameRenderer.uiCallback.s();
                    game.replaceScreen(new MainMenuScreen2(game));
                    disposeResources();
                }
            }, 2f);
            return;
        }
        final int step = Integer.parseInt(GameRenderer.storyRows[messageIndex][0]);
        final int stepType = Integer.parseInt(GameRenderer.storyRows[messageIndex][1]);
        final int msgType = Integer.parseInt(GameRenderer.storyRows[messageIndex][2]);
        final String msg = GameRenderer.storyRows[messageIndex][3];
        final float requiredDelay = parseDelay(GameRenderer.storyRows[messageIndex][4]);
        // Step types handled here: 0 text, 2 text typed into the box but not sent, 3 delete a
        // count of typed characters, 4 and 6 images, 5 the full-screen overlay, 7 a typing
        // indicator for a given time. Any other type does nothing and the story stops advancing.
        switch (stepType) {
            case 0:
                // Rows from another sender (msgType not 0) are handed over at once, because the
                // handler then applies requiredDelay itself. The user's own rows wait here first.
                float busyGap = (msgType != 0) ? 0 : requiredDelay;
                e0_2.c(
                        new e0_2.a_2() {
                            @Override
                            public void run() {
                                // messageIndex and stepState are fields, so the handler gets the
                                // values current when the timer fires, not when it was scheduled.
                                handleTextStep(messageIndex, step, msgType, msg, stepState,
                                        requiredDelay);
                            }
                        }, busyGap);
                break;
            case 2:
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        handleChatStep(messageIndex, step, msg, stepState);
                    }
                }, requiredDelay);
                break;
            case 3:
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        handleMessageStep(step, msg, stepState);
                    }
                }, requiredDelay);
                break;
            case 4:
            case 6:
                float optionWait = (msgType != 0) ? 0 : requiredDelay;
                e0_2.c(
                        new e0_2.a_2() {
                            @Override
                            public void run() {
                                handleOptionStep(messageIndex, step, stepType, msgType, msg,
                                        stepState, requiredDelay);
                            }
                        }, optionWait);
                break;
            case 5:
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        handleLevelStep(step, stepState);
                    }
                }, requiredDelay);
                break;
            case 7:
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        handleValueStep(step, msgType, msg, stepState);
                    }
                }, requiredDelay);
                break;
            default:
                break;
        }
    }

    /**
     * In an open conversation, any typing indicator from the row's delay string is started first
     * and the overlay waits 0.2 s. extraTextures grows by one, so the new entry's index is the old
     * length.
     */
    final void showUnlockScreen() {
        float delay = 0;
        if (stepState == 2) {
            String lastMsg = GameRenderer.storyRows[messageIndex][4];
            if (needsTyping(lastMsg)) {
                hideTypingAfter(parseStepIndex(lastMsg), parseDelaySeconds(lastMsg));
                delay = 0.2f;
            }
        }
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                p1.j_2[] arr;
                arr = new p1.j_2[GameRenderer.extraTextures.length + 1];
                System.arraycopy(GameRenderer.extraTextures, 0, arr, 0, GameRenderer.extraTextures.length);
                GameRenderer.extraTextures = arr;
                overlayWhite = new w1.e_2(new o1.m_2("setting/white.png"));
                overlayWhite.r0(screenWidth, screenHeight);
                overlayWhite.p0(screenWidth * 0.5f, screenHeight * 0.5f, 1);
                stage.Q(overlayWhite);
                int lastIndex = GameRenderer.extraTextures.length - 1;
                GameRenderer.extraTextures[lastIndex] = y1.u_2.a();
                w1.e_2 fullScreen = new w1.e_2(GameRenderer.extraTextures[lastIndex]);
                Runnable removeAction = new Runnable() {
                    @Override
                    public void run() {
                        overlayWhite.u0(false);
                        fullScreen.u0(false);
                        e0_2.c(new e0_2.a_2() {
                            @Override
                            public void run() {
                                wallpaper.k(v1.a_2.u(advanceRunnable));
                            }
                        }, 0.4f);
                    }
                };
                fullScreen.r0(screenWidth, screenHeight);
                fullScreen.p0(screenWidth * 0.5f, screenHeight * 0.5f, 1);
                stage.Q(fullScreen);
                GameRenderer.sounds[7].z();
                fullScreen.k(v1.a_2.z(
                        v1.a_2.g(0), v1.a_2.e(2),
                        v1.a_2.u(removeAction)));
            }
        }, delay);
    }

    private boolean isVowel(Character c) {
        for (int i = 0; i < GameRenderer.storyView.vowels.length; i++) {
            if (GameRenderer.storyView.vowels[i] == c.charValue()) {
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
     * Type 3 step: delete msg characters from the box in conversation indexStory. From the lock
     * screen with no headers, the chain runs header animation, then selection, then runStep. With
     * headers it goes through the list and ReplyGate.
     */
    private void handleMessageStep(int indexStory, String msg, int stepState) {
        if (stepState == 0) {
            if (headers.length == 0) {
                GameRenderer.currentConversation = indexStory - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                        runStep(msg);
                    }
                };
                afterSendAction = new Runnable() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                    }
                };
                afterWaitAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                animateHeaderIn();
                slideInLayout();
            } else {
                GameRenderer.currentConversation = lastContact - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[lastContact - 1]);
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterWaitAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterSendAction = new ReplyGate(this, indexStory, msg);
                slideInLayout();
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                        e0_2.c(new e0_2.a_2() {
                            @Override
                            public void run() {
                                animateHeaderIn();
                            }
                        }, 0.3f);
                    }
                }, 0.3f);
            }
        } else if (stepState == 2) {
            // The same three cases recur in every handler for an open chat. Same conversation: act
            // now. Header showing while the chat is in view: switch without the list. Otherwise
            // return to the list first, or select directly while a header is showing.
            if (GameRenderer.currentConversation + 1 == indexStory) {
                runStep(msg);
            } else if (scrolling && scrollingAtEnd) {
                resetTopMessage();
                if (typingIndicator != null && typingIndicator.U()) {
                    typingIndicator.u0(false);
                }
                GameRenderer.currentConversation = indexStory - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                rebuildConversation(GameRenderer.currentConversation);
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        runStep(msg);
                    }
                }, 0.3f);
            } else {
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                        runStep(msg);
                    }
                };
                if (!scrolling) {
                    afterWaitAction = new ReplyRetry(this, indexStory);
                    slideInLayout();
                } else {
                    GameRenderer.currentConversation = indexStory - 1;
                    contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    selectConversation(GameRenderer.currentConversation);
                }
            }
        }
    }

    /**
     * An empty string counts as all vowels.
     */
    private boolean allVowels(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isVowel(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Type 7 step: show the typing indicator for msg seconds. delay adds the time taken by the
     * animations before typing starts, so the story resumes after it.
     */
    private void handleValueStep(int indexStory, int msgType, String msg, int stepState) {
        float customTime = Float.parseFloat(msg);
        float delay;
        if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                && (GameRenderer.typingEnabled || getOptionTexts(indexStory).length < 2)) {
            if (stepState == 0) {
                if (headers.length == 0) {
                    GameRenderer.currentConversation = indexStory - 1;
                    contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    // 1.2 s until selectConversation runs, plus 0.8 s until afterReplyAction
                    // starts typing.
                    delay = (Float.parseFloat(msg) + 2f);
                    afterReplyAction = new Runnable() {
                        @Override
                        public void run() {
                            hideTypingAfter(msgType, customTime);
                        }
                    };
                    afterSendAction = new Runnable() {
                        @Override
                        public void run() {
                            selectConversation(GameRenderer.currentConversation);
                        }
                    };
                    afterWaitAction = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    animateHeaderIn();
                    slideInLayout();
                } else {
                    GameRenderer.currentConversation = lastContact - 1;
                    contactNameLabel.Q0(GameRenderer.conversationNames[lastContact - 1]);
                    afterReplyAction = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    afterWaitAction = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                    // if last contact is the
                    // same as currently tagged
                    delay = (lastContact == indexStory)
                            ? (Float.parseFloat(msg) + 1.8f)
                            : (Float.parseFloat(msg) + 3.4f);
                    afterSendAction = new TypingStep(this, indexStory, msgType, customTime);
                    slideInLayout();
                    e0_2.c(new e0_2.a_2() {
                        @Override
                        public void run() {
                            selectConversation(GameRenderer.currentConversation);
                            e0_2.c(new e0_2.a_2() {
                                @Override
                                public void run() {
                                    animateHeaderIn();
                                }
                            }, 0.3f);
                        }
                    }, 0.3f);
                }
            } else if (stepState == 2) {
                if (GameRenderer.currentConversation + 1 == indexStory) {
                    delay = (Float.parseFloat(msg));
                    hideTypingAfter(msgType, delay);
                } else if (scrolling && scrollingAtEnd) {
                    resetTopMessage();
                    if (typingIndicator != null && typingIndicator.U()) {
                        typingIndicator.u0(false);
                    }
                    GameRenderer.currentConversation = indexStory - 1;
                    contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    rebuildConversation(GameRenderer.currentConversation);
                    // Covers the 0.3 s wait before typing begins.
                    delay = Float.parseFloat(msg) + 0.3f;
                    e0_2.c(new e0_2.a_2() {
                        @Override
                        public void run() {
                            hideTypingAfter(msgType, customTime);
                        }
                    }, 0.3f);
                } else {
                    afterReplyAction = new Runnable() {
                        @Override
                        public void run() {
                            hideTypingAfter(msgType, customTime);
                        }
                    };
                    if (!scrolling) {
                        delay = (Float.parseFloat(msg) + 2f);
                        afterWaitAction = new TypingRetry(this, indexStory);
                        slideInLayout();
                    } else {
                        // Covers selectConversation's 0.8 s before afterReplyAction.
                        delay = (Float.parseFloat(msg) + 0.8f);
                        GameRenderer.currentConversation = indexStory - 1;
                        contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                        selectConversation(GameRenderer.currentConversation);
                    }
                }
            } else {
                delay = 0;
            }
        } else {
            // Outside iMessage chats, or without typing in multi-participant chats, nothing is
            // shown and the story moves on at once.
            delay = 0;
        }
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                wallpaper.k(v1.a_2.u(advanceRunnable));
            }
        }, delay);
    }

    /**
     * Types msg into the box one character at a time, starting at charIndex. stepType is used here
     * as a storyRows index. isTyping true ends with the text sent as a user bubble; false keeps it
     * in typedText and advances the story after 0.4 s.
     */
    final void typeMessage(int stepType, String chatMSG, int charIndex, boolean isTyping) {
        // At the start, text left from earlier type 2 steps is put back into the box. The typing
        // indicator from the row's delay string is then started, if one applies.
        if (charIndex == 0) {
            if (!GameRenderer.typedText.equals("")) {
                GameRenderer.storyView.typingBox.m1(false);
                GameRenderer.storyView.typingBox
                        .o1(GameRenderer.storyView.typingStyle);
                GameRenderer.storyView.typingBox.p1(GameRenderer.typedText);

                GameRenderer.storyView.sendButton.z1().a = specialSkin.m("send");
            }
            String checkText = GameRenderer.storyRows[stepType][4];
            if (needsTyping(checkText)) {
                hideTypingAfter(parseStepIndex(checkText), parseDelaySeconds(checkText));
            }
        }
        if (charIndex >= chatMSG.length()) {
            if (isTyping) {
                addTextMessage(stepType, 0, chatMSG, true);
            } else {
                GameRenderer.typedText = GameRenderer.typedText
                        + chatMSG.replace("\r", "").replace("\n", "");
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        wallpaper.k(v1.a_2.u(advanceRunnable));
                    }
                }, 0.4f);
            }
            return;
        }
        if (chatMSG.length() != 0) {
            // Line breaks are skipped without waiting, and the box text never gets them.
            if (chatMSG.charAt(charIndex) == '\r' || chatMSG.charAt(charIndex) == '\n') {
                typeMessage(stepType, chatMSG, charIndex + 1, isTyping);
                return;
            }
        }
        // Only the first character waits typingDelay here. The pace after that is set by
        // CharTyper.
        e0_2.c(new CharTyper(this, chatMSG, charIndex, stepType, isTyping), (charIndex == 0) ? typingDelay : 0);
    }

    /**
     * indexType is the row index, indexStory the conversation number, stepType 4 or 6 and msg the
     * image index.
     */
    private void handleOptionStep(int indexType, int indexStory, int stepType, int msgType,
                                  String msg, int stepState, float requiredDelay) {
        if (stepState == 0 && (msgType == 0 || !canAdvance)) {
            if (headers.length == 0) {
                GameRenderer.currentConversation = indexStory - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                afterReplyAction = new OptionStep(this, msgType, indexType, stepType,
                        msg, indexStory, requiredDelay);
                afterSendAction = new Runnable() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                    }
                };
                afterWaitAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                animateHeaderIn();
                slideInLayout();
            } else {
                GameRenderer.currentConversation = lastContact - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[lastContact - 1]);
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterWaitAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterSendAction = new OptionPick(this, indexStory, msgType, indexType, stepType, msg,
                        requiredDelay);
                slideInLayout();
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                        e0_2.c(new e0_2.a_2() {
                            @Override
                            public void run() {
                                animateHeaderIn();
                            }
                        }, 0.3f);
                    }
                }, 0.3f);
            }
        } else if (stepState == 0) {
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    sendIncomingMedia(indexStory, true);
                }
            }, requiredDelay + 0.3f);
        } else if (stepState == 2) {
            if (GameRenderer.currentConversation + 1 == indexStory) {
                if (msgType == 0) {
                    showOptionReply(indexType, stepType, msgType, Integer.parseInt(msg));
                } else if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                        && (GameRenderer.typingEnabled || getOptionTexts(indexStory).length < 2)) {
                    // Passes stepType as scheduleSelection's mediaType. For 6 no case matches, so
                    // only the indicator is hidden.
                    scheduleSelection(messageIndex, msgType, msg, stepType, requiredDelay);
                } else {
                    e0_2.c(new e0_2.a_2() {
                        @Override
                        public void run() {
                            GameRenderer.sounds[1].z();
                            addImageMessage(messageIndex, msgType, Integer.parseInt(msg), true);
                        }
                    }, requiredDelay);
                }
            } else if (msgType != 0) {
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        resetTopMessage();
                        scrollToLongMessage(indexStory, stepType);
                    }
                }, requiredDelay + 0.3f);
            } else if (scrolling && scrollingAtEnd) {
                resetTopMessage();
                if (typingIndicator != null && typingIndicator.U()) {
                    typingIndicator.u0(false);
                }
                GameRenderer.currentConversation = indexStory - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                rebuildConversation(GameRenderer.currentConversation);
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        showOptionReply(indexType, stepType, msgType,
                                Integer.parseInt(msg));
                    }
                }, 0.6f);
            } else {
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                        showOptionReply(indexType, stepType, msgType, Integer.parseInt(msg));
                    }
                };
                if (!scrolling) {
                    afterWaitAction = new OptionReveal(this, indexStory);
                    slideInLayout();
                } else {
                    GameRenderer.currentConversation = indexStory - 1;
                    contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    selectConversation(GameRenderer.currentConversation);
                }
            }
        }
    }

    /**
     * indexStory is the 1-based participant. Without an image the avatar shows that name's first
     * letter in upper case, or "?" for an empty name.
     */
    private void updateAvatarAt(float y, int indexStory) {
        o1.m_2[] avatars = getAvatarImages(GameRenderer.currentConversation + 1);
        int avatarIndex = indexStory - 1;
        if (avatars[avatarIndex] == null) {
            String name = getOptionTexts(GameRenderer.currentConversation + 1)[avatarIndex];
            char letter = name.length() > 0 ? name.charAt(0) : '?';
            senderAvatar.N1(("" + letter).toUpperCase());
            senderAvatar.z1().a = mainSkin.m("cercle");
        } else {
            senderAvatar.N1("");
            senderAvatar.z1().a = new x1.l_2(
                    new p1.j_2(getAvatarImages(GameRenderer.currentConversation + 1)[avatarIndex]));
        }
        senderAvatar.d1(1);
        senderAvatar.r0(screenWidth * 0.1f, screenWidth * 0.1f);
        senderAvatar.o0((float) screenWidth * 0.1f - senderAvatar.L() / 2, y);
        senderAvatar.A0(0);
    }

    /**
     * indexType is the row index and indexStory the conversation number. Same structure as
     * handleOptionStep, ending in typeMessage for the user or addTextMessage for others.
     */
    private void handleTextStep(int indexType, int indexStory, int msgType, String msg,
                                int stepState, float requiredDelay) {
        if (stepState == 0 && (msgType == 0 || !canAdvance)) {
            if (headers.length == 0) {
                GameRenderer.currentConversation = indexStory - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                afterReplyAction = new TextStep(this, msgType, indexType, msg, indexStory, requiredDelay);
                afterSendAction = new Runnable() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                    }
                };
                afterWaitAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                animateHeaderIn();
                slideInLayout();
            } else {
                GameRenderer.currentConversation = lastContact - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[lastContact - 1]);
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterWaitAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterSendAction = new TextPick(this, indexStory, msgType, indexType, msg, requiredDelay);
                slideInLayout();
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                        e0_2.c(new e0_2.a_2() {
                            @Override
                            public void run() {
                                animateHeaderIn();
                            }
                        }, 0.3f);
                    }
                }, 0.3f);
            }
        } else if (stepState == 0) {
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    sendIncomingMedia(indexStory, false);
                }
            }, requiredDelay + 0.3f);
        } else if (stepState == 2) {
            if (GameRenderer.currentConversation + 1 == indexStory) {
                if (msgType == 0) {
                    typeMessage(indexType, msg, 0, true);
                } else if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                        && (GameRenderer.typingEnabled || getOptionTexts(indexStory).length < 2)) {
                    scheduleSelection(indexType, msgType, msg, 0, requiredDelay);
                } else {
                    e0_2.c(new e0_2.a_2() {
                        @Override
                        public void run() {
                            GameRenderer.sounds[1].z();
                            addTextMessage(indexType, msgType, msg, true);
                        }
                    }, requiredDelay);
                }
            } else if (msgType != 0) {
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        resetTopMessage();
                        scrollToLongMessage(indexStory, 0);
                    }
                }, requiredDelay + 0.3f);
            } else if (scrolling && scrollingAtEnd) {
                resetTopMessage();
                if (typingIndicator != null && typingIndicator.U()) {
                    typingIndicator.u0(false);
                }
                GameRenderer.currentConversation = indexStory - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                rebuildConversation(GameRenderer.currentConversation);
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        typeMessage(indexType, msg, 0, true);
                    }
                }, 0.3f);
            } else {
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                        typeMessage(indexType, msg, 0, true);
                    }
                };
                if (!scrolling) {
                    afterWaitAction = new TextReveal(this, indexStory);
                    slideInLayout();
                } else {
                    GameRenderer.currentConversation = indexStory - 1;
                    contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    selectConversation(GameRenderer.currentConversation);
                }
            }
        }
    }

    /**
     * Type 5 step. Before any chat has opened and while canAdvance holds, it just shows the
     * overlay after 0.3 s.
     */
    private void handleLevelStep(int indexStory, int stepState) {
        if (stepState == 0 && !canAdvance) {
            if (headers.length == 0) {
                GameRenderer.currentConversation = indexStory - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                        showUnlockScreen();
                    }
                };
                afterSendAction = new Runnable() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                    }
                };
                afterWaitAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                animateHeaderIn();
                slideInLayout();
            } else {
                GameRenderer.currentConversation = lastContact - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[lastContact - 1]);
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterWaitAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterSendAction = new UnlockGate(this, indexStory);
                slideInLayout();
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                        e0_2.c(new e0_2.a_2() {
                            @Override
                            public void run() {
                                animateHeaderIn();
                            }
                        }, 0.3f);
                    }
                }, 0.3f);
            }
        } else if (stepState == 0) {
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    showUnlockScreen();
                }
            }, 0.3f);
        } else if (stepState == 2) {
            if (GameRenderer.currentConversation + 1 == indexStory) {
                showUnlockScreen();
            } else if (scrolling && scrollingAtEnd) {
                resetTopMessage();
                if (typingIndicator != null && typingIndicator.U()) {
                    typingIndicator.u0(false);
                }
                GameRenderer.currentConversation = indexStory - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                rebuildConversation(GameRenderer.currentConversation);
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        showUnlockScreen();
                    }
                }, 0.3f);
            } else {
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                        showUnlockScreen();
                    }
                };
                if (!scrolling) {
                    afterWaitAction = new UnlockReveal(this, indexStory);
                    slideInLayout();
                } else {
                    GameRenderer.currentConversation = indexStory - 1;
                    contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    selectConversation(GameRenderer.currentConversation);
                }
            }
        }
    }

    /**
     * Arguments by position: indexStory is the row index, messageType the conversation number and
     * indexType the stepState. Type 2 step: text is typed into the box but not sent.
     */
    private void handleChatStep(final int indexStory, final int messageType, final String msg,
                                int indexType) {
        if (indexType == 0) {
            if (headers.length == 0) {
                GameRenderer.currentConversation = messageType - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                        typeMessage(indexStory, msg, 0, false);
                    }
                };
                afterSendAction = new Runnable() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                    }
                };
                afterWaitAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                animateHeaderIn();
                slideInLayout();
            } else {
                GameRenderer.currentConversation = lastContact - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[lastContact - 1]);
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterWaitAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                afterSendAction = new ChatPick(this, messageType, indexStory, msg);

                slideInLayout();

                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        selectConversation(GameRenderer.currentConversation);
                        e0_2.c(new e0_2.a_2() {
                            @Override
                            public void run() {
                                animateHeaderIn();
                            }
                        }, 0.3f);
                    }
                }, 0.3f);
            }
        } else if (indexType == 2) {
            if (GameRenderer.currentConversation + 1 == messageType) {
                typeMessage(indexStory, msg, 0, false);
            } else if (scrolling && scrollingAtEnd) {
                resetTopMessage();
                if (typingIndicator != null && typingIndicator.U()) {
                    typingIndicator.u0(false);
                }
                GameRenderer.currentConversation = messageType - 1;
                contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                rebuildConversation(GameRenderer.currentConversation);
                e0_2.c(new e0_2.a_2() {
                    @Override
                    public void run() {
                        typeMessage(indexStory, msg, 0, false);
                    }
                }, 0.3f);
            } else {
                afterReplyAction = new Runnable() {
                    @Override
                    public void run() {
                        typeMessage(indexStory, msg, 0, false);
                    }
                };
                if (!scrolling) {
                    afterWaitAction = new ChatReveal(this, messageType);
                    slideInLayout();
                } else {
                    GameRenderer.currentConversation = messageType - 1;
                    contactNameLabel.Q0(GameRenderer.conversationNames[GameRenderer.currentConversation]);
                    selectConversation(GameRenderer.currentConversation);
                }
            }
        }
    }

    /**
     * dataType 10 to 14 use the skin name as given. All others get GameRenderer.iconSuffix
     * appended, so the skin must hold both variants.
     */
    private void addStatusIcon(String name, float width, float height, float x, float anchorX,
                               float y, float anchorY, int dataType) {
        w1.e_2 icon;
        if (dataType == 10 || dataType == 11 || dataType == 12 || dataType == 13
                || dataType == 14) {
            icon = new w1.e_2(mainSkin.m(name));
        } else {
            icon = new w1.e_2(mainSkin.m(name + GameRenderer.iconSuffix));
        }
        icon.r0(width, height);
        icon.l0(icon.L() / 2, icon.z() / 2);
        icon.o0(x - anchorX * icon.L(), y - anchorY
                * icon.z());

        stage.Q(icon);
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

    /**
     * The anchors give the part of the label placed at x and y: an anchorX of 1 right-aligns at x,
     * 0.5 centres on it.
     */
    private void addStatusLabel(String text, p1.b_2 f, o1.b_2 color, int orientation, float x,
                                float anchorX,
                                float y, float anchorY, int dataType) {
        w1.h_2 ll = new w1.h_2(text, new w1.h_2.a_2(f, color));
        ll.F0();
        ll.K0(orientation);
        ll.o0(x - anchorX * ll.L(), y
                - anchorY * ll.z());
        ll.i0((GameRenderer.iconSuffix.equals("_w"))
                ? o1.b_2.e : o1.b_2.i);
        stage.Q(ll);
        switch (dataType) {
            case 2:
                networkLabel = ll;
                break;
            case 4:
                carrierLabel = ll;
                break;
            case 6:
                batteryLabel = ll;
                break;
            case 7:
                dateLabel = ll;
                break;
            default:
                break;
        }
    }

    /**
     * Appends a text row and its bubble. Any user message also takes along text still in the box
     * from earlier type 2 steps: typedText "Hel" plus msg "lo" is sent as "Hello", passed through
     * the box so the bubble gets the box's line breaks.
     */
    final void addTextMessage(int indexStory, int messageType, String msg, boolean isTyping) {
        int[][] temp = new int[messageRows.length + 1][6];
        System.arraycopy(messageRows, 0, temp, 0, messageRows.length);
        messageRows = temp;
        messageRows[messageRows.length - 1][0] = indexStory;
        messageRows[messageRows.length - 1][1] = 0;
        messageRows[messageRows.length - 1][2] = -1;
        messageRows[messageRows.length - 1][3] = -1;
        messageRows[messageRows.length - 1][4] = messageType;
        messageRows[messageRows.length - 1][5] = 0;
        MessageBubble[] temp2 = new MessageBubble[messageBubbles.length + 1];
        System.arraycopy(messageBubbles, 0, temp2, 0, messageBubbles.length);
        messageBubbles = temp2;
        if (messageType == 0 && !GameRenderer.typedText.equals("")) {
            String typed = GameRenderer.typedText.replace("\n", "").replace("\r", "");
            String incoming = msg.replace("\n", "").replace("\r", "");
            GameRenderer.storyView.typingBox.p1(typed + incoming);
            GameRenderer.storyView.typingBox.o1(GameRenderer.storyView.typingStyle);
            GameRenderer.storyView.typingBox.m1(false);
            GameRenderer.storyView.H3(true);
            GameRenderer.storyView.typingBox.w1();
            msg = GameRenderer.storyView.z3();
            GameRenderer.storyView.u3();
            GameRenderer.storyView.H3(false);
        }
        // This is the only bubble kind that gets O1(stage).
        messageBubbles[messageBubbles.length - 1] = createTextBubble(messageType, msg, isTyping);
        messageBubbles[messageBubbles.length - 1].O1(stage);

        if (messageType == 0) {
            lastBubble = messageBubbles[messageBubbles.length - 1];
            if (isTyping) {
                messageBubbles[messageBubbles.length - 1].u0(false);
                GameRenderer.storyView.typingBox.k0((float) screenWidth / 12);
            }
        }
        layoutMessages(isTyping, 0.4f);
        // if sender is user, and the last row is a simple message row.
        if (messageType == 0 && isTyping) {
            int optionCount = getOptionTexts(GameRenderer.currentConversation + 1).length;
            float y = messageBubbles[messageBubbles.length - 1].O();
            float x = messageBubbles[messageBubbles.length - 1].M();
            if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0 && optionCount < 2) {
                if (statusLabels[1].O() != 0
                        && sentLabel.U()
                        && statusLabels[1].O() < messageBubbles[messageBubbles.length - 1]
                        .O() + messageBubbles[messageBubbles.length - 1].z()) {
                    y = statusLabels[1].O()
                            - messageBubbles[messageBubbles.length - 1].z()
                            - (float) (screenHeight) * 0.0025f;
                }
                messageBubbles[messageBubbles.length - 1].u0(true);
                messageBubbles[messageBubbles.length - 1]
                        .k(v1.a_2.A(v1.a_2.n(v1.a_2.v(0.5f, 0.2f),
                                v1.a_2.j(GameRenderer.storyView.typingBox.N(1),
                                        GameRenderer.storyView.typingBox.P(1), 1)),
                                v1.a_2.u(slideDownRunnable),
                                v1.a_2.n(
                                        v1.a_2.w(1f, 1f, 0.2f),
                                        v1.a_2.h(x, y,
                                                0.2f)),
                                v1.a_2.u(this.slideUpRunnable)));
            } else {
                messageBubbles[messageBubbles.length - 1].u0(true);
                messageBubbles[messageBubbles.length - 1]
                        .k(v1.a_2.z(v1.a_2.n(v1.a_2.j(GameRenderer.storyView.typingBox.N(1),
                                        GameRenderer.storyView.typingBox.P(1), 1),
                                        v1.a_2.v(0.5f, 0.2f)),
                        v1.a_2.u(slideDownRunnable),
                        v1.a_2.n(
                                v1.a_2.h(x, y,
                                        0.2f),
                                v1.a_2.w(1f, 1f, 0.2f))));
            }
            // The last index is read when the timer fires, as in addImageMessage.
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    messageBubbles[messageBubbles.length - 1].A0(0);
                }
            }, 0.2f);
        }
        // Every user message clears typedText, so typed text is never sent twice.
        if (messageType == 0) {
            GameRenderer.typedText = "";
        }
    }

    private void createSenderAvatar(float y) {
        w1.q_2.a_2 aa = new w1.q_2.a_2();
        aa.a = mainSkin.m("cercle");
        aa.p = GameRenderer.statusFonts[0];
        aa.q = o1.b_2.e;
        senderAvatar = new w1.q_2("", aa);
        senderAvatar.J1().O0(1, 1.2f);
        senderAvatar.J1().K0(1);
        senderAvatar.J1().R0(false);
        senderAvatar.d1(1);
        senderAvatar.r0(screenWidth * 0.1f, screenWidth * 0.1f);
        senderAvatar.o0(
                (scrollingAtEnd) ? (float) screenWidth * 0.1f - senderAvatar.L() / 2
                        : (float) screenWidth * 0.1f - senderAvatar.L() / 2 + screenWidth,
                y);

        stage.Q(senderAvatar);
        senderAvatar.A0(0);
        senderAvatar.u0(false);
    }

    /**
     * coordval is the 0-based participant. Same image or initial rule as updateAvatarAt, placed at
     * 10% of width, or one screen width further right while scrollingAtEnd is false.
     */
    private void addBubbleAt(float y, int coordval) {
        w1.q_2[] temp = new w1.q_2[avatarBubbles.length + 1];
        System.arraycopy(avatarBubbles, 0, temp, 0, avatarBubbles.length);
        avatarBubbles = temp;
        w1.q_2.a_2 aa = new w1.q_2.a_2();
        aa.a = mainSkin.m("cercle");
        aa.p = GameRenderer.statusFonts[0];
        aa.q = o1.b_2.e;
        avatarBubbles[avatarBubbles.length - 1] = new w1.q_2("", aa);
        avatarBubbles[avatarBubbles.length - 1].J1().O0(1, 1.2f);
        avatarBubbles[avatarBubbles.length - 1].J1().K0(1);
        avatarBubbles[avatarBubbles.length - 1].J1().R0(false);
        if (getAvatarImages(GameRenderer.currentConversation + 1)[coordval] == null) {
            String name = getOptionTexts(GameRenderer.currentConversation + 1)[coordval];
            char letter = '?';
            letter = name.length() > 0 ? name.charAt(0) : letter;
            avatarBubbles[avatarBubbles.length - 1].N1(("" + letter).toUpperCase());
        } else {
            aa.a = new x1.l_2(
                    new p1.j_2(getAvatarImages(GameRenderer.currentConversation + 1)[coordval]));
            avatarBubbles[avatarBubbles.length - 1].N1("");
            avatarBubbles[avatarBubbles.length - 1].z1().a = new x1.l_2(
                    new p1.j_2(getAvatarImages(GameRenderer.currentConversation + 1)[coordval]));
        }
        avatarBubbles[avatarBubbles.length - 1].d1(1);
        avatarBubbles[avatarBubbles.length - 1].r0(screenWidth * 0.1f, screenWidth * 0.1f);
        float newX = (float) screenWidth * 0.1f
                - avatarBubbles[avatarBubbles.length - 1].L() / 2;
        avatarBubbles[avatarBubbles.length - 1].o0(
                (scrollingAtEnd) ? newX : newX + screenWidth,
                y);
        stage.Q(avatarBubbles[avatarBubbles.length - 1]);
        avatarBubbles[avatarBubbles.length - 1].A0(0);
    }

    /**
     * Starts one screen width to the left, so the list comes into view only after slideInLayout.
     */
    private void addRowIcon(String name, float width, float height, float x, float y, int layer,
                            int extra) {
        w1.e_2 icon = new w1.e_2(mainSkin.m(name));

        icon.r0(width, height);
        icon.l0(icon.L() / 2, icon.z() / 2);
        icon.o0(x - screenWidth, y);

        stage.Q(icon);
        switch (layer) {
            case 1:
                rowArrows[extra] = icon;
                break;
            case 2:
                bottomBar = icon;
                icon.A0(0);
                break;
            default:
                break;
        }
    }

    /**
     * Groups 3 and 4 come from the keyboard skin and all others from the button skin; group 0 is
     * kept as titleBar for the slides.
     */
    private void addSystemIcon(String name, float width, float height, float x, float y,
                               int group) {
        w1.e_2 icon;
        if (group == 3 || group == 4) {
            icon = new w1.e_2(specialSkin.m(name));
        } else {
            icon = new w1.e_2(mainSkin.m(name));
        }
        icon.r0(width, height);
        icon.l0(icon.L() / 2, icon.z() / 2);
        icon.o0(x, y);
        if (group == 0) {
            titleBar = icon;
        }
        stage.Q(icon);
    }

    private void addRowLabel(String text, p1.b_2 f, int orientation, float x, float anchorX, float y,
                             o1.b_2 c,
                             int layer, int extra) {
        w1.h_2 ll = new w1.h_2(text, new w1.h_2.a_2(f, o1.b_2.e));
        ll.F0();
        ll.K0(orientation);
        ll.o0(x - anchorX * ll.L()
                - screenWidth, y);
        ll.i0(c);
        switch (layer) {
            case 1:
                rowNames[extra] = ll;
                break;
            case 2:
                rowTexts[extra] = ll;
                break;
            default:
                break;
        }
        stage.Q(ll);
    }

    /**
     * position selects where the label is kept: -1 the contact name, 1 a sender name in
     * receivedTexts (raised by 20% of its height), 2 statusLabels, 3 the status bar time. Other
     * values are only added to the stage.
     */
    private void addLabel(String text, p1.b_2 f, int orientation, float x, float anchorX, float y,
                          o1.b_2 c,
                          int position) {
        w1.h_2 ll = new w1.h_2(text, new w1.h_2.a_2(f,
                o1.b_2.e));
        ll.F0();
        ll.K0(orientation);
        ll.o0(x - anchorX * ll.L(), y);
        ll.i0(c);
        stage.Q(ll);
        if (position == -1) {
            contactNameLabel = ll;
        } else if (position == 1) {
            w1.h_2[] temp = new w1.h_2[receivedTexts.length + 1];
            System.arraycopy(receivedTexts, 0, temp, 0, receivedTexts.length);
            receivedTexts = temp;
            ll.A0(0);
            receivedTexts[receivedTexts.length - 1] = ll;
            receivedTexts[receivedTexts.length - 1].y0(receivedTexts[receivedTexts.length - 1].O()
                    + receivedTexts[receivedTexts.length - 1].z() * 0.2f);
        } else if (position == 2) {
            w1.h_2[] temp = new w1.h_2[statusLabels.length + 1];
            System.arraycopy(statusLabels, 0, temp, 0, statusLabels.length);
            statusLabels = temp;
            ll.A0(0);
            statusLabels[temp.length - 1] = ll;
            // The second status label is the "Delivered" text, and it alone also gets a sentLabel
            // container sized screenWidth/5.67 by screenWidth/19.46. statusLabels[0] and [1] are
            // used throughout, so the first two position-2 labels must be the service label and
            // then Delivered.
            if (statusLabels.length == 2) {
                w1.h_2 rowLL = new w1.h_2(text, new w1.h_2.a_2(
                        f,
                        o1.b_2.e));
                rowLL.F0();
                rowLL.K0(orientation);
                rowLL.i0(c);
                sentLabel = new w1.d_2<>(rowLL);
                sentLabel.V0(true);
                sentLabel.c1(((float) screenWidth) / 5.67f, ((float) screenWidth) / 19.46f);
                sentLabel.l0(sentLabel.L() / 2,
                        sentLabel.z() / 2);
                sentLabel.o0(ll.M()
                        + ll.L() / 2, ll.O());
                stage.Q(sentLabel);
                sentLabel.A0(0);
            }
        } else if (position == 3) {
            statusTimeLabel = ll;
        }
    }

    /**
     * Row id sits (id + 1) row heights below bottomBar, each row 1/9 of the screen tall, starting
     * one screen width to the left.
     */
    private void addRowBackground(int id) {
        w1.a_2.b_2 friendBtnStyle = new w1.a_2.b_2();
        friendBtnStyle.a = mainSkin.m("msgback");
        friendBtnStyle.b = mainSkin.m("msgback_p");
        rowBackgrounds[id] = new w1.a_2(
                friendBtnStyle);
        rowBackgrounds[id].r0(screenWidth,
                screenHeight / 9.0f);
        rowBackgrounds[id].o0(-screenWidth,
                bottomBar.O() - rowBackgrounds[id].z() * (id + 1));
        stage.Q(rowBackgrounds[id]);
        rowBackgrounds[id].A0(0);
    }

    /**
     * count is the number of characters to delete, capped at typedText's length. With nothing to
     * delete, continueStory is set after 0.3 s so render runs the Backspacer.
     */
    final void runStep(String count) {
        String lastStep = GameRenderer.storyRows[messageIndex][4];
        if (needsTyping(lastStep)) {
            hideTypingAfter(parseStepIndex(lastStep), parseDelaySeconds(lastStep));
        }
        int deleteCount = Integer.parseInt(count);
        deleteCount = (deleteCount > GameRenderer.typedText.length()) ? GameRenderer.typedText.length() : deleteCount;

        if (deleteCount == 0) {
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    GameRenderer.continueStory = true;
                }
            }, 0.3f);
        } else {
            GameRenderer.storyView.Q0(typingDelay);
        }
        // render runs pendingAction only while actionReady is set, so both are assigned here
        // together.
        pendingAction = new Backspacer(this, deleteCount);
        actionReady = true;
    }

    /**
     * Each new header is 90% by 1/17.5 of the screen, centred at 60% height.
     */
    private void addHeaderEntry(String originalMSG, String reply) {
        MessageBubble2[] headers2 = new MessageBubble2[headers.length + 1];
        System.arraycopy(headers, 0, headers2, 0, headers.length);
        headers = headers2;
        headers[headers.length - 1] = new MessageBubble2(mainSkin, "msg_head", originalMSG, reply,
                stage);
        headers[headers.length - 1].r0(screenWidth * 0.9f, screenHeight
                / 17.5f);
        headers[headers.length - 1].p0(screenWidth * 0.5f, screenHeight * 0.60f, 1);
    }

    /**
     * Weekday and month names always come from Locale.US, and the day of month is not padded.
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
     * Last two digits in tenths of a second, e.g. "...15" gives 1.5 s. Strings under 4 characters
     * give 0.
     */
    private float parseDelaySeconds(String text) {
        if (text.length() < 4) {
            return 0;
        }
        int a = Integer.parseInt(text.substring(text.length() - 2));
        return a * 0.1f;
    }

    /**
     * The two digits before the last two, e.g. "2.50315" gives 3. The callers pass this on as the
     * 1-based sender whose avatar and typing indicator are shown.
     */
    private int parseStepIndex(String text) {
        if (text.length() < 4) {
            return 0;
        }
        String a = text.substring(text.length() - 4, text.length() - 2);
        return Integer.parseInt(a);
    }

    /**
     * The same examples give heights of 500 and 1300. When width is the limit, height only follows
     * the same scale factor.
     */
    private float fitHeight(float width, float height) {
        float maxWidth = screenWidth * 0.7f;
        float maxHeight = screenHeight * 0.65f;
        if (width <= maxWidth) {
            return Math.min(height, maxHeight);
        } else {
            return maxWidth / width * height;
        }
    }

    /**
     * Example on a 1000×2000 screen: 1400×1000 becomes 700 wide, and 500×2600 becomes 250 wide,
     * because height is capped at 1300.
     */
    private float fitWidth(float width, float height) {
        float maxWidth = screenWidth * 0.7f;
        float maxHeight = screenHeight * 0.65f;
        if (width <= maxWidth) {
            return (height > maxHeight) ? maxHeight / height * width
                    : width;
        } else {
            return maxWidth;
        }
    }

    /**
     * Conversation numbers 1 to 6 map to their participant name sets; any other number gives an
     * empty array, which callers then index. A length under 2 marks a single-recipient chat
     * throughout this class.
     */
    final String[] getOptionTexts(int i) {
        String[] output = new String[0];
        switch (i) {
            case 1:
                output = GameRenderer.messageSet1;
                break;
            case 2:
                output = GameRenderer.messageSet2;
                break;
            case 3:
                output = GameRenderer.messageSet3;
                break;
            case 4:
                output = GameRenderer.messageSet4;
                break;
            case 5:
                output = GameRenderer.messageSet5;
                break;
            case 6:
                output = GameRenderer.messageSet6;
                break;
            default:
                break;
        }
        return output;
    }

    /**
     * Delay strings of 4 or more characters carry two extra 2-digit fields at the end, and only
     * the part before them is the step delay. Example: "2.50315" gives 2.5 here, 3 from
     * parseStepIndex and 1.5 s from parseDelaySeconds. Shorter strings must parse whole as a
     * float.
     */
    private float parseDelay(String text) {
        if (text.length() < 4) {
            return Float.parseFloat(text);
        }
        String a = text.substring(0, text.length() - 4);
        return Float.parseFloat(a);
    }

    public void disposeResources() {
        stage.a();
        mainSkin.a();
        specialSkin.a();
        mainPack.a();
        specialPack.a();
        animationPack.a();
        bubblePack.a();
        bubbleSkin.a();
        sendImageTexture.a();
        if (iconImage != null) {
            iconImage.a();
        }
        errorImage.a();
        if (blankTexture != null) {
            blankTexture.a();
        }
        if (blankPixmap != null) {
            blankPixmap.a();
        }
    }

    @Override
    public void render(p1.h_2 batch) {
        camera.c();
        stage.O();
        stage.e0().F();
        stage.e0().h();
        stage.Z();
        batch.N(camera.f);
        batch.F();
        batch.h();
        // Each flag is cleared before it is acted on, so it takes effect once. The navigation
        // cases replace the screen and free this screen's resources.
        if (GameRenderer.slideInPending) {
            GameRenderer.slideInPending = false;
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    wallpaper.k(v1.a_2.u(advanceRunnable));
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
            if (actionReady) {
                actionReady = false;
                wallpaper.k(v1.a_2.u(pendingAction));
            }
        }
        if (GameRenderer.navigateToMain) {
            GameRenderer.navigateToMain = false;
            game.replaceScreen(new MainMenuScreen2(game));
            disposeResources();
        }
        if (GameRenderer.refreshPending) {
            GameRenderer.refreshPending = false;
            layoutMessages(false, 0);
        }
    }
}
