package app.story;

import com.ralbelio.textingstories.GameRenderer;
import java.util.Arrays;
import com.badlogic.gdx.utils.Timer;

// Types one character of `text` and queues the next step: the following
// character, the finished message (flag set), or appending the text and
// running the advance action.
class CharTyper extends Timer.Task {
    final ChatScreen screen; final String text; final int index, row; final boolean flag;
    CharTyper(ChatScreen s, String t, int i, int r, boolean f) {
        screen = s; text = t; index = i; row = r; flag = f;
    }
    public void run() {
        if (text.length() != 0) {
            // An accent is flagged only when a next character exists and is U+0301. The bound
            // keeps charAt(index + 1) in range.
            if (index + 1 < text.length() && (Arrays.asList(screen.cyrillicVowelsLower).contains(text.charAt(index))
                    || Arrays.asList(screen.cyrillicVowelsUpper).contains(text.charAt(index)))
                    && text.charAt(index + 1) == '\u0301') {
                GameRenderer.storyView.accentPending = true;
            }
            screen.typeLetter(text.charAt(index), screen.isUpperStart(text, index));
        }
        // Empty text types nothing and ends the chain at once. On the last character, flag picks
        // the finish or the end handler.
        if (index < text.length() - 1) screen.pendingAction = new CharTyperNextTask(this);
        else if (flag) screen.pendingAction = new CharTyperFinishTask(this);
        else screen.pendingAction = new CharTyperEndTask(this);
        screen.actionReady = true;
    }
}
