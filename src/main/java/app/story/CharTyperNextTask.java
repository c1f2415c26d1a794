/*
 * Waits typingDelay before typing the next character, which paces the per-character loop.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class CharTyperNextTask implements Runnable {
    final CharTyper owner;
    CharTyperNextTask(CharTyper owner) { this.owner = owner; }
    public void run() { Timer.schedule(new CharTyperDelayTask(this), owner.screen.typingDelay); }
}
