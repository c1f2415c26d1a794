package app.story;

/**
 * Deferred kind 0 send, from character 0 with flag true.
 */
class TextPickPostTask implements Runnable {
    final TextPick owner;
    TextPickPostTask(TextPick owner) { this.owner = owner; }
    public void run() { owner.screen.typeMessage(owner.row, owner.text, 0, true); }
}
