package app.story;

import com.ralbelio.textingstories.GameRenderer;

class TypingStepSelectTask implements Runnable {
    final TypingStep f;
    TypingStepSelectTask(TypingStep x) { f = x; }
    public void run() {
        // One-based index: index 1 shows conversationNames[0] and sets currentConversation 0.
        GameRenderer.currentConversation = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.conversationNames[f.index - 1]);
        f.screen.selectConversation(GameRenderer.currentConversation);
    }
}
