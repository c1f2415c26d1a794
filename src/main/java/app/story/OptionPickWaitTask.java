/*
 * A Timer task that clears the screen's top message and then shows a notification for the
 * OptionPick's index.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class OptionPickWaitTask extends Timer.Task {
    final OptionPick owner;
    OptionPickWaitTask(OptionPick owner) { this.owner = owner; }
    public void run() {
        owner.screen.resetTopMessage();
        // Passes stepType, where TextPickWaitTask always passes 0.
        owner.screen.showNotification(owner.index, owner.stepType);
    }
}
