/*
 * Second stage of PauseStep: one delay after the letters page shows, it presses slot index + 10
 * with ch as text.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class PauseStepTask extends Timer.Task {
    final PauseStep step;

    PauseStepTask(PauseStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        this.step.view.pressSlot(this.step.index + 10, "" + this.step.ch, this.step.delay, true);
    }
}
