package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

class OptionRevealTask extends Timer.TimerTask {
    final OptionReveal f;
    OptionRevealTask(OptionReveal x) { f = x; }
    public void run() {
        // stepIndex is set first because both following lines read it; index 1 gives 0.
        GameRenderer.stepIndex = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.labels[GameRenderer.stepIndex]);
        f.screen.slideOutLayout(GameRenderer.stepIndex);
    }
}
