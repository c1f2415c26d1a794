// Stand-in for the phone's GPU (test class path only): a GL20 (and GL10) that draws nothing.
// It hands out new ids for glGen*/glCreate*, reports success for compile and link status,
// no active attributes or uniforms, 4096 for glGetIntegerv and "" for strings and logs.
package phone;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class NullGL {
    static int ids = 1;

    public static GL20 create() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[]{GL20.class, javax.microedition.khronos.opengles.GL10.class}, (p, m, a) -> {
            String n = m.getName();
            if (n.startsWith("glGen") || n.startsWith("glCreate")) {
                // Only index 0 of the buffer gets an id, whatever count was asked for, whereas a
                // real glGen* call fills one id for each requested name.
                if (a != null && a.length == 2 && a[1] instanceof IntBuffer) { ((IntBuffer) a[1]).put(0, ids++); return null; }
                return ids++;
            }
            if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) {
                int what = (Integer) a[1];
                ((IntBuffer) a[2]).put(0, what == GL20.GL_ACTIVE_ATTRIBUTES || what == GL20.GL_ACTIVE_UNIFORMS ? 0 : 1);
                return null;
            }
            if (n.equals("glGetIntegerv")) { ((IntBuffer) a[1]).put(0, 4096); return null; }
            if (n.equals("glGetString") || n.endsWith("InfoLog")) return "";
            if (n.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
            Class<?> r = m.getReturnType();
            if (r == int.class) return 0;
            if (r == boolean.class) return false;
            if (r == float.class) return 0f;
            return null;
        });
    }
}
