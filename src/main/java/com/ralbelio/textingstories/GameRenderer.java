package com.ralbelio.textingstories;

import j1.i_2;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Date;

import o1.m_2;

import p1.h_2;
import p1.j_2;

import app.story.EmojiConverter;
import app.story.ScreenStack;
import app.story.StoryView;
import app.story.SplashScreen;

import animation.StretchableAnimation;

/**
 * Owns the sprite batch and the screen stack. Most app state lives in public static fields that
 * any class can read or replace.
 */
public class GameRenderer extends j1.d_2 {
    public static String currentStory;
    public static String currentVideo;
    public static String lastError;
    public static String userName = "user";
    public static String networkType = "LTE";
    public static String batteryLevel = "100%";
    public static String fileSuffix = "_w";
    public static String pendingText = "";
    public static String draftText = "";
    public static String inputText = "", selectedText = "";
    public static Date startDate = new Date();
    public static Date endDate = new Date();
    public static File outputFile;
    public static StoryActions uiCallback;
    public static StoryView storyView;
    public static EmojiConverter emojiConverter;
    public static StretchableAnimation animation0, animation1, animation2, animation3;

    public static String [] storyNames = new String[6];
    public static String [] storyTitles = new String[6];
    public static String [] storyBodies = new String[6];
    /**
     * These arrays start at length 0 rather than null, so loops over them do nothing until they
     * are replaced.
     */
    public static String [] pendingFiles = new String[0];
    public static String [] recentFiles = new String[0];
    public static String [] storyLines = new String[0];
    public static String [] savedStories = new String[0];
    public static String[] fileNames = new String[0];
    public static String[] videoPaths = new String[0];
    private ScreenStack screenStack;

    public static m_2[] textures0 = new m_2[4];
    public static m_2[] textures1 = new m_2[0];
    public static m_2[] textures2 = new m_2[0];
    public static m_2[] textures3 = new m_2[0];
    public static m_2[] textures4 = new m_2[0];
    public static m_2[] textures5 = new m_2[0];
    public static m_2[] textures6 = new m_2[0];
    public static m_2[] textures7 = new m_2[0];
    public static m_2[] textures8 = new m_2[1];
    public static String[] languageCodes = new String[0];
    public static String[] speakerNames = new String[0];
    public static String[] speakerLabels = new String[0];
    public static String[] emojiNames = new String[0];
    public static String[] emojiCodes = new String[0];
    public static String[] fontNames = new String[0];
    public static String[] voiceNames = new String[0];
    /**
     * Dimensions 0 and 5 yield an empty outer array, so storyTable.length stays 0 until it is
     * reassigned.
     */
    public static String[] storyTable[] = (String[][]) Array.newInstance(String.class, 0, 5);
    /**
     * Each array is final and has a single slot. Slot 0 may be replaced, and a() releases whatever
     * it holds.
     */
    public static final p1.b_2[] fontSlot0 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot1 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot2 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot3 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot4 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot5 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot6 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot7 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot8 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot9 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot10 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot11 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot12 = new p1.b_2[1];
    public static final p1.b_2[] fontSlot13 = new p1.b_2[1];
    public static boolean adsDisabled = false;
    public static boolean isStarted;
    public static boolean isStopped;
    public static boolean isRendering;
    public static boolean isTapped;
    public static boolean isWaiting;
    public static boolean isFinished;
    public static boolean isCancelled;
    public static boolean isTablet;
    public static boolean isPortrait;
    public static boolean isLandscape;
    public static boolean isDebug;
    public static boolean isTouchEnabled;
    public static boolean isDrawing;
    public static boolean isLollipopOrLater;
    public static boolean hasOverlay;
    public static boolean isReady;
    public static boolean isSaving, isLoading;
    public static boolean hasExternalStorage;
    public static boolean isAudioOn = false, isMuted = false;
    public static boolean isKeyboardShown = false;
    public static boolean isColorEnabled = false;
    public static boolean isPlaying = false;
    public static boolean hasSound = false, hasVoice = false, hasVideo = false;
    public static boolean isEffectEnabled = false, isTypedDisplayed = false, hasPermission = false, dragging = false, isMenuOpen = false;
    public static boolean userIsTyping = false, isScrolling = false, isFirstFrame = false;
    public static boolean isPaused = false, isEditing = false, isExporting = false;
    public static boolean sizeChanged = false, isRecording = false;

    public static long startTime, lastFrameTime;
    public static int[] stepTimes = new int[6];
    private h_2 batch;

    public static final String[] languageNames = {"Deutsch (Deutschland)", "Deutsch (\u00d6sterreich)", "Deutsch (Schweiz)", "English (Australia)",
            "English (Canada)", "English (India)", "English (UK)", "English (US)", "Emoji", "Espa\u00f1ol (Argentina)", "Espa\u00f1ol (EE. UU.)", "Espa\u00f1ol (Espa\u00f1a)", "Espa\u00f1ol (Latinoam\u00e9rica)", "Espanol (M\u00e9xico)",
            "Fran\u00e7ais (Belgique)", "Fran\u00e7ais (Canada)", "Fran\u00e7ais (France)", "Fran\u00e7ais (Suisse)", "\u0420\u0443\u0441\u0441\u043a\u0430\u044f", "T\u00fcrk\u00e7e"};
    /**
     * Both entries also appear in languageNames.
     */
    public static String[] defaultLanguages = {"English (US)", "Emoji"};
    public static int viewWidth, viewHeight;
    public static k1.b_2[] sprites = new k1.b_2[8];
    public static j_2[] bitmapFonts = new j_2[0];
    public static int adCounter;
    public static int batteryPercent = 100;
    public static int offsetX = 0, offsetY = 0;
    public static int tapCount = 0, tapX = 0, tapY = 0, xDown = 0, yDown = 0;
    public static int currentVolume = 0, fontSize = 0;
    public static int textX = 0, textY = 0;
    public static int frameCounter = 0;
    public static int frameIndex = 0, selectionStart = 0;
    public static int storyIndex = 0, selectedIndex = -1, lineCount = 0, messageCount = 0;
    public static int scrollX = 0, scrollY = 0;
    public static int charIndex = 0;
    public static float scale = 1.0F;
    public static float scrollOffset = 0.0F;
    public static float progress = 0.0F;
    /**
     * These hold the first non-zero size seen by f and are not updated on later resizes.
     */
    static int viewWidth1;
    static int viewHeight1;

    public GameRenderer(StoryActions callback) {
        // The field is static, so a later GameRenderer replaces the callback for every user of
        // uiCallback.
        uiCallback=callback; //Lets any part of the renderer reach the UI through uiCallback
    }

    @Override
    public void a() {
        // Releases every loaded resource
        try {
            for (m_2 textureRegion : GameRenderer.textures0) {
                if (textureRegion != null) {
                    textureRegion.a();
                }
            }
            for (m_2 textureRegion : GameRenderer.textures1) {
                if (textureRegion != null) {
                    textureRegion.a();

                }
            }
            for (m_2 textureRegion : GameRenderer.textures2) {
                if (textureRegion != null) {
                    textureRegion.a();
                }

            }
            for (m_2 textureRegion : GameRenderer.textures3) {
                if (textureRegion != null) {
                    textureRegion.a();
                }
            }
            for (m_2 textureRegion : GameRenderer.textures4) {
                if (textureRegion != null) {
                    textureRegion.a();
                }
            }
            for (m_2 textureRegion : GameRenderer.textures5) {
                if (textureRegion != null) {
                    textureRegion.a();
                }
            }
            for (m_2 textureRegion : GameRenderer.textures6) {
                if (textureRegion != null) {
                    textureRegion.a();
                }
            }
            for (m_2 textureRegion : GameRenderer.textures7) {
                if (textureRegion != null) {
                    textureRegion.a();
                }
            }
            for (k1.b_2 sprite : GameRenderer.sprites) {
                if (sprite != null) {
                    sprite.a();

                }

            }

            if (batch != null) {
                batch.a();
            }

            // Reading the field once means the null check and dispose act on the same reference.
            StoryView storyView = GameRenderer.storyView;
            if (storyView != null) {
                storyView.dispose();
            }

            if (GameRenderer.fontSlot0[0] != null) {
                GameRenderer.fontSlot0[0].a();
            }
            if (GameRenderer.fontSlot1[0] != null) {
                GameRenderer.fontSlot1[0].a();
            }
            if (GameRenderer.fontSlot2[0] != null) {
                GameRenderer.fontSlot2[0].a();
            }
            if (GameRenderer.fontSlot3[0] != null) {
                GameRenderer.fontSlot3[0].a();
            }
            if (GameRenderer.fontSlot4[0] != null) {
                GameRenderer.fontSlot4[0].a();
            }
            if (GameRenderer.fontSlot5[0] != null) {
                GameRenderer.fontSlot5[0].a();
            }
            if (GameRenderer.fontSlot6[0] != null) {
                GameRenderer.fontSlot6[0].a();
            }
            if (GameRenderer.fontSlot7[0] != null) {
                GameRenderer.fontSlot7[0].a();
            }
            if (GameRenderer.fontSlot8[0] != null) {
                GameRenderer.fontSlot8[0].a();
            }
            if (GameRenderer.fontSlot9[0] != null) {
                GameRenderer.fontSlot9[0].a();
            }
            if (GameRenderer.fontSlot10[0] != null) {
                GameRenderer.fontSlot10[0].a();
            }
            if (GameRenderer.fontSlot11[0] != null) {
                GameRenderer.fontSlot11[0].a();
            }
            if (GameRenderer.fontSlot12[0] != null) {
                GameRenderer.fontSlot12[0].a();
            }
            if (GameRenderer.fontSlot13[0] != null) {
                GameRenderer.fontSlot13[0].a();
            }



        } catch (y1.h_2 ignored){
        }
        super.a();

    }

    @Override
    public void b() {
        super.b();
    }

    @Override
    public void c() {
        super.c();
    }

    @Override
    public void d(int i, int i2) {
        super.d(i,i2);
        // Set on every size change. This class only sets it, so whoever reads it must reset it.
        sizeChanged=true;
    }

    @Override
    public void e() {

        // f uses screenStack and batch without null checks, so e must run before the first f.
        batch = new h_2();

        screenStack = new ScreenStack();
        i_2.g.d(1, 1, 1, 1);


        // The splash screen is the first screen on the stack.
        screenStack.pushScreen(new SplashScreen(screenStack));
    }

    @Override
    public void f() {
        super.f();

        i_2.g.f0(16384);
        // The viewport is set to the full current size every frame, so resizes take effect even
        // without d.
        i_2.g.E(0, 0, i_2.b.getWidth(), i_2.b.getHeight());

            // Update runs before render so the drawn frame shows the state from this step.
            screenStack.update(i_2.b.a());
            screenStack.render(batch);


        // Example: if the first frame is 1080 wide, viewWidth1 stays 1080 after a rotation.
        if (viewWidth1 == 0) {
            viewWidth1 = i_2.b.getWidth();
        }

        if (viewHeight1 == 0) {
            viewHeight1 = i_2.b.getHeight();
        }
        // The counter resets only when it equals exactly 6. A value that skips past 6 is never
        // reset here.
        if(frameCounter==6) {

            frameCounter = 0;
            // uiCallback comes from the constructor. It is null if no GameRenderer has been built.
            uiCallback.clearStories();
        }
        // storyView may be null, and it is also disposed in a().
        if(storyView!=null) {
            storyView.update();

        }
        // Once set to true, this flag is never cleared here.
        if(i_2.d.g(21)){
            isLollipopOrLater=true;
        }

    }
}
