package app.story;

// Shows the speed option right away when chat `index` is the open one;
// otherwise it waits until that chat has been selected.
class SpeedStep implements Runnable {
    final MainScreen screen; final int index, speed; final float delay;
    SpeedStep(MainScreen s, int i, int sp, float d) { screen = s; index = i; speed = sp; delay = d; }
    public void run() {
        if (screen.lastContact == index) screen.showSpeedOption(speed, delay);
        else {
            // Both hooks are set before waitForSelection; speed and delay reach showSpeedOption
            // unchanged either way.
            screen.afterReplyAction = new SpeedStepShowTask(this);
            screen.afterWaitAction = new SpeedStepSelectTask(this);
            screen.waitForSelection();
        }
    }
}
