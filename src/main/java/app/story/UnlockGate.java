package app.story;

// Shows the unlock screen right away when chat `index` is the open one;
// otherwise it waits until that chat has been selected.
class UnlockGate implements Runnable {
    final ChatScreen screen; final int index;
    UnlockGate(ChatScreen s, int i) { screen = s; index = i; }
    public void run() {
        if (screen.lastContact == index) screen.takeScreenshot();
        else {
            // Both hooks are set before slideInLayout; a later gate replaces any pair still
            // pending.
            screen.afterSelectAction = new UnlockGateShowTask(this);
            screen.afterListAction = new UnlockGateSelectTask(this);
            screen.slideInLayout();
        }
    }
}
