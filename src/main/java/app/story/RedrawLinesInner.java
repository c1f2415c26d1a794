package app.story;

import util.Timer;

class RedrawLinesInner extends Timer.TimerTask {
    final RedrawLinesTask task;

    RedrawLinesInner(RedrawLinesTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Repeats with index lowered by one, for example 5 becomes 4.
        this.task.step.view.redrawLines(this.task.step.index - 1, this.task.step.count, this.task.step.delay);
    }
}
