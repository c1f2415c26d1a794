/*
 * Renders one chat message as a text button whose background drawable depends on the sender
 * (fromSelf) and on whether the message is new or old. Its bottom padding is derived from a unit
 * of 5% of the screen width. applyAction can place a separate action icon Image on the stage next
 * to the bubble. Because that icon is a stage actor rather than a child, the position and size
 * setters here call layoutChild to move it along. markAsOld and applyAction can switch the
 * background to the old variant, and setText and layoutChild recompute padding through resizeText.
 */
package app.chat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.ralbelio.textingstories.GameRenderer;

public class MessageBubble extends TextButton {
    private Skin imageLoader;
    private Image childBubble;
    public boolean finished;
    private float childWidth, childHeight;
    private float childOffsetX, childOffsetY;
    private final boolean fromSelf;
    /**
     * 0 after the full constructor, 1 after the short one, or the value given to applyAction.
     * Values 2, 3, 5 and 6 pick an icon, and 1 changes padding and keeps markAsOld from changing
     * the background.
     */
    private int actionType = 0;
    /**
     * Fixed at construction from the screen width, and layoutChild resets unitSize to it. Example:
     * a 1000-pixel-wide screen gives 50.
     */
    private final float baseUnit = Gdx.graphics.getWidth() * (5f/100f);
    private float unitSize;

    public MessageBubble(String text, TextButton.TextButtonStyle style, Skin imageLoader, Color textColor, boolean fromSelf) {
        super(text, style);
        Gdx.graphics.getWidth();
        unitSize = Gdx.graphics.getWidth() * (5f/100f);
        finished = false;
        this.fromSelf = fromSelf;
        this.imageLoader = imageLoader;
        Button.ButtonStyle buttonStyle = getStyle();
        // finished was just set to false, so this always picks the new variant for the sender.
        buttonStyle.up = fromSelf
                ? (finished ? GameRenderer.meOldBubble : GameRenderer.meNewBubble)
                : (finished ? GameRenderer.otherOldBubble : GameRenderer.otherNewBubble);
        setColor(textColor);
        resizeText();
    }

    public MessageBubble(String text, TextButton.TextButtonStyle style, boolean fromSelf) {
        super(text, style);
        Gdx.graphics.getWidth();
        unitSize = Gdx.graphics.getWidth() * (5f/100f);
        finished = false;
        this.fromSelf = fromSelf;
        // Marks bubbles built without a skin; resizeText pads them differently and markAsOld
        // leaves their background alone.
        actionType = 1;
        resizeText();
    }

    // Re-positions and re-sizes the action icon next to this bubble.
    private void layoutChild() {
        // Example with unitSize 50: typing gives a 65 by 45 icon at (x - 30, y + 4), and take_ss
        // and send_ss give 55 by 65 at (x + 8.25, y - 20). Any other action type keeps the
        // previous size and offsets.
        unitSize = baseUnit;
        if (childBubble != null) {
            if (actionType == 2) { // typing
                childWidth = 1.3f * unitSize;
                childHeight = 0.9f * unitSize;
                childOffsetX = (0.6f * unitSize) * -1;
                childOffsetY = (0.4f * unitSize) * 0.2f;
            }
            else if (actionType == 3) { // erasing
                childWidth = 1.1f * unitSize;
                childHeight = unitSize;
                childOffsetX = (0.6f * unitSize) * -1;
                childOffsetY = (0.4f * unitSize) * 0.2f;
            } else if(actionType == 5) { // take_ss
                float shotWidth = 1.1f * unitSize;
                childWidth = shotWidth;
                childHeight = 1.3f * unitSize;
                childOffsetX = shotWidth * 0.15f;
                childOffsetY = -0.4f * unitSize;
            } else if(actionType == 6) { // send_ss
                float shotWidth = 1.1f * unitSize;
                childWidth = shotWidth;
                childHeight = 1.3f * unitSize;
                childOffsetX = shotWidth * 0.15f;
                childOffsetY = -0.4f * unitSize;
            }

            childBubble.setSize(childWidth, childHeight);
            childBubble.setPosition(getX() + childOffsetX, getY() + childOffsetY);
        }
        resizeText();
    }

    /**
     * Chooses bottom padding from the sender, the action type and whether the text has more than
     * one character. With unitSize 50, own bubbles get 47.5 for type 1, 19 for longer text and
     * 42.75 for one character or none; other bubbles get 15, 37.5 and 56.25.
     */
    private void resizeText() {

        if(fromSelf) {
            if(actionType == 1) padBottom(unitSize * 0.95f);
            else {
                if (getText().length() > 1) padBottom((unitSize * 0.4f) * 0.95f);
                else padBottom((unitSize * 0.9f) * 0.95f);
            }
        } else {
            if(actionType == 1) padBottom((unitSize * 0.2f) * 1.5f);
            else {
                if (getText().length() > 1) padBottom((unitSize * 0.5f) * 1.5f);
                else padBottom(unitSize * 0.75f * 1.5f);
            }
        }
    }

    @Override
    public boolean setZIndex(int zIndex) {
        // Gives the icon the next index after the one requested for the bubble.
        if(childBubble != null) {
            boolean r = super.setZIndex(zIndex);
            if(childBubble != null) childBubble.setZIndex(zIndex + 1);
            return r;
        } else {
            return super.setZIndex(zIndex);
        }
    }

    @Override
    public void setText(String text) {
        // Padding depends on text length, so it is recomputed after every text change.
        super.setText(text);
        resizeText();
    }

    public void onAttachTo(Stage stage) {

    }

    // Shifts the text inside the bubble (Button.draw moves the children by the style offsets);
    // the background stays in place.
    public void setTextOffsetX(float offsetX) {
        getStyle().unpressedOffsetX = offsetX;
        getStyle().pressedOffsetX = offsetX;
        getStyle().checkedOffsetX = offsetX;
    }

    /**
     * Writing all three offsets keeps the text in the same place whether the button is up, pressed
     * or checked.
     */
    public void setTextOffsetY(float offsetY) {
        getStyle().unpressedOffsetY = offsetY;
        getStyle().pressedOffsetY = offsetY;
        getStyle().checkedOffsetY = offsetY;
    }

    /**
     * Sets finished and, except for type 1 bubbles, swaps in the old background drawable for the
     * sender.
     */
    public void markAsOld() {
        finished = true;
        if(actionType != 1) {
            getStyle().up = fromSelf
                    ? GameRenderer.meOldBubble
                    : GameRenderer.otherOldBubble;
            System.out.println("SetOldMsg: Action_Type: " + actionType);
        }
    }

    /**
     * Stores the action type, computes icon geometry from the current unitSize and switches the
     * background to the old variant for types 2, 3, 5 and 6. For any other type the texture name
     * stays "typing" and the geometry keeps its earlier values, which are zero on the first call.
     * The icon is looked up by name in imageLoader, added to the given stage and placed one index
     * above the bubble. Later moves and resizes of the bubble re-place it through layoutChild.
     */
    public void applyAction(Stage stage, int actionType) {
        this.actionType = actionType;
        String textureName = "typing";
        if (actionType == 2) { // "typing"
            childWidth = 1.3f * unitSize;
            childHeight = 0.9f * unitSize;
            childOffsetX = (0.6f * unitSize) * -1;
            childOffsetY = (0.4f * unitSize) * 0.2f;
            getStyle().up = fromSelf ? GameRenderer.meOldBubble : GameRenderer.otherOldBubble;
        } else if (actionType == 3) { // "erasing"
            childWidth = 1.1f * unitSize;
            childHeight = unitSize;
            childOffsetX = (0.6f * unitSize) * -1;
            childOffsetY = (0.4f * unitSize) * 0.2f;
            getStyle().up = fromSelf ? GameRenderer.meOldBubble : GameRenderer.otherOldBubble;
            textureName = "erasing";
        } else if (actionType == 5) { // "take_ss"
            float shotWidth = 1.1f * unitSize;
            childWidth = shotWidth;
            childHeight = 1.3f * unitSize;
            childOffsetX = shotWidth * 0.15f;
            childOffsetY = -0.4f * unitSize;
            getStyle().up = fromSelf ? GameRenderer.meOldBubble : GameRenderer.otherOldBubble;
            textureName = "take_ss";
        } else if (actionType == 6) { // "send_ss"
            float shotWidth = 1.1f * unitSize;
            childWidth = shotWidth;
            childHeight = 1.3f * unitSize;
            childOffsetX = shotWidth * 0.15f;
            childOffsetY = -0.4f * unitSize;
            getStyle().up = fromSelf ? GameRenderer.meOldBubble : GameRenderer.otherOldBubble;
            textureName = "send_ss";
        }
        childBubble = new Image(imageLoader.getDrawable(textureName));
        childBubble.setSize(childWidth, childHeight);
        childBubble.setPosition(getX() + childOffsetX, getY() + childOffsetY);
        stage.addActor(childBubble);
        childBubble.setZIndex(getZIndex() + 1);
    }

    /**
     * Each size or position setter below recomputes the icon from the bubble's new coordinates
     * through layoutChild, which also reapplies padding.
     */
    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        if(childBubble != null) layoutChild();
    }

    /**
     * Copies the origin to the icon without re-laying it out.
     */
    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        if(childBubble != null) {
            childBubble.setOrigin(originX, originY);
        }
    }

    // Resolves the alignment to a point and applies it to this bubble and its icon.
    @Override
    public void setOrigin(int alignment) {
        // Alignment values not listed keep the current getX() and getY().
        float pointX = getX(), pointY = getY();
        // Example: a bubble at (100, 200) sized 80 by 40 with Align.topRight resolves to (180,
        // 240), and Align.bottom gives (140, 200).
        if(alignment == Align.center) {
            pointX = getX(Align.center);
            pointY = getY(Align.center);
        } else if(alignment == Align.top) {
            pointX = getX(Align.center);
            pointY = getY(Align.top);
        } else if(alignment == Align.bottom) {
            pointX = getX(Align.center);
            pointY = getY();
        } else if(alignment == Align.left) {
            pointX = getX();
            pointY = getY(Align.center);
        } else if(alignment == Align.topLeft) {
            pointX = getX();
            pointY = getY(Align.top);
        } else if(alignment == Align.bottomLeft) {
            pointX = getX();
            pointY = getY();
        } else if(alignment == Align.right) {
            pointX = getX(Align.right);
            pointY = getY(Align.center);
        } else if(alignment == Align.topRight) {
            pointX = getX(Align.right);
            pointY = getY(Align.top);
        } else if(alignment == Align.bottomRight) {
            pointX = getX(Align.right);
            pointY = getY();
        }

        // With an icon, the resolved point goes through setOrigin(float, float) on both, so they share
        // it. Without one, the superclass handles the alignment.
        if(childBubble != null) {
            super.setOrigin(pointX, pointY);
            if (childBubble != null) childBubble.setOrigin(pointX, pointY);
        }

        else super.setOrigin(alignment);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        if(childBubble != null) layoutChild();
    }

    /**
     * The icon follows the bubble's visibility, both when shown and when hidden.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if(childBubble != null) childBubble.setVisible(visible);
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void setX(float x, int alignment) {
        super.setX(x, alignment);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        if(childBubble != null) layoutChild();
    }

    @Override
    public void setY(float y, int alignment) {
        super.setY(y, alignment);
        if(childBubble != null) layoutChild();
    }
}
