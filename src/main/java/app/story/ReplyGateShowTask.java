package app.story;

/**
 * Deferred half of ReplyGate, run as the screen's afterReplyAction.
 */
class ReplyGateShowTask implements Runnable {
    final ReplyGate owner;
    ReplyGateShowTask(ReplyGate x) { owner = x; }
    public void run() { owner.screen.runStep(owner.count); }
}
