/*
 * Builds one GL program from a vertex and fragment shader pair and draws a texture with it as a
 * four-vertex triangle strip. Subclasses add uniforms and textures through the onInit,
 * onDrawArraysPre and onDestroy hooks. The lifecycle is init, then onOutputSizeChanged and onDraw
 * for each frame, then destroy. Work queued with runOnDraw runs at the start of the next onDraw,
 * after the program is in use. Static helpers create textures, frame buffers and direct float
 * buffers.
 */
package com.gensee.beauty.filter.gpuimage;

import android.opengl.GLES20;

import com.gensee.utils.GenseeLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Pass-through filter and base of the others: one GL program drawing a texture over the given
 * vertices. All methods except runOnDraw must be called on the GL thread.
 */
public class GPUImageFilter {
    private static final String TAG = "GPUImageFilter";

    /**
     * screenCoordinate maps clip space -1..1 to 0..1, so position x 0 becomes 0.5. The blend
     * filter uses it to place its overlay independently of the texture coordinates.
     */
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 screenCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    screenCoordinate = position.xy * 0.5 + 0.5;\n"
            + "}";

    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /**
     * It is guarded by its own monitor, because runOnDraw may be called from any thread while the
     * GL thread drains the queue.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int glProgId;
    protected int glAttribPosition;
    protected int glAttribTextureCoordinate;
    protected int glUniformTexture;
    /**
     * Set by onOutputSizeChanged; both stay 0 until it is called, and subclasses check or clamp
     * them for that case.
     */
    protected int outputWidth;
    protected int outputHeight;
    private boolean isInitialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * isInitialized is set between the two hooks, so onInitialized already sees the filter as
     * ready.
     */
    public final void init() {
        onInit();
        isInitialized = true;
        onInitialized();
    }

    protected void onInit() {
        glProgId = loadProgram(vertexShader, fragmentShader);
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
    }

    protected void onInitialized() {
    }

    public final void destroy() {
        // Repeated or premature calls return here, so the program is deleted at most once per
        // init.
        if (!isInitialized) {
            return;
        }
        isInitialized = false;
        GLES20.glDeleteProgram(glProgId);
        onDestroy();
    }

    protected void onDestroy() {
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(glProgId);
        // Queued tasks run with this program in use, so they can set its uniforms. They run even
        // before init, but nothing is drawn in that case.
        runPendingOnDrawTasks();
        if (!isInitialized) {
            return;
        }
        cubeBuffer.position(0);
        // Each vertex reads two floats from the buffer's start, which is why both buffers are
        // rewound first.
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(glUniformTexture, 0);
        // The hook runs after the input is bound on unit 0 and before the draw, which is the last
        // point to set uniforms for this frame.
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Binds extra textures or uniforms just before the draw call. */
    protected void onDrawArraysPre() {
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /**
     * Drains in FIFO order while holding the lock. A task that queues another on this thread has
     * it run in the same pass, and runOnDraw calls from other threads wait until the drain ends.
     */
    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    /**
     * Compile and link failures are only logged, and the program id is returned either way. The
     * shaders are deleted after linking, and GL frees them once the program is deleted.
     */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            GenseeLog.w(TAG, "link program fail " + GLES20.glGetProgramInfoLog(program));
        }
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GenseeLog.w(TAG, "compile shader fail " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** Creates a linear, edge-clamped texture; with a size it gets empty RGBA storage. */
    public static int createTexture(int width, int height) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // With zero size no storage is allocated and the caller fills the texture, as the blend
        // filter does with its bitmap. The texture is left bound on the active unit.
        if (width > 0 && height > 0) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
        return tex[0];
    }

    /**
     * Makes a texture of the given size with a frame buffer drawing into it; ids[0] is the frame
     * buffer and ids[1] the texture.
     */
    public static int[] createFrameBuffer(int width, int height) {
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        int tex = createTexture(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, tex, 0);
        // Both bindings are reset, so later drawing goes to the default frame buffer and leaves
        // the new texture unbound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return new int[]{fb[0], tex};
    }

    public static void deleteFrameBuffer(int[] ids) {
        if (ids != null) {
            GLES20.glDeleteFramebuffers(1, ids, 0);
            // Offset 1 deletes the texture at ids[1], matching the layout that createFrameBuffer
            // returns.
            GLES20.glDeleteTextures(1, ids, 1);
        }
    }

    public static FloatBuffer floatBuffer(float[] values) {
        // Direct, native-order storage of 4 bytes per float, rewound to 0 so GL reads from the
        // start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
