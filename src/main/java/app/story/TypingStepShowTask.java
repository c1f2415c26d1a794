package app.story;

class TypingStepShowTask implements Runnable {
    final TypingStep f;
    TypingStepShowTask(TypingStep x) { f = x; }
    /**
     * Same speed and delay as the immediate path in TypingStep.
     */
    public void run() { f.screen.hideTypingAfter(f.speed, f.delay); }
}
