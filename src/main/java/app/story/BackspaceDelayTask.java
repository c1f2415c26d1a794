package app.story;

import y1.Timer;

class BackspaceDelayTask extends Timer.TimerTask {
    final BackspaceTask owner;
    BackspaceDelayTask(BackspaceTask x) { owner = x; }
    public void run() {
        // Queues advanceRunnable on wallpaper once deleting is finished.
        owner.owner.screen.wallpaper.addAction(v1.Actions.run(owner.owner.screen.advanceRunnable));
    }
}
