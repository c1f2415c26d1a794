package app.story;

import y1.Timer;

// After a short pause, switches the visible chat to `index`.
class OptionSelect implements Runnable {
    final MainScreen screen; final int index;
    OptionSelect(MainScreen s, int i) { screen = s; index = i; }
    /**
     * The switch happens in OptionSelectTask 0.4 later, not during this call.
     */
    public void run() { Timer.schedule(new OptionSelectTask(this), 0.4f); }
}
