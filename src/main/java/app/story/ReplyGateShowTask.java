package app.story;

/**
 * Deferred half of ReplyGate, run as the screen's afterReplyAction.
 */
class ReplyGateShowTask implements Runnable {
    final ReplyGate f;
    ReplyGateShowTask(ReplyGate x) { f = x; }
    public void run() { f.screen.runStep(f.text); }
}
