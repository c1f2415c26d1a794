package app.story;

import com.badlogic.gdx.utils.Timer;

class CharTyperDelayTask extends Timer.Task {
    final CharTyperNextTask owner;
    CharTyperDelayTask(CharTyperNextTask x) { owner = x; }
    public void run() {
        CharTyper f = owner.owner;
        // Continues the send at index + 1, keeping contact, text and flag.
        f.screen.typeMessage(f.contact, f.text, f.index + 1, f.flag);
    }
}
