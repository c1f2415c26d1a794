package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.Timer;

class MixedStepAdvanceTask extends Timer.TimerTask {
    final MixedStep f;
    MixedStepAdvanceTask(MixedStep x) { f = x; }
    public void run() {
        GameRenderer.sounds[1].play();
        // messageIndex is read when this runs; text must parse as an int.
        f.screen.sendNumberedAnswer(f.screen.messageIndex, f.kind, Integer.parseInt(f.text), true);
    }
}
