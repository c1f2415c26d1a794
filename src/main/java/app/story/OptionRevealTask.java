package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class OptionRevealTask extends Timer.Task {
    final OptionReveal owner;
    OptionRevealTask(OptionReveal owner) { this.owner = owner; }
    public void run() {
        // currentConversation is set first because both following lines read it; index 1 gives 0.
        GameRenderer.currentConversation = owner.index - 1;
        owner.screen.contactNameLabel.setText(GameRenderer.conversationNames[GameRenderer.currentConversation]);
        owner.screen.selectConversation(GameRenderer.currentConversation);
    }
}
