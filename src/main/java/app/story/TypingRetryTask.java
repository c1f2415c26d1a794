package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class TypingRetryTask extends Timer.Task {
    final TypingRetry f;
    TypingRetryTask(TypingRetry x) { f = x; }
    public void run() {
        // index is one-based: index 1 sets currentConversation 0 and shows conversationNames[0].
        GameRenderer.currentConversation = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
        f.screen.selectConversation(GameRenderer.currentConversation);
    }
}
