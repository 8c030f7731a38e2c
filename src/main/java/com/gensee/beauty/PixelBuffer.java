package com.gensee.beauty;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.gensee.utils.GenseeLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Off-screen EGL surface (pbuffer) a renderer draws into so its output can be read back. The
 * context is made current on the constructing thread; every call must come from that thread.
 */
public class PixelBuffer {
    private static final String TAG = "PixelBuffer";

    private int width;
    private int height;
    private GPUImageRenderer renderer;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private IntBuffer pixels;
    private int[] rgba;

    public PixelBuffer(int width, int height) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is taken. If none match, configs[0] stays null.
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
        config = configs[0];
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        updateElgSurface(width, height);
    }

    public void setRenderer(GPUImageRenderer renderer) {
        this.renderer = renderer;
        // The renderer gets nulls for gl and config; it does not use them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /**
     * Draws one frame and returns its pixels top row first, one int per pixel holding the bytes
     * R, G, B, A in memory order (0xAABBGGRR on little-endian).
     */
    public int[] getBitmap() {
        renderer.onDrawFrame(null);
        pixels.clear();
        // GL's origin is the bottom-left, so the rows arrive bottom row first.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // GL rows start at the bottom
        for (int row = 0; row < height; row++) {
            // Example: with height 3, output row 0 comes from GL row 2.
            pixels.position((height - 1 - row) * width);
            pixels.get(rgba, row * width, width);
        }
        // The same array is returned each time, and the next getBitmap overwrites it.
        return rgba;
    }

    public void releaseEglSurface() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, surface);
            surface = EGL14.EGL_NO_SURFACE;
        }
    }

    /** Makes a new pbuffer of the given size current and tells the renderer the size. */
    public void updateElgSurface(int width, int height) {
        this.width = width;
        this.height = height;
        // This does not destroy the previous surface; releaseEglSurface does that.
        surface = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            GenseeLog.w(TAG, "eglMakeCurrent fail " + EGL14.eglGetError());
        }
        // The buffer uses native order, so each int holds the bytes R, G, B, A as GL wrote them.
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        rgba = new int[width * height];
        // This is null while the constructor runs; setRenderer passes the size then.
        if (renderer != null) {
            renderer.onSurfaceChanged(null, width, height);
        }
    }

    public void destroy() {
        if (renderer != null) {
            // The renderer's GL objects are freed while the context is still current, before the
            // surface is released.
            renderer.destroy();
        }
        releaseEglSurface();
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }
}
