package app.story;

import y1.Timer;

class CharTyperFinishDelayTask extends Timer.TimerTask {
    final CharTyperFinishTask owner;
    CharTyperFinishDelayTask(CharTyperFinishTask x) { owner = x; }
    public void run() {
        CharTyper f = owner.owner;
        // kind is always 0 here, since CharTyper carries no kind.
        f.screen.deliverMessage(f.contact, 0, f.text, true);
    }
}
