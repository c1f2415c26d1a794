/*
 * Second stage of RefreshViewStep: one delay after the 123 page shows, it presses slot index + 10
 * with ch as text.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class RefreshViewStepTask extends Timer.Task {
    final RefreshViewStep step;

    RefreshViewStepTask(RefreshViewStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        this.step.view.pressSlot(this.step.index + 10, "" + this.step.ch, this.step.delay, true);
    }
}
