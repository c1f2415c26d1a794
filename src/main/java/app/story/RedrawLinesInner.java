/*
 * Runs one delay after RedrawLinesTask lays out the keys, then calls redrawLines with index minus
 * one and the same page and delay.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class RedrawLinesInner extends Timer.Task {
    final RedrawLinesTask task;

    RedrawLinesInner(RedrawLinesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.step.view.redrawLines(this.task.step.index - 1, this.task.step.page, this.task.step.delay);
    }
}
