package app.story;

import com.ralbelio.textingstories.GameRenderer;
import util.Timer;

class FlipRowStepTask extends Timer.TimerTask {
    final FlipRowStep step;

    FlipRowStepTask(FlipRowStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        // The second stage flushes effect slot 2 again before clearing the line.
        GameRenderer.effects[2].flush();
        this.step.view.clearLine();
        Timer.schedule(new FlipRowStepInner(this), this.step.delay);
    }
}
