package app.story;

import com.badlogic.gdx.utils.Timer;

class Backspacer implements Runnable {
    final ChatScreen screen; final int index;
    Backspacer(ChatScreen s, int i) { screen = s; index = i; }
    /**
     * The first deletion waits half of typingDelay, e.g. 0.1 when typingDelay is 0.2.
     */
    public void run() { Timer.schedule(new BackspaceTask(this), screen.typingDelay * 0.5f); }
}
