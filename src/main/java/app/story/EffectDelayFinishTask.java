/*
 * Second half of an effect step, run 0.3s after its sound: kind 4 adds an image message, kind 6 a
 * static image, other kinds nothing.
 */
package app.story;

import com.badlogic.gdx.utils.Timer;

class EffectDelayFinishTask extends Timer.Task {
    final EffectDelayTask owner;
    EffectDelayFinishTask(EffectDelayTask owner) { this.owner = owner; }
    public void run() {
        if (owner.kind == 4) owner.screen.addImageMessage(owner.index, owner.senderType, owner.imageIndex, true);
        else if (owner.kind == 6) owner.screen.addStaticImage(owner.index, owner.imageIndex, true);
    }
}
