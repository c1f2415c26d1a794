/*
 * Drives the libGDX application loop for the story app and holds, in public static fields, the
 * state shared by its screens, the UI callback and the ad code. create must run first: it makes
 * the SpriteBatch and a ScreenStack whose first screen is the splash screen. Each render then
 * clears the frame, updates and draws the stack, records the first window size, calls clearStories
 * when addedActionCount reaches 6, updates storyView and notes the LEFT key. dispose releases the
 * textures, sounds, batch, storyView and fonts held in those fields.
 */
package com.ralbelio.textingstories;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Sound;

import java.lang.reflect.Array;
import java.util.Date;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.story.EmojiConverter;
import app.story.ScreenStack;
import app.story.StoryView;
import app.story.SplashScreen;

import animation.StretchableAnimation;

/**
 * Extends ApplicationAdapter, so only the lifecycle methods it needs are overridden.
 */
public class GameRenderer extends ApplicationAdapter {
    public static int currentConversation;
    public static String selectedWallpaper;
    public static String previousWallpaper;
    public static String userName = "user";
    public static String carrierName = "LTE";
    public static String batteryText = "100%";
    public static String colorSuffix = "_w";
    public static String typedText = "";
    public static String savedDraft = "";
    /**
     * Only displayedText gets the empty-string initializer; pickedImagePath starts as null.
     */
    public static String pickedImagePath, displayedText = "";
    /**
     * Both dates are created at class load, so each starts at the moment the class was loaded.
     */
    public static Date startDate = new Date();
    public static Date storyClock = new Date();
    /**
     * A single multiplexer is created at class load and shared by all code that reaches it through
     * this field.
     */
    public static InputMultiplexer inputMultiplexer = new InputMultiplexer();
    /**
     * Assigned by each GameRenderer constructor, so with more than one renderer the last one
     * constructed wins.
     */
    public static StoryActions uiCallback;
    public static StoryView storyView;
    public static EmojiConverter emojiConverter;
    public static StretchableAnimation meNewBubble, meOldBubble, otherNewBubble, otherOldBubble;

    /**
     * The three conversation arrays and senderTypes each have six slots, and the String entries
     * start as null.
     */
    public static String [] conversationNames = new String[6];
    public static String [] lastMessages = new String[6];
    public static String [] conversationTimes = new String[6];
    /**
     * The names, userPics and picturePaths arrays start empty, so loops over them, such as those
     * in dispose, do nothing until filled arrays are assigned.
     */
    public static String [] names1 = new String[0];
    public static String [] names2 = new String[0];
    public static String [] names3 = new String[0];
    public static String [] names4 = new String[0];
    public static String[] names5 = new String[0];
    public static String[] names6 = new String[0];
    private ScreenStack screenStack;

    /**
     * Four slots, initially null; dispose skips null entries.
     */
    public static Texture[] pickedTextures = new Texture[4];
    public static Texture[] userPics1 = new Texture[0];
    public static Texture[] userPics2 = new Texture[0];
    public static Texture[] userPics3 = new Texture[0];
    public static Texture[] userPics4 = new Texture[0];
    public static Texture[] userPics5 = new Texture[0];
    public static Texture[] userPics6 = new Texture[0];
    public static Texture[] messageImages = new Texture[0];
    /**
     * One slot until a larger array is assigned.
     */
    public static Texture[] wallpapers = new Texture[1];
    public static String[] picturePaths1 = new String[0];
    public static String[] picturePaths2 = new String[0];
    public static String[] picturePaths3 = new String[0];
    public static String[] picturePaths4 = new String[0];
    public static String[] picturePaths5 = new String[0];
    public static String[] picturePaths6 = new String[0];
    public static String[] imagePaths = new String[0];
    /**
     * Dimensions 0 and 5 yield an empty outer array, so storyActions.length stays 0 until it is
     * reassigned.
     */
    public static String[] storyActions[] = (String[][]) Array.newInstance(String.class, 0, 5);
    /**
     * Each array is final and has a single slot. Slot 0 may be replaced, and dispose() releases
     * whatever it holds.
     */
    public static final BitmapFont[] fonts = new BitmapFont[1];
    public static final BitmapFont[] regularSmallAltFonts = new BitmapFont[1];
    public static final BitmapFont[] regularMediumFonts = new BitmapFont[1];
    public static final BitmapFont[] regularMediumAltFonts = new BitmapFont[1];
    public static final BitmapFont[] regularLargeAltFonts = new BitmapFont[1];
    public static final BitmapFont[] timerFonts = new BitmapFont[1];
    public static final BitmapFont[] buttonFonts = new BitmapFont[1];
    public static final BitmapFont[] messageLargeFonts = new BitmapFont[1];
    public static final BitmapFont[] typingFonts = new BitmapFont[1];
    public static final BitmapFont[] messageLargeAltFonts = new BitmapFont[1];
    public static final BitmapFont[] thinHugeFonts = new BitmapFont[1];
    public static final BitmapFont[] thinFonts = new BitmapFont[1];
    public static final BitmapFont[] titleFonts = new BitmapFont[1];
    public static final BitmapFont[] borderedBoldFonts = new BitmapFont[1];
    /**
     * AppOpenManager checks this flag twice: in onStart before trying to show, and again just
     * before calling show.
     */
    public static boolean adsDisabled = false;
    public static boolean backPressed;
    public static boolean logoRemoved;
    public static boolean screenshotAllowed;
    public static boolean keyboardsPurchased;
    public static boolean greenChatPurchased;
    public static boolean extraUsersUnlocked;
    public static boolean pendingSend;
    public static boolean actionChanged;
    public static boolean imagePicked;
    public static boolean openKeyboardConfig;
    public static boolean continueStory;
    public static boolean dateChanged;
    public static boolean defaultBubbles;
    public static boolean leftKeyPressed;
    public static boolean editingWaitRow;
    public static boolean editingEraseRow;
    public static boolean editingTypingData, addingWaitRow;
    public static boolean eraseAdded;
    /**
     * Both flags on this line start false.
     */
    public static boolean exitRequested = false, hasPendingInput = false;
    public static boolean layoutDirty = false;
    public static boolean moveMode = false;
    public static boolean navigateToEditor = false;
    public static boolean navigateToMain = false, navigateToStories = false, numberDirty = false;
    public static boolean openMode = false, pickerFlag = false, pickerHidden = false, pickerShown = false, pickingWallpaper = false;
    public static boolean picturesChanged = false, refreshMarkers = false, reloadImages = false;
    public static boolean saveDirty = false, showIntro = false, slideInPending = false;
    public static boolean startMode = false, storeRequested = false, typingAdded = false, wallpaperChanged = false;
    public static boolean refreshPending = false;

    public static int[] senderTypes = new int[6];
    private SpriteBatch batch;

    /**
     * Twenty display names.
     */
    public static final String[] allLanguages = {"Deutsch (Deutschland)", "Deutsch (\u00d6sterreich)", "Deutsch (Schweiz)", "English (Australia)",
            "English (Canada)", "English (India)", "English (UK)", "English (US)", "Emoji", "Espa\u00f1ol (Argentina)", "Espa\u00f1ol (EE. UU.)", "Espa\u00f1ol (Espa\u00f1a)", "Espa\u00f1ol (Latinoam\u00e9rica)", "Espanol (M\u00e9xico)",
            "Fran\u00e7ais (Belgique)", "Fran\u00e7ais (Canada)", "Fran\u00e7ais (France)", "Fran\u00e7ais (Suisse)", "\u0420\u0443\u0441\u0441\u043a\u0430\u044f", "T\u00fcrk\u00e7e"};
    /**
     * Both entries also appear in allLanguages.
     */
    public static String[] languagesAvailable = {"English (US)", "Emoji"};
    public static int currentUserIndex, storeOrigin;
    /**
     * Eight sound slots; dispose releases each non-null one.
     */
    public static Sound[] sounds = new Sound[8];
    /**
     * Starts empty until an array of regions is assigned.
     */
    public static TextureRegion[] extraTextures = new TextureRegion[0];
    public static int focusItemIndex;
    public static int batteryLevel = 100;
    public static int startAction = 0, selectedAction = 0;
    public static int caretIndex = 0, chapterIndex = 0, chatPosition = 0, chatScroll = 0, chosenEraseCount = 0;
    public static int conversationCount = 0, currentEraseCount = 0;
    public static int moveFrom = 0, moveGroupEnd = 0;
    public static int addedActionCount = 0;
    public static int moveGroupStart = 0, moveTo = 0;
    /**
     * editingSendRow alone starts at -1 rather than 0.
     */
    public static int storyNumber = 0, editingSendRow = -1, pendingPurchase = 0, messageCount = 0;
    public static int pickUserIndex = 0, replyIndex = 0;
    public static int sceneIndex = 0;
    public static int screenshotCount = 0, selectedActionIndex = 0, selectedUser = 0, sendKind = 0;
    public static int stepCount = 0, storyCount = 0, storyRevision = 0, typingIndex = 0;
    public static float fontScale = 1.0F;
    public static float storiesScrollY = 0.0F;
    public static float savedScrollY = 0.0F;
    public static float pendingValue = 0.0F;
    /**
     * These hold the first non-zero size seen by render and are not updated on later resizes.
     */
    static int initialViewWidth;
    static int initialViewHeight;

    /**
     * Storing the callback statically lets code without a renderer reference, such as
     * BillingManager's purchase error path, reach the UI.
     */
    public GameRenderer(StoryActions callback) {
        uiCallback=callback; //Lets any part of the renderer reach the UI through uiCallback
    }

    /**
     * Releases each group in a fixed order: picked textures, user pictures, message images,
     * wallpapers, sounds, the batch, storyView, then the fonts. Each loop skips null slots, so
     * partly filled arrays are handled.
     */
    @Override
    public void dispose() {
        // Releases every loaded resource
        try {
            for (Texture texture : GameRenderer.pickedTextures) {
                if (texture != null) {
                    texture.dispose();
                }
            }
            for (Texture texture : GameRenderer.userPics1) {
                if (texture != null) {
                    texture.dispose();

                }
            }
            for (Texture texture : GameRenderer.userPics2) {
                if (texture != null) {
                    texture.dispose();
                }

            }
            for (Texture texture : GameRenderer.userPics3) {
                if (texture != null) {
                    texture.dispose();
                }
            }
            for (Texture texture : GameRenderer.userPics4) {
                if (texture != null) {
                    texture.dispose();
                }
            }
            for (Texture texture : GameRenderer.userPics5) {
                if (texture != null) {
                    texture.dispose();
                }
            }
            for (Texture texture : GameRenderer.userPics6) {
                if (texture != null) {
                    texture.dispose();
                }
            }
            for (Texture texture : GameRenderer.messageImages) {
                if (texture != null) {
                    texture.dispose();
                }
            }
            for (Texture texture : GameRenderer.wallpapers) {
                if (texture != null) {
                    texture.dispose();
                }
            }
            for (Sound sound : GameRenderer.sounds) {
                if (sound != null) {
                    sound.dispose();

                }

            }

            if (batch != null) {
                batch.dispose();
            }

            // The static field is read once, so the null check and the call use the same
            // reference.
            StoryView storyView = GameRenderer.storyView;
            if (storyView != null) {
                storyView.dispose();
            }

            // Only slot 0 of each font array is released, matching their single-slot size.
            if (GameRenderer.fonts[0] != null) {
                GameRenderer.fonts[0].dispose();
            }
            if (GameRenderer.regularSmallAltFonts[0] != null) {
                GameRenderer.regularSmallAltFonts[0].dispose();
            }
            if (GameRenderer.regularMediumFonts[0] != null) {
                GameRenderer.regularMediumFonts[0].dispose();
            }
            if (GameRenderer.regularMediumAltFonts[0] != null) {
                GameRenderer.regularMediumAltFonts[0].dispose();
            }
            if (GameRenderer.regularLargeAltFonts[0] != null) {
                GameRenderer.regularLargeAltFonts[0].dispose();
            }
            if (GameRenderer.timerFonts[0] != null) {
                GameRenderer.timerFonts[0].dispose();
            }
            if (GameRenderer.buttonFonts[0] != null) {
                GameRenderer.buttonFonts[0].dispose();
            }
            if (GameRenderer.messageLargeFonts[0] != null) {
                GameRenderer.messageLargeFonts[0].dispose();
            }
            if (GameRenderer.typingFonts[0] != null) {
                GameRenderer.typingFonts[0].dispose();
            }
            if (GameRenderer.messageLargeAltFonts[0] != null) {
                GameRenderer.messageLargeAltFonts[0].dispose();
            }
            if (GameRenderer.thinHugeFonts[0] != null) {
                GameRenderer.thinHugeFonts[0].dispose();
            }
            if (GameRenderer.thinFonts[0] != null) {
                GameRenderer.thinFonts[0].dispose();
            }
            if (GameRenderer.titleFonts[0] != null) {
                GameRenderer.titleFonts[0].dispose();
            }
            if (GameRenderer.borderedBoldFonts[0] != null) {
                GameRenderer.borderedBoldFonts[0].dispose();
            }



        } catch (GdxRuntimeException ignored){
        }
        // A GdxRuntimeException from any dispose call above skips the remaining releases, is
        // swallowed, and execution continues here.
        super.dispose();

    }

    /**
     * Only delegates to ApplicationAdapter, whose pause and resume do nothing.
     */
    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Sets refreshPending for code that reacts to size changes; nothing here clears it, and the GL
     * viewport is updated in render instead.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width,height);
        refreshPending=true;
    }

    @Override
    public void create() {

        // render uses screenStack and batch without null checks, so create must run before the first render.
        batch = new SpriteBatch();

        screenStack = new ScreenStack();
        // The clear color is opaque white, and the glClear in render paints each frame with it.
        Gdx.gl.glClearColor(1, 1, 1, 1);


        // The splash screen is the first and only screen on the new stack.
        screenStack.pushScreen(new SplashScreen(screenStack));
    }

    @Override
    public void render() {
        // ApplicationAdapter.render is empty, so this call has no effect on the frame.
        super.render();

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The viewport is set to the full current size every frame, so resizes take effect even
        // without resize.
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            // getDeltaTime gives the seconds since the previous frame. Screens are updated before
            // they are drawn, so each frame draws the state just computed.
            screenStack.update(Gdx.graphics.getDeltaTime());
            screenStack.render(batch);


        // Example: if the first frame is 1080 wide, initialViewWidth stays 1080 after a rotation.
        if (initialViewWidth == 0) {
            // The size is read after drawing, so the first frame with a non-zero width fixes the
            // recorded value.
            initialViewWidth = Gdx.graphics.getWidth();
        }

        // Width and height are checked separately, so a frame that reports zero height still lets
        // a later non-zero height be recorded.
        if (initialViewHeight == 0) {
            initialViewHeight = Gdx.graphics.getHeight();
        }
        // Only an exact count of 6 triggers this, and the counter returns to 0 before
        // clearStories, so each time it reaches 6 gives one call. Example: 5 does nothing, while 6
        // resets to 0 and calls once.
        if(addedActionCount==6) {

            addedActionCount = 0;
            uiCallback.clearStories();
        }
        // storyView may be null, and it is also disposed in dispose().
        if(storyView!=null) {
            storyView.update();

        }
        // leftKeyPressed is only set to true here and stays true after the key is released, since
        // nothing in this class resets it.
        if(Gdx.input.isKeyPressed(Input.Keys.LEFT)){
            leftKeyPressed=true;
        }

    }
}
