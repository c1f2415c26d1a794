package app.story;

public abstract class BaseScreen {
   protected ScreenStack game;
   protected o1.j_2 camera;

   protected BaseScreen(ScreenStack game) {
      this.game = game;
      this.camera = new o1.j_2(480.0F, 800.0F);
      // 240 and 400 are half of 480 and 800, the middle of the camera's area.
      this.camera.a.k(240.0F, 400.0F, 0.0F);
   }

   public abstract void render(p1.h_2 batch);
}
