package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

class DelayedSelectTask extends Timer.TimerTask {
    final DelayedSelect f;
    DelayedSelectTask(DelayedSelect x) { f = x; }
    public void run() {
        // index is one-based and stepIndex zero-based, so index 1 shows labels[0].
        GameRenderer.stepIndex = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.labels[GameRenderer.stepIndex]);
        f.screen.slideOutLayout(GameRenderer.stepIndex);
    }
}
