package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

// Message step: kind 0 sends the text directly; otherwise it is typed out or
// delivered after `delay`.
class ValueStep implements Runnable {
    final MainScreen screen; final int kind, contact, option; final String text; final float delay;
    ValueStep(MainScreen s, int kind, int ci, String t, int oi, float d) {
        screen = s; this.kind = kind; contact = ci; text = t; option = oi; delay = d;
    }
    public void run() {
        // kind 0 sends from character 0 at once. Other kinds type only when flags[stepIndex] is 0
        // and either allowAll is set or getOptions(option) has fewer than two entries.
        if (kind == 0) screen.sendMessage(contact, text, 0, true);
        else if (GameRenderer.flags[GameRenderer.stepIndex] == 0
                && (GameRenderer.allowAll || screen.getOptions(option).length < 2))
            screen.typeMessage(contact, kind, text, 0, delay);
        else Timer.schedule(new ValueStepTask(this), delay);
    }
}
