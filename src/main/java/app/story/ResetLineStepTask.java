/*
 * Second stage of ResetLineStep: one delay after the letters page shows, it presses slot index +
 * 10 with ch as text.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class ResetLineStepTask extends Timer.Task {
    final ResetLineStep step;

    ResetLineStepTask(ResetLineStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        this.step.view.pressSlot(this.step.index + 10, "" + this.step.ch, this.step.delay, true);
    }
}
