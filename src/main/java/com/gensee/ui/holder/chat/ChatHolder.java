/*
 * Chat list part that applies MsgQueue result messages delivered through BaseHolder's main-thread
 * handler. Each code group pushes a message list into the adapter and updates the load-more footer
 * from the LATEST flag. Refresh and load-more results also end the pending operation and clear
 * bRefreshing. notifyData keeps the view pinned to the end when the user was already at the
 * bottom. onChatItemClick maps a tapped row to the user that a private chat should go to.
 */
package com.gensee.ui.holder.chat;

import android.os.Bundle;
import android.view.View;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.LvHolder;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;

import java.util.List;

/**
 * 聊天列表：处理 MsgQueue 结果消息（公聊 10000-10007，私聊 30000/30002/30003，"LATEST" 为是否最新）
 */
public abstract class ChatHolder extends LvHolder {
    /**
     * Bundle key holding whether the delivered list is the latest.
     */
    public static final String LATEST = "LATEST";

    protected AbsChatImpl chatImpl;
    /**
     * Set by subclasses; while it is null, notifyData drops updates.
     */
    protected AbstractAdapter adapter;
    private OnCalcLVHeightAfterNewMsgListener calcLVHeightAfterNewMsgListener;

    public ChatHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        if (data instanceof AbsChatImpl) {
            chatImpl = (AbsChatImpl) data;
        }
        super.initComp(data);
    }

    public void setCalcLVHeightAfterNewMsgListener(OnCalcLVHeightAfterNewMsgListener listener) {
        calcLVHeightAfterNewMsgListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(int what, Object obj, Bundle data) {
        super.onMessage(what, obj, data);
        switch (what) {
            // New-message group: the list is updated first, then the footer.
            case 10000:
            case 10004:
            case 30000:
            case 10001:
            case 10007:
                notifyData((List<AbsChatMessage>) obj);
                updateXListViewUi(data.getBoolean(LATEST));
                break;
            // Refresh group: the footer first, then the list; then the refresh header is stopped
            // and new pulls are allowed again.
            case 10002:
            case 10005:
            case 30002:
                updateXListViewUi(data.getBoolean(LATEST));
                notifyData((List<AbsChatMessage>) obj);
                onLvReLoad();
                bRefreshing = false;
                break;
            // Load-more group: the footer spinner stops before the list changes, and bRefreshing
            // is cleared last.
            case 10003:
            case 10006:
            case 30003:
                lvChat.stopLoadMore();
                notifyData((List<AbsChatMessage>) obj);
                updateXListViewUi(data.getBoolean(LATEST));
                bRefreshing = false;
                break;
            default:
                break;
        }
    }

    protected void notifyData(final List<AbsChatMessage> msgs) {
        if (adapter == null) {
            return;
        }
        adapter.notifyData(msgs);
        // Runs 200 ms after the adapter update, so the bottom check reflects the state at that
        // moment, not at update time.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // 在底部时跟到最后一条（第 0 行是下拉头）
                if (getLvBottom()) {
                    lvChat.setSelection(msgs.size());
                }
                if (calcLVHeightAfterNewMsgListener != null) {
                    calcLVHeightAfterNewMsgListener.calcLVHeightAfterNewMsg();
                }
            }
        }, 200);
    }

    /**
     * 点击的消息对应的私聊对象；系统消息、自己的公聊、站点不允许学员私聊时的学员返回 null
     */
    public UserInfo onChatItemClick(int position, long id) {
        // id is used as an adapter index, so a negative or out-of-range id gives null.
        if (adapter == null || id < 0 || id >= adapter.getCount()) {
            return null;
        }
        AbsChatMessage msg = (AbsChatMessage) adapter.getItem((int) id);
        UserInfo self = PlayerLive.getIns().getSelf();
        if (self == null || !(msg instanceof PublicMessage || msg instanceof PrivateMessage)) {
            return null;
        }
        UserInfo user;
        // Tapping someone else's message targets that sender.
        if (msg.getSendUserId() != self.getId()) {
            user = new UserInfo(msg.getSendUserId(), msg.getSendUserName(), msg.getSenderRole(), msg.getChatId());
        } else if (msg instanceof PrivateMessage) {
            PrivateMessage pm = (PrivateMessage) msg;
            // Your own private message targets its receiver with role 0, and it returns before the
            // student restriction below.
            user = new UserInfo(pm.getReceiveUserId(), pm.getReceiveName(), 0, pm.getChatId());
            return user;
        } else {
            return null;
        }
        // When students may not chat privately, only the host, a presenter or an assistant can be
        // returned.
        if (chatImpl instanceof PlayerChatImpl && !((PlayerChatImpl) chatImpl).isStuPriChatEnable()
                && !user.isHost() && !user.isPresenter() && !user.isAssistant()) {
            return null;
        }
        return user;
    }

    public interface OnNewChatMsgListener {
        void onNewChatMsg();
    }

    public interface OnCalcLVHeightAfterNewMsgListener {
        void calcLVHeightAfterNewMsg();
    }
}
