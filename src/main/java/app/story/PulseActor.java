/*
 * Scene2d actor that draws the current frame of an animation stretched to its bounds, with act
 * advancing the animation time. A non-looping instance with a nonzero reset delay holds its last
 * frame for that delay and then plays again from the start.
 */
package app.story;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Timer;

public class PulseActor extends Actor {

    Animation animation;
    float elapsed;
    float resetDelay;
    /**
     * The one-argument constructor keeps looping true and resetDelay 0, so that instance never
     * takes the reset path.
     */
    boolean looping = true;
    boolean triggered = false;

    public PulseActor (Animation animation) {
        this.animation = animation;
    }

    public PulseActor (Animation animation, boolean looping, float resetDelay) {
        this.animation = animation;
        this.looping = looping;
        this.resetDelay = resetDelay;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        elapsed += delta;

        // triggered stops a new timer task from being scheduled on every frame while one is
        // pending; for example, resetDelay 2 holds the final frame about two seconds before the
        // task clears elapsed and triggered.
        if (looping == false && resetDelay != 0 && triggered == false) {
            if (animation.isAnimationFinished(elapsed)) {
                triggered = true;

                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        elapsed = 0;
                        triggered = false;
                    }
                }, resetDelay);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // looping is passed to getKeyFrame as its looping flag.
        batch.draw(
                (TextureRegion) animation.getKeyFrame(elapsed, looping),
                getX(), getY(), getWidth(), getHeight());
    }
}
