/*
 * Adds live-room hooks to the doc holder, with empty defaults for room reconnect, orientation and
 * hand-raise updates. It also has a helper that moves the doc root below the video layout in their
 * shared RelativeLayout parent.
 */
package com.gensee.ui.holder.doc;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.wentao.R;

public abstract class AbstractLiveDocHolder extends AbstractDocHolder {
    protected int curDocId = 0;

    public AbstractLiveDocHolder(View view, Object obj) {
        super(view, obj);
    }


    /**
     * 取消文档上面所有按钮
     */
    public abstract void onRoomJoinSuccess();

    @Override
    public void onClick(View v) {
    }

    public void onRoomReconnect() {

    }

    public void setOrientation(int orientation) {
    }

    /**
     * 将文档视图移到视频布局的层级之下
     */
    protected void processSmallAndEffectPosition() {
        // Later children draw on top. Example: video at index 1 and doc at 3 means the doc is
        // removed and reinserted at 1, and the video shifts to 2. If the video is already above
        // the doc, nothing moves.
        if (rootView.getParent() != null) {
            RelativeLayout rLayout = (RelativeLayout) rootView.getParent();
            View videoLayout = rLayout.findViewById(R.id.videoLayout);
            int videoIndex = rLayout.indexOfChild(videoLayout);
            int docIndex = rLayout.indexOfChild(rootView);

            if (videoIndex > docIndex) {
                return;
            }

            rLayout.removeView(rootView);
            rLayout.addView(rootView, videoIndex);
        }
    }

    public void updateHand(String name, boolean isHand) {

    }

    public void setImageHandVisible(boolean visible) {

    }
}
