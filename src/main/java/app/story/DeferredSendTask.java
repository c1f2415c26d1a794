package app.story;

class DeferredSendTask implements Runnable {
    final StorySelectTask owner;
    DeferredSendTask(StorySelectTask x) { owner = x; }
    /**
     * Unlike the other deferred sends, the final flag here is false.
     */
    public void run() { owner.screen.sendMessage(owner.index, owner.text, 0, false); }
}
