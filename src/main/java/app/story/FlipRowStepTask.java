package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class FlipRowStepTask extends Timer.Task {
    final FlipRowStep step;

    FlipRowStepTask(FlipRowStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        // The second stage plays the keytap sound (slot 2) again before clearing the line.
        GameRenderer.sounds[2].play();
        this.step.view.showSymbols();
        Timer.schedule(new FlipRowStepInner(this), this.step.delay);
    }
}
