package app.story;

import com.ralbelio.textingstories.GameRenderer;
import util.Timer;

class ScrollStepTask extends Timer.TimerTask {
    final ScrollStep step;

    ScrollStepTask(ScrollStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        // The second stage flushes effect slot 2 again, then clears the line.
        GameRenderer.effects[2].flush();
        this.step.view.clearLine();
        Timer.schedule(new ScrollStepInner(this), this.step.delay);
    }
}
