package app.story;

import com.ralbelio.textingstories.GameRenderer;

class UnlockGateSelectTask implements Runnable {
    final UnlockGate owner;
    UnlockGateSelectTask(UnlockGate owner) { this.owner = owner; }
    public void run() {
        // Same selection as ReplyGateSelectTask: one-based index, zero-based currentConversation
        // and conversationNames.
        GameRenderer.currentConversation = owner.index - 1;
        owner.screen.contactNameLabel.setText(GameRenderer.conversationNames[owner.index - 1]);
        owner.screen.selectConversation(GameRenderer.currentConversation);
    }
}
