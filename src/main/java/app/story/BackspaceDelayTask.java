/*
 * Ends a backspace run: queues the screen's advanceRunnable as a wallpaper action, which runs it
 * when the wallpaper next acts.
 */
package app.story;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;

class BackspaceDelayTask extends Timer.Task {
    final BackspaceTask owner;
    BackspaceDelayTask(BackspaceTask owner) { this.owner = owner; }
    public void run() {
        owner.owner.screen.wallpaper.addAction(Actions.run(owner.owner.screen.advanceRunnable));
    }
}
