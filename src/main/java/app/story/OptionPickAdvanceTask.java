package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class OptionPickAdvanceTask extends Timer.Task {
    final OptionPick f;
    OptionPickAdvanceTask(OptionPick x) { f = x; }
    public void run() {
        GameRenderer.sounds[1].play();
        // messageIndex is read when this runs; text must parse as an int.
        f.screen.addImageMessage(f.screen.messageIndex, f.kind, Integer.parseInt(f.text), true);
    }
}
