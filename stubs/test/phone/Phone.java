// Stand-in for the phone's display and GL thread (test class path only). Under Robolectric nothing
// drives the GLSurfaceView's render thread, so this class plays that part: it starts the app's startup
// provider the way Android does at process start, builds AndroidLauncher, gives AndroidGraphics a
// 1080 x 1920 surface, runs frames (16 ms of the device clock each), sends taps as MotionEvents to the
// GL view and the back key to the activity, and reads what the current screen shows.
package phone;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.ralbelio.textingstories.AndroidLauncher;
import com.ralbelio.textingstories.GameRenderer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
    public static final int WIDTH = 1080, HEIGHT = 1920;
    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher launcher;
    public final AndroidGraphics graphics;
    private final GL20 gl = NullGL.create();
    private long lastFrame;

    private Phone() {
        freshProcess();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.ralbelio.textingstories.androidx-startup");
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        graphics = (AndroidGraphics) Gdx.graphics;
        // The GL is the NullGL proxy and the surface size is a fixed 1080 x 1920; on a device,
        // both come from the GLSurfaceView's EGL surface and its laid-out size.
        graphics.setGL20(gl);
        graphics.onSurfaceChanged((javax.microedition.khronos.opengles.GL10) gl, WIDTH, HEIGHT);
    }

    public static Phone start() {
        return new Phone();
    }

    /**
     * Robolectric runs every test in one process, but the startup provider and ProcessLifecycleOwner
     * are process singletons: put them back as a new process has them (nothing initialised, no
     * activity started, no observers), so this test's provider attaches them to this test's app.
     */
    private static void freshProcess() {
        try {
            freshGameState();
            Field instance = AppInitializer.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Object owner = ProcessLifecycleOwner.get();
            Object[][] fresh = {{"startedCounter", 0}, {"resumedCounter", 0}, {"pauseSent", true}, {"stopSent", true},
                    {"registry", new LifecycleRegistry((LifecycleOwner) owner)}};
            for (Object[] f : fresh) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField((String) f[0]);
                field.setAccessible(true);
                field.set(owner, f[1]);
            }
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }

    /** GameRenderer's static fields as the process had them before the first start. */
    private static Map<Field, Object> processStart;
    private static Class<?> processStartClass;

    /**
     * A new process starts with GameRenderer's static fields as its class declares them; Robolectric
     * keeps them from test to test, so they are put back to the values they had before the first start.
     */
    private static void freshGameState() throws IllegalAccessException {
        if (processStartClass != GameRenderer.class) {
            processStartClass = GameRenderer.class;
            processStart = new HashMap<>();
            for (Field f : GameRenderer.class.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                processStart.put(f, copy(f.get(null)));
            }
            return;
        }
        for (Map.Entry<Field, Object> e : processStart.entrySet()) {
            Field f = e.getKey();
            Object start = copy(e.getValue());
            // Final fields are restored only when they hold arrays or Dates. A non-final field
            // holding any other object gets back that same object, with whatever changes were made
            // to it since. A new process instead reruns the class's static initialisers and builds
            // fresh objects.
            if (!Modifier.isFinal(f.getModifiers())) f.set(null, start);
            else if (start != null && start.getClass().isArray()) System.arraycopy(start, 0, f.get(null), 0, Array.getLength(start));
            else if (start instanceof Date) ((Date) f.get(null)).setTime(((Date) start).getTime());
        }
    }

    private static Object copy(Object v) {
        if (v instanceof Date) return ((Date) v).clone();
        if (v == null || !v.getClass().isArray()) return v;
        Object c = Array.newInstance(v.getClass().getComponentType(), Array.getLength(v));
        for (int i = 0; i < Array.getLength(v); i++) Array.set(c, i, copy(Array.get(v, i)));
        return c;
    }

    /**
     * Runs n frames at 60 a second: libGDX and its Timer go by the real clock, so each frame waits for
     * its 16 ms to pass, advances the device clock by as much, runs the UI thread's queue, then draws.
     */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            long wait = lastFrame + 16 - System.currentTimeMillis();
            if (wait > 0) try { Thread.sleep(wait); } catch (InterruptedException ignored) { }
            lastFrame = System.currentTimeMillis();
            // The main looper's queued tasks run here on the test thread, between frames, so UI
            // work and drawing never overlap, as they can with a device's separate UI and GL
            // threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The real render thread passes its GL10 object here; this passes null.
            graphics.onDrawFrame(null);
        }
    }

    /** Runs frames until the current screen is of the given class; fails after maxFrames. */
    public Object waitFor(Class<?> screenClass, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            if (screenClass.isInstance(screen())) return screen();
            frames(1);
        }
        throw new AssertionError("no " + screenClass.getSimpleName() + " after " + maxFrames + " frames, at " + describe());
    }

    /** A tap (down, frame, up, frames) at screen coordinates, y from the top. */
    public void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(1);
        // The up event is stamped 50 ms after the down, while the device clock moves only 16 ms
        // for the one frame between them.
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(2);
    }

    /** A drag from one point to another in steps, y from the top. */
    public void drag(float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        frames(1);
        for (int i = 1; i <= 8; i++) {
            graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8, 0));
            frames(1);
        }
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x2, y2, 0));
        frames(2);
    }

    /** Taps the centre of the first visible actor showing this text or drawn with this region name. */
    public void tap(String what) {
        Actor a = find(what);
        if (a == null) throw new AssertionError("nothing shows \"" + what + "\" on " + describe());
        Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        a.getStage().stageToScreenCoordinates(p);
        tap(p.x, p.y);
    }

    /** The back key, as Android delivers it to the activity. */
    public void back() {
        // No KeyEvent is sent: onBackPressed is called directly, skipping the dispatchKeyEvent
        // path through which a hardware back key first reaches the activity.
        launcher.onBackPressed();
        frames(3);
    }

    /** The screen on top of the game's screen stack. */
    public Object screen() {
        Object stack = field(Gdx.app.getApplicationListener(), "screenStack");
        Stack<?> screens = (Stack<?>) field(stack, "screens");
        return screens.isEmpty() ? null : screens.peek();
    }

    /** The first visible actor of the current screen that shows this text or is drawn with this region name. */
    public Actor find(String what) {
        for (Actor a : visibleActors()) if (what.equals(textOf(a)) || what.equals(drawableOf(a))) return a;
        return null;
    }

    /** Texts (labels, buttons, text fields) the current screen shows, in drawing order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Actor a : visibleActors()) {
            String t = textOf(a);
            if (t != null && !t.isEmpty() && !(a.getParent() instanceof Button && a instanceof Label)) out.add(t);
        }
        return out;
    }

    public String describe() {
        Object s = screen();
        return (s == null ? "no screen" : s.getClass().getSimpleName()) + " " + texts();
    }

    private static String textOf(Actor a) {
        if (a instanceof Label) return ((Label) a).getText().toString();
        if (a instanceof TextField) return ((TextField) a).getText();
        if (a instanceof Button) {
            for (Actor c : ((Button) a).getChildren()) if (c instanceof Label) return ((Label) c).getText().toString();
        }
        return null;
    }

    private static String drawableOf(Actor a) {
        if (a instanceof Button && ((Button) a).getStyle().up != null) return ((Button) a).getStyle().up.toString();
        if (a instanceof Image && ((Image) a).getDrawable() != null) return ((Image) a).getDrawable().toString();
        return null;
    }

    private List<Actor> visibleActors() {
        List<Actor> out = new ArrayList<>();
        Object s = screen();
        if (s == null) return out;
        for (Class<?> c = s.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Stage.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                try {
                    Stage st = (Stage) f.get(s);
                    if (st != null) collect(st.getRoot(), out);
                } catch (IllegalAccessException e) { throw new RuntimeException(e); }
            }
        }
        return out;
    }

    private static void collect(Actor a, List<Actor> out) {
        if (!a.isVisible()) return;
        if (onScreen(a)) out.add(a);
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, out);
    }

    /** Whether some of the actor lies inside the stage's visible area. */
    private static boolean onScreen(Actor a) {
        if (a.getStage() == null) return false;
        Vector2 lo = a.localToStageCoordinates(new Vector2(0, 0));
        Vector2 hi = a.localToStageCoordinates(new Vector2(a.getWidth(), a.getHeight()));
        Stage st = a.getStage();
        return Math.max(lo.x, hi.x) > 0 && Math.min(lo.x, hi.x) < st.getWidth()
                && Math.max(lo.y, hi.y) > 0 && Math.min(lo.y, hi.y) < st.getHeight();
    }

    public static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) { throw new RuntimeException(e); }
        }
        throw new IllegalArgumentException(name);
    }
}
