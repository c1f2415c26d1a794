/*
 * Builds a full-screen keyboard background, a title and three image buttons on the screen's own
 * stage, which becomes the input processor. The first two buttons, and a back press seen in
 * render, set navigation state 7, replace this screen, and only then dispose the stage, skins and
 * atlases. The third button only asks the platform callback to share the video. After unloadAssets
 * runs, none of these resources may be used again.
 */
package app.story;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ralbelio.textingstories.GameRenderer;

public class MainMenuScreen2 extends BaseScreen {

    private final TextureAtlas btnPack;
    private final Skin btnSkin;
    private final TextureAtlas keyboardPack;
    private final Skin keyboardSkin;
    private Label title;

    private final Stage stage = new Stage();

    MainMenuScreen2(ScreenStack game) {
        super(game);

        Gdx.input.setInputProcessor(stage);

        // Each skin is built from the atlas loaded just before it, so the atlases must outlive the
        // skins until unloadAssets.
        btnPack       = new TextureAtlas("btn.pack");
        btnSkin       = new Skin(btnPack);
        keyboardPack  = new TextureAtlas("keyboard.pack");
        keyboardSkin  = new Skin(keyboardPack);

        int w = Gdx.graphics.getWidth();
        int h = Gdx.graphics.getHeight();
        addKeyboardImage("keyboardback", w, h, 0, 0);
        // The title must exist before the buttons, because they read title.getY(). For h = 1200
        // the ty passed is 1200 - 800 - 40 = 360, and addTitle then lowers the label by 1.1 times
        // its height.
        addTitle("Video Saved", GameRenderer.titleFonts[0], 1f, Align.center, w / 2f, 0.5f, h - h / 1.5f - (h / 30f), Color.BLACK);
        // Only the last argument differs. Each button's y is title.getY() minus that factor times
        // button.getHeight(), so 1.2, 2.4 and 3.6 give equal steps.
        addButton("new_story", w / 2f, w * 0.1f, w / 2f, 0.5f, title.getY(), 1.2f);
        addButton("edit_story", w / 2f, w * 0.1f, w / 2f, 0.5f, title.getY(), 2.4f);
        addButton("share", w / 2f, w * 0.1f, w / 2f, 0.5f, title.getY(), 3.6f);

        GameRenderer.uiCallback.onMenuReady();
    }


    /**
     * Uses the regions name and name + "_p" for the up and down states, and offsets the position
     * by sx and sy times the button's size. For a screen width of 1080 the button is 540 by 108,
     * and its x is 540 - 0.5 * 540 = 270, which centres it.
     */
    private void addButton(String name, float w, float h, float tx, float sx, float ty, float sy) {
        Button.ButtonStyle style = new Button.ButtonStyle();
        style.up = btnSkin.getDrawable(name);
        style.down    = btnSkin.getDrawable(name + "_p");
        Actor button = new Button(style);
        button.setSize(w, h);
        button.setPosition(tx - sx * button.getWidth(), ty - sy * button.getHeight());
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Switching on the captured name means any name other than these three adds a
                // button that does nothing.
                switch (name) {
                    case "new_story":
                        GameRenderer.uiCallback.setNavigationState(7);
                        // The new screen is built and installed before this screen's stage and
                        // skins are disposed.
                        game.replaceScreen(new StoriesScreen(game));
                        unloadAssets();
                        break;
                    case "edit_story":
                        GameRenderer.uiCallback.setNavigationState(7);
                        game.replaceScreen(new StoryEditScreen(game));
                        unloadAssets();
                        break;
                    case "share":
                        GameRenderer.uiCallback.shareVideo();
                        break;
                }
            }
        });
        stage.addActor(button);
    }

    private void addKeyboardImage(String path, float w, float h, float tx, float ty) {
        // The constructor passes the full screen size at 0, 0, so this image covers the whole
        // screen behind the later actors.
        Actor image = new Image(keyboardSkin.getDrawable(path));
        image.setSize(w, h);
        image.setOrigin(image.getWidth() / 2f, image.getHeight() / 2f);
        image.setPosition(tx, ty);
        stage.addActor(image);
    }

    /**
     * The style colour is white and setColor tints it, so the drawn text comes out in color. The
     * label is shifted left by sx times its width and sits 1.1 of its height below ty.
     */
    private void addTitle(String text, BitmapFont font, float scale, int align, float tx, float sx, float ty, Color color) {
        title = new Label(text, new Label.LabelStyle(font, Color.WHITE));
        title.setFontScale(scale, scale);
        title.layout();
        title.setAlignment(align);
        title.setPosition(tx - sx * title.getWidth(), ty - title.getHeight() * 1.1f);
        title.setColor(color);
        stage.addActor(title);
    }

    /**
     * Each frame updates the camera, acts and draws the stage, then handles a pending back press.
     */
    @Override
    public void render(SpriteBatch batch) {
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.end();
        stage.act();
        stage.getBatch().begin();
        stage.getBatch().end();
        stage.draw();
        if (GameRenderer.backPressed) {
            // The flag is cleared first, so one press causes exactly one screen change.
            GameRenderer.backPressed = false;
            GameRenderer.uiCallback.setNavigationState(7);
            game.replaceScreen(new VideoPickerScreen(game));
            unloadAssets();
        }
    }

    /**
     * Disposes the stage, then each skin before the atlas it came from. Every caller runs it right
     * after the screen is replaced.
     */
    public void unloadAssets() {
        stage.dispose();
        btnSkin.dispose();
        btnPack.dispose();
        keyboardSkin.dispose();
        keyboardPack.dispose();
    }
}
