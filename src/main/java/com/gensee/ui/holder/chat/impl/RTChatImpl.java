/*
 * Tracks two mute flags, the user's own and the whole room's, and folds them into one chat mode in
 * which self mute outranks room mute. Subclasses call setMute when a mute state arrives. It
 * compares the mode before and after the change, notifies the registered mode listener only when
 * the mode really changed, and returns whether it did.
 */
package com.gensee.ui.holder.chat.impl;

import com.gensee.holder.chat.impl.AbstractChatImpl;
import com.gensee.ui.holder.chat.AbsChatImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 直播聊天：禁言状态决定聊天模式，模式变化通知输入栏
 */
public abstract class RTChatImpl extends AbstractChatImpl implements AbsChatImpl {
    /** 可以聊天 */
    public static final int CHAT_MODE_ENABLE = 0;
    /** 自己被禁言 */
    public static final int CHAT_MODE_SELF_MUTE = 1;
    /** 全体禁言 */
    public static final int CHAT_MODE_ROOM_MUTE = 2;

    /**
     * Own mute flag. While it is set, getChatMode reports CHAT_MODE_SELF_MUTE whatever the room
     * flag holds.
     */
    private final AtomicBoolean bMute = new AtomicBoolean(false);
    private final AtomicBoolean bRoomMute = new AtomicBoolean(false);
    private OnChatModeChangeListener onChatModeChangeListener;

    public interface OnChatTopMsgTipListener {
        void onBraodcastMsg(String msg);

        void onPrivateMsg(String msg);
    }

    public interface OnChatModeChangeListener {
        void onChatModeChange(int mode);
    }

    @Override
    public void setOnChatModeChangeListener(OnChatModeChangeListener listener) {
        onChatModeChangeListener = listener;
    }

    @Override
    public int getChatMode() {
        if (bMute.get()) {
            return CHAT_MODE_SELF_MUTE;
        }
        return bRoomMute.get() ? CHAT_MODE_ROOM_MUTE : CHAT_MODE_ENABLE;
    }

    @Override
    public boolean getChatEnable() {
        return getChatMode() == CHAT_MODE_ENABLE;
    }

    /**
     * 返回模式是否改变
     */
    protected boolean setMute(boolean self, boolean mute) {
        // Only the chosen flag changes, and it is judged through the combined mode. For example,
        // with self mute on, setting room mute to true leaves the mode at 1, so there is no
        // callback and the method returns false.
        int old = getChatMode();
        (self ? bMute : bRoomMute).set(mute);
        int mode = getChatMode();
        if (old == mode) {
            return false;
        }
        if (onChatModeChangeListener != null) {
            onChatModeChangeListener.onChatModeChange(mode);
        }
        return true;
    }
}
