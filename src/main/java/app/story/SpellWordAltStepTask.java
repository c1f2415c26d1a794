package app.story;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Timer;

/**
 * Row index is list position plus 10; an absent ch gives -1.
 */
class SpellWordAltStepTask extends Timer.Task {
    final SpellWordAltStep step;

    SpellWordAltStepTask(SpellWordAltStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        TextButton[] rows = this.step.view.textRows;
        // With indexOf returning -1, row 9 is shown.
        this.step.view.showRow(rows[this.step.list.indexOf(this.step.ch) + 10], this.step.delay, true);
    }
}
