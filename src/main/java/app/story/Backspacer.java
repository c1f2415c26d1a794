/*
 * Starts deleting deleteCount characters by scheduling the first backspace after half the screen's
 * typingDelay.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class Backspacer implements Runnable {
    final ChatScreen screen; final int deleteCount;
    Backspacer(ChatScreen s, int n) { screen = s; deleteCount = n; }
    public void run() { Timer.schedule(new BackspaceTask(this), screen.typingDelay * 0.5f); }
}
