package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class ReplyRetryTask extends Timer.Task {
    final ReplyRetry f;
    ReplyRetryTask(ReplyRetry x) { f = x; }
    public void run() {
        // index is one-based and currentConversation zero-based, so index 1 shows
        // conversationNames[0].
        GameRenderer.currentConversation = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
        f.screen.selectConversation(GameRenderer.currentConversation);
    }
}
