/*
 * Last step of a send without the flag: 0.5s after the text is appended, queues advanceRunnable as
 * a wallpaper action.
 */
package app.story;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;

class CharTyperEndDelayTask extends Timer.Task {
    final CharTyperEndTask owner;
    CharTyperEndDelayTask(CharTyperEndTask owner) { this.owner = owner; }
    public void run() {
        owner.owner.screen.wallpaper.addAction(Actions.run(owner.owner.screen.advanceRunnable));
    }
}
