package app.story;

/**
 * Deferred kind 0 send, from character 0 with flag true.
 */
class MessageStepPostTask implements Runnable {
    final MessageStep f;
    MessageStepPostTask(MessageStep x) { f = x; }
    public void run() { f.screen.sendMessage(f.contact, f.text, 0, true); }
}
