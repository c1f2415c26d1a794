package app.story;

import com.ralbelio.textingstories.GameRenderer;

class OptionPickSelectTask implements Runnable {
    final OptionPick f;
    OptionPickSelectTask(OptionPick x) { f = x; }
    public void run() {
        // Switches to chat index; one-based index becomes zero-based currentConversation and label.
        GameRenderer.currentConversation = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.conversationNames[f.index - 1]);
        f.screen.selectConversation(GameRenderer.currentConversation);
    }
}
