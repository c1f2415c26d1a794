package app.story;

import com.badlogic.gdx.utils.Timer;

// After a short pause, switches the visible chat to `index`.
class TextReveal implements Runnable {
    final ChatScreen screen; final int index;
    TextReveal(ChatScreen s, int i) { screen = s; index = i; }
    /**
     * The switch is deferred 0.4 to TextRevealTask; this call changes nothing itself.
     */
    public void run() { Timer.schedule(new TextRevealTask(this), 0.4f); }
}
