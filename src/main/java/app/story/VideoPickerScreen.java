/*
 * Shows the saved videos as a two-column grid of thumbnails, each with a title-and-date label and
 * a delete button. It loads one slot every 0.2 seconds, starting from the highest index. A
 * revision counter in GameRenderer lets pending load tasks notice that the screen was left:
 * picking, deleting and back presses bump it, replace the screen, and then release the textures
 * and UI resources. Once loading is finished and more than four videos loaded, panning scrolls the
 * grid, clamped between 90% and 20% of the screen height. Panning during loading shows a toast at
 * most once every two seconds.
 */
package app.story;

import app.chat.TypingBubble;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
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
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.ralbelio.textingstories.GameRenderer;

public class VideoPickerScreen extends BaseScreen {

    private final Stage stage = new Stage();
    private final TextureAtlas btnPack;
    private final Skin btnSkin;
    private final TextureAtlas keyboardPack;
    private final Skin keyboardSkin;
    /**
     * Indexed by slot. A slot stays null until its task runs, and also when loadVideoTexture
     * returns null.
     */
    private final Texture[]  videoTextures;
    private final Image[]   thumbs;
    private final Label[]   labels;
    /**
     * Indexed by slot, like thumbs and labels. Only slots with a loaded thumbnail get a delete
     * button.
     */
    private final TypingBubble[]      deleteButtons;
    private final Button.ButtonStyle deleteButtonStyle;
    private Texture noVideoTexture;
    final int  screenWidth  = Gdx.graphics.getWidth();
    final int screenHeight = Gdx.graphics.getHeight();
    private int lastIndex = 0;
    /**
     * A value of -1 means no slot has loaded yet. The slot 0 task checks this to decide whether to
     * show the placeholder.
     */
    private int firstIndex = -1;
    /**
     * Scrolling is allowed only when this exceeds 4.
     */
    private int loadedCount = 0;
    /**
     * Counts the null textures seen so far. It is subtracted from each row so that later videos
     * close the gaps.
     */
    private int missingCount = 0;
    /**
     * Set by the slot 0 task or by showNoVideo. Until then, panning shows a toast instead of
     * scrolling.
     */
    private boolean ready = false;
    /**
     * Stays true for two seconds after a toast, so panning during that time shows no new toast.
     */
    private boolean busy = false;
    private float dragCount = 0;

    VideoPickerScreen(ScreenStack game) {
        super(game);

        Gdx.input.setInputProcessor(stage);

        btnPack       = new TextureAtlas("btn.pack");
        btnSkin       = new Skin(btnPack);
        keyboardPack  = new TextureAtlas("keyboard.pack");
        keyboardSkin  = new Skin(keyboardPack);

        // Two thumbnails with three equal gaps fill the width. For a width of 1000, each thumbnail
        // is 240 by 384 and padding is (1000 - 480) / 3 = 173.33.
        float thumbWidth  = screenWidth * 0.24f;
        float thumbHeight = thumbWidth * 1.6f;
        float padding     = (screenWidth - thumbWidth * 2f) / 3f;

        int videoCount = GameRenderer.uiCallback.getVideoCount();
        videoTextures = new Texture[videoCount];
        this.thumbs = new Image[videoCount];
        this.labels = new Label[videoCount];
        this.deleteButtons  = new TypingBubble[videoCount];

        deleteButtonStyle = new Button.ButtonStyle();
        deleteButtonStyle.up = btnSkin.getDrawable("delete_w");
        deleteButtonStyle.down = btnSkin.getDrawable("delete_b");

        if (videoCount != 0) {
            int delay = 0;
            // Leaving the screen (a delete, a picked video or back) bumps this revision, so tasks
            // queued by a replaced screen find it changed.
            final int startRevision = GameRenderer.storyRevision;
            // The highest slot is scheduled at delay 0 and slot 0 last, at (videoCount - 1) * 0.2
            // seconds. That makes slot 0's task the final one, which marks the list ready.
            for (int i = videoCount - 1; i > -1; i--, delay++) {
                final int slot = i;
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        // the list was rebuilt since this load was scheduled
                        if (startRevision != GameRenderer.storyRevision) return;
                        // The highest slot gets row 0. For videoCount 5 with slot 4 missing, slot
                        // 3 has row 1 and rowF 1 - 1 = 0, so it takes the first grid cell.
                        int row  = (videoCount - 1) - slot;
                        int rowF = row - missingCount;
                        videoTextures[slot] = GameRenderer.uiCallback.loadVideoTexture(slot);
                        if (videoTextures[slot] == null) {
                            missingCount++;
                        } else {
                            // Slots load in descending order, so lastIndex ends as the lowest
                            // loaded slot and firstIndex as the highest. These serve as the scroll
                            // bounds.
                            lastIndex = slot;
                            if (firstIndex == -1) firstIndex = slot;
                            // An odd rowF goes in the right column and an even rowF in the left.
                            float imageX = (rowF % 2 != 0) ? padding * 2 + (thumbWidth) : padding;
                            // Rounding rowF down to even and halving it gives the grid row. For
                            // rowF 3, padding 173.33, thumbnail height 384 and screen height 2000,
                            // the top is 1800 - 557.33 = 1242.67.
                            float imageY = screenHeight * .9f-(padding + thumbHeight) * ((rowF + 0) % 2 == 0 ? rowF : rowF - 1) / 2f;
                            float labelX = imageX + thumbWidth * .5f;
                            // The thumbnail is placed by its top-left corner, so this puts the
                            // label's top at the thumbnail's bottom edge.
                            float labelY = imageY - thumbHeight;
                            addThumb(slot, thumbWidth, thumbHeight, imageX, imageY);
                            String line1 = GameRenderer.uiCallback.getVideoTitle(slot);
                            String line2 = GameRenderer.uiCallback.getVideoDate(slot);
                            String label = line1 + "\n" + line2;
                            addLabel(slot, label, GameRenderer.fonts[0], 0.8f, Align.center, labelX, labelY, Color.BLACK);
                            loadedCount++;
                        }
                        // Slot 0 is always processed last. If nothing loaded by then, the
                        // placeholder is shown.
                        if (slot == 0) {
                            ready = true;
                            if (firstIndex == -1) showNoVideo();
                        }
                    }
                }, delay * 0.2f);
            }
        } else {
            showNoVideo();
        }

        stage.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                super.pan(event, x, y, deltaX, deltaY);
                // When neither flag is set, the list is still loading and no toast is pending, so
                // control falls through to show one.
                if (busy || ready) {
                    // Scrolling needs more than four loaded videos. Thumbnails, labels and delete
                    // buttons move together by deltaY.
                    if (ready && thumbs.length != 0 && loadedCount > 4) {
                        for (Actor a : thumbs) if (a != null) a.setY(a.getY() + deltaY);
                        for (Actor a : labels) if (a != null) a.setY(a.getY() + deltaY);
                        for (Actor a : deleteButtons) if (a != null) a.setY(a.getY() + deltaY);

                        // keep the list between the top and bottom bounds
                        if (thumbs[firstIndex] != null && thumbs[firstIndex].getY(Align.top) < screenHeight * .9f) {
                            // Shifts everything so the top of thumbs[firstIndex] is back at 90% of
                            // the height.
                            float delta = screenHeight * .9f - thumbs[firstIndex].getY(Align.top);
                            for (Actor a : thumbs) if (a != null) a.setY(a.getY() + delta);
                            for (Actor a : labels) if (a != null) a.setY(a.getY() + delta);
                            for (Actor a : deleteButtons) if (a != null) a.setY(a.getY() + delta);
                        } else if (thumbs[lastIndex] != null && thumbs[lastIndex].getY() > screenHeight * .2f) {
                            float delta = screenHeight * .2f - thumbs[lastIndex].getY();
                            for (Actor a : thumbs) if (a != null) a.setY(a.getY() + delta);
                            for (Actor a : labels) if (a != null) a.setY(a.getY() + delta);
                            for (Actor a : deleteButtons) if (a != null) a.setY(a.getY() + delta);
                        }
                    }
                    return;
                }
                busy = true;
                GameRenderer.uiCallback.showToast("Loading videos, Please wait!");
                Timer.schedule(new Timer.Task() {
                    @Override public void run() {
                        busy = false;
                    }
                }, 2f);
            }
        });


    }

    /**
     * Adds a square button, one tenth of the screen width, centred on the thumbnail's top-left
     * corner. Clicking it bumps the revision so queued loads stop, deletes the slot through the
     * callback, opens a fresh picker, and then releases this screen's resources.
     */
    private void addDeleteButton(final int slot, float x, float y) {
        deleteButtons[slot] = new TypingBubble(deleteButtonStyle);
        deleteButtons[slot].setSize(screenWidth * 0.1f, screenWidth * 0.1f);
        deleteButtons[slot].setPosition(x, y, Align.center);
        stage.addActor(deleteButtons[slot]);
        deleteButtons[slot].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                GameRenderer.storyRevision++;
                GameRenderer.uiCallback.deleteVideo(slot);
                game.replaceScreen(new VideoPickerScreen(game));
                releaseTextures();
            }
        });

    }

    /**
     * The thumbnail is placed by its top-left corner at x, y. Its delete button is added
     * afterwards, so it is drawn on top of the thumbnail.
     */
    private void addThumb(final int slot,  float w,  float h,  float x,  float y) {
        thumbs[slot] = new Image(videoTextures[slot]);
        thumbs[slot].setSize(w, h);
        thumbs[slot].setOrigin(thumbs[slot].getWidth()/ 2, thumbs[slot].getHeight() / 2);
        thumbs[slot].setPosition(x,y,Align.topLeft);
        thumbs[slot].addListener(new ClickListener(){
            // many drag events mean the user scrolled rather than tapped
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Each new touch starts the drag count from zero.
                dragCount = 0;
                return super.touchDown(event, x, y, pointer, button);
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // One counter is shared by all thumbnails and counts the drags of one touch.
                dragCount++;
                super.touchDragged(event,x,y,pointer);
            }
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Fewer than 20 drag events since touch down count as a tap. More than that means
                // the gesture was a scroll and is ignored.
                if (dragCount < 20) {
                    // Load tasks still queued by this screen then do nothing.
                    GameRenderer.storyRevision++;
                    GameRenderer.uiCallback.selectVideo(slot);
                    game.replaceScreen(new MainMenuScreen2(game));
                    releaseTextures();
                } else {
                    dragCount = 0;
                }
            }
        });
        stage.addActor(thumbs[slot]);
        addDeleteButton(slot,x ,y );
    }


    /**
     * Places the label's top centre at x, y. The white style is tinted by setColor, so the text is
     * drawn in color.
     */
    private void addLabel(final int slot,  String text,  BitmapFont font,  float scale,  int align,  float x,  float y,  Color color) {
        labels[slot] = new Label(text, new Label.LabelStyle(font, Color.WHITE));
        labels[slot].setFontScale(scale, scale);
        labels[slot].layout();
        labels[slot].setAlignment(align);
        labels[slot].setPosition(x,y,Align.top);
        labels[slot].setColor(color);
        stage.addActor(labels[slot]);
    }


    /**
     * Setting ready stops panning from showing the loading toast. The placeholder is 0.6 of the
     * width wide and sits centred on screen.
     */
    private void showNoVideo() {
        ready = true;
        noVideoTexture = new Texture("novideo.png");
        Actor nVideo = new Image(noVideoTexture);
        nVideo.setSize(screenWidth*0.6f,screenWidth*0.2335f);
        nVideo.setPosition(screenWidth * 0.5f, screenHeight*0.5f, Align.center);
        stage.addActor(nVideo);
        nVideo.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event,x,y);
                game.replaceScreen(new StoryEditScreen(game));
                releaseTextures();
            }
        });
    }

    /**
     * Disposes every loaded video texture, the stage, each skin before its atlas, and the
     * placeholder texture if one was created. It runs after the replacement screen is installed.
     */
    public void releaseTextures() {
        if (videoTextures != null) {
            for (Texture t : videoTextures) if (t != null) t.dispose();
        }
        stage.dispose();
        btnSkin.dispose();
        btnPack.dispose();
        keyboardSkin.dispose();
        keyboardPack.dispose();
        if (noVideoTexture != null) noVideoTexture.dispose();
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
        // The flag is cleared so the press is handled once. The revision bump stops any queued
        // load tasks before the screen is replaced and its resources are released.
        if (GameRenderer.backPressed) {
            GameRenderer.backPressed = false;
            GameRenderer.storyRevision++;
            game.replaceScreen(new StoryEditScreen(game));

            releaseTextures();
        }
    }
}
