package app.story;

import com.ralbelio.textingstories.GameRenderer;

class TypingStepSelectTask implements Runnable {
    final TypingStep owner;
    TypingStepSelectTask(TypingStep owner) { this.owner = owner; }
    public void run() {
        // One-based index: index 1 shows conversationNames[0] and sets currentConversation 0.
        GameRenderer.currentConversation = owner.index - 1;
        owner.screen.contactNameLabel.setText(GameRenderer.conversationNames[owner.index - 1]);
        owner.screen.selectConversation(GameRenderer.currentConversation);
    }
}
