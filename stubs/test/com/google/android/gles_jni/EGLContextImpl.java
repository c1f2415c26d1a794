// Stand-in for the phone's EGL context (test class path only): takes the place of android-all's native class.
package com.google.android.gles_jni;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
public class EGLContextImpl extends EGLContext {
  public EGLContextImpl(long ctx) {}
  /**
   * Returns null, whereas the real context hands back its GL object.
   */
  @Override public GL getGL() { return null; }
}
