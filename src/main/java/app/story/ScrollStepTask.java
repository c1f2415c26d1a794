package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class ScrollStepTask extends Timer.Task {
    final ScrollStep step;

    ScrollStepTask(ScrollStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        // The second stage plays the keytap sound (slot 2) again, then shows the #+= page.
        GameRenderer.sounds[2].play();
        this.step.view.showSymbols();
        Timer.schedule(new ScrollStepInner(this), this.step.delay);
    }
}
