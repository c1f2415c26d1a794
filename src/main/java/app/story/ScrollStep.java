package app.story;

import com.ralbelio.textingstories.GameRenderer;
import util.Timer;

/**
 * Three stages: clear rows, clear line, then show ch; each waits one delay.
 */
class ScrollStep extends Timer.TimerTask {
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
        // Effect slot 2 is flushed first.
        GameRenderer.effects[2].flush();
        this.view.clearRows();
        Timer.schedule(new ScrollStepTask(this), this.delay);
    }
}
