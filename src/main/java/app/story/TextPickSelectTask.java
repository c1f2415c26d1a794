package app.story;

import com.ralbelio.textingstories.GameRenderer;

class TextPickSelectTask implements Runnable {
    final TextPick f;
    TextPickSelectTask(TextPick x) { f = x; }
    public void run() {
        // Switches to chat index; one-based index maps to zero-based currentConversation and
        // conversationNames.
        GameRenderer.currentConversation = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.conversationNames[f.index - 1]);
        f.screen.selectConversation(GameRenderer.currentConversation);
    }
}
