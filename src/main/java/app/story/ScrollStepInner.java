/*
 * Final stage of ScrollStep, after the 123 and #+= pages, each one delay apart: it presses slot
 * index + 10 with ch as text.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class ScrollStepInner extends Timer.Task {
    final ScrollStepTask task;

    ScrollStepInner(ScrollStepTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.step.view.pressSlot(this.task.step.index + 10, "" + this.task.step.ch, this.task.step.delay, true);
    }
}
