package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class TextStepTask extends Timer.Task {
    final TextStep f;
    TextStepTask(TextStep x) { f = x; }
    public void run() {
        // Plays sounds[1], then delivers the whole message with no typing.
        GameRenderer.sounds[1].play();
        f.screen.addTextMessage(f.contact, f.kind, f.text, true);
    }
}
