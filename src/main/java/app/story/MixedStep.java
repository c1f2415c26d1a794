package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

// Numbered-answer step for chat `index`. When that chat is open, kind 0 selects
// the option directly, otherwise the answer is typed out or sent after `delay`.
// When another chat is open, kind > 0 reveals the option after `delay` + 0.3s,
// and kind 0 waits until the chat has been selected.
class MixedStep implements Runnable {
    final MainScreen screen; final int index; final int kind; final int contact;
    final int value; final String text; final float delay;
    MixedStep(MainScreen s, int i, int k, int c, int v, String t, float d) {
        screen = s; index = i; kind = k; contact = c; value = v; text = t; delay = d;
    }
    public void run() {
        if (screen.lastContact == index) {
            // kind 0 selects directly. Typing needs flags[stepIndex] at 0 and either allowAll or
            // fewer than two options, else the answer is sent after delay. Except when typed, text
            // must parse as an int.
            if (kind == 0) screen.selectOption(contact, value, kind, Integer.parseInt(text));
            else if (GameRenderer.flags[GameRenderer.stepIndex] == 0
                    && (GameRenderer.allowAll || screen.getOptions(index).length < 2))
                screen.typeMessage(screen.messageIndex, kind, text, value, delay);
            else Timer.schedule(new MixedStepAdvanceTask(this), delay);
        } else if (kind != 0) {
            // Waits 0.3 beyond delay and reveals option value for index instead of answering.
            Timer.schedule(new MixedStepWaitTask(this), delay + 0.3f);
        } else {
            screen.afterReplyAction = new MixedStepPostTask(this);
            screen.afterWaitAction = new MixedStepSelectTask(this);
            screen.waitForSelection();
        }
    }
}
