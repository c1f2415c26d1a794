/*
 * Waits one typingDelay after a flagged message's last character before posting it.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class CharTyperFinishTask implements Runnable {
    final CharTyper owner;
    CharTyperFinishTask(CharTyper owner) { this.owner = owner; }
    public void run() { Timer.schedule(new CharTyperFinishDelayTask(this), owner.screen.typingDelay); }
}
