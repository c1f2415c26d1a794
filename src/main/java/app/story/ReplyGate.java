package app.story;

// Deletes `count` characters from the box right away when chat `index` is the
// open one; otherwise the deletion waits until that chat has been selected.
class ReplyGate implements Runnable {
    final ChatScreen screen; final int index; final String count;
    ReplyGate(ChatScreen s, int i, String c) { screen = s; index = i; count = c; }
    public void run() {
        if (screen.lastContact == index) screen.deleteTyped(count);
        else {
            // Both hooks must be set before slideInLayout; each assignment replaces any pair
            // still pending.
            screen.afterSelectAction = new ReplyGateShowTask(this);
            screen.afterListAction = new ReplyGateSelectTask(this);
            screen.slideInLayout();
        }
    }
}
