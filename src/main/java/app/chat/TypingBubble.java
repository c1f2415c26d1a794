/*
 * Draws a button that shrinks by about a ninth while it is pressed and returns to its saved size
 * on release. draw detects the change of press state after drawing, so the new size shows from the
 * next frame. drawBackground shifts the background by half the removed amount to keep it centred.
 */
package app.chat;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

public class TypingBubble extends Button {
    private boolean shrunk = false;
    private int insetX, insetY;
    private float savedWidth, savedHeight;
    public TypingBubble(Button.ButtonStyle buttonStyle) {
        super();
        setStyle(buttonStyle);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        boolean pressed = isPressed();
        int squeezeX = pressed ? insetX/2 : 0;
        int squeezeY = pressed ? insetY/2 : 0;
        super.drawBackground(batch, parentAlpha, x + squeezeX, y + squeezeY);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        savedWidth = width;
        savedHeight = height;
    }

    // Shrinks the bubble by a ninth while pressed and restores it afterwards.
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (isPressed()) {
            if (!shrunk) {
                shrunk = true;
                savedWidth = getWidth(); savedHeight = getHeight();
                // The cast applies before the division: a 94.5 by 45 bubble gives insets 10 and 5,
                // shrinking it to 84.5 by 40.
                insetX = (int) savedWidth/9;
                insetY = (int) savedHeight/9;
                setWidth(savedWidth - insetX);
                setHeight(savedHeight - insetY);
            }
        } else if (shrunk) {
            shrunk = false;
            setWidth(savedWidth);
            setHeight(savedHeight);
        }
    }
}
