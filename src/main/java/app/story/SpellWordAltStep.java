package app.story;

import java.util.List;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

/**
 * Shows the #+= page, not the 123 page, then presses the key matched to ch one delay later.
 */
class SpellWordAltStep extends Timer.Task {
    final StoryView view;
    final List list;
    final Character ch;
    final float delay;

    SpellWordAltStep(StoryView view, List list, Character ch, float delay) {
        this.view = view;
        this.list = list;
        this.ch = ch;
        this.delay = delay;
    }

    @Override
    public void run() {
        GameRenderer.sounds[2].play();
        this.view.showSymbols();
        Timer.schedule(new SpellWordAltStepTask(this), this.delay);
    }
}
