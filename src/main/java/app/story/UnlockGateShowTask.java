package app.story;

/**
 * Deferred half of UnlockGate, run as the screen's afterSelectAction.
 */
class UnlockGateShowTask implements Runnable {
    final UnlockGate owner;
    UnlockGateShowTask(UnlockGate x) { owner = x; }
    public void run() { owner.screen.takeScreenshot(); }
}
