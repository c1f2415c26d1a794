package app.story;

import com.badlogic.gdx.utils.Timer;

// After a short pause, switches the visible chat to `index`.
class ReplyRetry implements Runnable {
    final ChatScreen screen; final int index;
    ReplyRetry(ChatScreen s, int i) { screen = s; index = i; }
    /**
     * The switch happens in ReplyRetryTask 0.4 later, not during this call.
     */
    public void run() { Timer.schedule(new ReplyRetryTask(this), 0.4f); }
}
