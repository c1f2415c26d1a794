/*
 * The delayed half of OptionStep: a Timer task that plays sounds[1] and adds an image message. The
 * image number comes from the step's text parsed as an integer.
 */
package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class OptionStepTask extends Timer.Task {
    final OptionStep owner;
    OptionStepTask(OptionStep owner) { this.owner = owner; }
    public void run() {
        GameRenderer.sounds[1].play();
        // messageIndex is read when this runs, not when it was scheduled.
        owner.screen.addImageMessage(owner.screen.messageIndex, owner.kind, Integer.parseInt(owner.text), true);
    }
}
