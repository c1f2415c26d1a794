package app.story;

import y1.Timer;

// After a short pause, switches the visible chat to `index`.
class OptionReveal implements Runnable {
    final MainScreen screen; final int index;
    OptionReveal(MainScreen s, int i) { screen = s; index = i; }
    /**
     * The switch is deferred 0.4 to OptionRevealTask; nothing changes during this call.
     */
    public void run() { Timer.schedule(new OptionRevealTask(this), 0.4f); }
}
