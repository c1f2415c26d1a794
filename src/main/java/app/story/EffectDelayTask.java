/*
 * Plays GameRenderer.sounds[2] at once, then schedules the image 0.3s later; the fields are read
 * by EffectDelayFinishTask, which acts only on kinds 4 and 6.
 */
package app.story;

import com.ralbelio.textingstories.GameRenderer;
import com.badlogic.gdx.utils.Timer;

class EffectDelayTask extends Timer.Task {
    final ChatScreen screen; final int kind, index, senderType, imageIndex;
    EffectDelayTask(ChatScreen s, int k, int i, int st, int img) { screen = s; kind = k; index = i; senderType = st; imageIndex = img; }
    public void run() { GameRenderer.sounds[2].play(); Timer.schedule(new EffectDelayFinishTask(this), 0.3f); }
}
