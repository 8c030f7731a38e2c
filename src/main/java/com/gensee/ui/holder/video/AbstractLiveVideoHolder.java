/*
 * Defines the contract every live video holder must meet: it must react to the microphone opening,
 * joining or reconnecting to a room, orientation changes, and activity resume, stop and destroy.
 * Video view access, hand display, hardware decode and release do nothing unless a subclass
 * overrides them.
 */
package com.gensee.ui.holder.video;

import android.view.View;

import com.gensee.media.IVideoIndication;

public abstract class AbstractLiveVideoHolder extends AbstractVideoHolder {

    public AbstractLiveVideoHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {

    }

    /** 取视频控件 */
    public IVideoIndication getVideoView() {
        // Returns null unless a subclass supplies a view, so callers must allow for a missing
        // video view.
        return null;
    }

    public void setImageHandVisible(boolean visibility) {
    }

    public void setHardwareDecode(boolean support) {
    }

    public void updateHand(String mima, boolean isStart) {
    }

    public abstract void onMicOpen();

    public void release() {
    }

    public abstract void onRoomJoinSuccess();

    public abstract void onRoomReconnect();

    public abstract void onDestroy();

    public abstract void setOrientation(int screentOrientation);

    public abstract void onResume();

    public abstract void onStop();

}
