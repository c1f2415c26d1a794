package app.story;

import com.badlogic.gdx.utils.Timer;

class OptionPickWaitTask extends Timer.Task {
    final OptionPick f;
    OptionPickWaitTask(OptionPick x) { f = x; }
    public void run() {
        f.screen.resetTopMessage();
        // Reveals option value, where TextPickWaitTask always reveals option 0.
        f.screen.scrollToLongMessage(f.index, f.value);
    }
}
