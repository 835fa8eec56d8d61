/*
 * Queries the GPU vendor, version and renderer strings from OpenGL ES by briefly creating a
 * display and an offscreen surface, then caches them in fields. Until loadGpuInfo succeeds, the
 * model and vendor getters return "".
 */
package com.pellavo.androidstatshelper;

import android.content.Context;
import android.opengl.GLES20;

import egl.EglDisplay;
import egl.OffscreenSurface;

public class GpuHelper {

    private final String tag = "[XDPerf] GPUHelper";
    private final Context context;
    private final String astcExtension = "GL_KHR_texture_compression_astc_ldr";
    private int cachedLevel = -1;
    private String gpuVendor;
    private String gpuVersion;
    private String gpuModel;

    public GpuHelper(Context context) {
        this.context = context;
    }

    public String getGpuModel() {
        if (this.gpuModel == null) {
            return "";
        }
        return this.gpuModel;
    }

    public String getGpuVendor() {
        if (this.gpuVendor == null) {
            return "";
        }
        return this.gpuVendor;
    }

    /**
     * makeCurrent must run before glGetString, which needs a current context. The nested finally
     * blocks release the surface and then the display, even if a query throws. Failures are logged
     * and leave the fields unchanged.
     */
    public void loadGpuInfo() {
        try {
            EglDisplay egldisplay = new EglDisplay(null, 2);
            try {
                OffscreenSurface offscreen = new OffscreenSurface(egldisplay, 1, 1);
                try {
                    offscreen.makeCurrent();
                    gpuVendor = GLES20.glGetString(GLES20.GL_VENDOR);
                    gpuVersion = GLES20.glGetString(GLES20.GL_VERSION);
                    gpuModel = GLES20.glGetString(GLES20.GL_RENDERER);
                } finally {
                    offscreen.release();
                }
            } finally {
                egldisplay.release();
            }
            Logger2.logInfo(tag, "gpuModel: " + gpuModel + "\n" + "gpuVersion: " + gpuVersion + "\n");
        } catch (Exception e) {
            Logger2.logInfo(tag, e.toString());
        }
    }
}
