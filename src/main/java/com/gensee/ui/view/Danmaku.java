/*
 * Wraps a master.flame.danmaku view for live chat bullets. A right-to-left scrolling style is
 * configured once, the view is prepared with an empty parser, and messages are added one at a time
 * as they arrive. The view starts itself from the prepared callback, and addDanmaku drops messages
 * until that preparation is done. showDanmaku toggles the layout and the view, then tells every
 * registered listener.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.gensee.utils.GenseeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 聊天弹幕：公聊消息从右向左滚动，自己发的带边框
 */
public class Danmaku {

    public interface OnShowDanmakuListener {
        void onShowDanmaku(boolean isShow);
    }

    private final Context context;
    private IDanmakuView mDanmakuView;
    private DanmakuContext mDanmakuContext;
    private final List<OnShowDanmakuListener> listeners = new ArrayList<OnShowDanmakuListener>();

    public Danmaku(Context context, IDanmakuView danmakuView) {
        this.context = context;
        mDanmakuView = danmakuView;
        initDanmaku();
    }

    private void initDanmaku() {
        // The context is built even when the view is null, so the configuration is complete before
        // the null check below.
        mDanmakuContext = DanmakuContext.create();
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 最多五行
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // True for the right-to-left type asks the library to keep those bullets from overlapping
        // one another.
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        // Stroke style with width 3 outlines the text. With duplicate merging off, repeated
        // identical messages each appear.
        mDanmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f).setScaleTextSize(1.0f)
                .setMaximumLines(maxLinesPair).preventOverlapping(overlappingEnablePair);
        // With a null view, only the context is configured. showDanmaku and addDanmaku check for
        // null and skip the view.
        if (mDanmakuView == null) {
            return;
        }
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // Playback starts inside the callback once preparation completes, not from the
                // constructor.
                mDanmakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void drawingFinished() {
            }
        });
        // 不从文件加载，全部实时添加
        mDanmakuView.prepare(new BaseDanmakuParser() {
            @Override
            protected Danmakus parse() {
                return new Danmakus();
            }
        }, mDanmakuContext);
        mDanmakuView.showFPS(false);
        mDanmakuView.enableDanmakuDrawingCache(true);
    }

    /**
     * 显示或隐藏弹幕
     *
     * @param show   是否显示
     * @param lyView 弹幕所在的布局
     */
    public void showDanmaku(boolean show, View lyView) {
        if (lyView != null) {
            lyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mDanmakuView != null) {
            if (show) {
                mDanmakuView.show();
            } else {
                // Hiding first clears the bullets on screen, so showing again does not bring back
                // old messages.
                mDanmakuView.clearDanmakusOnScreen();
                mDanmakuView.hide();
            }
        }
        // Listeners are told even when the layout or the view is null.
        for (OnShowDanmakuListener l : listeners) {
            l.onShowDanmaku(show);
        }
    }

    /**
     * 添加一条聊天弹幕
     *
     * @param content  内容
     * @param isSelf   是否自己发送
     * @param priority 优先级，越大越先显示
     */
    public void addDanmaku(String content, boolean isSelf, byte priority) {
        // Messages arriving before preparation are dropped, not queued.
        if (mDanmakuView == null || !mDanmakuView.isPrepared()) {
            return;
        }
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        danmaku.text = content;
        danmaku.padding = GenseeUtils.dp2px(context, 5);
        danmaku.priority = priority;
        danmaku.isLive = true;
        // Timed 500 ms after the view's current time, so the bullet is scheduled ahead of the
        // current time and not behind it.
        danmaku.time = mDanmakuView.getCurrentTime() + 500;
        danmaku.textSize = GenseeUtils.dp2px(context, 16);
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = Color.BLACK;
        // 自己发的弹幕加边框
        danmaku.borderColor = isSelf ? Color.GREEN : 0;
        // Other users' bullets carry borderColor 0, which is fully transparent in ARGB, so only
        // the user's own show a green frame.
        mDanmakuView.addDanmaku(danmaku);
    }

    public void addOnShowDanmakuListener(OnShowDanmakuListener l) {
        // Null and duplicate listeners are ignored. There is no removal, so each listener stays
        // for the life of this object.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }
}
