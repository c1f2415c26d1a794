/*
 * Lets the user pick a story's wallpaper from five thumbnails laid out in two columns and stores
 * the choice in that story's preferences. The saved index is read first, because it decides what
 * the last, custom slot shows and which thumbnail gets the selection frame. For that reason
 * createWallpaperButtons must run before createSelectionFrame, which reads the buttons' size and
 * position. A quick tap on a thumbnail sets GameRenderer.wallpapers[0], saves the index (-1 for
 * the custom slot) and opens StoryScreen. Vertical panning scrolls the thumbnails and frame
 * together, and a back press returns to MainMenuScreen.
 */
package app.story;

import animation.StretchableAnimation;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ralbelio.textingstories.GameRenderer;

public class WallpaperScreen extends BaseScreen {
    private final int screenWidth, screenHeight;
    /**
     * Index saved under wallpaperN, 0 when nothing is saved; -1 stands for the custom wallpaper in
     * the last slot.
     */
    private final int selectedIndex;
    private final Stage stage;
    private Image[] wallpaperButtons;
    private Image selectionFrame;
    private TextureAtlas atlas;

    WallpaperScreen(final ScreenStack game) {
        super(game);
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        selectedIndex = loadSelectedWallpaper();
        stage = new Stage();
        Gdx.input.setInputProcessor(stage);

        createWallpaperButtons();
        createSelectionFrame();
        addScrollListener();
    }

    private void createSelectionFrame() {
        // -1 marks the custom wallpaper, which is the last button
        int frameIndex = selectedIndex == -1 ? wallpaperButtons.length - 1 : selectedIndex;

        atlas = new TextureAtlas(Gdx.files.internal("wallpapers/cadre.atlas"));
        StretchableAnimation anim = new StretchableAnimation(new int[]{20, 188}, new int[]{20, 145}, false, atlas.findRegion("cadre"));
        anim.setWidth(209f);
        anim.setHeight(166f);
        anim.setScale(1f);
        anim.setBorderLeft(21f);
        anim.setBorderRight(21f);
        anim.setBorderTop(21f);
        anim.setOffsetX(0f);
        anim.setOffsetY(0f);
        anim.setSpeedX(0f);
        anim.setSpeedY(0f);
        anim.setFrameDuration(0.03f);
        anim.setPlayMode(2);
        anim.setStretchMode(0);

        selectionFrame = new Image(anim);
        // The frame is 10% wider and 7% taller than the selected thumbnail and centred on it.
        // setZIndex(0) then moves it to the back, so it shows as a border behind the thumbnail.
        selectionFrame.setSize(wallpaperButtons[frameIndex].getWidth() * 1.1f,
                wallpaperButtons[frameIndex].getHeight() * 1.07f);
        selectionFrame.setPosition(wallpaperButtons[frameIndex].getX(Align.center),
                wallpaperButtons[frameIndex].getY(Align.center),
                Align.center);
        selectionFrame.setOrigin(selectionFrame.getWidth() * 0.5f,
                selectionFrame.getHeight() * 0.5f);
        stage.addActor(selectionFrame);
        selectionFrame.setZIndex(0);
    }

    private void createWallpaperButtons() {
        float width = screenWidth * 0.3f;
        float height = screenHeight * 0.3f;
        float paddingX = screenWidth * 0.1f;

        wallpaperButtons = new Image[5];
        for (int i = 0; i < wallpaperButtons.length; i++) {
            // The custom slot uses GameRenderer.wallpapers[0] while the story's wallpaper is its
            // custom one (-1) and falls back to "wallpapers/change.png" otherwise.
            Texture wallpaperTexture = (i == wallpaperButtons.length - 1) ? (selectedIndex == -1 ? GameRenderer.wallpapers[0] : null) : new Texture("wallpapers/w" + i + ".jpg");
            wallpaperButtons[i] = new Image(wallpaperTexture != null ? wallpaperTexture : new Texture("wallpapers/change.png"));
            wallpaperButtons[i].setSize(width, height);
            wallpaperButtons[i].setOrigin(wallpaperButtons[i].getWidth() / 2, wallpaperButtons[i].getHeight() / 2);

            // two columns; odd buttons sit beside the even button before them
            float x = (i % 2 == 0) ? paddingX : screenWidth - width - paddingX;
            // Rows are paddingX + height apart, and each odd button reuses the row of the even one
            // before it. With a 600 by 1000 screen the step is 360, so buttons 0 and 1 sit at y
            // 640, buttons 2 and 3 at 280, and button 4 at -80, below the screen until scrolled.
            float y = screenHeight - (paddingX + height) - i * 0.5f * (paddingX + height);
            if (i % 2 != 0)
                y = screenHeight - (paddingX + height) - (i - 1) * 0.5f * (paddingX + height);
            wallpaperButtons[i].setPosition(x, y);

            stage.addActor(wallpaperButtons[i]);

            int id = i;
            wallpaperButtons[i].addListener(new ClickListener() {
                // Time of the last touchDown on this button, used to tell a tap from a longer
                // press.
                long pressTime;

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Only a release within 300 ms of the press selects the wallpaper, so a longer
                    // press or drag does not choose it.
                    if (System.currentTimeMillis() - pressTime < 300) {
                        super.clicked(event, x, y);
                        GameRenderer.wallpapers[0] = wallpaperTexture;
                        saveSelectedWallpaper(id == wallpaperButtons.length - 1 ? -1 : id);
                        game.replaceScreen(new StoryScreen(game));
                        disposeAll();
                    }
                }

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    pressTime = System.currentTimeMillis();
                    // Without a duration scaleTo is instant. With the centred origin the thumbnail
                    // shrinks to 90% about its middle while pressed, and touchUp restores it.
                    wallpaperButtons[id].addAction(Actions.scaleTo(0.9f, 0.9f));

                    // The frame follows only the saved selection, shrinking to the thumbnail's
                    // width and 95% of its height while that thumbnail is pressed.
                    if (id == selectedIndex || (selectedIndex == -1 && id == wallpaperButtons.length - 1)) {
                        selectionFrame.setSize(width, height * 0.95f);
                        selectionFrame.setPosition(wallpaperButtons[id].getX(Align.center),
                                wallpaperButtons[id].getY(Align.center),
                                Align.center);
                    }

                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    wallpaperButtons[id].addAction(Actions.scaleTo(1f, 1f));

                    if (id == selectedIndex || (selectedIndex == -1 && id == wallpaperButtons.length - 1)) {
                        selectionFrame.setSize(width * 1.1f, height * 1.07f);
                        selectionFrame.setPosition(wallpaperButtons[id].getX(Align.center),
                                wallpaperButtons[id].getY(Align.center),
                                Align.center);
                    }
                    super.touchUp(event, x, y, pointer, button);
                }

            });
        }
    }

    private void saveSelectedWallpaper(int selectedIndex) {
        Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
        prefs.putInteger("wallpaperN", selectedIndex);
        prefs.flush();
    }

    private void addScrollListener() {
        stage.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                float min = wallpaperButtons[0].getHeight() * 0.5f + 0;
                float max = screenHeight * 0.9f;

                final Actor last = wallpaperButtons[wallpaperButtons.length - 1];
                final Actor first = wallpaperButtons[0];
                // Scrolling is allowed only to bring the ends back into view. It works when
                // dragging up (deltaY >= 0) while the last thumbnail's bottom is below half a
                // thumbnail height, or when dragging down while the first thumbnail's top is above
                // 90% of the screen height. In the example layout the last bottom starts at -80,
                // under the minimum of 150, so upward drags work first.
                if (!(last.getY() < min && deltaY >= 0) && !(first.getY(Align.top) > max && deltaY <= 0)) {
                    return;
                }
                for (Actor image : wallpaperButtons) {
                    image.setY(image.getY() + deltaY);
                }
                // The frame moves with the thumbnails so it stays around the selected one.
                selectionFrame.setY(selectionFrame.getY() + deltaY);
            }
        });
    }

    private int loadSelectedWallpaper() {
        return Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber).getInteger("wallpaperN", 0);
    }

    @Override
    public void render(SpriteBatch batch) {
        camera.update();
        stage.act();
        stage.getBatch().begin();
        stage.getBatch().end();
        stage.draw();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.end();
        // Cleared before the switch so the next screen does not react to the same press.
        if (GameRenderer.backPressed) {
            GameRenderer.backPressed = false;
            game.replaceScreen(new MainMenuScreen(game));
            disposeAll();
        }
    }

    public void disposeAll() {
        stage.dispose();
        atlas.dispose();
    }
}
