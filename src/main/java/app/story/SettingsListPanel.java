/*
 * Widget that draws a backdrop drawable, fitted and aligned inside its bounds, and stacks a fixed
 * number of equally tall button rows over it, each with an icon and title, detail and status
 * labels. The rows, icons and labels are added straight to the stage rather than as children, so
 * the stage draws them and this widget draws only the backdrop. For that reason setPosition and
 * setSize recompute row height and padding and move every row themselves through layoutRow. setRow
 * fills a row's content, and bringRowsToFront raises all row actors above the rest of the stage.
 */
package app.story;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.ralbelio.textingstories.GameRenderer;

public class SettingsListPanel extends Widget {

    /**
     * The offsets and backdrop size are computed by layout and read by draw.
     */
    private Drawable backdrop;
    private float offsetX, offsetY, backdropWidth, backdropHeight;
    private int align = Align.center;
    private Scaling scaling;
    private final Texture whiteTexture, greyTexture, resolutionTexture;
    private final Image[] icons;
    private final Label[] titles, details, statuses;

    /**
     * Index 0 is the top row, and each row spans the full widget width.
     */
    public Button[] rows;
    private Button.ButtonStyle rowStyle;

    /**
     * padding is a quarter of rowHeight and serves as the unit for icon size and horizontal
     * insets.
     */
    public float rowHeight;
    private float padding;

    public SettingsListPanel (Drawable backdrop, int numRows, Stage stage) {
        // Defaults to Scaling.fit and centered alignment.
        this(backdrop, Scaling.fit, Align.center, numRows, stage);
    }

    public SettingsListPanel (Texture texture, int numRows, Stage stage) {
        this(new TextureRegionDrawable(new TextureRegion(texture)), numRows, stage);
    }

    public SettingsListPanel (Drawable backdrop, Scaling scaling, int align, int numRows, Stage stage) {
        setBackdrop(backdrop);
        this.scaling = scaling;
        this.align = align;
        // rows is still null at this point, so the setSize override skips moving rows. The size
        // becomes the backdrop's minimum size, or 0 by 0 without a backdrop.
        setSize(getPrefWidth(), getPrefHeight());

        // Texture Intake
        whiteTexture = new Texture("setting/white.png");
        greyTexture = new Texture("setting/grey.png");
        resolutionTexture = new Texture("setting/resolution.png");

        // Scaling and Spacing
        rowHeight = getHeight() / numRows;
        // With height 400 and 4 rows, rowHeight is 100 and padding is 25; numRows must be
        // positive.
        padding = rowHeight * 0.25f;

        // Generate Style
        initStyles();

        // Initialize Components
        rows = new Button[numRows];
        icons = new Image[numRows];
        titles = new Label[numRows];
        details = new Label[numRows];
        statuses = new Label[numRows];

        // The row button is created first because the icon and labels are placed from the position
        // of rows[i].
        for (int i = 0; i < numRows; i++) {
            createRow(i, stage);
            createIcon(i, stage);
            createTitleLabel(i, stage);
            createDetailLabel(i, stage);
            createStatusLabel(i, stage);
        }
    }

    private void createRow (int i, Stage stage) {
        rows[i] = new Button(rowStyle);
        rows[i].setSize(getWidth(), rowHeight);
        // Rows fill from the top: with y 0, height 400 and rowHeight 100, row 0 sits at y 300 and
        // row 3 at y 0.
        rows[i].setPosition(getX(), getY() + getHeight() - rowHeight * (i+1));

        stage.addActor(rows[i]);
    }

    /**
     * Reads whiteTexture and greyTexture, so it must run after they are loaded.
     */
    private void initStyles () {
        rowStyle = new Button.ButtonStyle();
        // Each row shows white normally and grey while pressed.
        rowStyle.up = new TextureRegionDrawable(new TextureRegion(whiteTexture));
        rowStyle.down = new TextureRegionDrawable(new TextureRegion(greyTexture));
    }

    private void createDetailLabel (int i, Stage stage) {
        details[i] = new Label("detail: " + i,
                new Label.LabelStyle(GameRenderer.fonts[0], Color.GRAY));

        details[i].layout();
        details[i].setFontScale(0.8f);
        details[i].setAlignment(Align.left);
        // Anchors the top-left corner (Align.topLeft) a third of padding below the row's center,
        // so the detail sits under the title.
        details[i].setPosition(
                rows[i].getX() + padding * 3,
                rows[i].getY(Align.center) - padding / 3,
                Align.topLeft);
        // With touch disabled, presses on the label fall through to the row button beneath it.
        details[i].setTouchable(Touchable.disabled);

        stage.addActor(details[i]);
    }

    private void createIcon (int i, Stage stage) {
        icons[i] = new Image(resolutionTexture);
        // The icon is a square padding units wide; with padding 25 its left edge sits 27.5 in from
        // the row's left, centered vertically.
        icons[i].setSize(padding, padding);
        // A centered origin makes any scale or rotation pivot on the icon's middle.
        icons[i].setOrigin(icons[i].getWidth() / 2, icons[i].getHeight() / 2);
        icons[i].setPosition(
                rows[i].getX() + padding * 1.1f,
                rows[i].getY(Align.center),
                Align.left);
        icons[i].setTouchable(Touchable.disabled);

        stage.addActor(icons[i]);
    }

    private void createStatusLabel (int i, Stage stage) {
        statuses[i] = new Label("status: " + i,
                new Label.LabelStyle(GameRenderer.fonts[0], new Color(0.004f, 0.45f, 0.98f, 1f)));

        statuses[i].layout();
        statuses[i].setAlignment(Align.right);
        // At creation the status label's right edge sits at 90% of the row width.
        statuses[i].setPosition(
                rows[i].getX() + rows[i].getWidth() * 0.9f,
                rows[i].getY(Align.center),
                Align.right);
        statuses[i].setTouchable(Touchable.disabled);

        stage.addActor(statuses[i]);
    }

    private void createTitleLabel (int i, Stage stage) {
        titles[i] = new Label("Title: " + i,
                new Label.LabelStyle(GameRenderer.fonts[0], Color.BLACK));

        titles[i].layout();
        titles[i].setAlignment(Align.left);
        // The title is inset three paddings and raised a third of padding above the row's midline,
        // which leaves room for the detail below it.
        titles[i].setPosition(
                rows[i].getX() + padding * 3,
                rows[i].getY(Align.center) + padding / 3,
                Align.left);
        titles[i].setTouchable(Touchable.disabled);

        stage.addActor(titles[i]);
    }

    /**
     * Re-places a row's icon and labels from the row's current position and the current padding.
     * setRow, setPosition and setSize all call it; it resizes the icon but not the labels or the
     * row.
     */
    private void layoutRow(int i) {
        icons[i].setSize(padding, padding);
        icons[i].setPosition(
                rows[i].getX() + padding * 1.1f,
                rows[i].getY(Align.center),
                Align.left);

        // An empty detail string moves the title onto the row's midline; any other text keeps the
        // title raised above the detail.
        if (details[i].getText().toString().equals("")) {
            // Only the Title Label takes the middle spot
            // The Title should draw at the midline of the button
            titles[i].setPosition(
                    rows[i].getX() + padding * 3,
                    rows[i].getY(Align.center),
                    Align.left);
        } else {
            titles[i].setPosition(
                    rows[i].getX() + padding * 3,
                    rows[i].getY(Align.center) + padding / 3,
                    Align.left);
        }
        details[i].setPosition(
                rows[i].getX() + padding * 3,
                rows[i].getY(Align.center) - padding / 3,
                Align.topLeft);

        // The right edge sits at 95% of the row width, so a 300-wide row at x 0 puts the status's
        // right edge at x 285.
        statuses[i].setPosition(
                rows[i].getX() + rows[i].getWidth() * 0.95f,
                rows[i].getY(Align.center),
                Align.right);
    }

    @Override
    public void layout() {
        // Runs through validate in draw whenever the widget has been invalidated.
        Drawable bg = backdrop;
        // Without a backdrop, the previous offsets and backdrop size stay in effect.
        if (bg == null) return;

        float regionWidth = bg.getMinWidth(), regionHeight = bg.getMinHeight();
        float width = getWidth(), height = getHeight();

        // Fits the backdrop's minimum size into the widget. Offsets are truncated to whole units;
        // for example, width 300 and backdropWidth 200, centered, give offsetX 50.
        Vector2 size = scaling.apply(regionWidth, regionHeight, width, height);
        backdropWidth = size.x;
        backdropHeight = size.y;
        // Alignment bits: 8 left, 16 right, 2 top, 4 bottom
        if ((align & Align.left) != 0)
            offsetX = 0;
        else if ((align & Align.right) != 0)
            offsetX = (int) (width - backdropWidth);
        else
            offsetX = (int) (width / 2 - backdropWidth / 2);

        // Y grows upward, so top alignment pushes the backdrop up by the unused height.
        if ((align & Align.top) != 0)
            offsetY = (int) (height - backdropHeight);
        else if ((align & Align.bottom) != 0)
            offsetY = 0;
        else
            offsetY = (int) (height / 2 - backdropHeight / 2);
    }

    /**
     * Setting each actor's index to the last slot moves it to the end of the stage's root list,
     * and later actors draw over earlier ones. Within a row the labels end up above the button,
     * and later rows end up above earlier rows. Call this after the other actors have been added.
     */
    public void bringRowsToFront(Stage stage) {
        // Loops over all added buttons and changes the z value
        // each iteration (higher = drawn later)
        for (int i = 0; i < rows.length; i++) {
            rows[i].setZIndex(stage.getActors().size - 1);
            icons[i].setZIndex(stage.getActors().size - 1);
            titles[i].setZIndex(stage.getActors().size - 1);
            details[i].setZIndex(stage.getActors().size - 1);
            statuses[i].setZIndex(stage.getActors().size - 1);
        }
    }

    /**
     * A row index outside 0 to numRows-1 throws ArrayIndexOutOfBoundsException.
     */
    public void setStatus (int row, String statusText) {
        statuses[row].setText(statusText);
    }

    /**
     * Wraps the icon texture in a new drawable on each call, then lays the row out again so that
     * an empty detail re-centers the title.
     */
    public void setRow(int i, Texture icon, String title, String detail, String status) {
        // Update textures based on arguments
        icons[i].setDrawable(new TextureRegionDrawable(new TextureRegion(icon)));

        titles[i].setText(title);
        details[i].setText(detail);
        statuses[i].setText(status);

        // Lay them all out again
        layoutRow(i);
    }

    public void setBackdrop (Drawable backdrop) {
        // Passing the same drawable changes nothing. The hierarchy is invalidated when the
        // backdrop is removed or its minimum size differs from the current preferred size, so
        // validate later reruns layout.
        if (this.backdrop == backdrop) return;
        if (backdrop != null) {
            // In the constructor the old backdrop is null, so the preferred size reads 0 and any
            // backdrop with a nonzero size triggers invalidation.
            if (getPrefWidth() != backdrop.getMinWidth()
                    || getPrefHeight() != backdrop.getMinHeight()) invalidateHierarchy();
        } else
            invalidateHierarchy();
        this.backdrop = backdrop;
    }

    @Override
    public float getPrefWidth() {
        // Preferred size is the backdrop's minimum size, or 0 without a backdrop.
        Drawable bg = backdrop;
        if (bg != null) return bg.getMinWidth();
        return 0;
    }

    @Override
    public float getPrefHeight() {
        Drawable bg = backdrop;
        if (bg != null) return bg.getMinHeight();
        return 0;
    }

    /**
     * A minimum size of 0 lets containers shrink the widget below its backdrop's size.
     */
    @Override public float getMinWidth() { return 0; }
    @Override public float getMinHeight() { return 0; }

    @Override
    public void setPosition (float x, float y) {
        // Only the two-argument form is overridden. Rows keep their top-down order, and row height
        // and padding are recomputed from the current height.
        super.setPosition(x, y);

        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                rowHeight = getHeight() / rows.length;
                padding = rowHeight * 0.25f;
                rows[i].setPosition(x, getHeight() + y - rowHeight * (i+1));
                layoutRow(i);
            }
        }
    }

    @Override
    public void setSize (float width, float height) {
        // super runs first so that getHeight inside the loop already returns the new height.
        super.setSize(width, height);

        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                rowHeight = getHeight() / rows.length;
                padding = rowHeight * 0.25f;
                // Each row gets the full new width and a height of height / rows.length, the same
                // value as rowHeight.
                rows[i].setSize(width, height / rows.length);
                rows[i].setPosition(getX(), getY() + height - rowHeight * (i+1));
                layoutRow(i);
            }
        }
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        // validate reruns layout when needed, so the offsets and backdrop size are current before
        // drawing.
        validate();

        Color color = getColor();
        // Tints the batch with the widget color, with its alpha multiplied by the parent's.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX(), y = getY();
        float scaleX = getScaleX(), scaleY = getScaleY();

        if (backdrop instanceof TransformDrawable) {
            float rotation = getRotation();
            // The transform path is taken only for a TransformDrawable that is scaled or rotated,
            // and its origin is made relative to the backdrop's offset corner.
            if (scaleX != 1 || scaleY != 1 || rotation != 0) {
                ((TransformDrawable)backdrop).draw(batch, x + offsetX, y + offsetY, getOriginX() - offsetX,
                        getOriginY() - offsetY, backdropWidth, backdropHeight, scaleX, scaleY, rotation);
                return;
            }
        }
        // Otherwise the scale is folded into the drawn size, so the backdrop grows from its offset
        // corner rather than from its origin.
        if (backdrop != null)
            backdrop.draw(batch, x + offsetX, y + offsetY, backdropWidth * scaleX, backdropHeight * scaleY);
    }

    @Override
    public String toString () {
        // A set name is returned as is. Otherwise the class name is stripped of its package, and
        // because it contains no '$' the result reads "SettingsListPanel: " followed by the
        // backdrop's string.
        String name = getName();
        if (name != null) return name;
        name = SettingsListPanel.class.getName();
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex != -1) name = name.substring(dotIndex + 1);
        return (name.indexOf('$') != -1 ? "list " : "") + name + ": " + backdrop;
    }
}
