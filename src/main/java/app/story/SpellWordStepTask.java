/*
 * One delay after the 123 page shows, it presses keyButtons at ch's position in list plus 10, so
 * position 0 gives key 10.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class SpellWordStepTask extends Timer.Task {
    final SpellWordStep step;

    SpellWordStepTask(SpellWordStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        this.step.view.pressButton(this.step.view.keyButtons[this.step.list.indexOf(this.step.ch) + 10], this.step.delay, true);
    }
}
