package app.story;

import util.Timer;

class TypeCharAltStepTask extends Timer.TimerTask {
    final TypeCharAltStep step;

    TypeCharAltStepTask(TypeCharAltStep step) {
        this.step = step;
    }

    @Override
    public void run() {
        // Slot is index plus 10, so index 3 becomes slot 13.
        this.step.view.showLetter(this.step.index + 10, "" + this.step.ch, this.step.delay, true);
    }
}
