package app.story;

import com.badlogic.gdx.utils.Timer;

class EffectDelayFinishTask extends Timer.Task {
    final EffectDelayTask f;
    EffectDelayFinishTask(EffectDelayTask x) { f = x; }
    public void run() {
        // Only kinds 4 and 6 act; any other kind does nothing.
        if (f.kind == 4) f.screen.addImageMessage(f.index, f.number, f.extra, true);
        else if (f.kind == 6) f.screen.addStaticImage(f.index, f.extra, true);
    }
}
