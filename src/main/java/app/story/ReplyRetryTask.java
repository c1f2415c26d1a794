package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class ReplyRetryTask extends Timer.Task {
    final ReplyRetry owner;
    ReplyRetryTask(ReplyRetry owner) { this.owner = owner; }
    public void run() {
        // index is one-based and currentConversation zero-based, so index 1 shows
        // conversationNames[0].
        GameRenderer.currentConversation = owner.index - 1;
        owner.screen.contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
        owner.screen.selectConversation(GameRenderer.currentConversation);
    }
}
