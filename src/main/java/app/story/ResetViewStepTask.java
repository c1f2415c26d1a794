/*
 * Second stage of ResetViewStep: one delay after the letters page shows, it presses slot index +
 * 10 with ch as text.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class ResetViewStepTask extends Timer.Task {
    final ResetViewStep step;

    ResetViewStepTask(ResetViewStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        this.step.view.pressSlot(this.step.index + 10, "" + this.step.ch, this.step.delay, true);
    }
}
