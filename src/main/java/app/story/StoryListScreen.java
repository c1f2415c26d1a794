package app.story;

import com.ralbelio.textingstories.GameRenderer;
import y1.e0_2;

/**
 * Lists the story's screenshots as buttons. Picking one records a screenshot action for the
 * current story, then the next render switches to ChatStoryScreen.
 */
public class StoryListScreen extends BaseScreen {
    private final int screenWidth, screenHeight;
    private final float scrollUpperBound, scrollLowerBound;
    private final u1.h_2 stage;
    private final p1.i_2 atlas;
    private final w1.m_2 skin;
    private final p1.j_2 renderer;
    private final w1.q_2[] storyButtons;

    StoryListScreen(final ScreenStack game) {
        super(game);
        screenWidth = j1.i_2.b.getWidth();
        screenHeight = j1.i_2.b.getHeight();

        // Buttons are stacked down from scrollUpperBound. On a 1000 px tall screen the bounds are
        // 620 and 300, and scrolling is limited by where the first and last buttons sit against
        // them.
        scrollUpperBound = 0.62f * screenHeight;
        scrollLowerBound = 0.3f * screenHeight;

        stage = new u1.h_2();
        j1.i_2.d.r(stage);
        atlas = new p1.i_2("list.pack");
        skin = new w1.m_2(atlas);
        renderer = y1.u_2.a();

        w1.e_2 imageActor = new w1.e_2(renderer);
        imageActor.r0(screenWidth, screenHeight);
        imageActor.o0(0, 0);
        stage.Q(imageActor);

        // alignment 1 centres the image on the given point
        createImage("background", screenWidth, screenHeight, screenWidth / 2f, screenHeight / 2f, 1);
        final u1.b_2 list_back = createImage("list_back", 0.6f * screenWidth, 0.7f * screenHeight, screenWidth / 2f, screenHeight / 2f, 1);
        // This window is separate from the scroll bounds: on a 1000 px screen a button is shown
        // only while its coordinate lies between 250 and 700.
        final float localTop = screenHeight * 0.7f;
        final float localBottom = screenHeight * 0.25f;

        storyButtons = new w1.q_2[GameRenderer.storyCount];
        for (int i = 0; i < GameRenderer.storyCount; i++) {
            storyButtons[i] = createStoryButton(screenWidth * 0.5f, screenHeight * 0.05f, screenWidth * 0.5f, i, 1);
            final int row = i;
            // Each button is created hidden; this task sets its first visibility against the same
            // window the scroll listener uses.
            e0_2.c(new e0_2.a_2() {
                @Override
                public void run() {
                    boolean isVisible = !(storyButtons[row].O() > localTop) && !(storyButtons[row].O() < localBottom);
                    storyButtons[row].u0(isVisible);
                }
            }, .5f);
        }

        final u1.b_2 list = createImage("list_top", 0.6f * screenWidth, 0.7f * screenHeight, screenWidth / 2f, screenHeight / 2f, 1);
        list_back.k(v1.a_2.q(v1.a_2.w(0, 0, 0), v1.a_2.g(0f), v1.a_2.r(180f), v1.a_2.w(1, 1, 0.5f),
                v1.a_2.e(0.5f), v1.a_2.s(180f, 0.5f)));
        list.k(v1.a_2.q(v1.a_2.w(0, 0, 0), v1.a_2.g(0f), v1.a_2.r(180f), v1.a_2.w(1, 1, 0.5f),
                v1.a_2.e(0.5f), v1.a_2.s(180f, 0.5f)));
        addScrollListener();
        e0_2.c(new e0_2.a_2() {
            @Override
            public void run() {
                final u1.b_2 exit_button = createImage("exit", screenWidth * 0.15f, screenWidth * 0.15f, screenWidth * 0.1f, screenHeight * 0.8f, 12);
                exit_button.t0(u1.i_2.enabled);
                exit_button.m(new x1.d_2() {
                    @Override
                    public void l(u1.f_2 target, float x, float y) {
                        super.l(target, x, y);
                        GameRenderer.switchRequested = true;
                    }
                });
                // With no stories there is nothing to list, so this image is shown instead, and
                // tapping it leaves like the exit button.
                if (storyButtons.length == 0) {
                    u1.b_2 notavailable = createImage("notavailable", screenWidth * 0.4f, screenWidth * 0.2f, screenWidth * 0.5f, screenHeight * 0.5f, 1);
                    notavailable.t0(u1.i_2.enabled);
                    notavailable.m(new x1.d_2() {
                        @Override
                        public void l(u1.f_2 target, float x, float y) {
                            super.l(target, x, y);
                            GameRenderer.switchRequested = true;
                        }
                    });
                }
            }
        }, .5f);
    }

    private w1.q_2 createStoryButton(float width, float height, float x, final int id, int alignment) {
        final w1.q_2.a_2 buttonStyle = new w1.q_2.a_2();
        buttonStyle.a = skin.m("btns");
        buttonStyle.b = skin.m("btns_p");
        buttonStyle.p = GameRenderer.frameImages[0];
        buttonStyle.q = o1.b_2.i;
        // Each button sits one button height below the previous one. With height 50 on a 1000 px
        // screen, button 3 gets y = 620 - 3 * 50 = 470.
        float y = scrollUpperBound - (id * height);
        // The label counts from 1, but id stays 0-based, and id is the value stored in the action.
        final w1.q_2 button = new w1.q_2((id + 1) + ".    ScreenShotN°" + (id + 1), buttonStyle);
        button.r0(width, height);
        button.p0(x, y, alignment);
        button.t1(button.L() / 20f);
        button.m(new x1.d_2() {
            @Override
            public void l(u1.f_2 target, float x, float y) {
                super.l(target, x, y);
                GameRenderer.screenshotClicks++;
                // append a new screenshot action, or update the action being edited
                if (GameRenderer.editingIndex == -1) {
                    // The array grows by one row each time: 3 rows become 4 with the old rows
                    // copied. Every row holds exactly 5 strings, matching the 5 columns
                    // saveActions writes.
                    String[][] grown = new String[GameRenderer.storyActions.length + 1][5];
                    System.arraycopy(GameRenderer.storyActions, 0, grown, 0, GameRenderer.storyActions.length);
                    GameRenderer.storyActions = grown;
                    GameRenderer.storyActions[GameRenderer.storyActions.length - 1][0] = "" + (GameRenderer.actionCounter + 1);
                    GameRenderer.storyActions[GameRenderer.storyActions.length - 1][1] = "" + 6;
                    GameRenderer.storyActions[GameRenderer.storyActions.length - 1][2] = "" + 0;
                    GameRenderer.storyActions[GameRenderer.storyActions.length - 1][3] = "" + id;
                    GameRenderer.storyActions[GameRenderer.storyActions.length - 1][4] = "" + 0.5f;
                } else {
                    // When editing, only the screenshot id column changes; the row's other columns
                    // are kept.
                    GameRenderer.storyActions[GameRenderer.editingIndex][3] = "" + id;
                }
                // The write happens before switchRequested is set, so the screen switch in render
                // comes after it.
                saveActions(GameRenderer.storyActions);
                GameRenderer.switchRequested = true;
            }
        });
        button.u0(false);
        stage.Q(button);
        return button;
    }

    private w1.e_2 createImage(final String image, final float sizeX, final float sizeY, final float x, final float y, int align) {
        final w1.e_2 im = new w1.e_2(skin.m(image));
        im.r0(sizeX, sizeY);
        im.l0(im.L() / 2.f, im.z() / 2.f);
        im.p0(x, y, align);
        im.t0(u1.i_2.disabled);
        im.l0(sizeX * 0.5f, sizeY * 0.5f);
        stage.Q(im);
        if (image.equals("background")) im.x().d = 0.7f;
        return im;
    }

    private void addScrollListener() {
        stage.R(new x1.a_2() {
            @Override
            public void e(u1.f_2 target, float x, float y, float deltaX, float deltaY) {
                // An empty list has nothing to move, and index 0 would throw.
                if (storyButtons.length == 0) return;
                // The list moves only if the first button is above the upper bound with deltaY
                // negative, or the last is below the lower bound with deltaY positive. Otherwise
                // the drag is ignored, so the list cannot run past its ends.
                if (!(storyButtons[0].O() > scrollUpperBound && deltaY < 0) && !(storyButtons[storyButtons.length - 1].O() < scrollLowerBound && deltaY > 0))
                    return;
                final float localTop = screenHeight * 0.7f;
                final float localBottom = screenHeight * 0.25f;
                for (w1.q_2 i : storyButtons) {
                    i.y0(i.O() + deltaY);
                    boolean isVisible = !(i.O() > localTop) && !(i.O() < localBottom);
                    i.u0(isVisible);
                }

            }
        });
    }

    private void saveActions(String[][] actions) {
        // Actions are stored per story. For example, "All_actions_2_3" holds row 2's screenshot
        // id, and "All_actions_size" holds the row count.
        j1.p_2 prefs = j1.i_2.a.i("StoryN" + GameRenderer.storyIndex);
        prefs.c("All_actions_size", actions.length);
        for (int i = 0; i < actions.length; i++)
            for (int j = 0; j < 5; j++) {
                prefs.a("All_actions_" + i + "_" + j, actions[i][j]);
            }
        prefs.flush();
    }

    @Override
    public void render(p1.h_2 batch) {
        camera.c();
        batch.N(camera.f);
        batch.F();
        batch.h();
        stage.O();
        stage.e0().F();
        stage.e0().h();
        stage.Z();
        // The flag is static and other screens check it too. Clearing it first keeps the next
        // screen from switching away at once.
        if (GameRenderer.switchRequested) {
            GameRenderer.switchRequested = false;
            game.replaceScreen(new ChatStoryScreen(game));
            disposeAll();
        }
    }

    public void disposeAll() {
        try {
            stage.a();
            renderer.f().a();
            skin.a();
            atlas.a();
        } catch (IllegalArgumentException ignored) {

        }
    }

}
