package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

/**
 * Sets the letters page to upper case from flag now, then types ch one delay later.
 */
class TypeLetterStep extends Timer.Task {
    final StoryView view;
    final boolean flag;
    final int index;
    final Character ch;
    final float delay;

    TypeLetterStep(StoryView view, boolean flag, int index, Character ch, float delay) {
        this.view = view;
        this.flag = flag;
        this.index = index;
        this.ch = ch;
        this.delay = delay;
    }

    @Override
    public void run() {
        // The keytap sound (slot 2) plays before the case changes.
        GameRenderer.sounds[2].play();
        this.view.setUpperCase(this.flag);
        Timer.schedule(new TypeLetterStepTask(this), this.delay);
    }
}
