package app.story;

import java.util.List;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

/**
 * Three stages: the 123 page, the #+= page, then the key press; each waits one delay.
 */
class FlipRowStep extends Timer.Task {
    final StoryView view;
    final List list;
    final Character ch;
    final float delay;

    FlipRowStep(StoryView view, List list, Character ch, float delay) {
        this.view = view;
        this.list = list;
        this.ch = ch;
        this.delay = delay;
    }

    @Override
    public void run() {
        // The keytap sound (slot 2) plays first.
        GameRenderer.sounds[2].play();
        this.view.showNumbers();
        Timer.schedule(new FlipRowStepTask(this), this.delay);
    }
}
