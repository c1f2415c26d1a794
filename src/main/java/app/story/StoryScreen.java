package app.story;

import j1.Preferences;
import o1.Color;
import p1.TextureAtlas;
import u1.Actor;
import u1.Stage;
import w1.Image;
import w1.Label;
import w1.Skin;
import x1.ClickListener;

import java.util.Calendar;
import java.util.Locale;

import static com.ralbelio.textingstories.GameRenderer.*;

/**
 * Hosts the phone lock-screen mock-up. The ids passed to addIcon and addLabel are 0 wallpaper, 1
 * signal, 2 carrier, 3 lock, 4 battery text, 5 battery icon, 6 time, 7 date and 8 camera.
 */
public class StoryScreen extends BaseScreen {

    /**
     * Screen size is read once at construction, so every position below uses that size.
     */
    private final int width = j1.i_2.b.getWidth();
    private final int height = j1.i_2.b.getHeight();
    private final TextureAtlas buttonPack;
    private final Skin buttonAtlas;
    private final Stage stage;
    private Label carrierLabel;
    private Label batteryLabel;
    private Label timeLabel;
    private Label dateLabel;
    private Image wallpaper;

    StoryScreen(ScreenStack screenStack) {
        super(screenStack);

        buttonPack = new TextureAtlas("btn.pack");
        buttonAtlas = new Skin(buttonPack);
        stage = new Stage();
        j1.i_2.d.r(stage);

        // With no wallpaper loaded an empty Image holds id 0, and the picker is opened at the end
        // of the constructor.
        if (wallpaperTextures[0] == null) {
            wallpaper = new Image();
        } else {
            wallpaper = new Image(wallpaperTextures[0]);
        }
        wallpaper.r0(width, height);
        wallpaper.l0(wallpaper.L() / 2, wallpaper.z() / 2);
        wallpaper.o0(0, 0);
        stage.Q(wallpaper);
        wallpaper.A0(0);
        // Position is positionX minus offsetX times the actor's width, so offset 0 anchors the
        // left edge, 0.5 the centre and 1 the right edge. The lock at width * .5 with offset .5
        // lands width / 90 left of centre.
        addIcon("signal", width / 15f, width / 39f, width / 50f, 0, height * .98f, 1, 1);
        addLabel("LTE", fonts[0], Color.e, 8, width * 1.3f / 15f + width / 50f, 0, height * .98f - width / 30f, 0, 2);
        addIcon("lock", width / 45f, width / 39f, width * .5f, .5f, height * .98f, 1, 3);
        addLabel(batteryText, fonts[0], Color.e, 16, width * 0.9f, 1, height * .98f - width / 30f, 0, 4);
        addIcon("battery" + batteryLevel, width / 15f, width / 39f, width * .98f, 1, height * .98f, 1, 5);
        // The labels must exist before the listeners below and the edit buttons, which read
        // carrierLabel and batteryLabel positions.
        addLabel(formatTime(storyDate.getTime()), clockFonts[0], Color.e, 1, width * .5f, .5f, height * .7f,  0, 6);
        addLabel(formatDate(storyDate.getTime()), fonts[0], Color.e, 1, width * .5f, .5f, height * .67f, 0, 7);
        timeLabel.m(new ClickListener() {
            @Override
            public void clicked(u1.f_2 actor, float x, float y) {
                uiCallback.showDatePicker();
            }
        });
        dateLabel.m(new ClickListener() {
            @Override
            public void clicked(u1.f_2 actor, float x, float y) {
                uiCallback.showDatePicker();
            }
        });
        addIcon("cam", width / 10f, width / 39f, width * .5f, .5f, height * .01f, 0, 8);
        // The first two edit buttons sit at the carrier and battery labels, raised by 1.3 of their
        // own height.
        addActionButton("edit", width * 0.1f, width * 0.1f, carrierLabel.M(), 0, carrierLabel.O(), 1.3f, 0);
        addActionButton("edit", width * 0.1f, width * 0.1f, batteryLabel.M(), 0, batteryLabel.O(), 1.3f, 1);
        addActionButton("edit", width * 0.1f, width * 0.1f, width * .5f, 0.5f, height * .65f, 1.3f, 2);
        addActionButton("changeback", width * .5f, height * .1f, width * .5f, 0.5f, height * .5f, 1.6f, 3);
        // Both colour buttons are width * 0.1 wide and centred around width * 0.5. Offset 1.5 puts
        // one at 0.35 width and offset -0.5 puts the other at 0.55 width.
        addActionButton("color", width * 0.1f, width * 0.1f, width * .5f, 1.5f, height * .08f, 0, 4);
        addActionButton("color", width * 0.1f, width * 0.1f, width * .5f, -0.5f, height * .08f, 0, 5);

        if (wallpaperTextures[0] == null) {
            pickingWallpaper = true;
            currentLanguage = loadWallpaperName();
            uiCallback.pickWallpaper();
        }
    }

    private void addActionButton (String cnt, float buttonWidth, float buttonHeight, float positionX, float offsetX, float positionY, float offsetY, int Id) {
        w1.a_2.b_2 buttonStyle3 = new w1.a_2.b_2();
        buttonStyle3.a = buttonAtlas.m(cnt+"_w");
        buttonStyle3.b = buttonAtlas.m(cnt+"_b");
        w1.a_2 currentButton = new w1.a_2(buttonStyle3);
        currentButton.r0(buttonWidth, buttonHeight);
        currentButton.o0(positionX-offsetX*currentButton.L(), positionY-offsetY*currentButton.z());
        stage.Q(currentButton);
        // Id selects the behaviour; any other value adds a button with no listener.
        switch (Id) {
            case 0:
                currentButton.m(new ClickListener() {
                    @Override
                    public void clicked(u1.f_2 button, float x, float y) {
                        j1.i_2.d.p(new j1.k_2.c_2() {
                                @Override
                                public void a(String result) {
                                    carrierLabel.Q0(result);
                                    carrierName = result;
                                    stage.r0();
                                }

                                @Override
                                public void b() {
                                    stage.r0();
                                }
                            }, "Telecommunications Company", "", "LTE"
                        );
                    }
                });
                break;
            case 1:
                currentButton.m(new ClickListener() {
                    @Override
                    public void clicked(u1.f_2 button, float x, float y) {
                        j1.i_2.d.p(new j1.k_2.c_2() {
                                @Override
                                public void a(String result) {
                                    // The label and batteryText change before the parse, so
                                    // non-numeric input still updates the text, then parseInt
                                    // throws.
                                    batteryLabel.Q0(result+'%');
                                    stage.r0();
                                    batteryText = result+'%';
                                    int levelBattery = Integer.parseInt(result);
                                    // Buckets are 90 and up (including over 100) to 100, 70 to 89
                                    // to 80, 40 to 69 to 50, 15 to 39 to 25, and below 15
                                    // (including negatives) to 10.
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

                                private void setBatteryLevel (int lvl) {
                                    batteryLevel = lvl;
                                    // Drops every actor with id 5 so only one battery icon
                                    // remains.
                                    for (Actor element : stage.d0()) {
                                        if (element.Q() == 5) {
                                            element.c0();
                                        }
                                    }
                                    // The suffix is appended here because this bypasses addIcon;
                                    // the placement matches addIcon with offsets 1 and 1.
                                    Actor battery = new Image(buttonAtlas.m("battery" + lvl + colorSuffix));
                                    battery.r0(width / 15f, width / 39f);
                                    battery.l0(battery.L() / 2, battery.z() / 2);
                                    battery.o0(width * .98f - battery.L(), height * .98f - battery.z());
                                    stage.Q(battery);
                                    battery.A0(5);
                                }

                                @Override
                                public void b() {
                                    stage.r0();
                                }
                            }, "Battery Level", "", "100"
                        );
                    }
                });
                break;
            case 2:
                currentButton.m(new ClickListener() {
                    @Override
                    public void clicked(u1.f_2 button, float x, float y) {
                        uiCallback.showDatePicker();
                    }
                });
                break;
            case 3:
                currentButton.m(new ClickListener() {
                    @Override
                    public void clicked(u1.f_2 button, float x, float y) {
                        pickingWallpaper = true;
                        currentLanguage = loadWallpaperName();
                        uiCallback.pickWallpaper();
                    }
                });
                break;
            case 4:
                currentButton.m(new ClickListener() {
                    @Override
                    public void clicked(u1.f_2 button, float x, float y) {
                        setTheme(Color.e);
                    }
                });
                break;
            case 5:
                // Swaps the two textures so this button shows the opposite colour to the other
                // colour button.
                buttonStyle3.a = buttonAtlas.m(cnt+"_b");
                buttonStyle3.b = buttonAtlas.m(cnt+"_w");
                currentButton.H1(buttonStyle3);
                currentButton.m(new ClickListener() {

                    @Override
                    public void clicked(u1.f_2 button, float x, float y) {
                        setTheme(Color.i);
                    }
                });
                break;
        }
    }

    private void addIcon(String cnt, float imageWidth, float imageHeight, float positionX, float offsetX, float positionY, float offsetY, int Id) {
        Actor image = new Image(buttonAtlas.m(cnt+colorSuffix));
        image.r0(imageWidth, imageHeight);
        image.l0(image.L() / 2, image.z() / 2);
        image.o0(positionX-offsetX*image.L(), positionY-offsetY*image.z());
        stage.Q(image);
        // the id lets setTheme and the battery dialog find this icon again
        image.A0(Id);
    }

    private void addLabel (String cnt, p1.b_2 f, Color c, int align, float positionX, float offsetX, float positionY, float offsetY, int Id) {
        Label label = new Label(cnt, new Label.LabelStyle(f, c));
        label.F0();
        label.K0(align);
        label.o0(positionX-offsetX*label.L(), positionY-offsetY*label.z());
        // The initial colour follows the saved suffix: "_w" gives Color.e, anything else Color.i.
        label.i0(colorSuffix.equals("_w") ? Color.e : Color.i);
        stage.Q(label);
        label.A0(Id);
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

    private void setTheme (Color c) {
        carrierLabel.i0(c);
        batteryLabel.i0(c);
        timeLabel.i0(c);
        dateLabel.i0(c);
        // Only Color.i selects the "_b" icons; any other colour selects "_w".
        if (c == Color.i) {
            colorSuffix = "_b";
        } else {
            colorSuffix = "_w";
        }
        // The suffix is saved before the icons are rebuilt, and addIcon reads it to pick the new
        // textures.
        saveColorPrefs();
        // re-create the status bar icons in the new colour
        for (Actor element : stage.d0()) {
            switch (element.Q()) {
                case 1:
                    element.c0();
                    addIcon("signal", width / 15f, width / 39f, width * .02f, 0, height * .98f, 1, 1);
                    break;
                case 3:
                    element.c0();
                    addIcon("lock", width / 45f, width / 39f, width * .5f, .5f, height * .98f, 1, 3);
                    break;
                case 5:
                    element.c0();
                    addIcon("battery"+ batteryLevel, width / 15f, width / 39f, width * .98f, 1, height * .98f, 1, 5);
                    break;
                case 8:
                    element.c0();
                    addIcon("cam", width * .1f, width / 39f, width * .5f, .5f, height * .01f, 0, 8);
                    break;
            }
        }
    }

    /**
     * US English names, as weekday, full month name and unpadded day of month.
     */
    private String formatDate (long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US)
                + ", " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US)
                + " " + cal.get(Calendar.DAY_OF_MONTH);
    }

    private String loadWallpaperName () {
        // Reads this story's preferences (key "StoryN" plus the story number) and returns null
        // when no wallpaper is saved.
        return j1.i_2.a.i("StoryN" + storyNumber).f("wallpaper", null);
    }

    private String formatTime (long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int currentHour = cal.get(Calendar.HOUR);
        // Calendar.HOUR gives 0 for twelve o'clock
        if (currentHour == 0) {
            currentHour = 12;
        }
        int currentMinute = cal.get(Calendar.MINUTE);
        // Twelve-hour clock without AM/PM and with zero-padded minutes. 13:05 gives "1:05", and
        // 0:07 gives "12:07".
        return currentHour + ":" + (currentMinute < 10 ? "0" + currentMinute : "" + currentMinute);
    }

    private void saveColorPrefs () {
        Preferences currentSave = j1.i_2.a.i("StoryN" + storyNumber);
        currentSave.a("BackgroundColor", colorSuffix);
        currentSave.flush();
    }

    private void saveWallpaperPrefs () {
        Preferences currentSave = j1.i_2.a.i("StoryN" + storyNumber);
        currentSave.a("wallpaper", selectedWallpaper);
        // Stores -1 under "wallpaperN" next to the chosen wallpaper, and flushes before the
        // callback runs.
        currentSave.c("wallpaperN", -1);
        currentSave.flush();
        uiCallback.onWallpaperReplaced(currentLanguage);
    }

    private void resetWallpaper () {
        for (Actor element : stage.d0()) {
            // Removes the previous wallpaper so repeated changes do not stack images.
            if (element.Q() == 0) {
                element.c0();
            }
        }
        wallpaper = new Image(wallpaperTextures[0]);
        wallpaper.r0(width, height);
        wallpaper.l0(wallpaper.L() / 2, wallpaper.z() / 2);
        wallpaper.o0(0, 0);
        stage.Q(wallpaper);
        wallpaper.A0(0);
        saveWallpaperPrefs();
    }

    @Override
    public void render(p1.h_2 batch) {
        camera.c();
        stage.O();
        stage.e0().F();
        stage.e0().h();
        stage.Z();
        batch.N(camera.f);
        batch.F();
        // Each flag is cleared before it is handled, so one change is applied once.
        if (wallpaperChanged) {
            wallpaperChanged = false;
            resetWallpaper();
        }
        batch.h();
        if (dateChanged) {
            dateChanged = false;
            timeLabel.Q0(formatTime(storyDate.getTime()));
            dateLabel.Q0(formatDate(storyDate.getTime()));
            stage.r0();
        }
        // Assets are released only after the replacement screen is installed, and nothing later in
        // this call touches the stage.
        if (leaveScreen) {
            leaveScreen = false;
            uiCallback.onScreenLeft();
            game.replaceScreen(new WallpaperScreen(game));
            releaseAssets();
        }
    }

    /**
     * Releases the stage, then the skin, then the atlas it was built from.
     */
    public void releaseAssets() {
        stage.a();
        buttonAtlas.a();
        buttonPack.a();
    }
}
