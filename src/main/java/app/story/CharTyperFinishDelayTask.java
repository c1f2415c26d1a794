package app.story;

import com.badlogic.gdx.utils.Timer;

class CharTyperFinishDelayTask extends Timer.Task {
    final CharTyperFinishTask owner;
    CharTyperFinishDelayTask(CharTyperFinishTask x) { owner = x; }
    public void run() {
        CharTyper f = owner.owner;
        // kind is always 0 here, since CharTyper carries no kind.
        f.screen.addTextMessage(f.contact, 0, f.text, true);
    }
}
