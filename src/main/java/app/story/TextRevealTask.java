package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class TextRevealTask extends Timer.Task {
    final TextReveal owner;
    TextRevealTask(TextReveal owner) { this.owner = owner; }
    public void run() {
        // One-based index: index 3 sets currentConversation 2 and shows conversationNames[2].
        GameRenderer.currentConversation = owner.index - 1;
        owner.screen.contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
        owner.screen.selectConversation(GameRenderer.currentConversation);
    }
}
