package app.story;

// Sends `text` right away when chat `index` is the open one; otherwise the send
// waits until that chat has been selected.
class ReplyGate implements Runnable {
    final MainScreen screen; final int index; final String text;
    ReplyGate(MainScreen s, int i, String t) { screen = s; index = i; text = t; }
    public void run() {
        if (screen.lastContact == index) screen.sendText(text);
        else {
            // Both hooks must be set before waitForSelection; each assignment replaces any pair
            // still pending.
            screen.afterReplyAction = new ReplyGateShowTask(this);
            screen.afterWaitAction = new ReplyGateSelectTask(this);
            screen.waitForSelection();
        }
    }
}
