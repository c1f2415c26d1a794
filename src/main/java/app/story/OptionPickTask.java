package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

class OptionPickTask extends Timer.TimerTask {
    final OptionPick f;
    OptionPickTask(OptionPick x) { f = x; }
    public void run() {
        // One-based index: index 3 sets stepIndex 2 and shows labels[2].
        GameRenderer.stepIndex = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.labels[GameRenderer.stepIndex]);
        f.screen.slideOutLayout(GameRenderer.stepIndex);
    }
}
