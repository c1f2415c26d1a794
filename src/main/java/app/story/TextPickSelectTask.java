package app.story;

import com.ralbelio.textingstories.GameRenderer;

class TextPickSelectTask implements Runnable {
    final TextPick owner;
    TextPickSelectTask(TextPick owner) { this.owner = owner; }
    public void run() {
        // Switches to chat index; one-based index maps to zero-based currentConversation and
        // conversationNames.
        GameRenderer.currentConversation = owner.index - 1;
        owner.screen.contactNameLabel.setText(GameRenderer.conversationNames[owner.index - 1]);
        owner.screen.selectConversation(GameRenderer.currentConversation);
    }
}
