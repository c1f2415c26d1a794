package app.story;

import y1.Timer;

// After a short pause, switches the visible chat to `index`.
class OptionPick implements Runnable {
    final MainScreen screen; final int index;
    OptionPick(MainScreen s, int i) { screen = s; index = i; }
    /**
     * The switch is deferred 0.4 to OptionPickTask; this call changes nothing itself.
     */
    public void run() { Timer.schedule(new OptionPickTask(this), 0.4f); }
}
