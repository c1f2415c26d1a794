/*
 * One delay after the #+= page shows, it presses keyButtons at ch's position in list plus 10, so
 * position 2 gives key 12.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class SpellWordAltStepTask extends Timer.Task {
    final SpellWordAltStep step;

    SpellWordAltStepTask(SpellWordAltStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        this.step.view.pressButton(this.step.view.keyButtons[this.step.list.indexOf(this.step.ch) + 10], this.step.delay, true);
    }
}
