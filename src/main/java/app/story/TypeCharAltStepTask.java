/*
 * Second stage of TypeCharAltStep: one delay after shift is set from upper, it presses slot index
 * + 10 with ch as text.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class TypeCharAltStepTask extends Timer.Task {
    final TypeCharAltStep step;

    TypeCharAltStepTask(TypeCharAltStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        this.step.view.pressSlot(this.step.index + 10, "" + this.step.ch, this.step.delay, true);
    }
}
