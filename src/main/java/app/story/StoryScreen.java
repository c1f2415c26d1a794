/*
 * Builds an editable phone lock screen on a scene2d Stage: a wallpaper, status-bar icons and
 * labels, a large clock and date, and buttons that edit the carrier name, battery level, date,
 * wallpaper and colour theme. Its values live in shared fields it does not declare. Edits are
 * written back to those fields and, for theme and wallpaper, to the story's Preferences. Changes
 * made outside the Stage, such as a new date or wallpaper, arrive as flags that render polls each
 * frame. Each status actor's z-index doubles as an id, so later code can find and replace that
 * actor.
 */
package app.story;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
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

import java.util.Calendar;
import java.util.Locale;

import static com.ralbelio.textingstories.GameRenderer.*;

public class StoryScreen extends BaseScreen {

    /**
     * Screen size is read once when the screen is created, so the layout below does not follow
     * later resizes.
     */
    private final int width = Gdx.graphics.getWidth();
    private final int height = Gdx.graphics.getHeight();
    private final TextureAtlas buttonPack;
    private final Skin buttonSkin;
    private final Stage stage;
    private Label carrierLabel;
    private Label batteryLabel;
    private Label timeLabel;
    private Label dateLabel;
    private Image wallpaper;

    StoryScreen(ScreenStack screenStack) {
        super(screenStack);

        buttonPack = new TextureAtlas("btn.pack");
        buttonSkin = new Skin(buttonPack);
        stage = new Stage();
        // Routes input to this stage, replacing whatever single processor was set before, so the
        // buttons and label listeners receive clicks.
        Gdx.input.setInputProcessor(stage);

        // Without a loaded wallpaper an empty Image still takes slot 0. The status items that
        // follow then get ids 1 to 8 in the same order they are added: signal 1, carrier 2, lock
        // 3, battery text 4, battery icon 5, time 6, date 7, cam 8.
        if (wallpapers[0] == null) {
            wallpaper = new Image();
        } else {
            wallpaper = new Image(wallpapers[0]);
        }
        wallpaper.setSize(width, height);
        wallpaper.setOrigin(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
        wallpaper.setPosition(0, 0);
        stage.addActor(wallpaper);
        wallpaper.setZIndex(0);
        // After the size come x, a fraction of the actor's own width to shift left, y, a fraction
        // of its own height to shift down, and the id; here the signal icon's top edge sits at 98%
        // of the screen height.
        addIcon("signal", width / 15f, width / 39f, width / 50f, 0, height * .98f, 1, 1);
        addLabel(carrierName, fonts[0], Color.WHITE, Align.left, width * 1.3f / 15f + width / 50f, 0, height * .98f - width / 30f, 0, 2);
        addIcon("lock", width / 45f, width / 39f, width * .5f, .5f, height * .98f, 1, 3);
        // Offset 1 right-aligns the battery label so its right edge sits at 90% of the width, left
        // of the battery icon whose right edge is at 98%.
        addLabel(batteryText, fonts[0], Color.WHITE, Align.right, width * 0.9f, 1, height * .98f - width / 30f, 0, 4);
        addIcon("battery" + batteryLevel, width / 15f, width / 39f, width * .98f, 1, height * .98f, 1, 5);
        addLabel(formatTime(startDate.getTime()), thinHugeFonts[0], Color.WHITE, Align.center, width * .5f, .5f, height * .7f,  0, 6);
        addLabel(formatDate(startDate.getTime()), fonts[0], Color.WHITE, Align.center, width * .5f, .5f, height * .67f, 0, 7);
        // Tapping the clock or the date asks the platform for a date picker; render refreshes both
        // labels when dateChanged is set.
        timeLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                uiCallback.showDatePicker();
            }
        });
        dateLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                uiCallback.showDatePicker();
            }
        });
        addIcon("cam", width / 10f, width / 39f, width * .5f, .5f, height * .01f, 0, 8);
        // These buttons are placed from the stored carrier and battery labels, so they must come
        // after addLabel has set them. Offset 1.3 puts each button's bottom 1.3 button heights
        // below its label's bottom.
        addActionButton("edit", width * 0.1f, width * 0.1f, carrierLabel.getX(), 0, carrierLabel.getY(), 1.3f, 0);
        addActionButton("edit", width * 0.1f, width * 0.1f, batteryLabel.getX(), 0, batteryLabel.getY(), 1.3f, 1);
        addActionButton("edit", width * 0.1f, width * 0.1f, width * .5f, 0.5f, height * .65f, 1.3f, 2);
        addActionButton("changeback", width * .5f, height * .1f, width * .5f, 0.5f, height * .5f, 1.6f, 3);
        // Offsets 1.5 and -0.5 set the two colour buttons side by side about the centre. With a
        // button 0.1 of the width wide, the first spans 0.35 to 0.45 and the second 0.55 to 0.65
        // of the width.
        addActionButton("color", width * 0.1f, width * 0.1f, width * .5f, 1.5f, height * .08f, 0, 4);
        addActionButton("color", width * 0.1f, width * 0.1f, width * .5f, -0.5f, height * .08f, 0, 5);

        // With no wallpaper yet, the picker opens at once. The previously saved name is kept so
        // that saveWallpaperPrefs can report it once the new one is stored.
        if (wallpapers[0] == null) {
            pickingWallpaper = true;
            previousWallpaper = loadWallpaperName();
            uiCallback.pickWallpaper();
        }
    }

    /**
     * Creates a button whose up and down drawables are the skin's "_w" and "_b" variants of
     * iconName. It is placed at positionX minus offsetX button widths and positionY minus offsetY
     * button heights, and its click action is chosen by Id 0 to 5; any other Id gives a button
     * with no action.
     */
    private void addActionButton (String iconName, float buttonWidth, float buttonHeight, float positionX, float offsetX, float positionY, float offsetY, int Id) {
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = buttonSkin.getDrawable(iconName+"_w");
        buttonStyle.down = buttonSkin.getDrawable(iconName+"_b");
        Button currentButton = new Button(buttonStyle);
        currentButton.setSize(buttonWidth, buttonHeight);
        currentButton.setPosition(positionX-offsetX*currentButton.getWidth(), positionY-offsetY*currentButton.getHeight());
        stage.addActor(currentButton);
        switch (Id) {
            case 0:
                currentButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Opens the platform text dialog with an empty field and hint "LTE". Any
                        // text, including an empty one, becomes the carrier name both on the label
                        // and in the shared field.
                        Gdx.input.getTextInput(new Input.TextInputListener() {
                                @Override
                                public void input(String result) {
                                    carrierLabel.setText(result);
                                    carrierName = result;
                                    stage.unfocusAll();
                                }

                                @Override
                                public void canceled() {
                                    stage.unfocusAll();
                                }
                            }, "Telecommunications Company", "", "LTE"
                        );
                    }
                });
                break;
            case 1:
                currentButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Gdx.input.getTextInput(new Input.TextInputListener() {
                                @Override
                                public void input(String result) {
                                    stage.unfocusAll();
                                    // Text that is no whole number changes nothing, as a cancel.
                                    int levelBattery;
                                    try {
                                        levelBattery = Integer.parseInt(result);
                                    } catch (NumberFormatException e) {
                                        return;
                                    }
                                    batteryLabel.setText(result+'%');
                                    batteryText = result+'%';
                                    // Maps the typed percentage to one of five battery icons: 85
                                    // gives 80, 55 gives 50, 20 gives 25, anything under 15
                                    // (negatives too) gives 10, and 90 or more gives 100. The
                                    // label keeps the typed text even outside 0 to 100.
                                    if (levelBattery>=70 && levelBattery<90) {
                                        setBatteryLevel(80);
                                    } else if (levelBattery>=40 && levelBattery<70) {
                                        setBatteryLevel(50);
                                    } else if (levelBattery>=15 && levelBattery<40) {
                                        setBatteryLevel(25);
                                    } else if (levelBattery<15) {
                                        setBatteryLevel(10);
                                    } else {
                                        setBatteryLevel(100);
                                    }
                                }

                                // Sets the shared level first, so a later theme change redraws the
                                // same level. It then removes the actor at index 5 and inserts a
                                // fresh image of the new level in the current colour back at index
                                // 5, with the constructor's size and top-right position.
                                private void setBatteryLevel (int lvl) {
                                    batteryLevel = lvl;
                                    for (Actor element : stage.getActors()) {
                                        if (element.getZIndex() == 5) {
                                            element.remove();
                                        }
                                    }
                                    Actor battery = new Image(buttonSkin.getDrawable("battery" + lvl + colorSuffix));
                                    battery.setSize(width / 15f, width / 39f);
                                    battery.setOrigin(battery.getWidth() / 2, battery.getHeight() / 2);
                                    battery.setPosition(width * .98f - battery.getWidth(), height * .98f - battery.getHeight());
                                    stage.addActor(battery);
                                    battery.setZIndex(5);
                                }

                                @Override
                                public void canceled() {
                                    stage.unfocusAll();
                                }
                            }, "Battery Level", "", "100"
                        );
                    }
                });
                break;
            case 2:
                currentButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        uiCallback.showDatePicker();
                    }
                });
                break;
            case 3:
                currentButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Same steps as the first-run pick in the constructor: flag the pick and
                        // remember the currently saved name before asking the platform.
                        pickingWallpaper = true;
                        previousWallpaper = loadWallpaperName();
                        uiCallback.pickWallpaper();
                    }
                });
                break;
            case 4:
                currentButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        setTheme(Color.WHITE);
                    }
                });
                break;
            case 5:
                // The black-theme button shows the dark drawable when up and the light one when
                // pressed, the reverse of the others. The style object already held by the button
                // is changed and then reapplied with setStyle.
                buttonStyle.up = buttonSkin.getDrawable(iconName+"_b");
                buttonStyle.down = buttonSkin.getDrawable(iconName+"_w");
                currentButton.setStyle(buttonStyle);
                currentButton.addListener(new ClickListener() {

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        setTheme(Color.BLACK);
                    }
                });
                break;
        }
    }

    private void addIcon(String iconName, float imageWidth, float imageHeight, float positionX, float offsetX, float positionY, float offsetY, int Id) {
        // The drawable name carries the current colour suffix; for example, "signal" with "_w"
        // reads "signal_w" from the skin.
        Actor image = new Image(buttonSkin.getDrawable(iconName+colorSuffix));
        image.setSize(imageWidth, imageHeight);
        image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);
        image.setPosition(positionX-offsetX*image.getWidth(), positionY-offsetY*image.getHeight());
        stage.addActor(image);
        // the id lets setTheme and the battery dialog find this icon again
        image.setZIndex(Id);
    }

    /**
     * Adds a label in the given font and places it like the icons, with offsets as fractions of
     * its own size. Ids 2, 4, 6 and 7 keep references to the carrier, battery, time and date
     * labels for later edits.
     */
    private void addLabel (String text, BitmapFont font, Color color, int align, float positionX, float offsetX, float positionY, float offsetY, int Id) {
        Label label = new Label(text, new Label.LabelStyle(font, color));
        label.layout();
        label.setAlignment(align);
        label.setPosition(positionX-offsetX*label.getWidth(), positionY-offsetY*label.getHeight());
        // The initial colour follows the saved suffix: "_w" gives Color.WHITE, anything else
        // Color.BLACK.
        label.setColor(colorSuffix.equals("_w") ? Color.WHITE : Color.BLACK);
        stage.addActor(label);
        label.setZIndex(Id);
        switch (Id) {
            case 2:
                carrierLabel = label;
                break;
            case 4:
                batteryLabel = label;
                break;
            case 6:
                timeLabel = label;
                break;
            case 7:
                dateLabel = label;
                break;
        }
    }

    /**
     * Recolours the four stored labels and saves the new suffix. It then rebuilds each icon found
     * at index 1, 3, 5 or 8 with that suffix; the battery icon uses the current batteryLevel, so a
     * level picked earlier survives the theme change.
     */
    private void setTheme (Color color) {
        carrierLabel.setColor(color);
        batteryLabel.setColor(color);
        timeLabel.setColor(color);
        dateLabel.setColor(color);
        // Only Color.BLACK selects the "_b" icons; any other colour selects "_w".
        if (color == Color.BLACK) {
            colorSuffix = "_b";
        } else {
            colorSuffix = "_w";
        }
        saveColorPrefs();
        // re-create the status bar icons in the new colour
        for (Actor element : stage.getActors()) {
            switch (element.getZIndex()) {
                case 1:
                    element.remove();
                    addIcon("signal", width / 15f, width / 39f, width * .02f, 0, height * .98f, 1, 1);
                    break;
                case 3:
                    element.remove();
                    addIcon("lock", width / 45f, width / 39f, width * .5f, .5f, height * .98f, 1, 3);
                    break;
                case 5:
                    element.remove();
                    addIcon("battery"+ batteryLevel, width / 15f, width / 39f, width * .98f, 1, height * .98f, 1, 5);
                    break;
                case 8:
                    element.remove();
                    addIcon("cam", width * .1f, width / 39f, width * .5f, .5f, height * .01f, 0, 8);
                    break;
            }
        }
    }

    /**
     * Uses US English names in the default time zone; for example, Monday the 5th of March gives
     * "Monday, March 5".
     */
    private String formatDate (long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)
                + ", " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US)
                + " " + cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Reads the wallpaper name saved for the current story, or null if none has been stored.
     */
    private String loadWallpaperName () {
        return Gdx.app.getPreferences("StoryN" + storyNumber).getString("wallpaper", null);
    }

    /**
     * Twelve-hour clock without AM/PM, with minutes padded to two digits: 13:05 gives "1:05" and
     * 00:07 gives "12:07".
     */
    private String formatTime (long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int currentHour = cal.get(Calendar.HOUR);
        // Calendar.HOUR gives 0 for twelve o'clock
        if (currentHour == 0) {
            currentHour = 12;
        }
        int currentMinute = cal.get(Calendar.MINUTE);
        return currentHour + ":" + (currentMinute < 10 ? "0" + currentMinute : "" + currentMinute);
    }

    /**
     * Stores the theme suffix in this story's own preferences; flush writes it out so it persists.
     */
    private void saveColorPrefs () {
        Preferences currentSave = Gdx.app.getPreferences("StoryN" + storyNumber);
        currentSave.putString("BackgroundColor", colorSuffix);
        currentSave.flush();
    }

    /**
     * Records the newly selected wallpaper name and sets wallpaperN to -1, flushing both before
     * telling the UI callback which wallpaper was replaced.
     */
    private void saveWallpaperPrefs () {
        Preferences currentSave = Gdx.app.getPreferences("StoryN" + storyNumber);
        currentSave.putString("wallpaper", selectedWallpaper);
        currentSave.putInteger("wallpaperN", -1);
        currentSave.flush();
        uiCallback.onWallpaperReplaced(previousWallpaper);
    }

    /**
     * Removes the actor at index 0 and inserts an Image of the current wallpapers[0] back at index
     * 0, so it stays behind every other actor, then saves the choice.
     */
    private void resetWallpaper () {
        for (Actor element : stage.getActors()) {
            if (element.getZIndex() == 0) {
                element.remove();
            }
        }
        wallpaper = new Image(wallpapers[0]);
        wallpaper.setSize(width, height);
        wallpaper.setOrigin(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
        wallpaper.setPosition(0, 0);
        stage.addActor(wallpaper);
        wallpaper.setZIndex(0);
        saveWallpaperPrefs();
    }

    /**
     * Draws the stage, then handles each pending flag once, clearing it before acting on it.
     */
    @Override
    public void render(SpriteBatch batch) {
        camera.update();
        stage.act();
        stage.getBatch().begin();
        stage.getBatch().end();
        stage.draw();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // The stage was already drawn this frame, so a new wallpaper first appears in the next
        // frame's stage.draw.
        if (wallpaperChanged) {
            wallpaperChanged = false;
            resetWallpaper();
        }
        batch.end();
        // The clock and date labels are rewritten from startDate only here, when dateChanged is
        // set.
        if (dateChanged) {
            dateChanged = false;
            timeLabel.setText(formatTime(startDate.getTime()));
            dateLabel.setText(formatDate(startDate.getTime()));
            stage.unfocusAll();
        }
        // On back, the callback is told first and this screen is replaced by a WallpaperScreen on
        // the stack. Only then are its stage, skin and atlas disposed, so it must not be rendered
        // again afterwards.
        if (backPressed) {
            backPressed = false;
            uiCallback.onScreenLeft();
            game.replaceScreen(new WallpaperScreen(game));
            releaseAssets();
        }
    }

    /**
     * Frees the stage, skin and atlas this screen created; none of them can be used once this
     * returns.
     */
    public void releaseAssets() {
        stage.dispose();
        buttonSkin.dispose();
        buttonPack.dispose();
    }
}
