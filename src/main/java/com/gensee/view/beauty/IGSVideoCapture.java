package com.gensee.view.beauty;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

public interface IGSVideoCapture {
    /**
     * 释放GLSurfaceView渲染器
     */
    void releaseGlViewRender();

    /**
     * 设置美颜图片
     *
     * @param bitmap 图片
     */
    void setVideoDataPng(Bitmap bitmap);

    /**
     * 设置美颜图片
     *
     * @param bitmap      图片
     * @param lightX      x坐标
     * @param lightY      y坐标
     * @param nViewWidth  宽
     * @param nViewHeight 高
     */
    void setVideoDataPng(Bitmap bitmap, int lightX, int lightY, int nViewWidth, int nViewHeight);

    /**
     * 初始化TextureViewRender渲染器
     *
     * @param surfaceTexture 用于TextureView预览
     * @param width          surfaceTexture的宽
     * @param height         surfaceTexture的高
     */
    void initTextureRender(SurfaceTexture surfaceTexture, int width, int height);

    /**
     * 改变TextureViewRender渲染器的大小
     *
     * @param width  目标宽
     * @param height 目标高
     */
    void changeSizeTextureRender(int width, int height);

    /**
     * 释放TextureViewRender渲染器
     */
    void releaseTextureRender();

    /**
     * 设置美颜标志
     *
     * @param isOpen true为开启，否则为关闭
     */
    void switchBeauty(boolean isOpen);
}
