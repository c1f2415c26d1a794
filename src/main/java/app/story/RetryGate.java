package app.story;

// Shows the unlock screen right away when chat `index` is the open one;
// otherwise it waits until that chat has been selected.
class RetryGate implements Runnable {
    final MainScreen screen; final int index;
    RetryGate(MainScreen s, int i) { screen = s; index = i; }
    public void run() {
        if (screen.lastContact == index) screen.showUnlockScreen();
        else {
            // Both hooks are set before waitForSelection; a later gate replaces any pair still
            // pending.
            screen.afterReplyAction = new RetryGateShowTask(this);
            screen.afterWaitAction = new RetryGateSelectTask(this);
            screen.waitForSelection();
        }
    }
}
