/*
 * Runs as the delayed half of a font toggle. It applies the screen's current fontIndex, then
 * relabels and restyles the bubble: thin fonts for 0, title fonts otherwise. Last, it clears
 * fontBusy so the next click is accepted.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;
import com.ralbelio.textingstories.GameRenderer;

class FontToggleTask extends Timer.Task {

    final FontToggleListener listener;

    FontToggleTask(FontToggleListener listener) {this.listener = listener;}

    @Override
    public void run() {
        listener.outer.applyFont(listener.outer.fontIndex);
        listener.bubble.setText("Messages Font: " + (listener.outer.fontIndex == 0 ? "Thin" : "Bold"));
        listener.style.font = (listener.outer.fontIndex == 0) ? GameRenderer.thinFonts[0] : GameRenderer.titleFonts[0];
        listener.bubble.setStyle(listener.style);
        listener.outer.fontBusy = false;
    }
}
