package app.story;

import com.badlogic.gdx.utils.Timer;

// After a short pause, switches the visible chat to `index`.
class OptionReveal implements Runnable {
    final ChatScreen screen; final int index;
    OptionReveal(ChatScreen s, int i) { screen = s; index = i; }
    /**
     * The switch is deferred 0.4 to OptionRevealTask; nothing changes during this call.
     */
    public void run() { Timer.schedule(new OptionRevealTask(this), 0.4f); }
}
