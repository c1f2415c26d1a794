/*
 * A store-item button that lays out two labels in one table row: the product text stretched on the
 * left and the price pinned to the right. Both labels take the font and colour from the Style and
 * ignore touches. setText and setPrice replace the label contents later, and setPadding insets the
 * whole row. The bought state is read from the button's disabled flag.
 */
package app.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * Store item button: the product text on the left and its price on the right. A bought item is
 * the disabled one, so isBought() is isDisabled().
 */
public class ShopButton extends Button {

    /**
     * The button's up/down drawables plus the font and colour shared by both labels.
     */
    public static class Style extends Button.ButtonStyle {
        public BitmapFont font;
        public Color fontColor;
    }

    private final Label textLabel;
    private final Label priceLabel;

    public ShopButton(String text, String price, Style style) {
        super(style);
        // Both labels share this single LabelStyle object, so the text and the price always use
        // the same font and colour.
        Label.LabelStyle labelStyle = new Label.LabelStyle(style.font, style.fontColor);
        textLabel = new Label(text, labelStyle);
        textLabel.setAlignment(Align.left);
        // Touches on the labels go to the button itself.
        textLabel.setTouchable(Touchable.disabled);
        priceLabel = new Label(price, labelStyle);
        priceLabel.setAlignment(Align.right);
        priceLabel.setTouchable(Touchable.disabled);
        // expand().fill() gives the text cell all spare width, which pushes the price cell against
        // the right edge.
        add(textLabel).expand().fill().left();
        add(priceLabel).right();
    }

    /**
     * The same inset on all four sides, between the button's edges and its labels.
     */
    public void setPadding(float padding) {
        pad(padding);
    }

    public boolean isBought() {
        return isDisabled();
    }

    public void setText(String text) {
        textLabel.setText(text);
    }

    public void setPrice(String price) {
        priceLabel.setText(price);
    }
}
