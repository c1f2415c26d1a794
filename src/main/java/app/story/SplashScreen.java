/*
 * Plays a timed intro over a full-screen background, then hands over to the loading screen. The
 * constructor builds every actor and chains their scene2d actions. The intro image collapses, and
 * its last action starts the first logo, which starts the second. The first logo's sequence ends
 * by running the switch to LoadingScreen, so the whole timeline is driven by stage.act in render.
 */
package app.story;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ralbelio.textingstories.GameRenderer;

public class SplashScreen extends BaseScreen {
    /**
     * Read once at construction, so every position and size below is fixed to the screen size at
     * that moment.
     */
    private final int screenWidth = Gdx.graphics.getWidth();
    private final int screenHeight = Gdx.graphics.getHeight();
    private final Stage stage = new Stage();
    private final Texture backTexture;
    private final Texture logoTexture1;
    private final Texture logoTexture2;
    private final Texture introTexture;

    public SplashScreen(final ScreenStack game) {
        super(game);
        Gdx.input.setInputProcessor(stage);
        // Runs from inside a stage action during stage.act(), so this stage is disposed only at the
        // start of the next frame, after the current one has been drawn.
        final Runnable goToLoading = new Runnable() {
            @Override
            public void run() {
                game.replaceScreen(new LoadingScreen(game));
                Gdx.app.postRunnable(SplashScreen.this::disposeAssets);
            }
        };

        backTexture = new Texture("img/back.jpg");
        Image image = new Image(backTexture);
        image.setSize(screenWidth, screenHeight);
        image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
        image.setPosition(0, 0);
        stage.addActor(image);

        logoTexture1 = new Texture("img/logo_1.png");
        final Image logo1 = new Image(logoTexture1);
        logo1.setSize(screenWidth / 3f, screenWidth / 3f);
        logo1.setOrigin(logo1.getWidth() * 0.5f, logo1.getHeight() * 0.5f);
        // Starts screenWidth/8 above the top edge and drops to the shared target. With width 1080,
        // the left edge is 540 - 180 = 360, which centres the 360-wide logo.
        logo1.setPosition(screenWidth * 0.5f - screenWidth / 6f, screenHeight + screenWidth / 8f);
        logo1.setVisible(false);
        stage.addActor(logo1);
        logoTexture2 = new Texture("img/logo_2.png");
        final Image logo2 = new Image(logoTexture2);
        logo2.setSize(screenWidth / 3f, screenWidth / 3f);
        logo2.setOrigin(logo2.getWidth() * 0.5f, logo2.getHeight() * 0.5f);
        // Starts at the bottom edge and rises to the same target as logo1, so the two logos meet
        // from opposite sides.
        logo2.setPosition(screenWidth * 0.5f - screenWidth / 6f, 0);
        logo2.setVisible(false);
        stage.addActor(logo2);

        final Runnable showLogo2 = new Runnable() {
            @Override
            public void run() {
                // Scale and alpha are set low first so that fadeIn and scaleTo animate up from a
                // small, transparent logo.
                logo2.setScale(0.1f);
                logo2.getColor().a = 0;
                logo2.setVisible(true);
                logo2.addAction(Actions.parallel(Actions.fadeIn(1f, Interpolation.fade), Actions.scaleTo(2, 2, 1, Interpolation.swingOut),
                        Actions.moveTo(screenWidth * 0.5f - screenWidth / 6f, screenHeight * 0.5f + screenWidth / 12f, 1, Interpolation.pow2)));
            }
        };
        Runnable showLogo1 = new Runnable() {
            @Override
            public void run() {
                logo1.setScale(0.1f);
                logo1.getColor().a = 0;
                logo1.setVisible(true);
                // Actions.run(showLogo2) finishes at once inside the parallel, so both logos
                // animate together. The parallel lasts as long as its longest child, 1 s, and only
                // this chain goes on to goToLoading after 0.1 s more.
                logo1.addAction(Actions.sequence(Actions.parallel(Actions.run(showLogo2), Actions.fadeIn(1f, Interpolation.fade), Actions.scaleTo(2, 2, 1, Interpolation.swingOut),
                        Actions.moveTo(screenWidth * 0.5f - screenWidth / 6f, screenHeight * 0.5f + screenWidth / 12f, 1, Interpolation.pow2)), Actions.delay(0.1f), Actions.run(goToLoading)));
            }
        };

        introTexture = new Texture("img/intro.png");
        Image introBack = new Image(introTexture);
        introBack.setSize(screenWidth, screenHeight);
        introBack.setOrigin(introBack.getWidth() / 2, introBack.getHeight() / 2);
        introBack.setPosition(0, 0);
        Interpolation.SwingOut swing = Interpolation.swingOut;
        // Squashes to a line over 1 s, then to a point over 0.5 s, about its centre origin. With
        // the logos' 1 s and the 0.1 s delay, loading starts about 2.6 s in.
        introBack.addAction(Actions.sequence(Actions.scaleTo(1, 0.001f, 1, swing), Actions.scaleTo(0.001f, 0.001f, 0.5f, swing),
                Actions.run(showLogo1)));
        // Added last so it draws over the background and both logos.
        stage.addActor(introBack);
    }

    @Override
    public void render(SpriteBatch batch) {
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.end();
        // The act call that reaches goToLoading switches screens here, before this frame's draw.
        stage.act();
        stage.getBatch().begin();
        stage.getBatch().end();
        stage.draw();
        // Back presses made while the splash shows are dropped, not acted on.
        if (GameRenderer.backPressed) {
            GameRenderer.backPressed = false;
        }
    }

    public void disposeAssets() {
        stage.dispose();
        logoTexture2.dispose();
        logoTexture1.dispose();
        backTexture.dispose();
        introTexture.dispose();
    }
}
