package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

// Message step for chat `index`. When that chat is open, kind 0 sends the text
// directly, otherwise it is typed out or delivered after `delay`. When another
// chat is open, kind > 0 reveals the option after `delay` + 0.3s, and kind 0
// waits until the chat has been selected.
class MessageStep implements Runnable {
    final MainScreen screen; final int index; final int kind; final int contact;
    final String text; final float delay;
    MessageStep(MainScreen s, int i, int k, int c, String t, float d) {
        screen = s; index = i; kind = k; contact = c; text = t; delay = d;
    }
    public void run() {
        if (screen.lastContact == index) {
            // kind 0 sends from character 0 at once. Other kinds type only when flags[stepIndex]
            // is 0 and either allowAll is set or index has fewer than two options. Otherwise the
            // whole message arrives after delay.
            if (kind == 0) screen.sendMessage(contact, text, 0, true);
            else if (GameRenderer.flags[GameRenderer.stepIndex] == 0
                    && (GameRenderer.allowAll || screen.getOptions(index).length < 2))
                screen.typeMessage(contact, kind, text, 0, delay);
            else Timer.schedule(new MessageStepAdvanceTask(this), delay);
        } else if (kind != 0) {
            // Waits 0.3 beyond delay and only reveals the option, sending nothing.
            Timer.schedule(new MessageStepWaitTask(this), delay + 0.3f);
        } else {
            screen.afterReplyAction = new MessageStepPostTask(this);
            screen.afterWaitAction = new MessageStepSelectTask(this);
            screen.waitForSelection();
        }
    }
}
