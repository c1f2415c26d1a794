package app.story;

import y1.Timer;

class MessageStepWaitTask extends Timer.TimerTask {
    final MessageStep f;
    MessageStepWaitTask(MessageStep x) { f = x; }
    public void run() {
        // Resets the top message first, then reveals option 0 for index.
        f.screen.resetTopMessage();
        f.screen.revealOption(f.index, 0);
    }
}
