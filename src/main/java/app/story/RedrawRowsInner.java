/*
 * Runs one delay after RedrawRowsTask lays out the keys, then calls redrawRows with index minus
 * one and the same page and delay.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class RedrawRowsInner extends Timer.Task {
    final RedrawRowsTask task;

    RedrawRowsInner(RedrawRowsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.step.view.redrawRows(this.task.step.index - 1, this.task.step.page, this.task.step.delay);
    }
}
