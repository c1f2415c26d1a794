package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

// Message step: kind 0 sends the text directly; otherwise it is typed out or
// delivered after `delay`.
class TextStep implements Runnable {
    final ChatScreen screen; final int kind, row, conversation; final String text; final float delay;
    TextStep(ChatScreen s, int kind, int ri, String t, int cn, float d) {
        screen = s; this.kind = kind; row = ri; text = t; conversation = cn; delay = d;
    }
    public void run() {
        // kind 0 sends from character 0 at once. Other kinds type only when
        // senderTypes[currentConversation] is 0 and either extraUsersUnlocked is set or
        // getParticipantNames(conversation) has fewer than two entries.
        if (kind == 0) screen.typeMessage(row, text, 0, true);
        else if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                && (GameRenderer.extraUsersUnlocked || screen.getParticipantNames(conversation).length < 2))
            screen.scheduleIncoming(row, kind, text, 0, delay);
        else Timer.schedule(new TextStepTask(this), delay);
    }
}
