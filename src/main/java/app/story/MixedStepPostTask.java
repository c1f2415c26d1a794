package app.story;

class MixedStepPostTask implements Runnable {
    final MixedStep f;
    MixedStepPostTask(MixedStep x) { f = x; }
    /**
     * Deferred kind 0 selection; text must parse as an int here.
     */
    public void run() { f.screen.selectOption(f.contact, f.value, f.kind, Integer.parseInt(f.text)); }
}
