package app.story;

import com.badlogic.gdx.utils.Timer;

class TextPickWaitTask extends Timer.Task {
    final TextPick f;
    TextPickWaitTask(TextPick x) { f = x; }
    public void run() {
        // Resets the top message first, then reveals option 0 for index.
        f.screen.resetTopMessage();
        f.screen.scrollToLongMessage(f.index, 0);
    }
}
