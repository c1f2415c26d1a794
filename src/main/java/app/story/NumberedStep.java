package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

// Numbered-answer step: kind 0 selects the option immediately; otherwise the
// answer is typed out or sent after `delay`.
class NumberedStep implements Runnable {
    final MainScreen screen; final int kind, contact, value, option; final String text; final float delay;
    NumberedStep(MainScreen s, int kind, int ci, int ai, String t, int oi, float d) {
        screen = s; this.kind = kind; contact = ci; value = ai; text = t; option = oi; delay = d;
    }
    public void run() {
        // text must be an integer string for kind 0 and the delayed send, or parseInt throws
        // NumberFormatException. Typing goes to messageIndex, not contact.
        if (kind == 0) screen.selectOption(contact, value, kind, Integer.parseInt(text));
        else if (GameRenderer.flags[GameRenderer.stepIndex] == 0
                && (GameRenderer.allowAll || screen.getOptions(option).length < 2))
            screen.typeMessage(screen.messageIndex, kind, text, value, delay);
        else Timer.schedule(new NumberedStepTask(this), delay);
    }
}
