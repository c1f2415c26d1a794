/*
 * Shows a scrollable list of saved screenshots over a capture of the current frame and records the
 * one the user taps as a story action. The constructor stacks the captured frame, a 70% opaque
 * background, the list back, one hidden button per screenshot and the list top, and both list
 * images pop in over half a second. A tap on a story button, the exit image or the not-available
 * image sets GameRenderer.backPressed. Render turns that flag into a switch to ChatStoryScreen
 * followed by disposeAll.
 */
package app.story;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;
import com.ralbelio.textingstories.GameRenderer;

public class StoryListScreen extends BaseScreen {
    private final int screenWidth, screenHeight;
    /**
     * Pan bounds, compared with the bottom edges of the first and last buttons; button centres
     * also start stacking down from the upper one. For a height of 1000 they are 620 and 300.
     */
    private final float scrollUpperBound, scrollLowerBound;
    private final Stage stage;
    private final TextureAtlas atlas;
    private final Skin skin;
    private final TextureRegion screenCapture;
    private final TextButton[] storyButtons;

    StoryListScreen(final ScreenStack game) {
        super(game);
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        scrollUpperBound = 0.62f * screenHeight;
        scrollLowerBound = 0.3f * screenHeight;

        stage = new Stage();
        Gdx.input.setInputProcessor(stage);
        atlas = new TextureAtlas("list.pack");
        skin = new Skin(atlas);
        screenCapture = ScreenUtils.getFrameBufferTexture();

        Image imageActor = new Image(screenCapture);
        imageActor.setSize(screenWidth, screenHeight);
        imageActor.setPosition(0, 0);
        stage.addActor(imageActor);

        // Align.center centres the image on the given point
        createImage("background", screenWidth, screenHeight, screenWidth / 2f, screenHeight / 2f, Align.center);
        final Actor list_back = createImage("list_back", 0.6f * screenWidth, 0.7f * screenHeight, screenWidth / 2f, screenHeight / 2f, Align.center);
        // A button is visible only while its bottom edge lies between these two values, 250 to 700
        // for a height of 1000.
        final float localTop = screenHeight * 0.7f;
        final float localBottom = screenHeight * 0.25f;

        // With a count of zero the array is empty, panning does nothing and the delayed task below
        // shows the not-available image.
        storyButtons = new TextButton[GameRenderer.screenshotCount];
        for (int i = 0; i < GameRenderer.screenshotCount; i++) {
            storyButtons[i] = createStoryButton(screenWidth * 0.5f, screenHeight * 0.05f, screenWidth * 0.5f, i, Align.center);
            final int row = i;
            // Visibility is applied after 0.5 s, the length of the list pop-in. For a height of
            // 1000, button i is centred at 620 - 50i with its bottom 25 lower, so buttons 0 to 6
            // appear and button 7, bottom 245, stays hidden.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    boolean isVisible = !(storyButtons[row].getY() > localTop) && !(storyButtons[row].getY() < localBottom);
                    storyButtons[row].setVisible(isVisible);
                }
            }, .5f);
        }

        // Added after the buttons so it is drawn over them, while list_back, added before them,
        // sits behind them.
        final Actor list = createImage("list_top", 0.6f * screenWidth, 0.7f * screenHeight, screenWidth / 2f, screenHeight / 2f, Align.center);
        // Within the parallel, the instant steps set scale 0, alpha 0 and a half turn. Over 0.5 s
        // the image then grows, fades in and turns 180 more degrees, ending a full turn round and
        // upright.
        list_back.addAction(Actions.parallel(Actions.scaleTo(0, 0, 0), Actions.fadeOut(0f), Actions.rotateBy(180f), Actions.scaleTo(1, 1, 0.5f),
                Actions.fadeIn(0.5f), Actions.rotateBy(180f, 0.5f)));
        list.addAction(Actions.parallel(Actions.scaleTo(0, 0, 0), Actions.fadeOut(0f), Actions.rotateBy(180f), Actions.scaleTo(1, 1, 0.5f),
                Actions.fadeIn(0.5f), Actions.rotateBy(180f, 0.5f)));
        addScrollListener();
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                final Actor exit_button = createImage("exit", screenWidth * 0.15f, screenWidth * 0.15f, screenWidth * 0.1f, screenHeight * 0.8f, Align.bottomLeft);
                exit_button.setTouchable(Touchable.enabled);
                exit_button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        GameRenderer.backPressed = true;
                    }
                });
                if (storyButtons.length == 0) {
                    Actor notavailable = createImage("notavailable", screenWidth * 0.4f, screenWidth * 0.2f, screenWidth * 0.5f, screenHeight * 0.5f, Align.center);
                    notavailable.setTouchable(Touchable.enabled);
                    notavailable.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            super.clicked(event, x, y);
                            GameRenderer.backPressed = true;
                        }
                    });
                }
            }
        }, .5f);
    }

    private TextButton createStoryButton(float width, float height, float x, final int id, int alignment) {
        final TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = skin.getDrawable("btns");
        buttonStyle.down = skin.getDrawable("btns_p");
        buttonStyle.font = GameRenderer.timerFonts[0];
        buttonStyle.fontColor = Color.BLACK;
        // Buttons stack down one height apart. Here y is the point placed by alignment, so with
        // Align.center it is the centre, 25 above the bottom edge that getY returns for a height
        // of 1000.
        float y = scrollUpperBound - (id * height);
        final TextButton button = new TextButton((id + 1) + ".    ScreenShotN°" + (id + 1), buttonStyle);
        button.setSize(width, height);
        button.setPosition(x, y, alignment);
        button.padBottom(button.getWidth() / 20f);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameRenderer.addedActionCount++;
                // append a new screenshot action, or update the action being edited
                if (GameRenderer.editingSendRow == -1) {
                    // The table grows by one five-string row: the current user index plus one, the
                    // values 6 and 0, this screenshot's id and 0.5.
                    String[][] grown = new String[GameRenderer.storyActions.length + 1][5];
                    System.arraycopy(GameRenderer.storyActions, 0, grown, 0, GameRenderer.storyActions.length);
                    GameRenderer.storyActions = grown;
                    GameRenderer.storyActions[GameRenderer.storyActions.length - 1][0] = "" + (GameRenderer.currentUserIndex + 1);
                    GameRenderer.storyActions[GameRenderer.storyActions.length - 1][1] = "" + 6;
                    GameRenderer.storyActions[GameRenderer.storyActions.length - 1][2] = "" + 0;
                    GameRenderer.storyActions[GameRenderer.storyActions.length - 1][3] = "" + id;
                    GameRenderer.storyActions[GameRenderer.storyActions.length - 1][4] = "" + 0.5f;
                } else {
                    GameRenderer.storyActions[GameRenderer.editingSendRow][3] = "" + id;
                }
                // The write happens before backPressed is set, so the screen switch in render
                // comes after it.
                saveActions(GameRenderer.storyActions);
                GameRenderer.backPressed = true;
            }
        });
        button.setVisible(false);
        stage.addActor(button);
        return button;
    }

    private Image createImage(final String image, final float sizeX, final float sizeY, final float x, final float y, int align) {
        final Image im = new Image(skin.getDrawable(image));
        im.setSize(sizeX, sizeY);
        // The centred origin makes the pop-in scale and rotation pivot on the middle of the image.
        im.setOrigin(im.getWidth() / 2.f, im.getHeight() / 2.f);
        im.setPosition(x, y, align);
        im.setTouchable(Touchable.disabled);
        im.setOrigin(sizeX * 0.5f, sizeY * 0.5f);
        stage.addActor(im);
        // Only the background is made partly transparent, so the captured frame shows through it.
        if (image.equals("background")) im.getColor().a = 0.7f;
        return im;
    }

    private void addScrollListener() {
        stage.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                if (storyButtons.length == 0) return;
                // Panning is ignored unless it moves an end of the list back toward range.
                // Dragging down needs the first button's bottom above the upper bound, and
                // dragging up needs the last button's bottom below the lower bound. With ten
                // buttons at height 1000 the first bottom starts at 595 and the last at 145, so at
                // first only upward drags scroll.
                if (!(storyButtons[0].getY() > scrollUpperBound && deltaY < 0) && !(storyButtons[storyButtons.length - 1].getY() < scrollLowerBound && deltaY > 0))
                    return;
                final float localTop = screenHeight * 0.7f;
                final float localBottom = screenHeight * 0.25f;
                for (TextButton button : storyButtons) {
                    button.setY(button.getY() + deltaY);
                    boolean isVisible = !(button.getY() > localTop) && !(button.getY() < localBottom);
                    button.setVisible(isVisible);
                }

            }
        });
    }

    private void saveActions(String[][] actions) {
        // Stored per story: the row count under All_actions_size and each cell under
        // All_actions_<row>_<column>, e.g. All_actions_2_3 for row 2's screenshot id.
        Preferences prefs = Gdx.app.getPreferences("StoryN" + GameRenderer.storyNumber);
        prefs.putInteger("All_actions_size", actions.length);
        for (int i = 0; i < actions.length; i++)
            for (int j = 0; j < 5; j++) {
                prefs.putString("All_actions_" + i + "_" + j, actions[i][j]);
            }
        prefs.flush();
    }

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
        // The flag is cleared before switching so the next screen does not act on the same press.
        if (GameRenderer.backPressed) {
            GameRenderer.backPressed = false;
            game.replaceScreen(new ChatStoryScreen(game));
            disposeAll();
        }
    }

    public void disposeAll() {
        try {
            stage.dispose();
            screenCapture.getTexture().dispose();
            skin.dispose();
            atlas.dispose();
        } catch (IllegalArgumentException ignored) {

        }
    }

}
