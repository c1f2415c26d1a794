package app.story;

import ui.TextRow;
import util.Timer;

class SpellWordStepTask extends Timer.TimerTask {
    final SpellWordStep step;

    SpellWordStepTask(SpellWordStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        TextRow[] rows = this.step.view.textRows;
        // If ch is not in list, indexOf gives -1 and row 9 is shown.
        this.step.view.showRow(rows[this.step.list.indexOf(this.step.ch) + 10], this.step.delay, true);
    }
}
