package app.chat;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/**
 * Message bubble with an overlay frame image that mirrors every layout call.
 */
public class FramedBubble extends MessageBubble {
    public final Image frameImage;
    private boolean frameVisible = false;

    public FramedBubble(String text, TextButton.TextButtonStyle style, boolean fromSelf) {
        super(text, style, fromSelf);
        // frameImage is still null while the superclass constructor runs. The overrides called
        // from it must therefore check for null.
        frameImage = new Image(new Texture("setting/cadre.png"));
        frameImage.setSize(getWidth(),getHeight());
        frameImage.setPosition(getX(),getY());
        // The frame starts hidden until setFrameVisible and u0 show it.
        frameImage.setVisible(false);
    }

    @Override
    public boolean setZIndex(int zIndex) {
        boolean r = super.setZIndex(zIndex);
        // The frame receives zIndex + 1, so it follows the bubble's call.
        if(frameImage != null) frameImage.setZIndex(zIndex + 1);
        return r;
    }

    public void setFrameVisible(boolean old) {
        this.frameVisible = old;
        // Passing U() back through u0 recomputes the frame's visibility from the new flag.
        setVisible(isVisible());
    }

    @Override
    public void setHeight(float v) { super.setHeight(v);
        if(frameImage != null) frameImage.setHeight(v); }
    @Override
    public void setOrigin(float v1, float v2) { super.setOrigin(v1, v2);
        if(frameImage != null) frameImage.setOrigin(v1, v2); }
    @Override
    public void setOrigin(int i) { super.setOrigin(i);
        if(frameImage != null) frameImage.setOrigin(i); }
    @Override
    public void setPosition(float v1, float v2) { super.setPosition(v1, v2);
        if(frameImage != null) frameImage.setPosition(v1, v2); }
    @Override
    public void setPosition(float v1, float v2, int i) { super.setPosition(v1, v2, i);
        if(frameImage != null) frameImage.setPosition(v1, v2, i); }
    @Override
    public void setSize(float v1, float v2) { super.setSize(v1, v2);
        if(frameImage != null) frameImage.setSize(v1, v2); }
    @Override
    public void setVisible(boolean b) { super.setVisible(b);
        // The frame shows only when both the bubble is shown and frameVisible is set. Hiding the
        // bubble always hides the frame.
        if(b) {
            if(frameImage != null) frameImage.setVisible(frameVisible);
        } else {
            if(frameImage != null) frameImage.setVisible(false);
        }
    }
    @Override
    public void setWidth(float v) { super.setWidth(v);
        if(frameImage != null) frameImage.setWidth(v); }
    @Override
    public void setX(float v) { super.setX(v);
        if(frameImage != null) frameImage.setX(v); }
    @Override
    public void setX(float v, int i) { super.setX(v, i);
        if(frameImage != null) frameImage.setX(v, i); }
    @Override
    public void setY(float v) { super.setY(v);
        if(frameImage != null) frameImage.setY(v); }
    @Override
    public void setY(float v, int i) { super.setY(v, i);
        if(frameImage != null) frameImage.setY(v, i); }
}
