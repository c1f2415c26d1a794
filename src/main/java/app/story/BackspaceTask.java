package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

// Removes the last typed character; repeats while more remain to delete,
// then runs the advance action.
class BackspaceTask extends Timer.Task {
    final Backspacer owner;
    BackspaceTask(Backspacer owner) { this.owner = owner; }
    public void run() {
        if (GameRenderer.typedText.length() != 0)
            GameRenderer.typedText = GameRenderer.typedText.substring(0, GameRenderer.typedText.length() - 1);
        // Above 1, passes deleteCount - 1 to deleteTyped as text, e.g. "2" for 3. Otherwise the advance
        // runs after 0.4.
        if (owner.deleteCount > 1) owner.screen.deleteTyped("" + (owner.deleteCount - 1));
        else Timer.schedule(new BackspaceDelayTask(this), 0.4f);
    }
}
