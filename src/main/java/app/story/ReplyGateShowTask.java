package app.story;

/**
 * Deferred half of ReplyGate, run as the screen's afterSelectAction.
 */
class ReplyGateShowTask implements Runnable {
    final ReplyGate owner;
    ReplyGateShowTask(ReplyGate owner) { this.owner = owner; }
    public void run() { owner.screen.deleteTyped(owner.count); }
}
