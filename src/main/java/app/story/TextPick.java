package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

// Message step for chat `index`. When that chat is open, kind 0 sends the text
// directly, otherwise it is typed out or delivered after `delay`. When another
// chat is open, kind > 0 reveals the option after `delay` + 0.3s, and kind 0
// waits until the chat has been selected.
class TextPick implements Runnable {
    final ChatScreen screen; final int index; final int kind; final int row;
    final String text; final float delay;
    TextPick(ChatScreen s, int i, int k, int r, String t, float d) {
        screen = s; index = i; kind = k; row = r; text = t; delay = d;
    }
    public void run() {
        if (screen.lastContact == index) {
            // kind 0 sends from character 0 at once. Other kinds type only when
            // senderTypes[currentConversation] is 0 and either extraUsersUnlocked is set or index
            // has fewer than two options. Otherwise the whole message arrives after delay.
            if (kind == 0) screen.typeMessage(row, text, 0, true);
            else if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                    && (GameRenderer.extraUsersUnlocked || screen.getParticipantNames(index).length < 2))
                screen.scheduleIncoming(row, kind, text, 0, delay);
            else Timer.schedule(new TextPickAdvanceTask(this), delay);
        } else if (kind != 0) {
            // Waits 0.3 beyond delay and only reveals the option, sending nothing.
            Timer.schedule(new TextPickWaitTask(this), delay + 0.3f);
        } else {
            screen.afterSelectAction = new TextPickPostTask(this);
            screen.afterListAction = new TextPickSelectTask(this);
            screen.slideInLayout();
        }
    }
}
