package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

/**
 * Sets shift from upper now, then shows ch one delay later.
 */
class ShowWordStep extends Timer.Task {
    final StoryView view;
    final boolean upper;
    final int index;
    final Character ch;
    final float delay;

    ShowWordStep(StoryView view, boolean upper, int index, Character ch, float delay) {
        this.view = view;
        this.upper = upper;
        this.index = index;
        this.ch = ch;
        this.delay = delay;
    }

    @Override
    public void run() {
        // The keytap sound (slot 2) plays before the case changes.
        GameRenderer.sounds[2].play();
        this.view.setUpperCase(this.upper);
        Timer.schedule(new ShowWordStepTask(this), this.delay);
    }
}
