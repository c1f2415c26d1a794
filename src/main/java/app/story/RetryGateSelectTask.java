package app.story;

import com.ralbelio.textingstories.GameRenderer;

class RetryGateSelectTask implements Runnable {
    final RetryGate f;
    RetryGateSelectTask(RetryGate x) { f = x; }
    public void run() {
        // Same selection as ReplyGateSelectTask: one-based index, zero-based stepIndex and labels.
        GameRenderer.stepIndex = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.labels[f.index - 1]);
        f.screen.slideOutLayout(GameRenderer.stepIndex);
    }
}
