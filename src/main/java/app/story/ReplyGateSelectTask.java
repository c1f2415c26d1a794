package app.story;

import com.ralbelio.textingstories.GameRenderer;

class ReplyGateSelectTask implements Runnable {
    final ReplyGate f;
    ReplyGateSelectTask(ReplyGate x) { f = x; }
    public void run() {
        // index is one-based; index 0 would make conversationNames[-1] throw.
        GameRenderer.currentConversation = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.conversationNames[f.index - 1]);
        f.screen.selectConversation(GameRenderer.currentConversation);
    }
}
