package app.story;

import y1.Timer;

class CharTyperDelayTask extends Timer.TimerTask {
    final CharTyperNextTask owner;
    CharTyperDelayTask(CharTyperNextTask x) { owner = x; }
    public void run() {
        CharTyper f = owner.owner;
        // Continues the send at index + 1, keeping contact, text and flag.
        f.screen.sendMessage(f.contact, f.text, f.index + 1, f.flag);
    }
}
