/*
 * Contract for a video core: capture size, raw frame bytes paired with their VideoParam, and the
 * selected camera id.
 */
package com.gensee.videoparam;

import android.content.Context;

public interface IVideoCoreInterface
{
    public void setVideoSize(Context context, int width, int height);
    
    public int sendVideoData(byte[] data, VideoParam param);
    
    public void saveCameraId(int camid);
    
    public int getCameraId();
}
