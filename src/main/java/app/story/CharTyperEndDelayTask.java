package app.story;

import y1.Timer;

class CharTyperEndDelayTask extends Timer.TimerTask {
    final CharTyperEndTask owner;
    CharTyperEndDelayTask(CharTyperEndTask x) { owner = x; }
    public void run() {
        // Adds advanceRunnable as an action on wallpaper instead of running it here.
        owner.owner.screen.wallpaper.addAction(v1.Actions.run(owner.owner.screen.advanceRunnable));
    }
}
