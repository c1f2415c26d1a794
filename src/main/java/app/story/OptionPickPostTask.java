package app.story;

class OptionPickPostTask implements Runnable {
    final OptionPick f;
    OptionPickPostTask(OptionPick x) { f = x; }
    /**
     * Deferred kind 0 selection; text must parse as an int here.
     */
    public void run() { f.screen.showOptionReply(f.contact, f.value, f.kind, Integer.parseInt(f.text)); }
}
