package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

class OptionSelectTask extends Timer.TimerTask {
    final OptionSelect f;
    OptionSelectTask(OptionSelect x) { f = x; }
    public void run() {
        // index is one-based: index 1 sets stepIndex 0 and shows labels[0].
        GameRenderer.stepIndex = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.labels[GameRenderer.stepIndex]);
        f.screen.slideOutLayout(GameRenderer.stepIndex);
    }
}
