/*
 * The constructor runs EGL setup in order: get the default display, initialize it, choose one
 * RGBA8888 pbuffer-capable config, and create a context whose client version matches that config.
 * Any step that fails throws, so a finished EglDisplay always holds a display, a config and a
 * context. The three fields are package-private so that OffscreenSurface can build and bind its
 * surface on them. release unbinds the context and tears everything down, and it nulls the fields,
 * so a second call does nothing.
 */
package egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * The default EGL display with one rendering context: OpenGL ES 3 when flags has bit 2, else
 * OpenGL ES 2, sharing with sharedContext when one is given. Throws RuntimeException when EGL
 * refuses a step.
 */
public class EglDisplay {
    private static final int FLAG_GLES3 = 2;
    /**
     * The EGL_KHR_create_context bit for an ES3-renderable config, which EGL14 does not define.
     */
    private static final int EGL_OPENGL_ES3_BIT_KHR = 0x40;

    EGLDisplay display;
    EGLConfig config;
    EGLContext context;

    public EglDisplay(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // Writes the EGL major version into version[0] and the minor version into version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }
        boolean gles3 = (flags & FLAG_GLES3) != 0;
        // Eight bits for each channel and pbuffer support, so the config can back an
        // OffscreenSurface. The list ends at EGL_NONE.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, gles3 ? EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one config. The call can succeed with a count of 0, which means no
        // config matched.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("unable to find an EGL config");
        }
        config = configs[0];
        // The client version (3 or 2) follows the same flag as the renderable type, so the context
        // matches the config.
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, gles3 ? 3 : 2, EGL14.EGL_NONE};
        // A shared context lets this context use the other context's textures and buffers.
        context = EGL14.eglCreateContext(display, config,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create an EGL context");
        }
    }

    public void release() {
        if (display != null && display != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound from this thread first, so destroying it takes effect now
            // instead of waiting until it is no longer current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = null;
        context = null;
        config = null;
    }
}
