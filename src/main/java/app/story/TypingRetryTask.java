package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class TypingRetryTask extends Timer.Task {
    final TypingRetry owner;
    TypingRetryTask(TypingRetry owner) { this.owner = owner; }
    public void run() {
        // index is one-based: index 1 sets currentConversation 0 and shows conversationNames[0].
        GameRenderer.currentConversation = owner.index - 1;
        owner.screen.contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
        owner.screen.selectConversation(GameRenderer.currentConversation);
    }
}
