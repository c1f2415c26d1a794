/*
 * Keeps screens on a stack and draws only the top one. Replacing swaps out the top screen, and
 * update currently does nothing.
 */
package app.story;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.Stack;

public class ScreenStack {

    private final Stack<BaseScreen> screens;

    public ScreenStack () {
        screens = new Stack<>();
    }

    public void update (float delta) {

    }

    public void pushScreen (BaseScreen screen) {
        screens.push(screen);
    }

    public void render (SpriteBatch batch) {
        // Peek throws EmptyStackException until a screen has been pushed.
        screens.peek().render(batch);
    }

    public void replaceScreen(BaseScreen baseScreen) {
        screens.pop();
        screens.push(baseScreen);
    }
}
