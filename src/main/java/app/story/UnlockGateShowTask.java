package app.story;

/**
 * Deferred half of UnlockGate, run as the screen's afterReplyAction.
 */
class UnlockGateShowTask implements Runnable {
    final UnlockGate f;
    UnlockGateShowTask(UnlockGate x) { f = x; }
    public void run() { f.screen.showUnlockScreen(); }
}
