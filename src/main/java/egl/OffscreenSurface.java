/*
 * A pbuffer surface that gives an EglDisplay's context a place to draw without a window. Its
 * surface is built on that display's config and destroyed on the same display.
 */
package egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * A pbuffer surface of the given size on an EglDisplay, to make its context current without a
 * window.
 */
public class OffscreenSurface {
    private EglDisplay eglDisplay;
    private EGLSurface surface;

    public OffscreenSurface(EglDisplay eglDisplay, int width, int height) {
        this.eglDisplay = eglDisplay;
        int[] attributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        // This uses the config EglDisplay chose with EGL_PBUFFER_BIT, which is what lets a pbuffer
        // be created on it.
        surface = EGL14.eglCreatePbufferSurface(eglDisplay.display, eglDisplay.config, attributes, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create a pbuffer surface");
        }
    }

    public void makeCurrent() {
        // The surface serves for both draw and read.
        if (!EGL14.eglMakeCurrent(eglDisplay.display, surface, surface, eglDisplay.context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void release() {
        // This uses eglDisplay.display, so it must run before EglDisplay.release nulls that field.
        EGL14.eglDestroySurface(eglDisplay.display, surface);
        surface = EGL14.EGL_NO_SURFACE;
    }
}
