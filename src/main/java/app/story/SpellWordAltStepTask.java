package app.story;

import ui.TextRow;
import util.Timer;

/**
 * Row index is list position plus 10; an absent ch gives -1.
 */
class SpellWordAltStepTask extends Timer.TimerTask {
    final SpellWordAltStep step;

    SpellWordAltStepTask(SpellWordAltStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        TextRow[] rows = this.step.view.textRows;
        // With indexOf returning -1, row 9 is shown.
        this.step.view.showRow(rows[this.step.list.indexOf(this.step.ch) + 10], this.step.delay, true);
    }
}
