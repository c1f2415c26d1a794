package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class TextPickAdvanceTask extends Timer.Task {
    final TextPick f;
    TextPickAdvanceTask(TextPick x) { f = x; }
    /**
     * Plays sounds[1], then delivers the whole message with no typing.
     */
    public void run() {
        GameRenderer.sounds[1].play();
        f.screen.addTextMessage(f.contact, f.kind, f.text, true);
    }
}
