package app.story;

import animation.StretchableAnimation;
import com.ralbelio.textingstories.GameRenderer;

/**
 * Shows five wallpapers in two columns. The last one is the custom wallpaper, and the choice is
 * saved per story under "wallpaperN".
 */
public class WallpaperScreen extends BaseScreen {
    private final int screenWidth, screenHeight;
    private final int selectedIndex;
    private final u1.h_2 stage;
    private w1.e_2[] wallpaperButtons;
    private w1.e_2 selectionFrame;
    private p1.i_2 atlas;

    WallpaperScreen(final ScreenStack game) {
        super(game);
        screenWidth = j1.i_2.b.getWidth();
        screenHeight = j1.i_2.b.getHeight();
        selectedIndex = loadSelectedWallpaper();
        stage = new u1.h_2();
        j1.i_2.d.r(stage);

        // The buttons must exist first, because the frame takes its size and position from the
        // selected button.
        createWallpaperButtons();
        createSelectionFrame();
        addScrollListener();
    }

    private void createSelectionFrame() {
        // -1 marks the custom wallpaper, which is the last button
        int frameIndex = selectedIndex == -1 ? wallpaperButtons.length - 1 : selectedIndex;

        atlas = new p1.i_2(j1.i_2.e.b("wallpapers/cadre.atlas"));
        StretchableAnimation anim = new StretchableAnimation(new int[]{20, 188}, new int[]{20, 145}, false, atlas.j("cadre"));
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

        selectionFrame = new w1.e_2(anim);
        // The frame is 10% wider and 7% taller than the selected button, centred on it.
        selectionFrame.r0(wallpaperButtons[frameIndex].L() * 1.1f,
                wallpaperButtons[frameIndex].z() * 1.07f);
        selectionFrame.p0(wallpaperButtons[frameIndex].N(1),
                wallpaperButtons[frameIndex].P(1),
                1);
        selectionFrame.l0(selectionFrame.L() * 0.5f,
                selectionFrame.z() * 0.5f);
        stage.Q(selectionFrame);
        selectionFrame.A0(0);
    }

    private void createWallpaperButtons() {
        float width = screenWidth * 0.3f;
        float height = screenHeight * 0.3f;
        float paddingX = screenWidth * 0.1f;

        wallpaperButtons = new w1.e_2[5];
        for (int i = 0; i < wallpaperButtons.length; i++) {
            // The custom slot uses GameRenderer.wallpaperRegions[0] and falls back to
            // "wallpapers/change.png" when that is null.
            o1.m_2 wallpaperRegion = (i == wallpaperButtons.length - 1) ? GameRenderer.wallpaperRegions[0] : new o1.m_2("wallpapers/w" + i + ".jpg");
            wallpaperButtons[i] = new w1.e_2(wallpaperRegion != null ? wallpaperRegion : new o1.m_2("wallpapers/change.png"));
            wallpaperButtons[i].r0(width, height);
            wallpaperButtons[i].l0(wallpaperButtons[i].L() / 2, wallpaperButtons[i].z() / 2);

            // two columns; odd buttons sit beside the even button before them
            float x = (i % 2 == 0) ? paddingX : screenWidth - width - paddingX;
            // Each row steps down by paddingX + height. On a 1080x1920 screen that is 108 + 576 =
            // 684, so buttons 0, 2 and 4 get y 1236, 552 and -132. The last row begins below the
            // screen and is reached by scrolling.
            float y = screenHeight - (paddingX + height) - i * 0.5f * (paddingX + height);
            if (i % 2 != 0)
                y = screenHeight - (paddingX + height) - (i - 1) * 0.5f * (paddingX + height);
            wallpaperButtons[i].o0(x, y);

            stage.Q(wallpaperButtons[i]);

            int id = i;
            wallpaperButtons[i].m(new x1.d_2() {
                long pressTime;

                @Override
                public void l(u1.f_2 target, float x, float y) {
                    // A release counts as a choice only within 300 ms of the press, so longer
                    // holds such as drags select nothing.
                    if (System.currentTimeMillis() - pressTime < 300) {
                        super.l(target, x, y);
                        GameRenderer.selectedWallpaper[0] = wallpaperRegion;
                        // The custom wallpaper is saved as -1 and mapped back to the last button
                        // when the screen is rebuilt.
                        saveSelectedWallpaper(id == wallpaperButtons.length - 1 ? -1 : id);
                        game.replaceScreen(new StoryEditorScreen(game));
                        disposeAll();
                    }
                }

                @Override
                public boolean i(u1.f_2 target, float x, float y, int pointer, int button) {
                    pressTime = System.currentTimeMillis();
                    wallpaperButtons[id].k(v1.a_2.v(0.9f, 0.9f));

                    // Only the selected button's frame follows the press, matching the button's
                    // 0.9 scale.
                    if (id == selectedIndex || (selectedIndex == -1 && id == wallpaperButtons.length - 1)) {
                        selectionFrame.r0(width, height * 0.95f);
                        selectionFrame.p0(wallpaperButtons[id].N(1),
                                wallpaperButtons[id].P(1),
                                1);
                    }

                    return super.i(target, x, y, pointer, button);
                }

                @Override
                public void k(u1.f_2 target, float x, float y, int pointer, int button) {
                    wallpaperButtons[id].k(v1.a_2.v(1f, 1f));

                    if (id == selectedIndex || (selectedIndex == -1 && id == wallpaperButtons.length - 1)) {
                        // This restores the frame's normal 1.1 x 1.07 size around the released
                        // button.
                        selectionFrame.r0(width * 1.1f, height * 1.07f);
                        selectionFrame.p0(wallpaperButtons[id].N(1),
                                wallpaperButtons[id].P(1),
                                1);
                    }
                    super.k(target, x, y, pointer, button);
                }

            });
        }
    }

    private void saveSelectedWallpaper(int selectedIndex) {
        j1.p_2 prefs = j1.i_2.a.i("StoryN" + GameRenderer.storyIndex);
        prefs.c("wallpaperN", selectedIndex);
        prefs.flush();
    }

    private void addScrollListener() {
        stage.R(new x1.a_2() {
            @Override
            public void e(u1.f_2 target, float x, float y, float deltaX, float deltaY) {
                float min = wallpaperButtons[0].z() * 0.5f + 0;
                float max = screenHeight * 0.9f;

                final u1.b_2 last = wallpaperButtons[wallpaperButtons.length - 1];
                final u1.b_2 first = wallpaperButtons[0];
                // Buttons move only while the last one is below min with deltaY not negative, or
                // the top of the first is above max with deltaY not positive.
                if (!(last.O() < min && deltaY >= 0) && !(first.P(2) > max && deltaY <= 0)) {
                    return;
                }
                for (u1.b_2 image : wallpaperButtons) {
                    image.y0(image.O() + deltaY);
                }
                // The frame moves with the buttons so it stays on the selected one.
                selectionFrame.y0(selectionFrame.O() + deltaY);
            }
        });
    }

    private int loadSelectedWallpaper() {
        // A story with no saved choice starts on wallpaper 0.
        return j1.i_2.a.i("StoryN" + GameRenderer.storyIndex).d("wallpaperN", 0);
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
        batch.h();
        // The flag is shared with other screens, so it is cleared before switching to keep
        // MainMenuScreen from acting on it too.
        if (GameRenderer.switchRequested) {
            GameRenderer.switchRequested = false;
            game.replaceScreen(new MainMenuScreen(game));
            disposeAll();
        }
    }

    public void disposeAll() {
        stage.a();
        atlas.a();
    }
}
