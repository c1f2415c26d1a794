/*
 * Opens the chat a ReplyGate waits on: installed as the screen's afterListAction, it sets
 * currentConversation, the contact name label and the selected conversation from the one-based
 * index.
 */
package app.story;

import com.ralbelio.textingstories.GameRenderer;

class ReplyGateSelectTask implements Runnable {
    final ReplyGate owner;
    ReplyGateSelectTask(ReplyGate owner) { this.owner = owner; }
    public void run() {
        // index is one-based; index 0 would make conversationNames[-1] throw.
        GameRenderer.currentConversation = owner.index - 1;
        owner.screen.contactNameLabel.setText(GameRenderer.conversationNames[owner.index - 1]);
        owner.screen.selectConversation(GameRenderer.currentConversation);
    }
}
