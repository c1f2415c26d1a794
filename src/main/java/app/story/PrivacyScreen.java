/*
 * Builds a stage with a title, an info line and a Back button stacked downward from 60% of the
 * screen height, and routes input to that stage. The browser is opened once, during construction.
 * render draws the stage every frame and does the switch to MainMenuScreen at the end of the frame
 * in which leaving is set.
 */
package app.story;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ralbelio.textingstories.GameRenderer;

/**
 * Opens the privacy policy in the browser, the same way MainMenuScreen opens its how-to link, and
 * shows a short label with a way back. Back (the back key or the "Back" button) returns to
 * MainMenuScreen.
 */
public class PrivacyScreen extends BaseScreen {

    static final String PRIVACY_URL = "https://maker.example/app/privacy.php";

    private final Stage stage = new Stage();
    /**
     * Set by the Back button's click or by the back key; render checks it after drawing and then
     * switches screens.
     */
    private boolean leaving;

    PrivacyScreen(ScreenStack game) {
        super(game);
        // The stage must be the input processor, or the Back button's listener never fires.
        Gdx.input.setInputProcessor(stage);

        int w = Gdx.graphics.getWidth();
        int h = Gdx.graphics.getHeight();

        Label title = new Label("Privacy Policy", new Label.LabelStyle(GameRenderer.fonts[0], Color.BLACK));
        title.setPosition(w / 2f, h * 0.6f, Align.center);
        stage.addActor(title);

        Label info = new Label("The privacy policy opens in your browser.",
                new Label.LabelStyle(GameRenderer.fonts[0], Color.GRAY));
        // Each element is placed relative to the one above it: the info line sits one and a half
        // of its own heights under the title, and the button two of its own heights under the info
        // line.
        info.setPosition(w / 2f, title.getY() - info.getHeight() * 1.5f, Align.center);
        stage.addActor(info);

        TextButton.TextButtonStyle backStyle = new TextButton.TextButtonStyle();
        backStyle.font = GameRenderer.fonts[0];
        backStyle.fontColor = Color.valueOf("#0485fd");
        TextButton back = new TextButton("Back", backStyle);
        back.setPosition(w / 2f, info.getY() - back.getHeight() * 2f, Align.center);
        back.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                leaving = true;
            }
        });
        stage.addActor(back);

        Gdx.net.openURI(PRIVACY_URL);
    }

    @Override
    public void render(SpriteBatch batch) {
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // The empty begin/end pair only applies the camera projection; the stage does all the
        // drawing.
        batch.end();
        stage.act();
        stage.draw();
        // The flag is cleared before switching, so the switch fires only once.
        if (GameRenderer.backPressed) {
            GameRenderer.backPressed = false;
            leaving = true;
        }
        if (leaving) {
            game.replaceScreen(new MainMenuScreen(game));
            stage.dispose();
        }
    }
}
