package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

class NumberedStepTask extends Timer.TimerTask {
    final NumberedStep f;
    NumberedStepTask(NumberedStep x) { f = x; }
    public void run() {
        GameRenderer.sounds[1].play();
        // messageIndex is read when this runs, not when it was scheduled.
        f.screen.sendNumberedAnswer(f.screen.messageIndex, f.kind, Integer.parseInt(f.text), true);
    }
}
