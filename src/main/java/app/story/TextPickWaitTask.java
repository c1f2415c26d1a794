package app.story;

import com.badlogic.gdx.utils.Timer;

class TextPickWaitTask extends Timer.Task {
    final TextPick owner;
    TextPickWaitTask(TextPick owner) { this.owner = owner; }
    public void run() {
        // Resets the top message first, then shows the text preview header (message type 0) for index.
        owner.screen.resetTopMessage();
        owner.screen.showNotification(owner.index, 0);
    }
}
