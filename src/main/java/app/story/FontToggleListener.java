/*
 * Handles a click on the font setting. When no toggle is pending, it flips the settings screen's
 * fontIndex between 0 and 1, persists it, and schedules a FontToggleTask 0.3 seconds later. The
 * screen's fontBusy flag stays set until that task runs, so clicks in the meantime are ignored.
 */
package app.story;

import app.chat.MessageBubble;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;

class FontToggleListener extends ClickListener {

    final SettingsScreen outer;
    final MessageBubble bubble;
    final TextButton.TextButtonStyle style;
    final int fontValue;

    FontToggleListener(SettingsScreen outer, MessageBubble bubble, TextButton.TextButtonStyle style, int fontValue) {
        this.outer     = outer;
        this.bubble    = bubble;
        this.style     = style;
        this.fontValue = fontValue;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        if (!outer.fontBusy) {
            outer.fontBusy = true;
            // A fontIndex other than 0 or 1 is left as it is, but it is still persisted and the
            // task still runs.
            if (outer.fontIndex == 0) outer.fontIndex = 1;
            else if (outer.fontIndex == 1) outer.fontIndex = 0;
            outer.persistFont(6, outer.fontIndex);
            Timer.schedule(new FontToggleTask(this), 0.3f);
        }
    }
}
