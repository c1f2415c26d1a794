package app.story;

/**
 * Deferred half of RetryGate, run as the screen's afterReplyAction.
 */
class RetryGateShowTask implements Runnable {
    final RetryGate f;
    RetryGateShowTask(RetryGate x) { f = x; }
    public void run() { f.screen.showUnlockScreen(); }
}
