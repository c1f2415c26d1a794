package app.story;

// Shows the speed option right away when chat `index` is the open one;
// otherwise it waits until that chat has been selected.
class TypingStep implements Runnable {
    final ChatScreen screen; final int index, speed; final float delay;
    TypingStep(ChatScreen s, int i, int sp, float d) { screen = s; index = i; speed = sp; delay = d; }
    public void run() {
        if (screen.lastContact == index) screen.hideTypingAfter(speed, delay);
        else {
            // Both hooks are set before slideInLayout; speed and delay reach hideTypingAfter
            // unchanged either way.
            screen.afterReplyAction = new TypingStepShowTask(this);
            screen.afterWaitAction = new TypingStepSelectTask(this);
            screen.slideInLayout();
        }
    }
}
