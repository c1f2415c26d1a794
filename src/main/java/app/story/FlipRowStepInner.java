package app.story;

import ui.TextRow;
import util.Timer;

class FlipRowStepInner extends Timer.TimerTask {
    final FlipRowStepTask task;

    FlipRowStepInner(FlipRowStepTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        TextRow[] rows = this.task.step.view.textRows;
        // Shown two delays after FlipRowStep runs; an absent ch selects row 9.
        this.task.step.view.showRow(rows[this.task.step.list.indexOf(this.task.step.ch) + 10], this.task.step.delay, true);
    }
}
