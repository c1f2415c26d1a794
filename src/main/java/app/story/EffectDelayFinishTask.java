package app.story;

import y1.Timer;

class EffectDelayFinishTask extends Timer.TimerTask {
    final EffectDelayTask f;
    EffectDelayFinishTask(EffectDelayTask x) { f = x; }
    public void run() {
        // Only kinds 4 and 6 act; any other kind does nothing.
        if (f.kind == 4) f.screen.sendNumberedAnswer(f.index, f.number, f.extra, true);
        else if (f.kind == 6) f.screen.showLockedStep(f.index, f.extra, true);
    }
}
