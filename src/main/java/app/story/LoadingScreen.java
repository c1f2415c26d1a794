package app.story;

import animation.StretchableAnimation;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.ralbelio.textingstories.GameRenderer;
import java.util.Arrays;

public class LoadingScreen extends BaseScreen {
    /**
     * Read once at construction. Every logo size and font size below is derived from this value,
     * so a later change in width does not resize them.
     */
    private final int screenWidth = j1.i_2.b.getWidth();
    private final u1.h_2 stage = new u1.h_2();
    private final o1.m_2 backgroundTexture, logo1Texture, logo2Texture;
    private p1.i_2 atlas;

	LoadingScreen(final ScreenStack screenStack) {
		super(screenStack);
        j1.i_2.d.r(stage);

        backgroundTexture = new o1.m_2("img/back.jpg");
        u1.b_2 background = new w1.e_2(backgroundTexture);
        float height = j1.i_2.b.getHeight();
        background.r0(screenWidth, height);
        background.l0(background.L()/2f, background.z()/2f);
        background.o0(0,0);
        stage.Q(background);

        logo1Texture = new o1.m_2("img/logo_1.png");
        u1.b_2 logo1 = new w1.e_2(logo1Texture);
        // For a 1080 x 1920 screen, r0 gets 720 x 720 and o0 gets (180, 1830), since 1080*0.5 -
        // 360 = 180 and 1920 + 90 - 180 = 1830. That leaves 180 on each side of the 720 across
        // 1080.
        logo1.r0(screenWidth*2/3f, screenWidth*2/3f);
        logo1.l0(logo1.L()/2f, logo1.z()/2f);
        logo1.o0(screenWidth*0.5f-screenWidth/3f, height + screenWidth/12f - screenWidth/6f);
        stage.Q(logo1);

        logo2Texture = new o1.m_2("img/logo_2.png");
        u1.b_2 logo2 = new w1.e_2(logo2Texture);
        logo2.r0(screenWidth*2/3f, screenWidth*2/3f);
        logo2.l0(logo2.L()/2f, logo2.z()/2f);
        // Same x and size as logo1, but based on half the height. At 1080 x 1920 this gives y =
        // 960 + 90 - 180 = 870.
        logo2.o0(screenWidth*0.5f-screenWidth/3f, height*0.5f + screenWidth/12f - screenWidth/6f);
        stage.Q(logo2);

        loadBubbles();

        logo2.k(
            v1.a_2.y(
                v1.a_2.d(0.02f),
                v1.a_2.u(new Runnable() {
                    @Override
                    public void run () {
                        // replaceScreen runs before disposeTextures, so this screen's stage and
                        // images are released only after the StoriesScreen has been installed.
                        screenStack.replaceScreen(new StoriesScreen(screenStack));
                        disposeTextures();
                    }
                })
            )
        );

		loadFonts();
	}

    private void loadFonts(){
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(j1.i_2.e.b("font/SFProDisplay-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        FreeTypeFontGenerator.Q(2048);

        // Sizes are rounded up with Math.ceil. At screenWidth 1080: /25 gives 44, /17 gives 64,
        // /13 gives 84, /22 gives 50, /20 gives 54 and /4 gives 270.
        parameter.a = (int)Math.ceil(screenWidth/25f);
        generator.P((int)Math.ceil(screenWidth/25f));
        o1.m_2.a_2 nearest = o1.m_2.a_2.Nearest;
        o1.m_2.a_2 nearestLinearMipmap = o1.m_2.a_2.MipMapLinearNearest;
        parameter.y = nearest;
        parameter.z = nearestLinearMipmap;
        o1.b_2 textColor = o1.b_2.e;
        parameter.d = textColor;
        // extra glyphs: punctuation, currency, accented Latin, Cyrillic, German, Spanish and Turkish letters
        parameter.t += ":\u2022\u20ac\u2019\u20ac\u03c0\u221a\u2713\u2206 \u201a \u00b0\u2013\u2014\u2022\\\u20ac\u00a3\u00a5\u20a9\u20bd\u00a7\"\"\u201e\u00bb\u00ab\u2026\u00bf\u00a1''\u2039\u203a\u2018`' \u00ab\u00bb\u201e\u201c\u201d\u2030 \u00e8\u00e9\u00ea\u00eb\u0113\u0117\u0119\u00ff\u00fb\u00fc\u00f9\u00fa\u016b\u00ee\u00ef\u00ed\u012b\u012f\u00ec\u00f4\u00f6\u00f2\u00f3\u0153\u00f8\u014d\u00f5\u00e0\u00e1\u00e2\u00e4\u00e6\u00e3\u00e5\u0101\u00df\u015b\u0161\u0142\u017e\u017a\u017c\u00e7\u0107\u010d\u00f1\u0144 \u00c8\u00c9\u00ca\u00cb\u0112\u0116\u0118\u0178\u00db\u00dc\u00d9\u00da\u016a\u00ce\u00cf\u00cd\u012a\u012e\u00cc\u00d4\u00d6\u00d2\u00d3\u0152\u00d8\u014c\u00d5\u00c0\u00c1\u00c2\u00c4\u00c6\u00c3\u00c5\u0100SS\u015a\u0160\u0141\u017d\u0179\u017b\u00c7\u0106\u010c\u00d1\u0143";
        parameter.t += "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f \u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f \u0443\u0301\u0435\u0301\u0451\u0463\u0491\u0473\u044b\u0301\u0430\u0301\u043e\u0301\u0454\u044d\u0301\u044f\u0301\u0438\u0301\u0456\u0457\u044a\u044e\u0301 \u0423\u0301\u0415\u0301\u0401\u0462\u0490\u0472\u042b\u0301\u0410\u0301\u041e\u0301\u0404\u042d\u0301\u042f\u0301\u0418\u0301\u0406\u0407\u042a\u042e\u0301";
        parameter.t += "\u00fc\u00f6\u00e4\u00dc\u00d6\u00c4";
        parameter.t += "\u00f1\u00d1";
        parameter.t += "\u0131\u011f\u00fc\u015fi\u00f6\u00e7 I\u011e\u00dc\u015e\u0130\u00d6\u00c7 \u00e9\u0259\u00ea\u00fd\u00fb\u00fc\u00f9\u00fa\u016b\u00ee\u00ef\u00ed\u012b\u012f\u00eci\u00f4\u00f6\u00f2\u00f3\u0153\u00f8\u014d\u00f5\u00e2\u00e4\u00e1\u015b\u015f\u00df\u0161\u011f\u017e\u00e7\u0107\u010d\u0148\u00f1 \u00c9\u018f\u00ca\u00dd\u00db\u00dc\u00d9\u00da\u016a\u00ce\u00cf\u00cd\u012a\u012e\u00ccI\u00d4\u00d6\u00d2\u00d3\u0152\u00d8\u014c\u00d5\u00c2\u00c4\u00c1\u015a\u015e\u1e9e\u0160\u011e\u017d\u00c7\u0106\u010c\u0147\u00d1";
        // One parameter object is reused for every font. Any field set for one font carries over
        // to every later generator.s call until it is set again, so the order of these blocks
        // matters.
        GameRenderer.regularSmallFonts[0] = generator.s(parameter);

        parameter.d = o1.b_2.i;
        GameRenderer.regularSmallAltFonts[0] = generator.s(parameter);

        parameter.d = o1.b_2.e;
        parameter.a = (int)Math.ceil(screenWidth/17f);
        generator.P((int)Math.ceil(screenWidth/17f));
        parameter.y = nearest;
        parameter.z = nearestLinearMipmap;
        GameRenderer.regularMediumFonts[0] = generator.s(parameter);

        parameter.d = o1.b_2.i;
        GameRenderer.regularMediumAltFonts[0] = generator.s(parameter);

        parameter.a = (int)Math.ceil(screenWidth/13f);
        generator.P((int)Math.ceil(screenWidth/13f));
        parameter.y = nearest;
        parameter.z = nearestLinearMipmap;
        // d is not reset here, so this font keeps the o1.b_2.i value set for
        // regularMediumAltFonts.
        GameRenderer.regularLargeAltFonts[0] = generator.s(parameter);

        parameter.d = o1.b_2.e;
        parameter.a = (int)Math.ceil(screenWidth/22f);
        generator.P((int)Math.ceil(screenWidth/22f));
        parameter.y = nearest;
        parameter.z = nearestLinearMipmap;
        GameRenderer.regularFonts[0] = generator.s(parameter);

        // When MsgFont is 1, the message fonts come from the Bold file. Otherwise they are built
        // from the Regular generator.
        if (getMessageFont() == 1) {
            generator = new FreeTypeFontGenerator(j1.i_2.e.b("font/SFProDisplay-Bold.ttf"));
        }

        parameter.a = (int) Math.ceil(screenWidth / 22f);
        generator.P((int) Math.ceil(screenWidth / 22f));
        parameter.y = nearest;
        parameter.z = nearestLinearMipmap;
        GameRenderer.messageFonts[0] = generator.s(parameter);

        // The large size is twice the rounded base size, not the rounded double. At 1080 that is 2
        // * 50 = 100 rather than ceil(98.2) = 99, so it stays exactly twice messageFonts.
        parameter.a = 2 * (int) Math.ceil(screenWidth / 22f);
        generator.P(parameter.a);
        parameter.y = nearest;
        parameter.z = nearestLinearMipmap;
        GameRenderer.messageLargeFonts[0] = generator.s(parameter);

        parameter.a = (int) Math.ceil(screenWidth / 22f);
        generator.P((int) Math.ceil(screenWidth / 22f));
        parameter.y = nearest;
        parameter.z = nearestLinearMipmap;
        parameter.d = o1.b_2.i;
        GameRenderer.messageAltFonts[0] = generator.s(parameter);

        parameter.a = 2 * (int) Math.ceil(screenWidth / 22f);
        generator.P(parameter.a);
        parameter.y = nearest;
        parameter.z = nearestLinearMipmap;
        GameRenderer.messageLargeAltFonts[0] = generator.s(parameter);

        // Restores d after the two Alt message fonts, so the fonts that follow do not inherit
        // o1.b_2.i.
        parameter.d = o1.b_2.e;

        generator = new FreeTypeFontGenerator(j1.i_2.e.b("font/SFProDisplay-Thin.ttf"));
        parameter.a = (int)Math.ceil(screenWidth/4f);
        generator.P((int)Math.ceil(screenWidth/4f));
        parameter.y = nearest;
        parameter.z = nearestLinearMipmap;
        GameRenderer.thinHugeFonts[0] = generator.s(parameter);

        parameter.a = (int)Math.ceil(screenWidth/20f);
        generator.P((int)Math.ceil(screenWidth/20f));
        parameter.y = nearest;
        parameter.z = nearestLinearMipmap;
        GameRenderer.thinFonts[0] = generator.s(parameter);

        generator = new FreeTypeFontGenerator(j1.i_2.e.b("font/SFProDisplay-Semibold.ttf"));
        parameter.a = (int)Math.ceil(screenWidth/22f);
        GameRenderer.semiboldFonts[0] = generator.s(parameter);

        generator = new FreeTypeFontGenerator(j1.i_2.e.b("font/SFProDisplay-Bold.ttf"));
        parameter.a = (int)Math.ceil(screenWidth/25f);
        generator.P((int)Math.ceil(screenWidth/25f));
        parameter.y = nearest;
        parameter.z = nearestLinearMipmap;
        // h and g are set only here, on the last font built. Any font added after this block
        // inherits them unless it resets them.
        parameter.h = o1.b_2.E;
        parameter.g = 2;
        GameRenderer.borderedBoldFonts[0] = generator.s(parameter);

        generator.a();

        GameRenderer.emojiConverter = new EmojiConverter();
        // Every font array filled above is passed to a(). A font added above needs its own line
        // here.
        GameRenderer.emojiConverter.c(j1.i_2.e.b("emojies/emojis25.pack"));
        GameRenderer.emojiConverter.a(GameRenderer.messageFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.messageLargeFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.messageAltFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.messageLargeAltFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.regularSmallAltFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.regularSmallFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.regularMediumAltFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.regularLargeAltFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.thinHugeFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.thinFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.semiboldFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.borderedBoldFonts[0]);
        GameRenderer.emojiConverter.a(GameRenderer.regularFonts[0]);

        GameRenderer.sounds[0] = j1.i_2.c.j(j1.i_2.e.b("sounds/tinn.mp3"));
        GameRenderer.sounds[1] = j1.i_2.c.j(j1.i_2.e.b("sounds/recievemsg.mp3"));
        GameRenderer.sounds[2] = j1.i_2.c.j(j1.i_2.e.b("sounds/keytap.mp3"));
        GameRenderer.sounds[3] = j1.i_2.c.j(j1.i_2.e.b("sounds/send.mp3"));
        GameRenderer.sounds[4] = j1.i_2.c.j(j1.i_2.e.b("sounds/spacebar.mp3"));
        GameRenderer.sounds[5] = j1.i_2.c.j(j1.i_2.e.b("sounds/keypressdelete.mp3"));
        GameRenderer.sounds[7] = j1.i_2.c.j(j1.i_2.e.b("sounds/screenshot.mp3"));

        GameRenderer.languages = loadLanguages("LanguagesAvailable", 0);
        // Nulls were already stripped by loadLanguages, so languages[0] is never null here. A
        // stored list that is empty or starts with "Emoji" is replaced by the two-entry default.
        if (GameRenderer.languages.length == 0 || GameRenderer.languages[0].equals("Emoji")) {
            GameRenderer.languages = new String[]{
                "English (US)",
                "Emoji",
            };
        }

        GameRenderer.storyView = new StoryView(stage);
        GameRenderer.storyView.init(0, 0);
    }

    private void loadBubbles() {
        try {
            atlas = new p1.i_2(j1.i_2.e.b("Bubbles.atlas"));
        } catch (Exception e) {
            GameRenderer.uiCallback.showError(e.getMessage());
        }
        // The me and other bubbles differ only in the first int array and the atlas region name.
        // All four get identical setter values.
        GameRenderer.meNewBubble = new StretchableAnimation(new int[]{30, 89}, new int[]{30, 50}, false,
            atlas.j("meNew"));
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
            atlas.j("meOld"));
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
            atlas.j("OtherNew"));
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
            atlas.j("OtherOld"));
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
     * Returns 0 when MsgFont has never been stored.
     */
    private int getMessageFont() {
        j1.p_2 setting_preference = j1.i_2.a.i("setting_preference");
        return setting_preference.d("MsgFont", 0);
    }
    /**
     * Reads key + "_size" entries named key + "_0", key + "_1" and so on. Entries that are missing
     * or not in knownLanguages are dropped, and the rest keep their order. For example, size 3
     * with stored values "A", missing, "B", where only "A" is known, returns {"A"}. A negative
     * stored size makes new String[size] throw NegativeArraySizeException.
     */
    private String[] loadLanguages(String key, int defValue) {
        j1.p_2 setting_preference = j1.i_2.a.i("setting_preference");

        int size = setting_preference.d(key + "_size", defValue);
        String[] keys = new String[size];
        int nullCount = 0;
        for (int i = 0; i < size; i++) {
            keys[i] = setting_preference.f(key + "_" + i, null);
            if (!Arrays.asList(GameRenderer.knownLanguages).contains(keys[i])) {
                keys[i] = null;
            }
            if (keys[i] == null) {
                nullCount += 1;
            }
        }

        // Builds a shorter array only when something was dropped. Otherwise the original array is
        // returned as is.
        if (nullCount != 0) {
            String[] newKeys = new String[size - nullCount];
            int i2 = 0;
            for (int i = 0; i < size; i++) {
                if (keys[i] != null) {
                    newKeys[i2] = keys[i];
                    i2++;
                }
            }
            keys = newKeys;
        }
        return keys;
    }

    @Override
    public void render(final p1.h_2 batch) {
        camera.c();
        batch.N(camera.f);
        batch.F();
        batch.h();
        stage.O();
        stage.e0().F();
        stage.e0().h();
        stage.Z();

        // Clears the flag on every frame while this screen is shown.
        if (GameRenderer.reloadPending) {
            GameRenderer.reloadPending = false;
        }
    }

    /**
     * Only the stage and the three images loaded in the constructor are released here. The fonts,
     * sounds, emoji converter and bubble animations remain in GameRenderer's static fields.
     */
    public void disposeTextures(){
        stage.a();
        logo2Texture.a();
        logo1Texture.a();
        backgroundTexture.a();
    }
}
