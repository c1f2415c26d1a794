package app.story;

import y1.Timer;

class MixedStepWaitTask extends Timer.TimerTask {
    final MixedStep f;
    MixedStepWaitTask(MixedStep x) { f = x; }
    public void run() {
        f.screen.resetTopMessage();
        // Reveals option value, where MessageStepWaitTask always reveals option 0.
        f.screen.revealOption(f.index, f.value);
    }
}
