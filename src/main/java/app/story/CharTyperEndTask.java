/*
 * Finishes a send without the flag by appending the whole text to typedText, minus carriage
 * returns and line feeds, then scheduling the advance 0.5s later.
 */
package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class CharTyperEndTask implements Runnable {
    final CharTyper owner;
    CharTyperEndTask(CharTyper owner) { this.owner = owner; }
    public void run() {
        GameRenderer.typedText = GameRenderer.typedText + owner.text.replace("\r", "").replace("\n", "");
        Timer.schedule(new CharTyperEndDelayTask(this), 0.5f);
    }
}
