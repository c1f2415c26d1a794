/*
 * Base for screens kept by a ScreenStack: stores the stack and a 480 by 800 camera centred on that
 * area; subclasses supply render.
 */
package app.story;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class BaseScreen {
   protected ScreenStack game;
   protected OrthographicCamera camera;

   protected BaseScreen(ScreenStack game) {
      this.game = game;
      this.camera = new OrthographicCamera(480.0F, 800.0F);
      this.camera.position.set(240.0F, 400.0F, 0.0F);
   }

   public abstract void render(SpriteBatch batch);
}
