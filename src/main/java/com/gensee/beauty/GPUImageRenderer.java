/*
 * Converts camera frames from YV12 bytes to RGB on the GPU and draws them through a swappable
 * filter, with rotation, flips and scaling applied. Frames come in through notifyData or
 * setYuvData under frameLock. Each onDrawFrame first runs the queued tasks, such as filter swaps.
 * It then uploads the latest frame's planes through YuvFilter, renders them into a frame buffer at
 * image size, and draws that buffer's texture with cubeBuffer and textureBuffer.
 * adjustImageScaling rebuilds those two buffers whenever the sizes, rotation, flips or scale type
 * change.
 */
package com.gensee.beauty;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.utils.GenseeLog;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws camera frames (YV12, Android strides) through a filter. Each frame is turned into RGB in
 * a frame buffer at image size, then drawn by the filter onto the current surface with the
 * rotation, flips and scale type applied. The GL callbacks run on the thread owning the context;
 * notifyData comes from the camera thread and also hands the frame to the data-prepare listener.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "GPUImageRenderer";

    /**
     * Vertex order is bottom-left, bottom-right, top-left, top-right. Every texture array here
     * lists its coordinates in the same order.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Vertex i of the frame buffer gets image row t: the image top row lands at t = 0. */
    private static final float[] TEXTURE_FBO = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * Each plane is uploaded as a luminance texture, so its byte is read from the red channel.
     */
    private static final String YUV_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D vTexture;\n"
            + "void main() {\n"
            + "    float y = 1.164 * (texture2D(inputImageTexture, textureCoordinate).r - 0.0625);\n"
            + "    float u = texture2D(uTexture, textureCoordinate).r - 0.5;\n"
            + "    float v = texture2D(vTexture, textureCoordinate).r - 0.5;\n"
            + "    gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
            + "}";

    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}

    public interface OnDataNotifyListener {
        void onNotifyData();
    }

    public interface OnDataPrepareListener {
        void ontDataPrepare(byte[] data, int width, int height, Rotation rotation, boolean flipHorizontal, boolean flipVertical);
    }

    private GPUImageFilter filter;
    private final YuvFilter yuvFilter = new YuvFilter();
    /**
     * Tasks are queued from any thread and run in order on the GL thread at the start of the next
     * onDrawFrame. The list is guarded by its own monitor.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    /**
     * Guards frame and yuvData, so a frame is not overwritten while it is being uploaded.
     */
    private final Object frameLock = new Object();
    /**
     * The renderer's own copy target for notifyData. It is reused while frame lengths stay the
     * same.
     */
    private byte[] frame;
    /**
     * The frame drawn next: either frame or an array given to setYuvData.
     */
    private byte[] yuvData;
    /**
     * Image size in pixels before rotation. Nothing is drawn while either side is zero.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Surface size from onSurfaceChanged, used for the final viewport and for scaling.
     */
    private int outputWidth;
    private int outputHeight;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;
    /**
     * Set only by setRotationCamera and only reported to the data-prepare listener, so setRotation
     * can change the display on its own.
     */
    private Rotation cameraRotation = Rotation.NORMAL;
    private boolean cameraFlipHorizontal;
    private boolean cameraFlipVertical;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    /**
     * adjustImageScaling replaces these two buffers rather than editing them. They start as an
     * unscaled quad with upright coordinates.
     */
    private FloatBuffer cubeBuffer = GPUImageFilter.floatBuffer(CUBE);
    private FloatBuffer textureBuffer = GPUImageFilter.floatBuffer(textureCoordinates(Rotation.NORMAL, false, false));
    private final FloatBuffer fboCubeBuffer = GPUImageFilter.floatBuffer(CUBE);
    private final FloatBuffer fboTextureBuffer = GPUImageFilter.floatBuffer(TEXTURE_FBO);
    /**
     * Index 0 is bound as the draw target and index 1 is drawn as the texture. It stays null until
     * the first frame is drawn.
     */
    private int[] cameraFrameBuffer;
    private int cameraFrameWidth;
    private int cameraFrameHeight;
    private SurfaceTexture surfaceTexture;
    private OnDataPrepareListener onDataPrepareListener;
    private OnDataNotifyListener onDataNotifyListener;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // a new context: ids made in an earlier one are gone
        cameraFrameBuffer = null;
        yuvFilter.planes = null;
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Both filters build their programs for the new context. The frame buffer and plane
        // textures are made again lazily on the next frame that is drawn.
        filter.init();
        yuvFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        filter.onOutputSizeChanged(width, height);
        // The surface size feeds the crop or letterbox, so scaling is recomputed here.
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Clearing comes first, so a draw that returns early (no data, or a frame too short) shows
        // a black surface.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued tasks run before the frame check, so a filter swap takes effect even before any
        // frame arrives.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
        if (surfaceTexture != null) {
            try {
                // drains the camera's preview texture; the picture is drawn from the YUV data
                surfaceTexture.updateTexImage();
            } catch (Exception e) {
                GenseeLog.w(TAG, "updateTexImage " + e.getMessage());
            }
        }
        // The size is read once, so the upload, the frame buffer and its viewport all agree even
        // if notifyData changes it meanwhile.
        int width = imageWidth;
        int height = imageHeight;
        // The lock is held through the upload because notifyData copies the next frame into the
        // same array.
        synchronized (frameLock) {
            if (yuvData == null || width <= 0 || height <= 0) {
                return;
            }
            if (!yuvFilter.upload(yuvData, width, height)) {
                return;
            }
        }
        // The existing buffer is reused unless the image size changed.
        initCameraFrameBuffer(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, cameraFrameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        // TEXTURE_FBO puts the texture's top row into frame buffer row 0. Sampling that buffer
        // again therefore has the image top at t = 0, which is what textureCoordinates expects.
        yuvFilter.onDraw(yuvFilter.planes[0], fboCubeBuffer, fboTextureBuffer);
        // Returns to the default frame buffer and the surface's viewport for the filter pass.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        // cubeBuffer and textureBuffer carry the rotation, flips and scale type.
        filter.onDraw(cameraFrameBuffer[1], cubeBuffer, textureBuffer);
    }

    /**
     * The swap runs on the GL thread at the next draw: the old filter is destroyed, and the new
     * one is initialised and given the current output size. A clearRunOnDraw before that draw
     * drops the swap.
     */
    public void setFilter(final GPUImageFilter newFilter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter old = filter;
                filter = newFilter;
                if (old != null) {
                    old.destroy();
                }
                filter.init();
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    public void setOnDataPrepareListener(OnDataPrepareListener listener) {
        onDataPrepareListener = listener;
    }

    public void setOnDataNotifyListener(OnDataNotifyListener listener) {
        onDataNotifyListener = listener;
    }

    /** Frees the GL objects; call on the GL thread. */
    public void destroy() {
        filter.destroy();
        yuvFilter.destroy();
        destroyCameraFrameBuffer();
    }

    /**
     * Drops queued tasks without running them, including filter swaps not yet made.
     */
    public void clearRunOnDraw() {
        synchronized (runOnDraw) {
            runOnDraw.clear();
        }
    }

    /**
     * Keeps a copy of the camera frame for the next draw, then passes the frame on with the
     * camera's rotation and asks for a redraw.
     */
    public void notifyData(byte[] data, int width, int height) {
        // The lock keeps onDrawFrame from uploading a half-written copy.
        synchronized (frameLock) {
            // A new array is made only when the length changes, as with a new preview size. Since
            // the data is copied, the caller may reuse its array once this returns.
            if (frame == null || frame.length != data.length) {
                frame = new byte[data.length];
            }
            System.arraycopy(data, 0, frame, 0, data.length);
            yuvData = frame;
        }
        // A size change updates the image size and rebuilds the scaling before the listeners hear
        // of the frame.
        if (width != imageWidth || height != imageHeight) {
            onInputSizeChanged(width, height);
        }
        // The listener gets the caller's array, not the copy.
        if (onDataPrepareListener != null) {
            onDataPrepareListener.ontDataPrepare(data, width, height, cameraRotation, cameraFlipHorizontal, cameraFlipVertical);
        }
        if (onDataNotifyListener != null) {
            onDataNotifyListener.onNotifyData();
        }
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Sets both the camera values reported to the data-prepare listener and the display
     * orientation.
     */
    public void setRotationCamera(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        cameraRotation = rotation;
        cameraFlipHorizontal = flipHorizontal;
        cameraFlipVertical = flipVertical;
        setRotation(rotation, flipHorizontal, flipVertical);
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        adjustImageScaling();
    }

    /**
     * Keeps the current rotation.
     */
    public void setFlipHorizontalAndVertical(boolean flipHorizontal, boolean flipVertical) {
        setRotation(rotation, flipHorizontal, flipVertical);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        adjustImageScaling();
    }

    /**
     * Does not recompute scaling; onInputSizeChanged does both.
     */
    public void setImageWH(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    public void onInputSizeChanged(int width, int height) {
        setImageWH(width, height);
        adjustImageScaling();
    }

    /** Sets the frame drawn next (the caller's array, not copied); for a renderer without camera. */
    public void setYuvData(byte[] data) {
        synchronized (frameLock) {
            yuvData = data;
        }
    }

    /** Makes the frame buffer the YUV frame is converted into; call on the GL thread. */
    public void initCameraFrameBuffer(int width, int height) {
        if (cameraFrameBuffer != null && width == cameraFrameWidth && height == cameraFrameHeight) {
            return;
        }
        // The old buffer is deleted before one is made at the new size.
        destroyCameraFrameBuffer();
        cameraFrameBuffer = GPUImageFilter.createFrameBuffer(width, height);
        cameraFrameWidth = width;
        cameraFrameHeight = height;
    }

    public void destroyCameraFrameBuffer() {
        if (cameraFrameBuffer != null) {
            GPUImageFilter.deleteFrameBuffer(cameraFrameBuffer);
            cameraFrameBuffer = null;
        }
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /**
     * CENTER_CROP fills the output and trims the image's overflow from the texture coordinates;
     * CENTER_INSIDE shows all of it and shrinks the vertices instead.
     */
    private void adjustImageScaling() {
        // Each call starts from the full quad and the plain rotated coordinates, so repeated calls
        // do not compound.
        float[] cube = CUBE.clone();
        float[] texture = textureCoordinates(rotation, flipHorizontal, flipVertical);
        // Until both sizes are known, the plain quad and coordinates are used.
        if (outputWidth > 0 && outputHeight > 0 && imageWidth > 0 && imageHeight > 0) {
            // A quarter turn swaps which image side lies along the output's width.
            boolean sideways = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
            float iw = sideways ? imageHeight : imageWidth;
            float ih = sideways ? imageWidth : imageHeight;
            if (scaleType == ScaleType.CENTER_CROP) {
                // The scale is chosen so the image covers both output sides. Example: output
                // 1080x1920 and a 640x480 image at ROTATION_90 give iw 480, ih 640 and scale
                // max(2.25, 3) = 3. The image then spans 1440x1920, cropX is (1 - 1080/1440)/2 =
                // 0.125 and cropY is 0.
                float scale = Math.max(outputWidth / iw, outputHeight / ih);
                float cropX = (1f - outputWidth / (iw * scale)) / 2f;
                float cropY = (1f - outputHeight / (ih * scale)) / 2f;
                // with a quarter turn the texture's s axis runs along the screen's y axis
                float ds = sideways ? cropY : cropX;
                float dt = sideways ? cropX : cropY;
                // Every coordinate is 0 or 1, so a 0 moves in by the crop and a 1 moves in from
                // the far side. In the example, t runs from 0.125 to 0.875 and s stays 0 to 1.
                for (int i = 0; i < 8; i += 2) {
                    texture[i] = texture[i] == 0f ? ds : 1f - ds;
                    texture[i + 1] = texture[i + 1] == 0f ? dt : 1f - dt;
                }
            } else {
                // The scale is chosen so the image fits inside both sides. Output 1080x1920 and an
                // upright 640x480 image give scale min(1.6875, 4) = 1.6875. x stays at ±1 and y
                // shrinks to ±810/1920, about ±0.42, leaving black bands above and below.
                float scale = Math.min(outputWidth / iw, outputHeight / ih);
                for (int i = 0; i < 8; i += 2) {
                    cube[i] *= iw * scale / outputWidth;
                    cube[i + 1] *= ih * scale / outputHeight;
                }
            }
        }
        cubeBuffer = GPUImageFilter.floatBuffer(cube);
        textureBuffer = GPUImageFilter.floatBuffer(texture);
    }

    /**
     * Texture coordinates for the vertices bottom-left, bottom-right, top-left, top-right that
     * show the image (top row at t = 0) upright and then turned clockwise by the rotation; the
     * flips mirror the texture's s and t axes.
     */
    private static float[] textureCoordinates(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] t;
        switch (rotation) {
            // With ROTATION_90, the screen's bottom-left shows the image's bottom-right (1,1) and
            // its top-left shows the image's bottom-left (0,1): a clockwise quarter turn.
            case ROTATION_90:
                t = new float[]{1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
                break;
            case ROTATION_180:
                t = new float[]{1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
                break;
            case ROTATION_270:
                t = new float[]{0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};
                break;
            default:
                t = new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
                break;
        }
        // The flips mirror texture axes, not screen axes, so after a quarter turn flipHorizontal
        // mirrors the picture up and down.
        for (int i = 0; i < 8; i += 2) {
            if (flipHorizontal) {
                t[i] = 1f - t[i];
            }
            if (flipVertical) {
                t[i + 1] = 1f - t[i + 1];
            }
        }
        return t;
    }

    /**
     * Turns the three YV12 planes, uploaded as luminance textures (Y on unit 0, U on 1, V on 2),
     * into RGB with the BT.601 video-range formulas.
     */
    private static class YuvFilter extends GPUImageFilter {
        /**
         * Texture ids of the Y, U and V planes. They are made on the first upload and reset to
         * null when the context is replaced.
         */
        private int[] planes;
        private int uLocation;
        private int vLocation;
        /**
         * Scratch array for repacking padded rows. It grows but never shrinks.
         */
        private byte[] rows;

        YuvFilter() {
            super(NO_FILTER_VERTEX_SHADER, YUV_FRAGMENT_SHADER);
        }

        @Override
        protected void onInit() {
            super.onInit();
            // The texture units for these samplers are set in onDrawArraysPre on every draw.
            uLocation = GLES20.glGetUniformLocation(glProgId, "uTexture");
            vLocation = GLES20.glGetUniformLocation(glProgId, "vTexture");
        }

        @Override
        protected void onDestroy() {
            // Deletes the three plane textures; the next upload makes new ones.
            if (planes != null) {
                GLES20.glDeleteTextures(3, planes, 0);
                planes = null;
            }
        }

        /** Android YV12: Y rows of align(w,16), then V and U rows of align(yStride/2,16). */
        boolean upload(byte[] data, int width, int height) {
            // Stride example: width 100 gives yStride 112 and uvStride (56 + 15) & ~15 = 64, so
            // each 50-byte chroma row is followed by padding. Width 640 gives strides 640 and 320
            // with no padding.
            int yStride = (width + 15) & ~15;
            int uvStride = ((yStride / 2) + 15) & ~15;
            int ySize = yStride * height;
            int uvSize = uvStride * (height / 2);
            // Bytes needed for 640x480: 307200 for Y plus 2 × 76800 for V and U, 460800 in all.
            // Shorter arrays are rejected before any GL call.
            if (data.length < ySize + 2 * uvSize) {
                GenseeLog.w(TAG, "upload frame too short " + data.length + " for " + width + "x" + height);
                return false;
            }
            // Textures are made once per context, then re-specified on every upload.
            if (planes == null) {
                planes = new int[3];
                for (int i = 0; i < 3; i++) {
                    planes[i] = createTexture(0, 0);
                }
            }
            // Rows whose width is not a multiple of 4, such as 50, must be read tightly packed.
            // The default unpack alignment of 4 would skew them.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            uploadPlane(planes[0], data, 0, yStride, width, height);
            // YV12 stores V before U, so U starts after both the Y and V planes.
            uploadPlane(planes[1], data, ySize + uvSize, uvStride, width / 2, height / 2);
            uploadPlane(planes[2], data, ySize, uvStride, width / 2, height / 2);
            return true;
        }

        private void uploadPlane(int texture, byte[] data, int offset, int stride, int w, int h) {
            ByteBuffer buffer;
            // An unpadded plane is uploaded straight from the frame; slice makes the plane's first
            // byte position 0.
            if (stride == w) {
                buffer = ByteBuffer.wrap(data, offset, w * h).slice();
            } else {
                if (rows == null || rows.length < w * h) {
                    rows = new byte[w * h];
                }
                // A padded plane has the first w bytes of each stride-long row copied into a tight
                // buffer.
                for (int row = 0; row < h; row++) {
                    System.arraycopy(data, offset + row * stride, rows, row * w, w);
                }
                buffer = ByteBuffer.wrap(rows, 0, w * h);
            }
            // Uploads go through unit 0; the draw binds U and V on units 1 and 2.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, buffer);
        }

        @Override
        protected void onDrawArraysPre() {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planes[1]);
            GLES20.glUniform1i(uLocation, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planes[2]);
            GLES20.glUniform1i(vLocation, 2);
            // Unit 0 is made active again for the Y plane.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }
}
