/*
 * Builds the main menu for the current story: an icon plus five image buttons on a scene2d Stage
 * that also takes input. The constructor first reads the story's stored start date and background
 * colour from per-story preferences, then derives the shared story clock from them. A button press
 * swaps in another screen through the ScreenStack and frees this screen's resources with
 * disposeAll. The one exception is the tutorial button, which opens a web page and keeps this
 * screen. render draws the stage each frame and goes to the stories screen when GameRenderer
 * reports a back press.
 */
package app.story;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ralbelio.textingstories.GameRenderer;

/**
 * Owns the stage, the icon atlas, the skin built on that atlas and the icon texture; disposeAll
 * releases all four.
 */
public class MainMenuScreen extends BaseScreen {
    private final Stage stage;
    /**
     * Set on each touch-down so clicked can measure how long the press lasted.
     */
    private long lastTouchTime;
    private final TextureAtlas iconAtlas;private final Skin atlasSkin;
    private Texture iconTex;

    /**
     * The story's "OldDate" (startDate) must be loaded before storyClock is computed. With no
     * stored date, it defaults to now and the elapsed time is about 0.
     */
    MainMenuScreen(ScreenStack game) {
        // startDate must be set before storyClock, because the clock is now minus startDate; a
        // start date 90000 ms in the past gives a clock of 90000.
        super(game);
        GameRenderer.startDate.setTime(loadOldDate());
        loadBackgroundColor();
        GameRenderer.storyClock.setTime(System.currentTimeMillis() - GameRenderer.startDate.getTime());

        stage = new Stage();
        // Making the stage the input processor lets its buttons receive touches; each screen that
        // replaces this one must claim input itself.
        Gdx.input.setInputProcessor(stage);

        iconAtlas = new TextureAtlas("icons.atlas");
        atlasSkin = new Skin(iconAtlas);

        int screenWidth = Gdx.graphics.getWidth();
        int screenHeight = Gdx.graphics.getHeight();

        // All sizes scale with the screen, so on a 1000x2000 screen the buttons are 350 wide, the
        // side margin is 100 and the first row sits at y 1200.
        float btnSize = screenWidth * 0.35f,padding = screenWidth * 0.1f,row1 = screenHeight * 0.6f,
                iconSize = screenWidth / 6f, col1X = screenWidth * 0.5f;

        addIcon(iconSize, iconSize,col1X, screenHeight * 0.83f);
        addMenuButton("wallpaper", "Edit Wallpaper", btnSize, btnSize,padding, row1);
        // Mirrors the left margin: with width 1000, col2X is 1000 - 450 = 550, so that button's
        // right edge sits 100 from the screen edge.
        float col2X = screenWidth - (padding + btnSize);
        addMenuButton("conversations", "Conversations", btnSize, btnSize,col2X, row1);
        // The second row is 1.3 button heights below the first, leaving room for the label drawn
        // under each button.
        float row2 = row1 - btnSize * 1.3f;
        addMenuButton("Purchase", "In App Purchase", btnSize, btnSize, padding, row2);
        addMenuButton("tutorial", "How To Use", btnSize, btnSize,col2X, row2);
        // Centred on col1X (500 - 175 = 325 for width 1000) and placed 2.6 button heights below
        // row1.
        addMenuButton("privacy", "Privacy Policy",btnSize, btnSize,col1X - 0.5f * btnSize, row1 - btnSize * 2.6f);
    }

    /**
     * key is used both as the drawable name in the atlas skin and as the switch case in the click
     * handler, so the two must match exactly, including the capital in "Purchase".
     */
    private void addMenuButton(final String key,String text,float width,float height,float x,float y) {
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = atlasSkin.getDrawable(key);
        buttonStyle.font = GameRenderer.fonts[0];
        buttonStyle.fontColor = Color.BLACK;
        final TextButton button = new TextButton(text, buttonStyle);
        button.setSize(width,height);
        button.setPosition(x, y);
        button.setOrigin(Align.center);
        // A negative bottom pad of 1.1 times the height moves the text down relative to the button
        // image.
        button.padBottom(button.getHeight() * -1.1f);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // only a quick tap after touch-down counts as a press
                if(System.currentTimeMillis() - lastTouchTime < 300) {
                    switch (key) {
                        case "wallpaper":{
                            game.replaceScreen(new WallpaperScreen(game));
                            // Disposing here, after replaceScreen, frees the stage, skin, atlas
                            // and icon texture; nothing on this screen may be used afterwards.
                            disposeAll();
                            break;
                        }
                        case "privacy":{
                            game.replaceScreen(new PrivacyScreen(game));
                            disposeAll();
                            break;
                        }
                        case "conversations": {
                            game.replaceScreen(new StoryEditScreen(game));
                            disposeAll();
                            break;
                        }
                        case "tutorial": {
                            Gdx.net.openURI("https://maker.example/app//howtouse.php");
                            // This case opens a browser page and neither replaces nor disposes the
                            // screen, so the menu stays live.
                            break;
                        }
                        case "Purchase": {
                            GameRenderer.storeOrigin = 3;
                            game.replaceScreen(new StoreScreen(game));
                            disposeAll();
                            break;
                        }
                    }
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float touchX, float touchY, int pointer, int mouseButton) {
                lastTouchTime = System.currentTimeMillis();
                // Shrinks the button to 80% and shifts it by 10% of its size, so it stays centred
                // while held down.
                button.setSize(width*0.8f,height*0.8f);
                button.setPosition(x + width*0.1f,  y + height*0.1f);
                return super.touchDown(event, touchX, touchY, pointer, mouseButton);
            }
            @Override
            public void touchUp(InputEvent event, float touchX, float touchY, int pointer, int mouseButton) {
                // Restores the size and position from addMenuButton's parameters, undoing the
                // shrink from touchDown.
                button.setSize(width,height);
                button.setPosition(x, y);
                super.touchUp(event, touchX, touchY, pointer, mouseButton);
            }
        });
        stage.addActor(button);
    }

    private void addIcon(float w,float h,float x,float y) {
        // Holds the texture in a field so disposeAll can free it.
        iconTex = new Texture("img/icon.png");
        Image icon = new Image(iconTex);
        icon.setSize(w, h);
        icon.setOrigin(icon.getWidth() / 2, icon.getHeight() / 2);
        icon.setPosition(x - icon.getWidth() * 0.5f, y);
        // Half alpha draws the icon semi-transparent.
        icon.getColor().a = 0.5f;
        stage.addActor(icon);
    }

    private void loadBackgroundColor() {
        // The key prefix "StoryN" plus the story number gives each story its own preferences; "_w"
        // is the suffix used when none is stored.
        GameRenderer.colorSuffix = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber).getString("BackgroundColor", "_w");
    }

    private long loadOldDate() {
        // With no stored "OldDate" this returns the current time, so the story clock starts near
        // zero.
        return Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber).getLong("OldDate", System.currentTimeMillis());
    }

    @Override
    public void render(SpriteBatch batch) {
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // The sprite batch is begun and ended with nothing drawn between; the visible content
        // comes from stage.draw.
        batch.begin();
        batch.end();
        stage.act();

        stage.getBatch().begin();
        stage.getBatch().end();
        stage.draw();

        if (GameRenderer.backPressed) {
            // The flag is cleared before switching screens so one back press triggers one
            // transition.
            GameRenderer.backPressed = false;
            game.replaceScreen(new StoriesScreen(game));
            disposeAll();
        }
    }

    /**
     * Disposes every resource this screen created; it runs after each screen switch except the
     * tutorial link.
     */
    public void disposeAll() {
        stage.dispose();
        atlasSkin.dispose();
        iconAtlas.dispose();
        iconTex.dispose();
    }
}
