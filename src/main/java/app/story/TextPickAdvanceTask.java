package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class TextPickAdvanceTask extends Timer.Task {
    final TextPick owner;
    TextPickAdvanceTask(TextPick owner) { this.owner = owner; }
    /**
     * Plays sounds[1], then delivers the whole message with no typing.
     */
    public void run() {
        GameRenderer.sounds[1].play();
        owner.screen.addTextMessage(owner.row, owner.kind, owner.text, true);
    }
}
