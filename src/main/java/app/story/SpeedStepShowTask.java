package app.story;

class SpeedStepShowTask implements Runnable {
    final SpeedStep f;
    SpeedStepShowTask(SpeedStep x) { f = x; }
    /**
     * Same speed and delay as the immediate path in SpeedStep.
     */
    public void run() { f.screen.showSpeedOption(f.speed, f.delay); }
}
