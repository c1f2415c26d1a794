package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

/**
 * Shows the letters page now and types ch on the key in slot index + 10 one delay later.
 */
class ResetLineStep extends Timer.Task {
    final StoryView view;
    final int index;
    final Character ch;
    final float delay;

    ResetLineStep(StoryView view, int index, Character ch, float delay) {
        this.view = view;
        this.index = index;
        this.ch = ch;
        this.delay = delay;
    }

    @Override
    public void run() {
        // The keytap sound (slot 2) plays first.
        GameRenderer.sounds[2].play();
        this.view.showLetters();
        Timer.schedule(new ResetLineStepTask(this), this.delay);
    }
}
