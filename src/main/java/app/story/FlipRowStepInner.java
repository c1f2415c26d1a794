/*
 * Final stage of FlipRowStep, after the 123 and #+= pages: it presses keyButtons at ch's list
 * position plus 10, so position 3 gives key 13.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class FlipRowStepInner extends Timer.Task {
    final FlipRowStepTask task;

    FlipRowStepInner(FlipRowStepTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.step.view.pressButton(this.task.step.view.keyButtons[this.task.step.list.indexOf(this.task.step.ch) + 10], this.task.step.delay, true);
    }
}
