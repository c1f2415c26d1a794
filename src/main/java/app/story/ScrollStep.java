package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

/**
 * Three stages: the 123 page, the #+= page, then ch typed; each waits one delay.
 */
class ScrollStep extends Timer.Task {
    final StoryView view;
    final int index;
    final Character ch;
    final float delay;

    ScrollStep(StoryView view, int index, Character ch, float delay) {
        this.view = view;
        this.index = index;
        this.ch = ch;
        this.delay = delay;
    }

    @Override
    public void run() {
        // The keytap sound (slot 2) plays first.
        GameRenderer.sounds[2].play();
        this.view.showNumbers();
        Timer.schedule(new ScrollStepTask(this), this.delay);
    }
}
