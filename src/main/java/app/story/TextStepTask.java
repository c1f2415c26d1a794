package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class TextStepTask extends Timer.Task {
    final TextStep owner;
    TextStepTask(TextStep owner) { this.owner = owner; }
    public void run() {
        // Plays sounds[1], then delivers the whole message with no typing.
        GameRenderer.sounds[1].play();
        owner.screen.addTextMessage(owner.row, owner.kind, owner.text, true);
    }
}
