package app.story;

import com.badlogic.gdx.utils.Timer;

// After a short pause, switches the visible chat to `index`.
class TypingRetry implements Runnable {
    final ChatScreen screen; final int index;
    TypingRetry(ChatScreen s, int i) { screen = s; index = i; }
    /**
     * The switch happens in TypingRetryTask 0.4 later, not during this call.
     */
    public void run() { Timer.schedule(new TypingRetryTask(this), 0.4f); }
}
