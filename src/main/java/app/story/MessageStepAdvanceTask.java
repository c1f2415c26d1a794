package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

class MessageStepAdvanceTask extends Timer.TimerTask {
    final MessageStep f;
    MessageStepAdvanceTask(MessageStep x) { f = x; }
    /**
     * Plays sounds[1], then delivers the whole message with no typing.
     */
    public void run() {
        GameRenderer.sounds[1].play();
        f.screen.deliverMessage(f.contact, f.kind, f.text, true);
    }
}
