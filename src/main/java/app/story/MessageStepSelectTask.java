package app.story;

import com.ralbelio.textingstories.GameRenderer;

class MessageStepSelectTask implements Runnable {
    final MessageStep f;
    MessageStepSelectTask(MessageStep x) { f = x; }
    public void run() {
        // Switches to chat index; one-based index maps to zero-based stepIndex and labels.
        GameRenderer.stepIndex = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.labels[f.index - 1]);
        f.screen.slideOutLayout(GameRenderer.stepIndex);
    }
}
