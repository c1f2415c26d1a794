/*
 * A Timer task for an OptionPick that plays sounds[1]. It then adds an image message, using the
 * owner's kind and the owner's text parsed as an integer.
 */
package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class OptionPickAdvanceTask extends Timer.Task {
    final OptionPick owner;
    OptionPickAdvanceTask(OptionPick owner) { this.owner = owner; }
    public void run() {
        GameRenderer.sounds[1].play();
        // messageIndex is read when this runs; text must parse as an int.
        owner.screen.addImageMessage(owner.screen.messageIndex, owner.kind, Integer.parseInt(owner.text), true);
    }
}
