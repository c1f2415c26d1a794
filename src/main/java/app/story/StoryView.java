/*
 * Keeps one set of keyboard widgets (key group, input bar, text box, send and camera buttons),
 * which setStage moves onto each screen's stage. place() computes every position from
 * keyboardVisible, panelShown, slideX and boxHeight. init fills text with three 36-slot pages for
 * the chosen layout; placeKeys works out the key unit and home positions, and refreshView sizes
 * the keys. pressKey decides which page or shift steps come before the key itself. press then
 * types or deletes, shows the popup and, after a delay, sets GameRenderer.continueStory.
 */
package app.story;

import java.util.Arrays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.ralbelio.textingstories.GameRenderer;

/**
 * The keyboard view: an iOS-like keyboard at the bottom of the screen with the input bar above it
 * (camera button, text box, send button). LoadingScreen builds the one instance, and every screen
 * moves its widgets onto its own stage with setStage. The story player types through pressKey and
 * pressDelete, which press the keys one after another with the *Step classes.
 *
 * The character keys are keyButtons[10] to keyButtons[45] (3 rows of 12 slots, also charKeys); text
 * holds the letters, the 123 page and the #+= page one after another, and offset is the page
 * shown. A '.' in text is a slot without a key. Slot 9 is the space bar, which also takes the
 * characters no page has.
 */
public class StoryView extends Widget {
    /**
     * Fixed slots in keyButtons for the non-character keys. Slots 6 to 8 stay null and are skipped
     * when listeners are attached.
     */
    static final int SHIFT = 0, DELETE = 1, PAGE = 2, GLOBE = 3, RETURN = 4, PERIOD = 5, SPACE = 9;
    /**
     * ROW is slots per key row and KEYS is slots per page. LETTERS, NUMBERS and SYMBOLS are each
     * page's start in text, so slot i of the numbers page is text[36 + i].
     */
    static final int ROW = 12, KEYS = 36, LETTERS = 0, NUMBERS = 36, SYMBOLS = 72;
    /**
     * Each page is 36 characters: three rows of 12 slots, with '.' for empty slots.
     */
    static final String NUMBER_KEYS = "1234567890.." + "-/:;()$&@\".." + ",?!'........";
    static final String SYMBOL_KEYS = "[]{}#%^*+=.." + "_\\|~<>\u20ac\u00a3\u00a5\u2022.." + ",?!'........";

    /** The text box. calculateOffsets recomputes the line breaks right after a setText. */
    public static class InputField extends TextArea {
        InputField(TextFieldStyle style) {
            super("", style);
        }

        @Override
        public void calculateOffsets() {
            super.calculateOffsets();
        }
    }

    public InputField textField;
    public TextField.TextFieldStyle typingStyle;
    public Button sendButton;
    /** The camera button of the input bar. */
    public Button cameraButton;
    /** The characters of the loaded emojis, as EmojiConverter puts them into text. */
    public char[] emojiChars;
    /**
     * True while the key group is raised; place() reads it to decide where the key group and the
     * bar go.
     */
    public boolean keyboardVisible;
    /** True while the chat editor owns the keyboard: return then starts a new line. */
    public boolean chatOpen;
    /** Set by a screen right before it leaves: the keyboard is then hidden without moving. */
    public boolean leaving;
    /** Set by the story player; the keys are pressed the same way for it. */
    public boolean autoScroll;
    /** True once the widgets are on a screen's stage. */
    public boolean stageReady;
    /** Set by CharTyper before a vowel that takes a stress mark: its key popup shows the mark. */
    public boolean accentPending;

    /**
     * Slots 0 to 9 hold the special keys and 10 to 45 the character keys. charKeys holds the same
     * 36 buttons from index 0, so charKeys[i] is keyButtons[10 + i].
     */
    TextButton[] keyButtons = new TextButton[10 + KEYS];
    TextButton[] charKeys = new TextButton[KEYS];
    /**
     * Home x and y for each character slot, filled by placeKeys. A '.' slot gets the same x as the
     * next key and takes no width.
     */
    float[][] origins = new float[KEYS][2];
    /**
     * Start in text of the page shown: LETTERS, NUMBERS or SYMBOLS.
     */
    int offset;
    char[] text;

    private final Skin skin;
    private final Group keys;
    private final Image bar;
    private final Label popup;
    private final Actor[] parts;
    private final TextButton.TextButtonStyle specialStyle, shiftStyle, shiftOnStyle;
    /**
     * Reused by wrap to measure the width of the current line.
     */
    private final GlyphLayout glyphs = new GlyphLayout();
    private final float screenWidth, keyHeight, rowGap, gap;
    /**
     * unit is one key width and side the width of shift and delete, both set by placeKeys. slideX
     * is the horizontal offset built up by slides; setStage resets it to 0.
     */
    private float unit, side, boxHeight, slideX;
    private boolean panelShown, upperCase, capsLock;
    /**
     * presses counts press calls, so only the timer of the latest press hides the popup.
     */
    private int keyboardIndex, presses;
    /**
     * The letters page of the current keyboard in lower case; setUpperCase rebuilds the first page
     * of text from it.
     */
    private String letters;

    public StoryView(Stage stage) {
        screenWidth = Gdx.graphics.getWidth();
        // Every size comes from the screen width. On a 1080-pixel-wide screen keys are about 124
        // high, rows about 32 apart, the gap 13.5 and the box 90.
        keyHeight = screenWidth / 8.72f;
        rowGap = screenWidth / 34;
        gap = screenWidth / 80;
        boxHeight = screenWidth / 12;
        skin = new Skin(new TextureAtlas("keyboard.pack"));

        // The loaded emoji code points are cast to char and sorted, so the emoji keyboard lists
        // them in ascending order.
        emojiChars = new char[GameRenderer.emojiConverter.emojiMap.size()];
        int n = 0;
        for (Integer codePoint : GameRenderer.emojiConverter.emojiMap.keySet()) emojiChars[n++] = (char) codePoint.intValue();
        Arrays.sort(emojiChars);

        keys = new Group();
        // The keyboard height is a small bottom margin plus four key rows and four gaps, matching
        // rowY.
        keys.setSize(screenWidth, screenWidth * 0.008f + keyHeight * 4 + rowGap * 4);
        Image back = new Image(skin.getDrawable("keyboardback"));
        back.setSize(keys.getWidth(), keys.getHeight());
        keys.addActor(back);
        TextButton.TextButtonStyle charStyle = keyStyle("key", "keydown", GameRenderer.regularMediumAltFonts[0]);
        // Special keys show the dark drawable when up and the normal key when down. Shift has
        // separate off and on styles, which refreshView swaps.
        specialStyle = keyStyle("keydark", "key", GameRenderer.regularSmallAltFonts[0]);
        shiftStyle = keyStyle("shift", "key", GameRenderer.regularSmallAltFonts[0]);
        shiftOnStyle = keyStyle("shifton", "key", GameRenderer.regularSmallAltFonts[0]);
        keyButtons[SHIFT] = new TextButton("", shiftStyle);
        keyButtons[DELETE] = new TextButton("", keyStyle("delete", "key", GameRenderer.regularSmallAltFonts[0]));
        keyButtons[PAGE] = new TextButton("123", specialStyle);
        keyButtons[GLOBE] = new TextButton("", keyStyle("globe", "key", GameRenderer.regularSmallAltFonts[0]));
        keyButtons[RETURN] = new TextButton("return", specialStyle);
        keyButtons[PERIOD] = new TextButton(".", charStyle);
        keyButtons[SPACE] = new TextButton("space", keyStyle("key", "keydown", GameRenderer.regularSmallAltFonts[0]));
        // The bottom row is the same on every page: 123, globe, space, '.' and return, in tenths
        // of the width.
        float tenth = screenWidth / 10;
        // In tenths of the width: 123 and globe take 1.25 each, space 4.5, period 1 and return 2,
        // which adds up to 10. Each key is narrowed by gap and shifted right by half a gap.
        keyButtons[PAGE].setBounds(gap / 2, rowY(0), tenth * 1.25f - gap, keyHeight);
        keyButtons[GLOBE].setBounds(tenth * 1.25f + gap / 2, rowY(0), tenth * 1.25f - gap, keyHeight);
        keyButtons[SPACE].setBounds(tenth * 2.5f + gap / 2, rowY(0), tenth * 4.5f - gap, keyHeight);
        keyButtons[PERIOD].setBounds(tenth * 7 + gap / 2, rowY(0), tenth - gap, keyHeight);
        keyButtons[RETURN].setBounds(tenth * 8 + gap / 2, rowY(0), tenth * 2 - gap, keyHeight);
        for (int i = 0; i < KEYS; i++) {
            charKeys[i] = keyButtons[10 + i] = new TextButton("", charStyle);
        }
        for (int i = 0; i < keyButtons.length; i++) {
            if (keyButtons[i] == null) continue;
            final int slot = i;
            // Every existing key sends its taps to tapKey with its own slot.
            keyButtons[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    tapKey(slot);
                }
            });
            keys.addActor(keyButtons[i]);
        }
        // Holding the globe key opens the keyboard settings, as on a phone; the tap it ends in is dropped.
        keyButtons[GLOBE].addListener(new ActorGestureListener() {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                // Cancelling the other touch focuses stops the ClickListener from treating the
                // release as a tap, so the long press does not also switch keyboards.
                actor.getStage().cancelTouchFocusExcept(this, actor);
                GameRenderer.openKeyboardConfig = true;
                return true;
            }
        });
        Label.LabelStyle popupStyle = new Label.LabelStyle(GameRenderer.regularLargeAltFonts[0], Color.WHITE);
        popupStyle.background = skin.getDrawable("keypopup");
        popup = new Label("", popupStyle);
        popup.setAlignment(Align.center);
        // Hidden until a character key is pressed, and it never takes touches, so it cannot block
        // the keys beneath it.
        popup.setVisible(false);
        popup.setTouchable(Touchable.disabled);
        keys.addActor(popup);

        bar = new Image(skin.getDrawable("inputbar"));
        typingStyle = new TextField.TextFieldStyle();
        typingStyle.font = GameRenderer.typingFonts[0];
        typingStyle.fontColor = Color.WHITE;
        typingStyle.messageFont = GameRenderer.buttonFonts[0];
        typingStyle.messageFontColor = Color.GRAY;
        typingStyle.cursor = skin.getDrawable("cursor");
        typingStyle.cursor.setMinWidth(screenWidth / 300);
        Drawable box = skin.getDrawable("textbox");
        // The padding centres one font line vertically in boxHeight. On the right it leaves room
        // for the send button (a fourteenth of the width) plus a margin.
        box.setLeftWidth(screenWidth / 30);
        box.setRightWidth(screenWidth / 14 + screenWidth / 40);
        box.setTopHeight((boxHeight - typingStyle.font.getLineHeight()) / 2);
        box.setBottomHeight((boxHeight - typingStyle.font.getLineHeight()) / 2);
        typingStyle.background = box;
        textField = new InputField(typingStyle);
        // Disabled is the placeholder state: typing enables the box, and clearInput returns it to
        // this state.
        textField.setDisabled(true);
        // The keys of this view are the keyboard, so a tap on the box raises them and not the
        // phone's own keyboard.
        textField.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {
            @Override
            public void show(boolean visible) {
            }
        });
        textField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                showKeyboard();
            }
        });
        // A screen that unfocuses the box (after a send) lowers the keyboard. Events of a stage the
        // box has already left are ignored.
        textField.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                if (!focused && keyboardVisible && !leaving && event.getStage() == textField.getStage()) hideKeyboard();
            }
        });
        Button.ButtonStyle sendStyle = new Button.ButtonStyle();
        sendStyle.up = skin.getDrawable("sendoff");
        sendButton = new Button(sendStyle);
        sendButton.setSize(screenWidth / 14, screenWidth / 14);
        Button.ButtonStyle cameraStyle = new Button.ButtonStyle();
        cameraStyle.up = skin.getDrawable("camera");
        cameraButton = new Button(cameraStyle);
        cameraButton.setSize(boxHeight, boxHeight);
        // The keys come last, so a key popup of the top row is drawn over the bar.
        parts = new Actor[]{bar, textField, sendButton, cameraButton, keys};
        // setStage does the first placement, so the constructor leaves all positions to it.
        setStage(stage);
    }

    private TextButton.TextButtonStyle keyStyle(String up, String down, BitmapFont font) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.up = skin.getDrawable(up);
        style.down = skin.getDrawable(down);
        style.font = font;
        style.fontColor = Color.WHITE;
        return style;
    }

    /** Bottom of key row r inside the keyboard, row 0 being the space bar row. */
    private float rowY(int r) {
        // On a 1080-pixel-wide screen, row 0 starts at about 8.6 + 15.9 = 24.5, and each row above
        // adds about 155.6.
        return screenWidth * 0.008f + rowGap / 2 + r * (keyHeight + rowGap);
    }

    /**
     * Moves the keyboard's widgets onto the stage of the screen that calls it. The listeners the
     * previous screen put on the send and camera buttons are removed, so each screen adds its own
     * after attaching. The keyboard starts lowered and the input bar hidden.
     */
    @Override
    public void setStage(Stage stage) {
        // super.setStage only records the stage. The loop adds the visible parts, and addActor
        // takes each one off its previous parent.
        super.setStage(stage);
        for (Actor part : parts) {
            part.clearActions();
            stage.addActor(part);
        }
        for (Button button : new Button[]{sendButton, cameraButton}) {
            // The button's own ClickListener, which drives its pressed look, is kept and added
            // back after all the others are cleared.
            ClickListener own = button.getClickListener();
            button.clearListeners();
            button.addListener(own);
        }
        keyboardVisible = false;
        panelShown = false;
        leaving = false;
        slideX = 0;
        // The placeholder is cleared here; showPanel sets it again for the chat screens.
        textField.setMessageText(null);
        place(false);
        stageReady = true;
    }

    /**
     * Selects the keyboard at index keyboard of GameRenderer.languagesAvailable (counted round)
     * and shows its page (0 letters, 1 numbers, 2 symbols).
     */
    public void init(int keyboard, int page) {
        // The modulo lets the globe key wrap around: with 3 keyboards, init(3, 0) selects index 0.
        keyboardIndex = keyboard % GameRenderer.languagesAvailable.length;
        String name = GameRenderer.languagesAvailable[keyboardIndex];
        // Layouts are matched by the start of the keyboard name. A name that matches nothing falls
        // back to the plain QWERTY set at the end.
        if (name.equals("Emoji")) {
            // Rows of 12, 12 and 8 emojis, so shift and delete keep their room.
            StringBuilder emojis = new StringBuilder();
            // Only the first 32 slots can hold emojis, fewer if fewer are loaded; every other slot
            // is '.'.
            for (int i = 0; i < KEYS; i++) emojis.append(i < KEYS - 4 && i < emojiChars.length ? emojiChars[i] : '.');
            letters = emojis.toString();
        } else if (name.startsWith("Deutsch")) {
            letters = "qwertzuiop\u00fc." + "asdfghjkl\u00f6\u00e4." + "yxcvbnm.....";
        } else if (name.startsWith("Fran")) {
            letters = "azertyuiop.." + "qsdfghjklm.." + "wxcvbn'.....";
        } else if (name.startsWith("Espa")) {
            letters = "qwertyuiop.." + "asdfghjkl\u00f1.." + "zxcvbnm.....";
        } else if (name.startsWith("\u0420")) {
            letters = "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u0449\u0437\u0445."
                    + "\u0444\u044b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u044d."
                    + "\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e...";
        } else if (name.startsWith("T")) {
            letters = "qwertyu\u0131op\u011f\u00fc" + "asdfghjkl\u015fi." + "zxcvbnm\u00f6\u00e7...";
        } else {
            letters = "qwertyuiop.." + "asdfghjkl..." + "zxcvbnm.....";
        }
        upperCase = false;
        // The pages are laid end to end, so LETTERS, NUMBERS and SYMBOLS are offsets into one
        // array. Every letters layout must therefore be exactly 36 characters.
        text = (letters + NUMBER_KEYS + SYMBOL_KEYS).toCharArray();
        // Shift is reset, and page 0, 1 or 2 becomes offset 0, 36 or 72.
        redrawLines(1, page * KEYS, 0);
    }

    /**
     * GameRenderer.languagesAvailable has changed: keyboard from went to position to (and the one
     * at to went to from). The current keyboard follows it.
     */
    public void onKeyboardMoved(int from, int to) {
        // A swap: if the current keyboard was at neither position, it keeps its index.
        if (keyboardIndex == from) keyboardIndex = to;
        else if (keyboardIndex == to) keyboardIndex = from;
        init(keyboardIndex, 0);
    }

    /** Shows the input bar with the keyboard raised, as the chat screens have it. */
    public void showPanel() {
        panelShown = true;
        textField.setMessageText("iMessage");
        keyboardVisible = true;
        raise();
        // getStage() is only set after setStage, so showPanel needs the widgets on a stage first.
        textField.getStage().setKeyboardFocus(textField);
        place(false);
    }

    /** Raises the keyboard and gives the box the keyboard focus. Text set into the placeholder becomes typed text. */
    public void showKeyboard() {
        if (textField.isDisabled() && textField.getText().length() > 0) enableInput();
        keyboardVisible = true;
        raise();
        textField.getStage().setKeyboardFocus(textField);
        place(true);
    }

    public void focusField() {
        showKeyboard();
    }

    public void hideKeyboard() {
        keyboardVisible = false;
        // A leaving screen gets the instant move; otherwise the parts slide over 0.25 s.
        place(!leaving);
    }

    /** Keeps the keyboard above the screen's actors added since. */
    private void raise() {
        for (Actor part : parts) part.toFront();
    }

    /**
     * Puts the keyboard, the bar, the box and the buttons where the current state wants them. The
     * bar sits on the keyboard, at the bottom while only the panel is shown, and below the screen
     * otherwise. The camera button is part of the chat screens' panel only.
     */
    private void place(boolean animate) {
        float pad = screenWidth / 60;
        float barHeight = boxHeight + pad * 2;
        // On a 1080-pixel-wide screen with one line, pad is 18 and the bar is 126 high, so when
        // hidden its y is -126.
        float barY = keyboardVisible ? keys.getHeight() : panelShown ? 0 : -barHeight;
        // In the panel layout the box moves right by the camera button's width plus a margin.
        float boxX = panelShown ? screenWidth / 40 * 2 + boxHeight : screenWidth / 40;
        // Centres the send button on a one-line box height (a twelfth of the width) above the box
        // bottom, so it stays on the bottom line as the box grows upward.
        float lineY = barY + pad + (screenWidth / 12 - sendButton.getHeight()) / 2;
        bar.setSize(screenWidth, barHeight);
        textField.setSize(screenWidth - boxX - screenWidth / 40, boxHeight);
        cameraButton.setVisible(panelShown);
        move(keys, 0, keyboardVisible ? 0 : -keys.getHeight(), animate);
        move(bar, 0, barY, animate);
        move(textField, boxX, barY + pad, animate);
        move(sendButton, boxX + textField.getWidth() - sendButton.getWidth() - screenWidth / 120, lineY, animate);
        move(cameraButton, screenWidth / 40, barY + pad, animate);
        GameRenderer.layoutDirty = true;
    }

    private void move(Actor part, float x, float y, boolean animate) {
        part.clearActions();
        // slideX is added to every target, so both jumps and animations respect the current slide
        // offset.
        if (animate) part.addAction(Actions.moveTo(x + slideX, y, 0.25f, Interpolation.pow2Out));
        else part.setPosition(x + slideX, y);
    }

    /** Slides the keyboard and the bar one screen width to the right with the chat (0.3 s). */
    public void slideRight() {
        slide(screenWidth);
    }

    /** Slides them back to the left. */
    public void slideLeft() {
        slide(-screenWidth);
    }

    private void slide(float by) {
        // slideX changes at once, so a place() during the 0.3 s slide already aims at the slid
        // position.
        slideX += by;
        for (Actor part : parts) part.addAction(Actions.moveBy(by, 0, 0.3f, Interpolation.linear));
    }

    /** Per frame: the send arrow shows while there is typed text, and a moving box marks the layout dirty. */
    public void update() {
        if (!stageReady) return;
        // The up drawable is swapped every frame. The send button has its own style object, so no
        // other button is affected.
        sendButton.getStyle().up = skin.getDrawable(textField.isDisabled() || textField.getText().length() == 0 ? "sendoff" : "send");
        if (textField.hasActions()) GameRenderer.layoutDirty = true;
    }

    /** The screens' per-frame call after stage.draw(). The stage draws the widgets, so this only updates them. */
    public void draw() {
        update();
    }

    public void dispose() {
        skin.dispose();
    }

    /** The box text with a line break where the box wraps it. */
    public String getInputText() {
        Drawable box = typingStyle.background;
        // The usable width leaves out the box's left and right padding.
        return wrap(textField.getText(), textField.getWidth() - box.getLeftWidth() - box.getRightWidth());
    }

    /**
     * text wrapped at width in the box font, at most maxLines lines; a longer text ends with "...".
     * y is where the caller shows the preview; the wrap does not depend on it.
     */
    public String wrapPreview(float width, float y, String text, int maxLines) {
        String wrapped = wrap(text, width);
        String[] lines = wrapped.split("\n");
        if (lines.length <= maxLines) return wrapped;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < maxLines; i++) {
            String line = lines[i];
            // The last kept line gives up its final three characters to "..."; a line shorter than
            // three characters becomes just "...".
            if (i == maxLines - 1) line = line.substring(0, Math.max(0, line.length() - 3)) + "...";
            out.append(line).append(i < maxLines - 1 ? "\n" : "");
        }
        return out.toString();
    }

    /** Breaks text as TextArea does: at the last space of a line that gets too wide, or inside a long word. */
    private String wrap(String text, float width) {
        BitmapFont font = typingStyle.font;
        StringBuilder out = new StringBuilder();
        int lineStart = 0, lastSpace = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\r' || c == '\n') {
                // Existing line breaks are copied through and start a new line.
                out.append(text, lineStart, i + 1);
                lineStart = i + 1;
                lastSpace = lineStart;
                continue;
            }
            if (c == ' ') lastSpace = i;
            glyphs.setText(font, text.substring(lineStart, i + 1));
            // i > lineStart keeps at least one character on each line, even when a single glyph is
            // wider than width.
            if (glyphs.width > width && i > lineStart) {
                // With no space on this line, the break comes just before character i and splits
                // the word. For example, "abcdef" overflowing at 'e' gives "abcd" and a newline,
                // then carries on from 'e'.
                if (lineStart >= lastSpace) lastSpace = i - 1;
                // Otherwise the line ends with the last space included, so that space stays on the
                // upper line.
                out.append(text, lineStart, lastSpace + 1).append('\n');
                lineStart = lastSpace + 1;
                lastSpace = lineStart;
            }
        }
        return out.append(text, lineStart, text.length()).toString();
    }

    /** Empties the box and shows the placeholder (the disabled state). */
    public void clearInput() {
        textField.setText("");
        textField.setDisabled(true);
        // Shrinks the box to one line, and raise keeps the parts above actors added since.
        updateInput(false);
        raise();
    }

    /** Leaves the placeholder state, keeping the text. */
    public void enableInput() {
        textField.setDisabled(false);
    }

    /** true: the box grows to its text's lines (at most 5); false: back to one line. */
    public void updateInput(boolean grow) {
        int lines = 1;
        if (grow) {
            textField.calculateOffsets();
            lines = Math.min(Math.max(textField.getLines(), 1), 5);
        }
        // Each line beyond the first adds one font line height. For example, 3 lines at a width of
        // 1080 with a line height of 40 give 90 + 80 = 170.
        boxHeight = screenWidth / 12 + (lines - 1) * typingStyle.font.getLineHeight();
        place(false);
    }

    private void typeText(String s) {
        if (textField.isDisabled()) enableInput();
        textField.appendText(s);
        updateInput(true);
    }

    private void deleteChar() {
        String typed = textField.getText();
        if (textField.isDisabled() || typed.length() == 0) return;
        // The cursor moves to the new end. Deleting the only character returns the box to the
        // placeholder state.
        textField.setText(typed.substring(0, typed.length() - 1));
        textField.setCursorPosition(typed.length() - 1);
        if (typed.length() == 1) clearInput();
        else updateInput(true);
    }

    /**
     * Types ch the way a person would: first the page key (123, #+=, ABC) or shift when the key is
     * on another page or in the other case, then the key itself, each a delay apart. upper is true
     * when the next letter is upper case too (caps lock). The story goes on when the key is up.
     */
    public void pressKey(Character ch, float delay, boolean upper) {
        char c = ch;
        if (c == '\u0301') {
            // The stress mark joins the vowel just typed; it has no key.
            typeText("" + c);
            finishLater(delay);
            return;
        }
        // capsLock keeps shift on after this character, so an upper-case letter that follows needs
        // no new shift press.
        capsLock = upper;
        // '.' marks empty slots, so it is never looked up on the pages; it always goes to the
        // period key at the end.
        int index = c == '.' ? -1 : find(c, LETTERS);
        // Letters are tried first, then numbers, then symbols, and a character found on several
        // pages uses the first. Off the letters page, ResetViewStep switches back first. On it,
        // TypeCharStep is used when the case differs from the keys shown and the character has a
        // case.
        if (index != -1) {
            if (offset != LETTERS) new ResetViewStep(this, index, ch, delay).run();
            else if (Character.isUpperCase(c) != upperCase && Character.toUpperCase(c) != Character.toLowerCase(c))
                new TypeCharStep(this, Character.isUpperCase(c), index, ch, delay).run();
            else pressSlot(index + 10, "" + ch, delay, true);
            return;
        }
        index = c == '.' ? -1 : find(c, NUMBERS);
        if (index != -1) {
            if (offset != NUMBERS) new RefreshViewStep(this, index, ch, delay).run();
            else pressSlot(index + 10, "" + ch, delay, true);
            return;
        }
        index = c == '.' ? -1 : find(c, SYMBOLS);
        // The symbols page is reached from numbers through the shift slot (#+=) and from letters
        // only by way of numbers, so these two cases use different steps.
        if (index != -1) {
            if (offset == LETTERS) new ScrollStep(this, index, ch, delay).run();
            else if (offset == NUMBERS) new ClearLineStep(this, index, ch, delay).run();
            else pressSlot(index + 10, "" + ch, delay, true);
            return;
        }
        // Characters found on no page are typed through the space bar slot with their own text.
        pressSlot(c == '.' ? PERIOD : SPACE, "" + ch, delay, true);
    }

    /** Presses delete once; the story goes on when the key is up. */
    public void pressDelete(float delay) {
        pressButton(keyButtons[DELETE], delay, true);
    }

    /** Presses the camera button, as the story player does before it sends an image. */
    public void pressCamera() {
        // Only the pressed look is set; no click is fired.
        cameraButton.getClickListener().setVisualPressed(true);
    }

    /** Slot of c on page (LETTERS, NUMBERS, SYMBOLS), letters in either case, or -1. */
    private int find(char c, int page) {
        for (int i = 0; i < KEYS; i++) {
            char key = text[page + i];
            // Letters match in either case, since the letters page may be shown in capitals; the
            // other pages need an exact match.
            if (key != '.' && (key == c || page == LETTERS && Character.toLowerCase(key) == Character.toLowerCase(c))) return i;
        }
        return -1;
    }

    private void finishLater(float delay) {
        // Lets the story go on after delay, without a key press or a popup.
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                GameRenderer.continueStory = true;
            }
        }, delay);
    }

    /** A tap on a key. */
    private void tapKey(int slot) {
        // Character, space, period and delete taps type the same way as the story's presses, with
        // a 0.1 s popup and without letting the story go on.
        if (slot >= 10 || slot == SPACE || slot == PERIOD || slot == DELETE) {
            capsLock = false;
            pressButton(keyButtons[slot], 0.1f, false);
            return;
        }
        GameRenderer.sounds[2].play();
        if (slot == SHIFT) {
            capsLock = false;
            if (offset == LETTERS) setUpperCase(!upperCase);
            else if (offset == NUMBERS) showSymbols();
            else showNumbers();
        } else if (slot == PAGE) {
            if (offset == LETTERS) showNumbers();
            else showLetters();
        } else if (slot == GLOBE) {
            // Moves to the next keyboard; init wraps the index.
            init(keyboardIndex + 1, 0);
        } else if (chatOpen) {
            typeText("\n");
        } else {
            // Outside the chat editor return ends the entry, as the screen's send key does.
            for (EventListener listener : sendButton.getListeners())
                if (listener instanceof ClickListener && listener != sendButton.getClickListener()) ((ClickListener) listener).clicked(null, 0, 0);
        }
    }

    /** Shows the letters page. */
    void showLetters() {
        // Page changes pass a count of 1 with no delay, so the redraw happens once, right away.
        redrawRows(1, LETTERS, 0);
    }

    /** Shows the 123 page. */
    void showNumbers() {
        redrawRows(1, NUMBERS, 0);
    }

    /** Shows the #+= page. */
    void showSymbols() {
        redrawRows(1, SYMBOLS, 0);
    }

    /** Shift: the letters page in upper case when upper, else in lower case. */
    void setUpperCase(boolean upper) {
        upperCase = upper;
        // Each call rebuilds the letters page from letters, so only the first 36 characters of
        // text change.
        for (int i = 0; i < KEYS; i++) text[i] = upper ? Character.toUpperCase(letters.charAt(i)) : letters.charAt(i);
        redrawRows(1, LETTERS, 0);
    }

    /** Presses the key in slot and types label. */
    void pressSlot(int slot, String label, float delay, boolean finish) {
        // finish is true for pressKey's presses and false for taps.
        press(keyButtons[slot], label, delay, finish);
    }

    /** Presses key and types its caption (a space for the space bar; delete deletes). */
    void pressButton(TextButton key, float delay, boolean finish) {
        // A key's caption is what gets typed, for example "." for the period key. The space bar's
        // caption is "space", so it is replaced with " ".
        press(key, key == keyButtons[SPACE] ? " " : key.getText().toString(), delay, finish);
    }

    /**
     * One key press: its sound, the pressed look, the character typed (or deleted), and for a
     * character key the popup above it. After delay the popup goes, and finish lets the story go on.
     */
    private void press(TextButton key, String label, float delay, final boolean finish) {
        GameRenderer.sounds[key == keyButtons[SPACE] ? 4 : key == keyButtons[DELETE] ? 5 : 2].play();
        key.getClickListener().setVisualPressed(true);
        if (key == keyButtons[DELETE]) deleteChar();
        else typeText(label);
        // Each press gets a number, and its timer hides the popup only if no later press has shown
        // it again. For example, press 7's timer leaves the popup alone once press 8 has run.
        final int shown = ++presses;
        // Membership in charKeys marks a character key; space, period and delete get no popup.
        if (Arrays.asList(charKeys).contains(key)) {
            popup.setText(label + (accentPending ? "\u0301" : ""));
            accentPending = false;
            popup.setSize(unit * 1.5f, keyHeight * 1.5f);
            popup.setPosition(key.getX(Align.center), key.getY() + keyHeight * 0.6f, Align.bottom);
            popup.setVisible(true);
            // A single shift applies to one letter: afterwards the letters return to lower case
            // unless caps lock is set.
            if (offset == LETTERS && upperCase && !capsLock) setUpperCase(false);
        }
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if (shown == presses) popup.setVisible(false);
                if (finish) GameRenderer.continueStory = true;
            }
        }, delay);
    }

    /** Sizes the keys and sets the shift and page keys after a redraw. */
    void refreshView() {
        // Each character key is one unit wide minus the gap, which leaves a gap between
        // neighbours.
        for (TextButton key : charKeys) key.setSize(unit - gap, keyHeight);
        boolean onLetters = offset == LETTERS;
        // On letters, shift shows on or off according to the case. On the other pages it becomes
        // the #+= or 123 page key in the dark style.
        keyButtons[SHIFT].setStyle(!onLetters ? specialStyle : upperCase ? shiftOnStyle : shiftStyle);
        keyButtons[SHIFT].setText(onLetters ? "" : offset == NUMBERS ? "#+=" : "123");
        // Shift and delete share the second row from the bottom at the two screen edges, each side
        // wide minus the gap.
        keyButtons[SHIFT].setBounds(gap / 2, rowY(1), side - gap, keyHeight);
        keyButtons[DELETE].setBounds(screenWidth - side + gap / 2, rowY(1), side - gap, keyHeight);
        keyButtons[PAGE].setText(onLetters ? "123" : "ABC");
    }

    /** Redraws the keys of page (after a keyboard change) index times, delay apart. */
    void redrawLines(int index, int page, float delay) {
        // A count of zero or less does nothing, not even the page change.
        if (index <= 0) return;
        // offset and the key homes are set before the step runs, so the step works on the new
        // page.
        offset = page;
        placeKeys();
        new RedrawLinesStep(this, index, page, delay).run();
    }

    /** Redraws the keys of page (after a page or shift change) index times, delay apart. */
    void redrawRows(int index, int page, float delay) {
        if (index <= 0) return;
        offset = page;
        placeKeys();
        new RedrawRowsStep(this, index, page, delay).run();
    }

    /**
     * The home of every character key of the page shown: each row centred, all keys one unit
     * wide, where the unit fits the longest row (at least ten keys to the width). Shift and delete
     * take the room left beside the lowest row.
     */
    private void placeKeys() {
        int[] counts = new int[3];
        // Starting at 10 stops keys from growing wider than a tenth of the width when the rows are
        // short.
        int widest = 10;
        for (int row = 0; row < 3; row++) {
            for (int k = 0; k < ROW; k++) if (text[offset + row * ROW + k] != '.') counts[row]++;
            widest = Math.max(widest, counts[row]);
        }
        // For example, the Deutsch letters rows hold 11, 11 and 7 keys, so unit is the width
        // divided by 11.
        unit = screenWidth / widest;
        for (int row = 0; row < 3; row++) {
            // Centres the row and adds half a gap, so each key's visible part sits in the middle
            // of its unit.
            float x = (screenWidth - counts[row] * unit) / 2 + gap / 2;
            for (int k = 0; k < ROW; k++) {
                origins[row * ROW + k][0] = x;
                // Text row 0 is the top key row, so it sits at rowY(3), and text row 2 at rowY(1),
                // beside shift and delete.
                origins[row * ROW + k][1] = rowY(3 - row);
                if (text[offset + row * ROW + k] != '.') x += unit;
            }
        }
        // Shift and delete take the margin beside the bottom character row, capped at 13% of the
        // width. For a 1080 width with the default layout (10, 9 and 7 keys), unit is 108 and the
        // margin (1080 - 756) / 2 = 162 is capped to 140.4.
        side = Math.min(screenWidth * 0.13f, (screenWidth - counts[2] * unit) / 2);
    }
}
