/*
 * A video display view that adds nothing to GSVideoViewEx beyond its two constructors.
 */
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 点播视频显示控件，交给 VODPlayer 送帧
 */
public class GSVideoView extends GSVideoViewEx {

    public GSVideoView(Context context) {
        super(context);
    }

    public GSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
