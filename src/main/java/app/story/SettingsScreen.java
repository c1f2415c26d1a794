/*
 * Reads MsgFont, TypingSpeed and Bubble once in the constructor, with defaults 0, 3 and 0. It
 * builds the header, the four-row SettingsListPanel, a preview MessageBubble and two hidden
 * OptionDialogs on one stage. Row listeners open a dialog, hand the font row to FontToggleListener
 * together with the preview and its style, or leave for KeyboardConfigScreen. Both ways out (the
 * keyboard row and the back key) build the next screen first and then dispose everything this
 * screen loaded.
 */
package app.story;

import app.chat.MessageBubble;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.ralbelio.textingstories.GameRenderer;

/**
 * The settings page opened from StoryEditScreen: a list of four rows (typing speed, message font,
 * bubble style, keyboards) with a preview bubble under it. Typing speed and bubble style are
 * picked in an OptionDialog; the message font toggles on tap (FontToggleListener). Every choice is
 * saved at once in "setting_preference", where ChatScreen, LoadingScreen and StoryEditScreen read
 * it.
 */
public class SettingsScreen extends BaseScreen {

    /**
     * The Preferences name; savePreference looks it up again on every write.
     */
    private static final String PREFS = "setting_preference";
    /** The setting code FontToggleListener passes to persistFont for the message font. */
    private static final int MSG_FONT = 6;
    /**
     * Indexes into panel.rows, and the row argument for setRow and setStatus, from top to bottom.
     */
    private static final int SPEED_ROW = 0, FONT_ROW = 1, BUBBLE_ROW = 2, KEYBOARD_ROW = 3;
    /** Index i is TypingSpeed i; ChatScreen turns it into 0.5, 0.2, 0.1, 0.05, 0.025, 0.01 s. */
    private static final String[] SPEED_NAMES = {"Very Slow", "Slow", "Moderate", "Normal", "Fast", "Very Fast"};
    /**
     * Matched to SPEED_NAMES by index. The value goes in setRow's fourth argument; the name goes
     * in the status slot, which applyFont also sets for the font row.
     */
    private static final String[] SPEED_VALUES = {"0.5 s per letter", "0.2 s per letter", "0.1 s per letter",
            "0.05 s per letter", "0.025 s per letter", "0.01 s per letter"};
    /** Index i is Bubble i; StoryEditScreen treats 0 as the default bubbles. */
    private static final String[] BUBBLE_NAMES = {"Default", "Alternative"};
    /**
     * Indexed by fontIndex; both the preview text and the row status read from it.
     */
    private static final String[] FONT_NAMES = {"Thin", "Bold"};

    /**
     * The screen size is read once, so this layout does not follow later resizes.
     */
    private final int width = Gdx.graphics.getWidth();
    private final int height = Gdx.graphics.getHeight();
    private final Stage stage = new Stage();
    private final TextureAtlas atlas;
    private final Skin skin;
    private final Texture backgroundTexture, whiteTexture, iconTexture;
    private final SettingsListPanel panel;
    /**
     * Assigned at the end of the constructor but read by the row listeners, which can only run
     * once construction has finished.
     */
    private final OptionDialog speedDialog, bubbleDialog;

    /** True while a font toggle waits for its FontToggleTask; further taps are ignored. */
    boolean fontBusy = false;
    /** The message font shown and saved: 0 Thin, 1 Bold (MsgFont). */
    int fontIndex;

    public SettingsScreen(ScreenStack game) {
        super(game);
        Gdx.input.setInputProcessor(stage);
        atlas = new TextureAtlas("btn.pack");
        skin = new Skin(atlas);
        Preferences prefs = Gdx.app.getPreferences(PREFS);
        // The stored values are used directly as indexes into the name arrays below, so they must
        // stay within those arrays.
        fontIndex = prefs.getInteger("MsgFont", 0);
        int speed = prefs.getInteger("TypingSpeed", 3);
        int bubble = prefs.getInteger("Bubble", 0);

        backgroundTexture = new Texture("setting/background.png");
        Image background = new Image(backgroundTexture);
        background.setSize(width, height);
        stage.addActor(background);
        Image top = new Image(skin.getDrawable("KeyboardConfigTop"));
        // The header band is one ninth of the height, pinned to the top edge.
        top.setSize(width, height / 9f);
        top.setPosition(0, height - height / 9f);
        stage.addActor(top);
        Label title = new Label("Settings", new Label.LabelStyle(GameRenderer.titleFonts[0], Color.BLACK));
        title.setFontScale(1.2f);
        title.setPosition(width * 0.5f, height * 0.915f, Align.center);
        title.setTouchable(Touchable.disabled);
        stage.addActor(title);

        // The list: four rows of 7% of the height each, the first one at 80% of the height.
        whiteTexture = new Texture("setting/white.png");
        iconTexture = new Texture("setting/resolution.png");
        float rowHeight = height * 0.07f;
        panel = new SettingsListPanel(new TextureRegionDrawable(new TextureRegion(whiteTexture)), Scaling.stretch, Align.center, 4, stage);
        panel.setSize(width, rowHeight * 4);
        // The panel's bottom is four rows below 80%, so its top edge sits at 80%. For a
        // 1000-pixel-high screen the rows are 70 pixels and the panel spans y 520 to 800.
        panel.setPosition(0, height * 0.8f - rowHeight * 4);
        stage.addActor(panel);
        // The panel's rows were staged before the panel itself; this puts them back on top.
        panel.bringRowsToFront(stage);
        panel.setRow(SPEED_ROW, iconTexture, "Typing Speed", SPEED_VALUES[speed], SPEED_NAMES[speed]);
        panel.setRow(FONT_ROW, iconTexture, "Messages Font", "", FONT_NAMES[fontIndex]);
        panel.setRow(BUBBLE_ROW, iconTexture, "Bubble Style", "", BUBBLE_NAMES[bubble]);
        // The keyboard row has no value or status; it only navigates.
        panel.setRow(KEYBOARD_ROW, iconTexture, "Keyboards", "", "");

        // The preview bubble shows the message font; FontToggleTask relabels it and changes its
        // font after each toggle.
        TextButton.TextButtonStyle previewStyle = new TextButton.TextButtonStyle();
        previewStyle.font = fontIndex == 0 ? GameRenderer.thinFonts[0] : GameRenderer.titleFonts[0];
        previewStyle.fontColor = Color.WHITE;
        MessageBubble preview = new MessageBubble("Messages Font: " + FONT_NAMES[fontIndex], previewStyle, skin, new Color(75497471), true);
        // Sized to the label's preferred size plus 12% of the width horizontally and 6% of the
        // width vertically as padding.
        preview.setSize(preview.getLabel().getPrefWidth() + width * 0.12f, preview.getLabel().getPrefHeight() + width * 0.06f);
        // The top-right corner sits at 95% of the width, 5% of the height below the panel's bottom
        // edge.
        preview.setPosition(width * 0.95f, panel.getY() - height * 0.05f, Align.topRight);
        preview.setTouchable(Touchable.disabled);
        stage.addActor(preview);

        panel.rows[SPEED_ROW].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                speedDialog.setVisible(true);
            }
        });
        // The listener gets the preview and its style so it can change the bubble's text and font,
        // plus the starting fontIndex.
        panel.rows[FONT_ROW].addListener(new FontToggleListener(this, preview, previewStyle, fontIndex));
        panel.rows[BUBBLE_ROW].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                bubbleDialog.setVisible(true);
            }
        });
        panel.rows[KEYBOARD_ROW].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Origin code 1: the keyboard page's back returns here.
                GameRenderer.storeOrigin = 1;
                SettingsScreen.this.game.replaceScreen(new KeyboardConfigScreen(SettingsScreen.this.game));
                dispose();
            }
        });

        // The dialogs come last so they cover the list; both start hidden.
        speedDialog = createDialog("Typing Speed", SPEED_NAMES, SPEED_VALUES, "TypingSpeed", SPEED_ROW);
        // highlightRadio marks the saved choice, so the dialog opens with it already selected.
        speedDialog.highlightRadio(speed);
        // The bubble options have empty values, so their rows show only the name.
        bubbleDialog = createDialog("Bubble Style", BUBBLE_NAMES, new String[]{"", ""}, "Bubble", BUBBLE_ROW);
        bubbleDialog.highlightRadio(bubble);
    }

    /**
     * A hidden dialog whose option i, when tapped, saves i under prefKey, marks it, shows its name
     * (and value) in the list row and closes the dialog.
     */
    private OptionDialog createDialog(String title, final String[] options, final String[] values, final String prefKey, final int row) {
        // The dialog draws on whiteTexture, so that texture has to outlive both dialogs; dispose
        // releases it after them.
        final OptionDialog dialog = new OptionDialog(new TextureRegionDrawable(new TextureRegion(whiteTexture)), Scaling.stretch, Align.center,
                title, "", options, values, stage);
        stage.addActor(dialog);
        dialog.updateDepth(stage);
        for (int i = 0; i < dialog.rows.length; i++) {
            // A final copy for each loop turn, because the anonymous listener can only capture
            // effectively final locals.
            final int option = i;
            dialog.rows[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Saves first, then marks the dialog and updates the row, then hides the
                    // dialog. For example, tapping option 4 in the speed dialog stores TypingSpeed
                    // 4 and shows "0.025 s per letter" with "Fast".
                    savePreference(prefKey, option);
                    dialog.highlightRadio(option);
                    // The title is derived from row: SPEED_ROW gets "Typing Speed" and every other
                    // row gets "Bubble Style".
                    panel.setRow(row, iconTexture, row == SPEED_ROW ? "Typing Speed" : "Bubble Style", values[option], options[option]);
                    dialog.setVisible(false);
                }
            });
        }
        dialog.setVisible(false);
        return dialog;
    }

    /**
     * Writes one integer and flushes right away, so the choice is on disk before any screen
     * change.
     */
    private void savePreference(String key, int value) {
        Preferences prefs = Gdx.app.getPreferences(PREFS);
        prefs.putInteger(key, value);
        prefs.flush();
    }

    /**
     * Saves a setting given by its code. FontToggleListener passes MSG_FONT (6) with the new
     * fontIndex. LoadingScreen builds the message fonts from MsgFont at the next start.
     */
    void persistFont(int key, int value) {
        // Any other code is ignored.
        if (key == MSG_FONT) savePreference("MsgFont", value);
    }

    /**
     * Shows the message font index (0 Thin, 1 Bold) in the list row.
     */
    void applyFont(int index) {
        // index must be 0 or 1, the length of FONT_NAMES.
        panel.setStatus(FONT_ROW, FONT_NAMES[index]);
    }

    /**
     * Releases the stage, the skin and its atlas, the dialogs' textures and the three textures the
     * constructor loaded.
     */
    public void dispose() {
        stage.dispose();
        skin.dispose();
        atlas.dispose();
        speedDialog.disposeTextures();
        bubbleDialog.disposeTextures();
        backgroundTexture.dispose();
        whiteTexture.dispose();
        iconTexture.dispose();
    }

    @Override
    public void render(SpriteBatch batch) {
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // The empty batch pass only applies the projection; the stage draws everything.
        batch.end();
        stage.act();
        stage.draw();

        // The back key returns to the conversation list that opened this page.
        if (GameRenderer.backPressed) {
            GameRenderer.backPressed = false;
            // As on the keyboard-row path, the next screen is built before dispose runs.
            game.replaceScreen(new StoryEditScreen(game));
            dispose();
        }
    }
}
