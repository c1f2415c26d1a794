/*
 * Builds a modal list dialog with a blue title, an optional grey subtitle, one tappable row per
 * option and a Cancel label, all sized from the screen height. The group draws only its scaled
 * background drawable. The dim full-screen image, rows, radio images and labels are added to the
 * stage as separate actors, not as children of the group. The overridden setPosition, setSize and
 * setVisible carry the group's position, size and visibility over to those actors. Row heights
 * grow by 3% of the screen height for each newline in the option's value text. Clicking the dimmed
 * backdrop or the dialog itself hides everything; callers attach their own listeners to the public
 * rows array, mark a choice with highlightRadio and free textures with disposeTextures.
 */
package app.story;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.ralbelio.textingstories.GameRenderer;

/**
 * Layout fields (align, scaling, offsetX/Y, scaledWidth/Height) govern how the background drawable
 * is fitted inside the group in layout and draw.
 */
public class OptionDialog extends WidgetGroup {
    private int align = Align.center;
    private Drawable background;
    private final Scaling scaling;
    private final String title,subtitle;
    private Button.ButtonStyle itemStyle;
    private final Texture radioOffTex, radioOnTex;
    private final Drawable radioOffRegion, radioOnRegion;
    private final Texture whiteTex, greyTex, backgroundTex;
    private final Image backgroundImage;
    private final float padding;
    /**
     * Public so callers can add listeners to each row; index i matches options[i] and values[i].
     */
    public Button[] rows;
    private final Image[] radioImages;
    private final Label[] optionLabels;
    private final Label[] valueLabels;
    private Label cancelLabel, titleLabel, subtitleLabel;
    private float offsetX, offsetY, scaledWidth, scaledHeight;

    public OptionDialog(Texture titleImage, String title, String subtitle, String[] options, String[] values, Stage stage) {
        this(new SpriteDrawable(new Sprite(titleImage)), title, subtitle, options, values, stage);
    }

    /**
     * Total dialog height: 10% of screen height for the top band, 3% per newline in the subtitle,
     * 7% per value row plus 3% per newline in that value, and 10% for the Cancel band. With screen
     * height 1000, a one-newline subtitle and values "a" and "b\nc": 100 + 30 + 70 + 70 + 30 + 100
     * = 400.
     */
    private float measureHeight(String[] values) {
        float height = Gdx.graphics.getHeight() * 0.1f;
        if (!subtitle.equals("")) {
            height += countOccurrences("\n", subtitle) * Gdx.graphics.getHeight() * 0.03f;
        }
        for (String value : values) {
            height += Gdx.graphics.getHeight() * 0.07f;
            if (!value.equals("")) {
                height += countOccurrences("\n", value) * Gdx.graphics.getHeight() * 0.03f;
            }
        }
        return height + Gdx.graphics.getHeight() * 0.1f;
    }

    /**
     * The same per-row height that measureHeight sums, so rows exactly fill the space it reserved;
     * "x\ny" on a 1000-high screen gives 70 + 30 = 100.
     */
    private float measureRowHeight(int rowIndex, String[] values) {
        float height = Gdx.graphics.getHeight() * 0.07f;
        if (!values[rowIndex].equals("")) {
            height += countOccurrences("\n", values[rowIndex]) * Gdx.graphics.getHeight() * 0.03f;
        }
        return height;
    }

    /**
     * Stacks rows downward from the dialog's top: top edge minus this row's height, minus the 10%
     * title band, minus the subtitle's newline allowance, minus every earlier row's height.
     * Earlier rows must already exist and be sized, so rows are created in index order.
     */
    private float rowY(int rowIndex) {
        float currentRowY = getY() + getHeight() - rows[rowIndex].getHeight() - Gdx.graphics.getHeight() * 0.1f;
        if (!subtitle.equals("")) {
            currentRowY -= countOccurrences("\n", subtitle) * Gdx.graphics.getHeight() * 0.03f;
        }
        for (int i = 0; i < rowIndex; i++) {
            currentRowY -= rows[i].getHeight();
        }
        return currentRowY;
    }

    private void addRow(int rowIndex,Stage stage,String[] values) {
        // Requires createStyle to have run first, since itemStyle supplies the white and grey
        // up/down drawables.
        rows[rowIndex] = new Button(itemStyle);
        rows[rowIndex].setSize(getWidth(),measureRowHeight(rowIndex,values));
        rows[rowIndex].setPosition(getX(),rowY(rowIndex));
        stage.addActor(rows[rowIndex]);
    }

    private void createStyle() {
        itemStyle = new Button.ButtonStyle();
        itemStyle.up = new SpriteDrawable(new Sprite(whiteTex));
        itemStyle.down = new SpriteDrawable(new Sprite(greyTex));
    }

    private void createCancelButton(Stage stage) {
        cancelLabel = new Label("Cancel",new Label.LabelStyle(GameRenderer.fonts[0],new Color(0.004f, 0.45f, 0.98f, 1f)));
        cancelLabel.layout();
        cancelLabel.setAlignment(Align.right);
        // The x position is 90% of the dialog's right-edge x, a screen-space value rather than an
        // offset from the dialog's left edge.
        cancelLabel.setPosition(getX(Align.right) * 0.9f, getY() + Gdx.graphics.getHeight() * 0.05f, Align.right);
        cancelLabel.setTouchable(Touchable.disabled);
        stage.addActor(cancelLabel);
        // the label ignores touches, so a click anywhere on the dialog closes it
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                OptionDialog.this.setVisible(false);
            }
        }) ;
    }

    private void createValueLabel(int labelIndex,Stage stage,String value) {
        valueLabels[labelIndex] = new Label(value,new Label.LabelStyle(GameRenderer.fonts[0],Color.GRAY));
        valueLabels[labelIndex].layout();
        valueLabels[labelIndex].setFontScale(0.8f);
        valueLabels[labelIndex].setAlignment(Align.topLeft);
        // The value text hangs 1.1 paddings below the row top, so it sits under the option label
        // at 0.6 paddings.
        valueLabels[labelIndex].setPosition(rows[labelIndex].getX() + padding * 2, rows[labelIndex].getY(Align.top) - padding * 1.1f, Align.topLeft);
        valueLabels[labelIndex].setTouchable(Touchable.disabled);
        stage.addActor(valueLabels[labelIndex]);
    }

    private void createRadioButton(int radioIndex,Stage stage) {
        radioImages[radioIndex] = new Image(radioOffTex);
        radioImages[radioIndex].setSize(padding, padding);
        radioImages[radioIndex].setOrigin(radioImages[radioIndex].getWidth() / 2, radioImages[radioIndex].getHeight() / 2);
        // The radio image is inset 0.6 paddings from the row's left edge and 0.6 paddings below
        // its top, in line with the option label.
        radioImages[radioIndex].setPosition(rows[radioIndex].getX() + padding * 0.6f, rows[radioIndex].getY(Align.top) - padding * 0.6f, Align.left);
        radioImages[radioIndex].setTouchable(Touchable.disabled);
        stage.addActor(radioImages[radioIndex]);
    }

    private void createOptionLabel(int labelIndex,Stage stage,String option) {
        optionLabels[labelIndex] = new Label(option,new Label.LabelStyle(GameRenderer.fonts[0],Color.BLACK));
        optionLabels[labelIndex].layout();
        optionLabels[labelIndex].setAlignment(Align.left);
        optionLabels[labelIndex].setPosition(rows[labelIndex].getX() + padding * 2, rows[labelIndex].getY(Align.top) - padding * 0.6f, Align.left);
        optionLabels[labelIndex].setTouchable(Touchable.disabled);
        stage.addActor(optionLabels[labelIndex]);
    }

    private void createSubtitleLabel(Stage stage) {
        subtitleLabel = new Label(subtitle,new Label.LabelStyle(GameRenderer.fonts[0],Color.GRAY));
        subtitleLabel.setFontScale(0.8f);
        subtitleLabel.layout();
        subtitleLabel.setAlignment(Align.left);
        // 8% of screen height below the top puts the subtitle under the title, which sits at 5%.
        float y = getY(Align.top) - Gdx.graphics.getHeight() * 0.08f;
        subtitleLabel.setPosition(getX() + padding, y, Align.left);
        subtitleLabel.setTouchable(Touchable.disabled);
        stage.addActor(subtitleLabel);
    }

    private void createTitleLabel(Stage stage) {
        titleLabel = new Label(title,new Label.LabelStyle(GameRenderer.fonts[0],new Color(0.004f, 0.45f, 0.98f, 1f)));
        titleLabel.layout();
        titleLabel.setAlignment(Align.left);
        titleLabel.setPosition(getX() + padding, getY(Align.top) - Gdx.graphics.getHeight() * 0.05f, Align.left);
        titleLabel.setTouchable(Touchable.disabled);
        stage.addActor(titleLabel);
    }

    /**
     * The row moves to its place under the dialog top, as in addRow, and its radio and labels
     * follow it.
     */
    private void repositionRow(int rowIndex) {
        rows[rowIndex].setPosition(getX(), rowY(rowIndex));
        // Uses the same offsets as createRadioButton, createOptionLabel and createValueLabel, so
        // moved rows keep their children in the same places.
        radioImages[rowIndex].setSize(padding, padding);
        radioImages[rowIndex].setPosition(rows[rowIndex].getX() + padding * 0.6f, rows[rowIndex].getY(Align.top) - padding * 0.6f, Align.left);
        optionLabels[rowIndex].setPosition(rows[rowIndex].getX() + padding * 2, rows[rowIndex].getY(Align.top) - padding * 0.6f, Align.left);
        valueLabels[rowIndex].setPosition(rows[rowIndex].getX() + padding * 2, rows[rowIndex].getY(Align.top) - padding * 1.1f, Align.topLeft);
    }

    /**
     * Counts non-overlapping matches by the length removed: "a\nb\nc" is 5 characters, 3 without
     * newlines, giving 2. A text with no newline counts 0, so a single-line subtitle or value adds
     * no extra height.
     */
    private int countOccurrences(String symbol, String text) {
        return (text.length() - text.replace(symbol, "").length()) / symbol.length();
    }

    /**
     * Fits the background drawable into the group with the chosen Scaling, then offsets it by
     * alignment. For a width of 800 and a scaled width of 400 with centre alignment, offsetX is
     * (int)(400 - 200) = 200. With no background, the previous offsets and scaled sizes remain.
     */
    @Override
    public void layout() {
        Drawable background = this.background;
        if (background == null) return;

        float regionWidth = background.getMinWidth();
        float regionHeight = background.getMinHeight();

        float width = getWidth();
        float height = getHeight();

        Vector2 size = scaling.apply(regionWidth, regionHeight, width, height);
        scaledWidth = size.x;
        scaledHeight = size.y;

        // alignment bits: 8 left, 16 right, 2 top, 4 bottom; centred otherwise
        int align = this.align;
        if ((align & Align.left) != 0)
            offsetX = 0;
        else if ((align & Align.right) != 0)
            offsetX = (int) (width - scaledWidth);
        else
            offsetX = (int) (width / 2 - scaledWidth / 2);
        if ((align & Align.top) != 0)
            offsetY = (int) (height - scaledHeight);
        else if ((align & Align.bottom) != 0)
            offsetY = 0;
        else
            offsetY = (int) (height / 2 - scaledHeight / 2);
    }

    /**
     * Each setZIndex to the last index moves that actor to the top, so later calls end above
     * earlier ones: each row's backing, radio, option label and value label are stacked over the
     * row before, and Cancel ends topmost. Call after other actors are added to keep the dialog in
     * front.
     */
    public void updateDepth(Stage stage) {
        titleLabel.setZIndex(stage.getActors().size - 1);
        if (subtitleLabel != null) subtitleLabel.setZIndex(stage.getActors().size - 1);
        for (int i = 0; i < rows.length; i++) {
            rows[i].setZIndex(stage.getActors().size - 1);
            radioImages[i].setZIndex(stage.getActors().size - 1);
            optionLabels[i].setZIndex(stage.getActors().size - 1);
            valueLabels[i].setZIndex(stage.getActors().size - 1);
        }
        cancelLabel.setZIndex(stage.getActors().size - 1);
    }

    public void highlightRadio(int radioIndex) {
        // An index equal to or past the option count leaves every radio image unchanged; otherwise
        // all are set to off before the chosen one is set to on, so at most one shows on.
        if (radioIndex < radioImages.length) {
            for (Image radioImage : radioImages) radioImage.setDrawable(radioOffRegion);
            radioImages[radioIndex].setDrawable(radioOnRegion);
        }
    }

    /**
     * Frees only the textures loaded in the constructor; the title texture passed to the first
     * constructor and the actors on the stage are not released here.
     */
    public void disposeTextures() {
        radioOnTex.dispose();
        radioOffTex.dispose();
        backgroundTex.dispose();
        whiteTex.dispose();
        greyTex.dispose();
    }

    public void setBackground(Drawable newBackground) {
        // The hierarchy is invalidated when the new drawable's size differs from the current
        // preferred size, or when the background is cleared, so the parent re-reads
        // getPrefWidth/Height.
        if (background == newBackground) return;
        if (newBackground != null) {
            float newWidth = newBackground.getMinWidth();
            float newHeight = newBackground.getMinHeight();
            if (getPrefWidth() != newWidth || getPrefHeight() != newHeight) {
                invalidateHierarchy();
            }
        } else {invalidateHierarchy(); }
        background = newBackground;
    }

    @Override
    public float getPrefWidth() {
        if (background != null) return background.getMinWidth();
        return 0;
    }

    @Override
    public float getPrefHeight() {
        if (background != null) return background.getMinHeight();
        return 0;
    }

    @Override
    public float getMinWidth() {
        return 0;
    }

    @Override
    public float getMinHeight() {
        return 0;
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // rows is still null while the constructor calls setSize and setPosition, so the child
        // actors are only moved once they exist.
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                repositionRow(i);
            }
            titleLabel.setPosition(getX() + padding, getY(Align.top) - Gdx.graphics.getHeight() * 0.05f, Align.left);
            if (subtitleLabel != null) subtitleLabel.setPosition(getX() + padding, getY(Align.top) - Gdx.graphics.getHeight() * 0.08f, Align.left);
            cancelLabel.setPosition(getX(Align.right) * 0.9f, getY() + Gdx.graphics.getHeight() * 0.05f, Align.right);
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                repositionRow(i);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // validate runs layout if needed, so offsetX/Y and scaledWidth/Height are current before
        // drawing.
        validate();
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX(), y = getY();
        float scaleX = getScaleX(), scaleY = getScaleY();

        if (background instanceof TransformDrawable) {
            float rotation = getRotation();
            // The transform draw path is used only when the background supports it and the group
            // is scaled or rotated; otherwise the plain draw below multiplies the scaled size by
            // the scale factors.
            if (scaleX != 1 || scaleY != 1 || rotation != 0) {
                ((TransformDrawable) background).draw(batch, x + offsetX, y + offsetY, getOriginX() - offsetX,
                        getOriginY() - offsetY, scaledWidth, scaledHeight, scaleX, scaleY, rotation);
                return;
            }
        }
        if (background != null)
            background.draw(batch, x + offsetX, y + offsetY, scaledWidth * scaleX, scaledHeight * scaleY);
    }

    @Override
    public String toString() {
        String name = getName();
        if (name != null) return name;

        // The class's simple name is used when no name is set, followed by the background's string
        // form.
        String className = OptionDialog.class.getName();
        int dotIndex = className.lastIndexOf('.');
        if (dotIndex != -1) className = className.substring(dotIndex + 1);
        String prefix = className.indexOf('$') != -1 ? "list " : "";
        return prefix + className + ": " + background;
    }

    @Override
    public void setVisible(boolean visible) {
        // The stage-level actors are not children of this group, so each is hidden or shown
        // explicitly here.
        super.setVisible(visible);
        backgroundImage.setVisible(visible);
        titleLabel.setVisible(visible);
        if (subtitleLabel != null) subtitleLabel.setVisible(visible);
        for (int i = 0; i < rows.length; i++) {
            rows[i].setVisible(visible);
            radioImages[i].setVisible(visible);
            optionLabels[i].setVisible(visible);
            valueLabels[i].setVisible(visible);
        }
        cancelLabel.setVisible(visible);
    }

    /**
     * Defaults to Scaling.fit and centre alignment for the background.
     */
    public OptionDialog(Drawable titleImage, String title, String subtitle, String[] options, String[] values, Stage stage) {
        this(titleImage, Scaling.fit, Align.center, title,subtitle, options, values, stage);
    }

    public OptionDialog(Drawable background, Scaling scaling, int align, String title,String subtitle, String[] options, String[] values, Stage stage) {
        // Setting the background first lets getPrefWidth/Height report the drawable's size from
        // the start.
        setBackground(background);
        this.scaling = scaling;
        this.align = align;

        int optionCount = options.length;
        this.title = title;this.subtitle = subtitle;
        radioOffTex = new Texture("setting/radio button off.png");
        radioOnTex = new Texture("setting/radio button on.png");
        radioOffRegion = new SpriteDrawable(new Sprite(radioOffTex));
        radioOnRegion = new SpriteDrawable(new Sprite(radioOnTex));
        whiteTex = new Texture("setting/white.png");
        greyTex = new Texture("setting/grey.png");
        // setSize and setPosition run before rows exist, so the guarded overrides only move the
        // group itself; padding is assigned later and is not yet needed.
        setSize(Gdx.graphics.getWidth() * 0.8f, measureHeight(values));
        setPosition(Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.5F, Align.center);
        backgroundTex = new Texture("setting/background.png");
        backgroundImage = new Image(backgroundTex);
        // The backdrop covers the whole screen at 65% alpha and is added before the other actors,
        // so it lies beneath them and catches taps outside the dialog.
        backgroundImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        backgroundImage.setPosition(0, 0);
        backgroundImage.getColor().a = 0.65f;
        stage.addActor(backgroundImage);
        backgroundImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                OptionDialog.this.setVisible(false);
            }
        });
        padding = Gdx.graphics.getWidth() * 0.06f;

        createStyle();
        rows = new Button[optionCount];
        radioImages = new Image[optionCount];
        optionLabels = new Label[optionCount];
        valueLabels = new Label[optionCount];

        // Order matters: the title and subtitle first, then for each row the button before its
        // radio and labels, since those read the row's position, and the Cancel label last.
        createTitleLabel(stage);
        if(!subtitle.equals(""))createSubtitleLabel(stage);
        for (int i = 0; i < optionCount; i++) {
            addRow(i,stage,values);
            createRadioButton(i,stage);
            createOptionLabel(i,stage,options[i]);
            createValueLabel(i,stage,values[i]);
        }

        createCancelButton(stage);
    }
}
