package app.story;

import com.ralbelio.textingstories.GameRenderer;

class ReplyGateSelectTask implements Runnable {
    final ReplyGate f;
    ReplyGateSelectTask(ReplyGate x) { f = x; }
    public void run() {
        // index is one-based; index 0 would make labels[-1] throw.
        GameRenderer.stepIndex = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.labels[f.index - 1]);
        f.screen.slideOutLayout(GameRenderer.stepIndex);
    }
}
