package app.story;

/**
 * Deferred kind 0 send, from character 0 with flag true.
 */
class TextPickPostTask implements Runnable {
    final TextPick f;
    TextPickPostTask(TextPick x) { f = x; }
    public void run() { f.screen.typeMessage(f.contact, f.text, 0, true); }
}
