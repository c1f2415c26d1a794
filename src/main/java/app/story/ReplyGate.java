package app.story;

// Sends `text` right away when chat `index` is the open one; otherwise the send
// waits until that chat has been selected.
class ReplyGate implements Runnable {
    final ChatScreen screen; final int index; final String text;
    ReplyGate(ChatScreen s, int i, String t) { screen = s; index = i; text = t; }
    public void run() {
        if (screen.lastContact == index) screen.runStep(text);
        else {
            // Both hooks must be set before slideInLayout; each assignment replaces any pair
            // still pending.
            screen.afterReplyAction = new ReplyGateShowTask(this);
            screen.afterWaitAction = new ReplyGateSelectTask(this);
            screen.slideInLayout();
        }
    }
}
