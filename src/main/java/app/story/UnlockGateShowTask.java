package app.story;

/**
 * Deferred half of UnlockGate, run as the screen's afterSelectAction.
 */
class UnlockGateShowTask implements Runnable {
    final UnlockGate owner;
    UnlockGateShowTask(UnlockGate owner) { this.owner = owner; }
    public void run() { owner.screen.takeScreenshot(); }
}
