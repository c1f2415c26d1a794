package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class OptionStepTask extends Timer.Task {
    final OptionStep f;
    OptionStepTask(OptionStep x) { f = x; }
    public void run() {
        GameRenderer.sounds[1].play();
        // messageIndex is read when this runs, not when it was scheduled.
        f.screen.addImageMessage(f.screen.messageIndex, f.kind, Integer.parseInt(f.text), true);
    }
}
