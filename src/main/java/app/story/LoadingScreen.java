/*
 * Shows a splash stage (full-screen background and two logos) and, in the constructor, loads
 * shared resources into static fields of GameRenderer: four chat-bubble animations, every font
 * with emoji glyphs added, the sound effects, the language list from preferences and a StoryView.
 * All loading runs synchronously in the constructor. The only thing deferred is an action on the
 * second logo, which runs from stage.act in render. After a 0.02 s delay it replaces this screen
 * with StoriesScreen and disposes the splash textures. By that time every static the next screen
 * reads has already been filled.
 */
package app.story;

import animation.StretchableAnimation;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ralbelio.textingstories.GameRenderer;
import java.util.Arrays;

/**
 * Splash screen that fills the shared GameRenderer resources while it is built, then hands over to
 * the stories screen.
 */
public class LoadingScreen extends BaseScreen {
    /**
     * Read once at construction. Every actor size, logo position and font size below is derived
     * from this width.
     */
    private final int screenWidth = Gdx.graphics.getWidth();
    private final Stage stage = new Stage();
    private final Texture backgroundTexture, logo1Texture, logo2Texture;
    /**
     * Kept as a field because the four bubble animations are built from its regions in
     * loadBubbles.
     */
    private TextureAtlas atlas;

	LoadingScreen(final ScreenStack screenStack) {
		super(screenStack);
        Gdx.input.setInputProcessor(stage);

        backgroundTexture = new Texture("img/back.jpg");
        Actor background = new Image(backgroundTexture);
        float height = Gdx.graphics.getHeight();
        // The background is stretched to the full screen size whatever the image's own
        // proportions, and it is anchored at the bottom-left corner.
        background.setSize(screenWidth, height);
        background.setOrigin(background.getWidth()/2f, background.getHeight()/2f);
        background.setPosition(0,0);
        stage.addActor(background);

        logo1Texture = new Texture("img/logo_1.png");
        Actor logo1 = new Image(logo1Texture);
        // For a 1080 x 1920 screen, setSize gets 720 x 720 and setPosition gets (180, 1830),
        // since 1080*0.5 - 360 = 180 and 1920 + 90 - 180 = 1830. That leaves 180 on each side of
        // the 720 across 1080.
        logo1.setSize(screenWidth*2/3f, screenWidth*2/3f);
        // Sets the origin at the centre, so any rotation or scaling of the logo pivots about its
        // middle.
        logo1.setOrigin(logo1.getWidth()/2f, logo1.getHeight()/2f);
        logo1.setPosition(screenWidth*0.5f-screenWidth/3f, height + screenWidth/12f - screenWidth/6f);
        stage.addActor(logo1);

        logo2Texture = new Texture("img/logo_2.png");
        Actor logo2 = new Image(logo2Texture);
        logo2.setSize(screenWidth*2/3f, screenWidth*2/3f);
        logo2.setOrigin(logo2.getWidth()/2f, logo2.getHeight()/2f);
        // Centred horizontally like logo1, but with y = height/2 + width/12 - width/6. On a 1080 x
        // 1920 screen that is (180, 960 + 90 - 180) = (180, 870). The 720-tall logo then spans 870
        // to 1590.
        logo2.setPosition(screenWidth*0.5f-screenWidth/3f, height*0.5f + screenWidth/12f - screenWidth/6f);
        stage.addActor(logo2);

        loadBubbles();

        // The delay counts from the first stage.act call in render, not from construction. The
        // switch therefore happens on a frame after the constructor returns.
        logo2.addAction(
            Actions.sequence(
                Actions.delay(0.02f),
                Actions.run(new Runnable() {
                    @Override
                    public void run () {
                        // The new screen is pushed before the splash textures are freed, so
                        // replaceScreen runs while this screen's resources still exist.
                        screenStack.replaceScreen(new StoriesScreen(screenStack));
                        disposeTextures();
                    }
                })
            )
        );

		loadFonts();
	}

    /**
     * Builds each font from one reused FreeTypeFontGenerator and one reused parameter object,
     * storing it in index 0 of a static GameRenderer array. The generator is disposed and
     * recreated for each font file: Regular, an optional Bold, Thin, Semibold and Bold.
     */
    private void loadFonts(){
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("font/SFProDisplay-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // This is a static setting, so it also applies to the generators created later in this
        // method.
        FreeTypeFontGenerator.setMaxTextureSize(2048);

        // Size is rounded up from width/25. At 1080 wide that is ceil(43.2) = 44. The same pixel
        // height goes to scaleForPixelHeight.
        parameter.size = (int)Math.ceil(screenWidth/25f);
        generator.scaleForPixelHeight((int)Math.ceil(screenWidth/25f));
        Texture.TextureFilter nearest = Texture.TextureFilter.Nearest;
        Texture.TextureFilter nearestLinearMipmap = Texture.TextureFilter.MipMapLinearNearest;
        parameter.minFilter = nearest;
        parameter.magFilter = nearestLinearMipmap;
        parameter.color = Color.WHITE;
        // extra glyphs: punctuation, currency, accented Latin, Cyrillic, German, Spanish and Turkish letters
        parameter.characters += ":\u2022\u20ac\u2019\u20ac\u03c0\u221a\u2713\u2206 \u201a \u00b0\u2013\u2014\u2022\\\u20ac\u00a3\u00a5\u20a9\u20bd\u00a7\"\"\u201e\u00bb\u00ab\u2026\u00bf\u00a1''\u2039\u203a\u2018`' \u00ab\u00bb\u201e\u201c\u201d\u2030 \u00e8\u00e9\u00ea\u00eb\u0113\u0117\u0119\u00ff\u00fb\u00fc\u00f9\u00fa\u016b\u00ee\u00ef\u00ed\u012b\u012f\u00ec\u00f4\u00f6\u00f2\u00f3\u0153\u00f8\u014d\u00f5\u00e0\u00e1\u00e2\u00e4\u00e6\u00e3\u00e5\u0101\u00df\u015b\u0161\u0142\u017e\u017a\u017c\u00e7\u0107\u010d\u00f1\u0144 \u00c8\u00c9\u00ca\u00cb\u0112\u0116\u0118\u0178\u00db\u00dc\u00d9\u00da\u016a\u00ce\u00cf\u00cd\u012a\u012e\u00cc\u00d4\u00d6\u00d2\u00d3\u0152\u00d8\u014c\u00d5\u00c0\u00c1\u00c2\u00c4\u00c6\u00c3\u00c5\u0100SS\u015a\u0160\u0141\u017d\u0179\u017b\u00c7\u0106\u010c\u00d1\u0143";
        parameter.characters += "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f \u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f \u0443\u0301\u0435\u0301\u0451\u0463\u0491\u0473\u044b\u0301\u0430\u0301\u043e\u0301\u0454\u044d\u0301\u044f\u0301\u0438\u0301\u0456\u0457\u044a\u044e\u0301 \u0423\u0301\u0415\u0301\u0401\u0462\u0490\u0472\u042b\u0301\u0410\u0301\u041e\u0301\u0404\u042d\u0301\u042f\u0301\u0418\u0301\u0406\u0407\u042a\u042e\u0301";
        parameter.characters += "\u00fc\u00f6\u00e4\u00dc\u00d6\u00c4";
        parameter.characters += "\u00f1\u00d1";
        parameter.characters += "\u0131\u011f\u00fc\u015fi\u00f6\u00e7 I\u011e\u00dc\u015e\u0130\u00d6\u00c7 \u00e9\u0259\u00ea\u00fd\u00fb\u00fc\u00f9\u00fa\u016b\u00ee\u00ef\u00ed\u012b\u012f\u00eci\u00f4\u00f6\u00f2\u00f3\u0153\u00f8\u014d\u00f5\u00e2\u00e4\u00e1\u015b\u015f\u00df\u0161\u011f\u017e\u00e7\u0107\u010d\u0148\u00f1 \u00c9\u018f\u00ca\u00dd\u00db\u00dc\u00d9\u00da\u016a\u00ce\u00cf\u00cd\u012a\u012e\u00ccI\u00d4\u00d6\u00d2\u00d3\u0152\u00d8\u014c\u00d5\u00c2\u00c4\u00c1\u015a\u015e\u1e9e\u0160\u011e\u017d\u00c7\u0106\u010c\u0147\u00d1";
        // One parameter object is reused for every font. Any field set for one font carries over
        // to every later generateFont call until it is set again, so the order of these blocks
        // matters.
        GameRenderer.fonts[0] = generator.generateFont(parameter);

        // The same size, filters and character set as fonts[0], with only the color changed.
        parameter.color = Color.BLACK;
        GameRenderer.regularSmallAltFonts[0] = generator.generateFont(parameter);

        parameter.color = Color.WHITE;
        // At 1080 wide this is ceil(63.53) = 64.
        parameter.size = (int)Math.ceil(screenWidth/17f);
        generator.scaleForPixelHeight((int)Math.ceil(screenWidth/17f));
        parameter.minFilter = nearest;
        parameter.magFilter = nearestLinearMipmap;
        GameRenderer.regularMediumFonts[0] = generator.generateFont(parameter);

        parameter.color = Color.BLACK;
        GameRenderer.regularMediumAltFonts[0] = generator.generateFont(parameter);

        // At 1080 wide this is ceil(83.08) = 84.
        parameter.size = (int)Math.ceil(screenWidth/13f);
        generator.scaleForPixelHeight((int)Math.ceil(screenWidth/13f));
        parameter.minFilter = nearest;
        parameter.magFilter = nearestLinearMipmap;
        // color is not reset here, so this font keeps the Color.BLACK value set for
        // regularMediumAltFonts.
        GameRenderer.regularLargeAltFonts[0] = generator.generateFont(parameter);

        parameter.color = Color.WHITE;
        // At 1080 wide this is ceil(49.09) = 50, and the color goes back to white.
        parameter.size = (int)Math.ceil(screenWidth/22f);
        generator.scaleForPixelHeight((int)Math.ceil(screenWidth/22f));
        parameter.minFilter = nearest;
        parameter.magFilter = nearestLinearMipmap;
        GameRenderer.timerFonts[0] = generator.generateFont(parameter);

        // MsgFont 1 swaps in the Bold file for the next four fonts (button, message large, typing
        // and message large alt). Any other value, including the default 0, keeps the Regular
        // generator.
        if (getMessageFont() == 1) {
            generator.dispose();
            generator = new FreeTypeFontGenerator(Gdx.files.internal("font/SFProDisplay-Bold.ttf"));
        }

        parameter.size = (int) Math.ceil(screenWidth / 22f);
        generator.scaleForPixelHeight((int) Math.ceil(screenWidth / 22f));
        parameter.minFilter = nearest;
        parameter.magFilter = nearestLinearMipmap;
        GameRenderer.buttonFonts[0] = generator.generateFont(parameter);

        // The large size is twice the rounded base size, not the rounded double. At 1080 that is 2
        // * 50 = 100 rather than ceil(98.2) = 99, so it stays exactly twice buttonFonts.
        parameter.size = 2 * (int) Math.ceil(screenWidth / 22f);
        generator.scaleForPixelHeight(parameter.size);
        parameter.minFilter = nearest;
        parameter.magFilter = nearestLinearMipmap;
        GameRenderer.messageLargeFonts[0] = generator.generateFont(parameter);

        parameter.size = (int) Math.ceil(screenWidth / 22f);
        generator.scaleForPixelHeight((int) Math.ceil(screenWidth / 22f));
        parameter.minFilter = nearest;
        parameter.magFilter = nearestLinearMipmap;
        // typingFonts is the first font here to set black. messageLargeAltFonts, built next,
        // inherits the black color.
        parameter.color = Color.BLACK;
        GameRenderer.typingFonts[0] = generator.generateFont(parameter);

        parameter.size = 2 * (int) Math.ceil(screenWidth / 22f);
        generator.scaleForPixelHeight(parameter.size);
        parameter.minFilter = nearest;
        parameter.magFilter = nearestLinearMipmap;
        GameRenderer.messageLargeAltFonts[0] = generator.generateFont(parameter);

        // Restores color after the two Alt message fonts, so the fonts that follow do not inherit
        // Color.BLACK.
        parameter.color = Color.WHITE;

        // Frees the Regular or Bold generator before loading Thin. Fonts already generated remain
        // usable after their generator is disposed.
        generator.dispose();
        generator = new FreeTypeFontGenerator(Gdx.files.internal("font/SFProDisplay-Thin.ttf"));
        parameter.size = (int)Math.ceil(screenWidth/4f);
        generator.scaleForPixelHeight((int)Math.ceil(screenWidth/4f));
        parameter.minFilter = nearest;
        parameter.magFilter = nearestLinearMipmap;
        GameRenderer.thinHugeFonts[0] = generator.generateFont(parameter);

        // At 1080 wide this is 54.
        parameter.size = (int)Math.ceil(screenWidth/20f);
        generator.scaleForPixelHeight((int)Math.ceil(screenWidth/20f));
        parameter.minFilter = nearest;
        parameter.magFilter = nearestLinearMipmap;
        GameRenderer.thinFonts[0] = generator.generateFont(parameter);

        generator.dispose();
        generator = new FreeTypeFontGenerator(Gdx.files.internal("font/SFProDisplay-Semibold.ttf"));
        // scaleForPixelHeight is never called on this Semibold generator, and the filters are left
        // as set for thinFonts. At 1080 wide the size is 50.
        parameter.size = (int)Math.ceil(screenWidth/22f);
        GameRenderer.titleFonts[0] = generator.generateFont(parameter);

        generator.dispose();
        generator = new FreeTypeFontGenerator(Gdx.files.internal("font/SFProDisplay-Bold.ttf"));
        // At 1080 wide this is 44, the same size as fonts[0], now in Bold with a red border.
        parameter.size = (int)Math.ceil(screenWidth/25f);
        generator.scaleForPixelHeight((int)Math.ceil(screenWidth/25f));
        parameter.minFilter = nearest;
        parameter.magFilter = nearestLinearMipmap;
        // borderColor and borderWidth are set only here, on the last font built. Any font added after this block
        // inherits them unless it resets them.
        parameter.borderColor = Color.RED;
        parameter.borderWidth = 2;
        GameRenderer.borderedBoldFonts[0] = generator.generateFont(parameter);

        // Last generator release. No FreeTypeFontGenerator stays alive after this method.
        generator.dispose();

        // The converter is stored statically, and its emoji pack is loaded before any applyEmojis
        // call.
        GameRenderer.emojiConverter = new EmojiConverter();
        // Every font array filled above is passed to applyEmojis. A font added above needs its own
        // line here.
        GameRenderer.emojiConverter.loadEmojiFont(Gdx.files.internal("emojies/emojis25.pack"));
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.buttonFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.messageLargeFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.typingFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.messageLargeAltFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.regularSmallAltFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.fonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.regularMediumFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.regularMediumAltFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.regularLargeAltFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.thinHugeFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.thinFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.titleFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.borderedBoldFonts[0]);
        GameRenderer.emojiConverter.applyEmojis(GameRenderer.timerFonts[0]);

        // Each sound is loaded once here and is looked up later by its array index.
        GameRenderer.sounds[0] = Gdx.audio.newSound(Gdx.files.internal("sounds/tinn.mp3"));
        GameRenderer.sounds[1] = Gdx.audio.newSound(Gdx.files.internal("sounds/recievemsg.mp3"));
        GameRenderer.sounds[2] = Gdx.audio.newSound(Gdx.files.internal("sounds/keytap.mp3"));
        GameRenderer.sounds[3] = Gdx.audio.newSound(Gdx.files.internal("sounds/send.mp3"));
        GameRenderer.sounds[4] = Gdx.audio.newSound(Gdx.files.internal("sounds/spacebar.mp3"));
        GameRenderer.sounds[5] = Gdx.audio.newSound(Gdx.files.internal("sounds/keypressdelete.mp3"));
        GameRenderer.sounds[7] = Gdx.audio.newSound(Gdx.files.internal("sounds/screenshot.mp3"));

        // The default size of 0 means that with no stored list, loadLanguages returns an empty
        // array, which the check below replaces with the default.
        GameRenderer.languagesAvailable = loadLanguages("LanguagesAvailable", 0);
        // Nulls were already stripped by loadLanguages, so languagesAvailable[0] is never null here. A
        // stored list that is empty or starts with "Emoji" is replaced by the two-entry default.
        if (GameRenderer.languagesAvailable.length == 0 || GameRenderer.languagesAvailable[0].equals("Emoji")) {
            GameRenderer.languagesAvailable = new String[]{
                "English (US)",
                "Emoji",
            };
        }

        // StoryView is built on this screen's stage after all fonts and sounds exist.
        GameRenderer.storyView = new StoryView(stage);
        GameRenderer.storyView.init(0, 0);
    }

    /**
     * Loads Bubbles.atlas and builds two outgoing bubbles from meNew and meOld, and two incoming
     * bubbles from OtherNew and OtherOld. The "me" pair shares the first array {30, 89}, while the
     * "other" pair uses {41, 100}. Every other setting is the same for all four.
     */
    private void loadBubbles() {
        try {
            atlas = new TextureAtlas(Gdx.files.internal("Bubbles.atlas"));
        } catch (Exception e) {
            // The error is reported through the UI callback and execution then continues, so the
            // bubble setup below runs with whatever value atlas holds.
            GameRenderer.uiCallback.showError(e.getMessage());
        }
        GameRenderer.meNewBubble = new StretchableAnimation(new int[]{30, 89}, new int[]{30, 50}, false,
            atlas.findRegion("meNew"));
        GameRenderer.meNewBubble.setWidth(131);
        GameRenderer.meNewBubble.setHeight(80);
        GameRenderer.meNewBubble.setOriginX(0);
        GameRenderer.meNewBubble.setOriginY(0);
        GameRenderer.meNewBubble.setRotation(0);
        GameRenderer.meNewBubble.setScale(0);
        GameRenderer.meNewBubble.setOffsetX(0);
        GameRenderer.meNewBubble.setOffsetY(0);
        GameRenderer.meNewBubble.setSpeedX(0);
        GameRenderer.meNewBubble.setSpeedY(0);
        GameRenderer.meNewBubble.setFrameDuration(0.03f);
        GameRenderer.meNewBubble.setPlayMode(2);
        GameRenderer.meNewBubble.setStretchMode(0);

        GameRenderer.meOldBubble = new StretchableAnimation(new int[]{30, 89}, new int[]{30, 50}, false,
            atlas.findRegion("meOld"));
        GameRenderer.meOldBubble.setWidth(131);
        GameRenderer.meOldBubble.setHeight(80);
        GameRenderer.meOldBubble.setOriginX(0);
        GameRenderer.meOldBubble.setOriginY(0);
        GameRenderer.meOldBubble.setRotation(0);
        GameRenderer.meOldBubble.setScale(0);
        GameRenderer.meOldBubble.setOffsetX(0);
        GameRenderer.meOldBubble.setOffsetY(0);
        GameRenderer.meOldBubble.setSpeedX(0);
        GameRenderer.meOldBubble.setSpeedY(0);
        GameRenderer.meOldBubble.setFrameDuration(0.03f);
        GameRenderer.meOldBubble.setPlayMode(2);
        GameRenderer.meOldBubble.setStretchMode(0);

        GameRenderer.otherNewBubble = new StretchableAnimation(new int[]{41, 100}, new int[]{30, 50}, false,
            atlas.findRegion("OtherNew"));
        GameRenderer.otherNewBubble.setWidth(131);
        GameRenderer.otherNewBubble.setHeight(80);
        GameRenderer.otherNewBubble.setOriginX(0);
        GameRenderer.otherNewBubble.setOriginY(0);
        GameRenderer.otherNewBubble.setRotation(0);
        GameRenderer.otherNewBubble.setScale(0);
        GameRenderer.otherNewBubble.setOffsetX(0);
        GameRenderer.otherNewBubble.setOffsetY(0);
        GameRenderer.otherNewBubble.setSpeedX(0);
        GameRenderer.otherNewBubble.setSpeedY(0);
        GameRenderer.otherNewBubble.setFrameDuration(0.03f);
        GameRenderer.otherNewBubble.setPlayMode(2);
        GameRenderer.otherNewBubble.setStretchMode(0);

        GameRenderer.otherOldBubble = new StretchableAnimation(new int[]{41, 100}, new int[]{30, 50}, false,
            atlas.findRegion("OtherOld"));
        GameRenderer.otherOldBubble.setWidth(131);
        GameRenderer.otherOldBubble.setHeight(80);
        GameRenderer.otherOldBubble.setOriginX(0);
        GameRenderer.otherOldBubble.setOriginY(0);
        GameRenderer.otherOldBubble.setRotation(0);
        GameRenderer.otherOldBubble.setScale(0);
        GameRenderer.otherOldBubble.setOffsetX(0);
        GameRenderer.otherOldBubble.setOffsetY(0);
        GameRenderer.otherOldBubble.setSpeedX(0);
        GameRenderer.otherOldBubble.setSpeedY(0);
        GameRenderer.otherOldBubble.setFrameDuration(0.03f);
        GameRenderer.otherOldBubble.setPlayMode(2);
        GameRenderer.otherOldBubble.setStretchMode(0);
    }

    /**
     * Returns the MsgFont integer from the "setting_preference" store, or 0 when it was never
     * saved. loadFonts tests only for 1.
     */
    private int getMessageFont() {
        Preferences setting_preference = Gdx.app.getPreferences("setting_preference");
        return setting_preference.getInteger("MsgFont", 0);
    }
    /**
     * Reads key + "_size" entries named key + "_0", key + "_1" and so on. Entries that are missing
     * or not in allLanguages are dropped, and the rest keep their order. For example, size 3
     * with stored values "A", missing, "B", where only "A" is known, returns {"A"}. A negative
     * stored size makes new String[size] throw NegativeArraySizeException.
     */
    private String[] loadLanguages(String key, int defValue) {
        Preferences setting_preference = Gdx.app.getPreferences("setting_preference");

        int size = setting_preference.getInteger(key + "_size", defValue);
        String[] languages = new String[size];
        int nullCount = 0;
        for (int i = 0; i < size; i++) {
            languages[i] = setting_preference.getString(key + "_" + i, null);
            // An unknown name is nulled. A missing entry is already null, so it counts as dropped
            // at the next check either way.
            if (!Arrays.asList(GameRenderer.allLanguages).contains(languages[i])) {
                languages[i] = null;
            }
            if (languages[i] == null) {
                nullCount += 1;
            }
        }

        // When nothing was dropped, the array read above is returned as is. Otherwise a compacted
        // copy of length size - nullCount, which is never negative, is returned in the original
        // order.
        if (nullCount != 0) {
            String[] knownLanguages = new String[size - nullCount];
            int next = 0;
            for (int i = 0; i < size; i++) {
                if (languages[i] != null) {
                    knownLanguages[next] = languages[i];
                    next++;
                }
            }
            languages = knownLanguages;
        }
        return languages;
    }

    /**
     * Advances the stage, which is what fires the delayed screen switch, and then draws the splash
     * actors.
     */
    @Override
    public void render(final SpriteBatch batch) {
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.end();
        stage.act();
        stage.getBatch().begin();
        stage.getBatch().end();
        stage.draw();

        // Clears any pending back press, so a press made during the splash is consumed rather than
        // seen by the next screen.
        if (GameRenderer.backPressed) {
            GameRenderer.backPressed = false;
        }
    }

    /**
     * Called from the switch action after replaceScreen. It frees the stage and the three splash
     * textures. The atlas is left alone because the bubble animations in GameRenderer still use
     * its regions.
     */
    public void disposeTextures(){
        stage.dispose();
        logo2Texture.dispose();
        logo1Texture.dispose();
        backgroundTexture.dispose();
    }
}
