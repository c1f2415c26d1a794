package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

class ValueStepTask extends Timer.TimerTask {
    final ValueStep f;
    ValueStepTask(ValueStep x) { f = x; }
    public void run() {
        // Plays sounds[1], then delivers the whole message with no typing.
        GameRenderer.sounds[1].play();
        f.screen.deliverMessage(f.contact, f.kind, f.text, true);
    }
}
