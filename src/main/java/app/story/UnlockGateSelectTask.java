package app.story;

import com.ralbelio.textingstories.GameRenderer;

class UnlockGateSelectTask implements Runnable {
    final UnlockGate f;
    UnlockGateSelectTask(UnlockGate x) { f = x; }
    public void run() {
        // Same selection as ReplyGateSelectTask: one-based index, zero-based currentConversation
        // and conversationNames.
        GameRenderer.currentConversation = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.conversationNames[f.index - 1]);
        f.screen.selectConversation(GameRenderer.currentConversation);
    }
}
