package app.story;

import com.ralbelio.textingstories.GameRenderer;

class SpeedStepSelectTask implements Runnable {
    final SpeedStep f;
    SpeedStepSelectTask(SpeedStep x) { f = x; }
    public void run() {
        // One-based index: index 1 shows labels[0] and sets stepIndex 0.
        GameRenderer.stepIndex = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.labels[f.index - 1]);
        f.screen.slideOutLayout(GameRenderer.stepIndex);
    }
}
