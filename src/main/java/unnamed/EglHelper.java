/*
 * Sets up EGL for OpenGL ES 2 rendering through one shared instance. Setup obtains the default
 * display, initializes it, chooses an RGBA8888 config with 8-bit depth and stencil that can render
 * ES 2, and creates an ES 2 context from that config. A failure at any step is logged and ends
 * setup early, so the context stays EGL_NO_CONTEXT unless an earlier run had already set it.
 */
package unnamed;

import android.opengl.EGL14;

import com.pelveren.android.base.logger.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public final class EglHelper {

    /**
     * Built eagerly, so EGL setup runs as soon as the class is initialized; getInstance builds a
     * new instance only if this field is null.
     */
    private static EglHelper INSTANCE = new EglHelper();

    private EGL10 egl = null;
    private EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    EGLContext context = EGL10.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL10.EGL_NO_SURFACE;

    private EglHelper() {
        initEgl();
    }

    public static EglHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new EglHelper();
        }
        return INSTANCE;
    }

    /**
     * If no context exists yet, the whole setup runs again here, so a failed first attempt can be
     * retried lazily.
     */
    private EGLContext getContext() {
        if (context == EGL10.EGL_NO_CONTEXT) {
            initEgl();
        }
        return context;
    }

    final void initEgl() {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            Logger.t("Media2").e("get null egldisplay");
            return;
        }
        int[] version = new int[2];
        if (!egl.eglInitialize(display, version)) {
            Logger.t("Media2").e("egl initialize failed");
            return;
        }
        int[] configSpec = new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 8, EGL10.EGL_STENCIL_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        int[] num = new int[1];
        // The first pass gives a null config array only to learn how many configs match; that
        // count lands in num[0].
        if (!egl.eglChooseConfig(display, configSpec, null, 1, num)) {
            Logger.t("Media2").e("egl first choose config failed");
            return;
        }
        if (num[0] <= 0) {
            Logger.t("Media2").e("egl check config failed");
            return;
        }
        int numConfigs = num[0];
        EGLConfig[] configs = new EGLConfig[numConfigs];
        // The second pass fills an array sized from that count, and configs[0] is then used as the
        // chosen match.
        if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs, num)) {
            Logger.t("Media2").e("egl second choose config failed");
            return;
        }
        int[] contextAttr = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        // The context shares with no other context, and its attribute list asks for an ES 2 client
        // to match the ES 2 renderable bit above.
        context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, contextAttr);
    }
}
