package app.story;

import com.ralbelio.textingstories.GameRenderer;
import util.Timer;

/**
 * Sets cursor visibility from flag now, then shows ch one delay later.
 */
class ShowCharStep extends Timer.TimerTask {
    final StoryView view;
    final boolean flag;
    final int index;
    final Character ch;
    final float delay;

    ShowCharStep(StoryView view, boolean flag, int index, Character ch, float delay) {
        this.view = view;
        this.flag = flag;
        this.index = index;
        this.ch = ch;
        this.delay = delay;
    }

    @Override
    public void run() {
        // Effect slot 2 is flushed before the cursor changes.
        GameRenderer.effects[2].flush();
        this.view.setCursorVisible(this.flag);
        Timer.schedule(new ShowCharStepTask(this), this.delay);
    }
}
