/*
 * Draws a message bubble with an optional frame image laid over it. Each overridden geometry
 * setter passes its arguments to the bubble first and then copies them onto the frame, so the
 * frame keeps the bubble's bounds, origin and depth. Whether the frame shows depends on two flags,
 * the bubble's own visibility and frameVisible, and it shows only when both are true.
 */
package app.chat;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class FramedBubble extends MessageBubble {
    /**
     * Null until the constructor assigns it after super(...) returns, so the overridden setters
     * check for null in case they run during superclass construction.
     */
    public final Image frameImage;
    private boolean frameVisible = false;

    public FramedBubble(String text, TextButton.TextButtonStyle style, boolean fromSelf) {
        super(text, style, fromSelf);
        frameImage = new Image(new Texture("setting/cadre.png"));
        // Takes the bubble's size and position as they stand once the superclass constructor has
        // finished.
        frameImage.setSize(getWidth(),getHeight());
        frameImage.setPosition(getX(),getY());
        // The frame starts hidden until setFrameVisible and setVisible show it.
        frameImage.setVisible(false);
    }

    /**
     * Keeps the frame one layer above the bubble, so it draws over it.
     */
    @Override
    public boolean setZIndex(int zIndex) {
        boolean r = super.setZIndex(zIndex);
        if(frameImage != null) frameImage.setZIndex(zIndex + 1);
        return r;
    }

    public void setFrameVisible(boolean visible) {
        this.frameVisible = visible;
        // Passing isVisible() back through setVisible recomputes the frame's visibility from the new
        // flag.
        setVisible(isVisible());
    }

    @Override
    public void setHeight(float height) { super.setHeight(height);
        if(frameImage != null) frameImage.setHeight(height); }
    @Override
    public void setOrigin(float originX, float originY) { super.setOrigin(originX, originY);
        if(frameImage != null) frameImage.setOrigin(originX, originY); }
    @Override
    public void setOrigin(int alignment) { super.setOrigin(alignment);
        if(frameImage != null) frameImage.setOrigin(alignment); }
    @Override
    public void setPosition(float x, float y) { super.setPosition(x, y);
        if(frameImage != null) frameImage.setPosition(x, y); }
    @Override
    public void setPosition(float x, float y, int alignment) { super.setPosition(x, y, alignment);
        if(frameImage != null) frameImage.setPosition(x, y, alignment); }
    @Override
    public void setSize(float width, float height) { super.setSize(width, height);
        if(frameImage != null) frameImage.setSize(width, height); }
    /**
     * Example: setFrameVisible(true) on a hidden bubble leaves the frame hidden, and a later
     * setVisible(true) then shows it. Hiding the bubble always hides the frame but keeps
     * frameVisible.
     */
    @Override
    public void setVisible(boolean visible) { super.setVisible(visible);
        if(visible) {
            if(frameImage != null) frameImage.setVisible(frameVisible);
        } else {
            if(frameImage != null) frameImage.setVisible(false);
        }
    }
    @Override
    public void setWidth(float width) { super.setWidth(width);
        if(frameImage != null) frameImage.setWidth(width); }
    @Override
    public void setX(float x) { super.setX(x);
        if(frameImage != null) frameImage.setX(x); }
    @Override
    public void setX(float x, int alignment) { super.setX(x, alignment);
        if(frameImage != null) frameImage.setX(x, alignment); }
    @Override
    public void setY(float y) { super.setY(y);
        if(frameImage != null) frameImage.setY(y); }
    @Override
    public void setY(float y, int alignment) { super.setY(y, alignment);
        if(frameImage != null) frameImage.setY(y, alignment); }
}
