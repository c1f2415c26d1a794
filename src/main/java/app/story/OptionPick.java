package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

// Numbered-answer step for chat `index`. When that chat is open, kind 0 selects
// the option directly, otherwise the answer is typed out or sent after `delay`.
// When another chat is open, kind > 0 reveals the option after `delay` + 0.3s,
// and kind 0 waits until the chat has been selected.
class OptionPick implements Runnable {
    final ChatScreen screen; final int index; final int kind; final int row;
    final int stepType; final String text; final float delay;
    OptionPick(ChatScreen s, int i, int k, int r, int st, String t, float d) {
        screen = s; index = i; kind = k; row = r; stepType = st; text = t; delay = d;
    }
    public void run() {
        if (screen.lastContact == index) {
            // kind 0 selects directly. Typing needs senderTypes[currentConversation] at 0 and
            // either extraUsersUnlocked or fewer than two options, else the answer is sent after
            // delay. Except when typed, text must parse as an int.
            if (kind == 0) screen.sendImage(row, stepType, kind, Integer.parseInt(text));
            else if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                    && (GameRenderer.extraUsersUnlocked || screen.getParticipantNames(index).length < 2))
                screen.scheduleIncoming(screen.messageIndex, kind, text, stepType, delay);
            else Timer.schedule(new OptionPickAdvanceTask(this), delay);
        } else if (kind != 0) {
            // Waits 0.3 beyond delay and shows the stepType header for index instead of answering.
            Timer.schedule(new OptionPickWaitTask(this), delay + 0.3f);
        } else {
            screen.afterSelectAction = new OptionPickPostTask(this);
            screen.afterListAction = new OptionPickSelectTask(this);
            screen.slideInLayout();
        }
    }
}
