/*
 * Smooths the picture with an edge-keeping average and brightens it slightly, at a fixed strength.
 * onInit looks up the two uniforms after the base program is built. Each draw sets a one-pixel
 * step from the current output size, and sets the level to 0.8.
 */
package com.gensee.beauty.filter.advanced;

import android.opengl.GLES20;

import com.gensee.beauty.filter.gpuimage.GPUImageFilter;

/**
 * Skin smoothing: each pixel is averaged with two rings of neighbours, weighting those of similar
 * colour more (an edge-keeping blur), then mixed back and lightly brightened.
 */
public class MagicBeautyFilter extends GPUImageFilter {
    /**
     * The 16 samples cover eight directions 45 degrees apart twice, first 4 pixels out and then 8.
     * A neighbour's weight falls to 0 once its colour distance reaches 1/3; for example, a
     * distance of 0.1 weighs 0.7.
     */
    private static final String BEAUTY_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 singleStepOffset;\n"
            + "uniform float level;\n"
            + "void main() {\n"
            + "    vec3 centre = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "    vec3 sum = centre;\n"
            + "    float weights = 1.0;\n"
            + "    for (int i = 0; i < 16; i++) {\n"
            + "        float a = float(i) * 0.785398;\n"
            + "        float r = i < 8 ? 4.0 : 8.0;\n"
            + "        vec2 offset = vec2(cos(a), sin(a)) * singleStepOffset * r;\n"
            + "        vec3 c = texture2D(inputImageTexture, textureCoordinate + offset).rgb;\n"
            + "        float w = 1.0 - clamp(distance(c, centre) * 3.0, 0.0, 1.0);\n"
            + "        sum += c * w;\n"
            + "        weights += w;\n"
            + "    }\n"
            + "    vec3 soft = mix(centre, sum / weights, level);\n"
            + "    gl_FragColor = vec4(soft + (1.0 - soft) * 0.06 * level, 1.0);\n"
            + "}";

    private int singleStepOffsetLocation;
    private int levelLocation;

    public MagicBeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, BEAUTY_FRAGMENT_SHADER);
    }

    @Override
    protected void onInit() {
        super.onInit();
        singleStepOffsetLocation = GLES20.glGetUniformLocation(glProgId, "singleStepOffset");
        levelLocation = GLES20.glGetUniformLocation(glProgId, "level");
    }

    @Override
    protected void onDrawArraysPre() {
        // Math.max keeps the step finite before onOutputSizeChanged has set a size. With level 0.8
        // the result is 0.2 of the original plus 0.8 of the average, and a channel value of 0.5 is
        // then lifted to 0.524.
        GLES20.glUniform2f(singleStepOffsetLocation, 1.0f / Math.max(outputWidth, 1), 1.0f / Math.max(outputHeight, 1));
        GLES20.glUniform1f(levelLocation, 0.8f);
    }
}
