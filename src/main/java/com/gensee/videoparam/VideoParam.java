/*
 * Mutable holder of video capture and encoding settings that travels with each frame passed to
 * sendVideoData. The fields are public and set directly; the four-argument constructor fills only
 * size, fps and camera index, leaving the rest at 0.
 */
package com.gensee.videoparam;

public class VideoParam
{

    public int fmt;
    
    public int width;
    
    public int height;
    
    public int compression;
    
    public int bitCount;
    
    public float framRatio;
    
    public int fps;
    
    public int qpType;
    
    public int cameraIndex;

    /**
     * 旋转模式:无旋转
     */
    public static final int ROTATE_MODE_NOR = 0;

    /**
     * 旋转模式:旋转180度
     */
    public static final int ROTATE_MODE_180 = 180;

    /**
     * 旋转模式:旋转270度并裁剪
     */
    public static final int ROTATE_MODE_270_CROP = 270;

    /**
     * 旋转模式:旋转90度并裁剪
     */
    public static final int ROTATE_MODE_90_CROP = 90;

    /**
     * 旋转模式:旋转90度
     */
    public static final int ROTATE_MODE_90_NOR = 91;

    /**
     * 旋转模式:旋转270度
     */
    public static final int ROTATE_MODE_270_NOR = 271;


    /**
     * Holds one of the ROTATE_MODE values; its default 0 equals ROTATE_MODE_NOR.
     */
    public int rotate;

    public VideoParam(int width, int height, int fps, int cameraIndex)
    {

        this.width = width;

        this.height = height;

        this.fps = fps;

        this.cameraIndex = cameraIndex;
    }

    public VideoParam()
    {
        
    }

    @Override
    public String toString()
    {
        // rotate is left out of this string.
        return "VideoParam [width=" + width + ", height=" + height + ", compression=" + compression + ", bitCount="
                + bitCount + ", framRatio=" + framRatio + ", fps=" + fps
                + ", qpType=" + qpType + ", cameraIndex=" + cameraIndex + ", fmt=" + fmt + "]";
    }

}
