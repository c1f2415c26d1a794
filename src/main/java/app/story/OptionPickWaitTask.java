package app.story;

import com.badlogic.gdx.utils.Timer;

class OptionPickWaitTask extends Timer.Task {
    final OptionPick owner;
    OptionPickWaitTask(OptionPick x) { owner = x; }
    public void run() {
        owner.screen.resetTopMessage();
        // Reveals option value, where TextPickWaitTask always reveals option 0.
        owner.screen.scrollToLongMessage(owner.index, owner.value);
    }
}
