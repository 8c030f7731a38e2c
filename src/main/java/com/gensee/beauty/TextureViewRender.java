/*
 * Runs a private HandlerThread that owns an EGL context and a window surface on the view's
 * SurfaceTexture, and drives a GPUImageRenderer on it. Every EGL and renderer call is posted to
 * that thread. The constructor queues setup, updateSurfaceTexture and surfaceChange queue surface
 * and size changes, requestRender queues a draw and buffer swap, and release queues teardown and
 * stops the thread. Since the handler runs posts in order, a draw requested after a surface change
 * sees the new surface.
 */
package com.gensee.beauty;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;

import com.gensee.utils.GenseeLog;

/**
 * Plays GLSurfaceView's part for a TextureView: a render thread with its own EGL context drawing
 * the renderer onto a window surface made from the view's SurfaceTexture, one frame per
 * requestRender.
 */
public class TextureViewRender {
    private static final String TAG = "TextureViewRender";

    private final GPUImageRenderer renderer;
    private final HandlerThread thread;
    private final Handler handler;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    /**
     * Set when a draw is queued and cleared when it starts; guarded by this object's monitor.
     */
    private boolean renderPending;

    private final Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (TextureViewRender.this) {
                // Cleared before drawing, so a request that arrives mid-draw queues the next frame
                // rather than being dropped.
                renderPending = false;
            }
            // With no surface, nothing is drawn or swapped.
            if (surface != EGL14.EGL_NO_SURFACE) {
                renderer.onDrawFrame(null);
                EGL14.eglSwapBuffers(display, surface);
            }
        }
    };

    public TextureViewRender(final SurfaceTexture surfaceTexture, final int width, final int height,
                             GPUImageRenderer renderer) {
        this.renderer = renderer;
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
        // Setup runs on the render thread because a context is current only on the thread that
        // binds it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initEgl();
                createSurface(surfaceTexture, width, height);
            }
        });
    }

    private void initEgl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is taken.
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
        config = configs[0];
        context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
    }

    private void createSurface(SurfaceTexture surfaceTexture, int width, int height) {
        // Any older surface is unbound and destroyed before the new one is made.
        destroySurface();
        surface = EGL14.eglCreateWindowSurface(display, config, surfaceTexture, new int[]{EGL14.EGL_NONE}, 0);
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            GenseeLog.w(TAG, "eglMakeCurrent fail " + EGL14.eglGetError());
            return;
        }
        // The renderer rebuilds its GL objects for each new surface, as it would for a new
        // context.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    private void destroySurface() {
        if (surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            surface = EGL14.EGL_NO_SURFACE;
        }
    }

    public void updateSurfaceTexture(final SurfaceTexture surfaceTexture, final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                createSurface(surfaceTexture, width, height);
            }
        });
    }

    public void surfaceChange(final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                renderer.onSurfaceChanged(null, width, height);
            }
        });
    }

    /** Asks for one frame; requests made before it is drawn are merged. */
    public void requestRender() {
        // Three calls made before the draw runs post one runnable and draw one frame.
        synchronized (this) {
            if (renderPending) {
                return;
            }
            renderPending = true;
        }
        handler.post(drawRunnable);
    }

    public void release() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The renderer's GL objects are freed only while a surface keeps the context
                // current.
                if (surface != EGL14.EGL_NO_SURFACE) {
                    renderer.destroy();
                }
                destroySurface();
                EGL14.eglDestroyContext(display, context);
                EGL14.eglTerminate(display);
                // The thread quits after teardown; runnables posted later do not run.
                thread.quit();
            }
        });
    }
}
