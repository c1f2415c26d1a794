/*
 * The typing path is chosen only when the current conversation's sender type is 0 and either extra
 * users are unlocked or the conversation has fewer than two participants. Every other non-zero
 * kind falls through to an OptionStepTask fired after delay.
 */
package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

// Numbered-answer step: kind 0 selects the option immediately; otherwise the
// answer is typed out or sent after `delay`.
class OptionStep implements Runnable {
    /**
     * All fields are set once here and read again by OptionStepTask when it fires.
     */
    final ChatScreen screen; final int kind, row, stepType, conversation; final String text; final float delay;
    OptionStep(ChatScreen s, int kind, int ri, int st, String t, int cn, float d) {
        screen = s; this.kind = kind; row = ri; stepType = st; text = t; conversation = cn; delay = d;
    }
    public void run() {
        // text must be an integer string for kind 0 and the delayed send, or parseInt throws
        // NumberFormatException. Typing goes to messageIndex, not row.
        if (kind == 0) screen.sendImage(row, stepType, kind, Integer.parseInt(text));
        else if (GameRenderer.senderTypes[GameRenderer.currentConversation] == 0
                && (GameRenderer.extraUsersUnlocked || screen.getParticipantNames(conversation).length < 2))
            screen.scheduleIncoming(screen.messageIndex, kind, text, stepType, delay);
        else Timer.schedule(new OptionStepTask(this), delay);
    }
}
