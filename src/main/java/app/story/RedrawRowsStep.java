/*
 * A Runnable that only schedules RedrawRowsTask one delay later. It holds the view, index, page
 * and delay, which the task and RedrawRowsInner read back.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class RedrawRowsStep implements Runnable {
    final StoryView view;
    final int index;
    final int page;
    final float delay;

    RedrawRowsStep(StoryView view, int index, int page, float delay) {
        this.view = view;
        this.index = index;
        this.page = page;
        this.delay = delay;
    }

    @Override
    public void run() {
        Timer.schedule(new RedrawRowsTask(this), this.delay);
    }
}
