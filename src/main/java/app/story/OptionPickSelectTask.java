/*
 * Makes the OptionPick's one-based index the current conversation. It updates the shared
 * GameRenderer value, the contact name label and the screen's selected conversation, in that order
 * and from the same value.
 */
package app.story;

import com.ralbelio.textingstories.GameRenderer;

class OptionPickSelectTask implements Runnable {
    final OptionPick owner;
    OptionPickSelectTask(OptionPick owner) { this.owner = owner; }
    public void run() {
        // Switches to chat index; one-based index becomes zero-based currentConversation and label.
        GameRenderer.currentConversation = owner.index - 1;
        owner.screen.contactNameLabel.setText(GameRenderer.conversationNames[owner.index - 1]);
        owner.screen.selectConversation(GameRenderer.currentConversation);
    }
}
