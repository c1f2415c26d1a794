package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class OptionRevealTask extends Timer.Task {
    final OptionReveal f;
    OptionRevealTask(OptionReveal x) { f = x; }
    public void run() {
        // currentConversation is set first because both following lines read it; index 1 gives 0.
        GameRenderer.currentConversation = f.index - 1;
        f.screen.contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
        f.screen.selectConversation(GameRenderer.currentConversation);
    }
}
