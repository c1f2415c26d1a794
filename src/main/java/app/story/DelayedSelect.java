package app.story;

import y1.Timer;

// After a short pause, switches the visible chat to `index`.
class DelayedSelect implements Runnable {
    final MainScreen screen; final int index;
    DelayedSelect(MainScreen s, int i) { screen = s; index = i; }
    /**
     * The switch happens in DelayedSelectTask 0.4 later, not during this call.
     */
    public void run() { Timer.schedule(new DelayedSelectTask(this), 0.4f); }
}
