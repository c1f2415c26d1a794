package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class TextRevealTask extends Timer.Task {
    final TextReveal f;
    TextRevealTask(TextReveal x) { f = x; }
    public void run() {
        // One-based index: index 3 sets currentConversation 2 and shows conversationNames[2].
        GameRenderer.currentConversation = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
        f.screen.selectConversation(GameRenderer.currentConversation);
    }
}
