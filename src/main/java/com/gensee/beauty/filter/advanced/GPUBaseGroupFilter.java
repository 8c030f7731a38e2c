/*
 * Chains filters on the GPU. For n filters it keeps n - 1 frame buffers at the output size, made
 * on the first draw and again after each size change. The first filter reads the caller's texture
 * with the caller's vertices and coordinates. Each later filter reads the previous frame buffer
 * with a full, unflipped quad, and the last one draws into whatever frame buffer was bound on
 * entry.
 */
package com.gensee.beauty.filter.advanced;

import android.opengl.GLES20;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * Runs its filters one after another: each but the last draws into a frame buffer that the next
 * one reads. The list is kept as given, so filters added to it before init take part.
 */
public class GPUBaseGroupFilter extends GPUImageFilter {
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Frame buffer textures are read the way they were drawn, so no flip between passes. */
    private static final float[] TEXTURE_FBO = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final List<GPUImageFilter> filters;
    private int[][] frameBuffers;
    private final FloatBuffer cubeBuffer = floatBuffer(CUBE);
    private final FloatBuffer textureBuffer = floatBuffer(TEXTURE_FBO);

    public GPUBaseGroupFilter(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    @Override
    protected void onInit() {
        for (GPUImageFilter filter : filters) {
            filter.init();
        }
    }

    @Override
    protected void onDestroy() {
        destroyFrameBuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // The buffers are dropped, not resized; onDraw makes them again at the new size.
        destroyFrameBuffers();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cube, FloatBuffer texture) {
        runPendingOnDrawTasks();
        // An empty list draws nothing, though queued tasks have already run.
        if (!isInitialized() || filters.isEmpty()) {
            return;
        }
        int count = filters.size();
        // the last filter draws where the caller pointed
        int[] current = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, current, 0);
        // Three filters need two buffers. If the list grows or shrinks between draws, its buffers
        // are rebuilt.
        if (frameBuffers == null || frameBuffers.length != count - 1) {
            destroyFrameBuffers();
            frameBuffers = new int[count - 1][];
            for (int i = 0; i < count - 1; i++) {
                frameBuffers[i] = createFrameBuffer(outputWidth, outputHeight);
            }
        }
        int previous = textureId;
        for (int i = 0; i < count; i++) {
            GPUImageFilter filter = filters.get(i);
            // Filters added after the group was initialised are set up and sized here on first
            // use.
            if (!filter.isInitialized()) {
                filter.init();
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
            boolean last = i == count - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? current[0] : frameBuffers[i][0]);
            // Only intermediate buffers are cleared, since they still hold the previous frame; the
            // caller's target is left untouched.
            if (!last) {
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // The caller's rotation and scaling apply once, in the first pass.
            filter.onDraw(previous, i == 0 ? cube : cubeBuffer, i == 0 ? texture : textureBuffer);
            if (!last) {
                previous = frameBuffers[i][1];
            }
        }
    }

    private void destroyFrameBuffers() {
        if (frameBuffers != null) {
            for (int[] ids : frameBuffers) {
                deleteFrameBuffer(ids);
            }
            frameBuffers = null;
        }
    }
}
