/*
 * Draws the input picture and mixes a bitmap into a rectangle near the output's top-right corner.
 * The bitmap is uploaded to texture unit 1 on the first draw that has one. The rectangle is
 * recomputed before every draw from the output size, the bitmap's pixel size and the margins. The
 * shader finds each fragment's place in it through the screen coordinate that the shared vertex
 * shader passes on.
 */
package com.gensee.beauty.filter.advanced;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;

/**
 * Lays a bitmap (the logo) over the picture at its natural pixel size in the top-right corner,
 * inset by the margins, mixed by the bitmap's alpha.
 */
public class GPUImageNormalBlendFilter extends GPUImageFilter {
    /**
     * logoRect holds left, bottom, right and top in 0..1 screen space, and p is the fragment's
     * place inside it. Sampling at 1 - p.y puts the bitmap's first row at the rectangle's top.
     */
    private static final String BLEND_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 screenCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform vec4 logoRect;\n"
            + "void main() {\n"
            + "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec2 p = (screenCoordinate - logoRect.xy) / (logoRect.zw - logoRect.xy);\n"
            + "    if (p.x >= 0.0 && p.x <= 1.0 && p.y >= 0.0 && p.y <= 1.0) {\n"
            + "        vec4 logo = texture2D(inputImageTexture2, vec2(p.x, 1.0 - p.y));\n"
            + "        base = vec4(mix(base.rgb, logo.rgb, logo.a), base.a);\n"
            + "    }\n"
            + "    gl_FragColor = base;\n"
            + "}";

    private Bitmap bitmap;
    private int marginTop;
    private int marginRight;
    private int texture2Location;
    private int logoRectLocation;
    /**
     * Zero means no texture yet. It is created once and kept until destroy, so a bitmap set after
     * the first upload is not uploaded while this is non-zero.
     */
    private int logoTexture;
    private int logoWidth;
    private int logoHeight;

    public GPUImageNormalBlendFilter() {
        super(NO_FILTER_VERTEX_SHADER, BLEND_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        texture2Location = GLES20.glGetUniformLocation(glProgId, "inputImageTexture2");
        logoRectLocation = GLES20.glGetUniformLocation(glProgId, "logoRect");
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMarginTopAndRight(int marginTop, int marginRight) {
        this.marginTop = marginTop;
        this.marginRight = marginRight;
    }

    @Override
    protected void onDestroy() {
        if (logoTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{logoTexture}, 0);
            logoTexture = 0;
        }
    }

    @Override
    protected void onDrawArraysPre() {
        // Unit 1 must be active before createTexture binds, so the upload goes to a new texture
        // and the input stays bound on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        if (logoTexture == 0 && bitmap != null && !bitmap.isRecycled()) {
            logoTexture = createTexture(0, 0);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            logoWidth = bitmap.getWidth();
            logoHeight = bitmap.getHeight();
        }
        if (logoTexture == 0 || outputWidth <= 0 || outputHeight <= 0) {
            // a rectangle off the picture: nothing is laid over
            GLES20.glUniform4f(logoRectLocation, 2f, 2f, 3f, 3f);
        } else {
            // Example: a 720x1280 output, margins of 30 right and 20 top, and a 100x50 bitmap give
            // right 0.9583, top 0.9844, left 0.8194 and bottom 0.9453.
            float right = 1f - (float) marginRight / outputWidth;
            float top = 1f - (float) marginTop / outputHeight;
            GLES20.glUniform4f(logoRectLocation, right - (float) logoWidth / outputWidth,
                    top - (float) logoHeight / outputHeight, right, top);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, logoTexture);
            GLES20.glUniform1i(texture2Location, 1);
        }
        // Unit 0 is made active again for the base class, which unbinds the texture on the active
        // unit after the draw.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }
}
