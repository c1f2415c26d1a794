package app.story;

import com.ralbelio.textingstories.GameRenderer;

class MixedStepSelectTask implements Runnable {
    final MixedStep f;
    MixedStepSelectTask(MixedStep x) { f = x; }
    public void run() {
        // Switches to chat index; one-based index becomes zero-based stepIndex and label.
        GameRenderer.stepIndex = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.labels[f.index - 1]);
        f.screen.slideOutLayout(GameRenderer.stepIndex);
    }
}
