package app.story;

/**
 * Deferred half of ReplyGate, run as the screen's afterSelectAction.
 */
class ReplyGateShowTask implements Runnable {
    final ReplyGate owner;
    ReplyGateShowTask(ReplyGate x) { owner = x; }
    public void run() { owner.screen.deleteTyped(owner.count); }
}
