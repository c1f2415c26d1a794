package app.story;

// Shows the typing indicator for `sender` right away when chat `index` is the
// open one; otherwise it waits until that chat has been selected.
class TypingStep implements Runnable {
    final ChatScreen screen; final int index, sender; final float delay;
    TypingStep(ChatScreen s, int i, int sn, float d) { screen = s; index = i; sender = sn; delay = d; }
    public void run() {
        if (screen.lastContact == index) screen.showTypingFor(sender, delay);
        else {
            // Both hooks are set before slideInLayout; sender and delay reach showTypingFor
            // unchanged either way.
            screen.afterSelectAction = new TypingStepShowTask(this);
            screen.afterListAction = new TypingStepSelectTask(this);
            screen.slideInLayout();
        }
    }
}
