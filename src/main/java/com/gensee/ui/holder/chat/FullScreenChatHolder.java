package com.gensee.ui.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.chat.impl.PortraitChatAdapter;
import com.gensee.ui.view.CustomInputDialog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ThreadPool;
import com.gensee.wentao.R;

import java.util.List;

/**
 * Chat overlay for full screen: a collapsible message area, a new-message badge and a red-dot hint
 * for messages that arrive while the area is hidden.
 */
public class FullScreenChatHolder extends ChatHolder
        implements MsgQueue.OnPublicChatHolderListener, ChatHolder.OnCalcLVHeightAfterNewMsgListener,
        NewMsgHolder.OnNewMsgListener {

    private ImageView iv_close_chat;
    private View iv_start_chat;
    private View full_screen_chat_area;

    private NewMsgHolder mNewMsgHolder;

    public FullScreenChatHolder(View itemView, Object extra) {
        super(itemView, extra);
    }

    @Override
    protected void initComp(Object extra) {
        super.initComp(extra);

        iv_close_chat = (ImageView) findViewById(R.id.iv_close_chat);
        iv_close_chat.setOnClickListener(this);

        iv_start_chat = findViewById(R.id.iv_start_chat);
        iv_start_chat.setOnClickListener(this);

        full_screen_chat_area = findViewById(R.id.full_screen_chat_area);
        // The adapter has to be assigned before it is attached to the list, because the list is
        // given the field and not a fresh object.
        adapter = new PortraitChatAdapter();
        setCalcLVHeightAfterNewMsgListener(this);
        lvChat.setAdapter(adapter);

        mNewMsgHolder = new NewMsgHolder(findViewById(R.id.new_msg_ly), null);
        mNewMsgHolder.setOnNewMsgListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_chat:
                switchChatViewVisibility();
                break;
            case R.id.iv_start_chat:
                new CustomInputDialog.Builder(getContext()).create().show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData(Object extra) {
    }

    public void sendPublicMsg(String message, String msgId) {
        // If the list is already at the bottom and the queue already holds the latest public
        // messages, a reload would change nothing.
        if (getLvBottom() && MsgQueue.getIns().isPublicLatest()) {
            return;
        }

        // Queue access runs on the thread pool, not on the UI thread; results come back through
        // refreshMsg and the handler.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The bottom flag is set before the fetch, so the list scrolls to the latest
                // messages when they arrive.
                setLvBottom(true);

                MsgQueue.getIns().getLatestMsgsList();
            }
        });
    }

    @Override
    protected void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageLoadMore();
            }
        });
    }

    public void onStop() {
    }

    private void switchChatViewVisibility() {
        if (isChatViewAreaVisible()) {
            iv_close_chat.setImageResource(R.drawable.ic_open_chat);
            full_screen_chat_area.setVisibility(View.GONE);
            iv_start_chat.setVisibility(View.GONE);
        } else {
            iv_close_chat.setImageResource(R.drawable.ic_close_chat);
            full_screen_chat_area.setVisibility(View.VISIBLE);
            iv_start_chat.setVisibility(View.VISIBLE);

            // 展开聊天窗口关闭红点小标志
            ((LiveActivity) getContext()).hideRedPoint();
        }
    }

    public void hideChatRedPoint() {
        if (!isChatViewAreaVisible()) {
            iv_close_chat.setImageResource(R.drawable.ic_open_chat);
        }
    }

    public boolean isChatViewAreaVisible() {
        return full_screen_chat_area.getVisibility() == View.VISIBLE;
    }

    public boolean isSelfLvBottom() {
        return false;
    }

    /**
     * Wraps the messages in a handler Message; what selects the kind of update and the LATEST
     * extra says whether this is the newest page.
     */
    private void refreshMsg(int what, List<AbsChatMessage> msgs, boolean latest) {
        Message message = new Message();
        message.obj = msgs;
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", latest);
        message.setData(bundle);

        sendMessage(message);
    }

    public void onLoadSelfMsg(List<AbsChatMessage> msgs, boolean latest) {
    }

    public void onPullSelfMsg(List<AbsChatMessage> msgs, boolean latest) {
    }

    public void onSelfCancelMsg(List<AbsChatMessage> msgs, boolean latest) {
    }

    public boolean isLvBottom() {
        return getLvBottom();
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> msgs, boolean latest) {
        // 10000 marks a plain refresh; pull, load and cancel use 10002, 10003 and 10001.
        refreshMsg(10000, msgs, latest);

        // A message that arrives while the chat area is collapsed shows the red open icon, unless
        // portrait mode already has the chat tab selected.
        if (full_screen_chat_area.getVisibility() == View.GONE) {
            // Posted because this callback can arrive off the UI thread, and the icon change must
            // happen on it.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!GenseeUtils.isLandscape(getContext())) {
                        LiveActivity liveActivity = (LiveActivity) getContext();
                        boolean isSelectTabChat = liveActivity.isSelectTabChat();
                        if (isSelectTabChat) {
                            return;
                        }
                    }
                    iv_close_chat.setImageResource(R.drawable.ic_open_chat_red);
                }
            });
        }
    }

    @Override
    public void refreshSelfMsg(List<AbsChatMessage> msgs, boolean latest) {

    }

    public void onPullMsg(List<AbsChatMessage> msgs, boolean latest) {
        refreshMsg(10002, msgs, latest);
    }

    public void onLoadMsg(List<AbsChatMessage> msgs, boolean latest) {
        refreshMsg(10003, msgs, latest);
    }

    public void onCancelMsg(List<AbsChatMessage> msgs, boolean latest) {
        refreshMsg(10001, msgs, latest);
    }

    @Override
    protected void onScrollToBottom(boolean isToBottom) {
        super.onScrollToBottom(isToBottom);
        if (isToBottom) {
            // The unread count is cleared only when the bottom is reached and the latest page is
            // loaded; at the bottom of an older page the badge stays.
            if (MsgQueue.getIns().isPublicLatest() &&
                    MsgQueue.getIns().getMsgCount() != 0) {

                MsgQueue.getIns().setMsgCount(0);
                mNewMsgHolder.setNewMsg(false, 0);
            }
        }
    }

    @Override
    public void onNewMsgCount(int count) {
        mNewMsgHolder.setNewMsg(true, count);
    }

    @Override
    public void onNewMsgClick() {
        // Same order as sendPublicMsg: mark bottom first, then request the latest list; here it
        // runs on the caller's thread.
        setLvBottom(true);
        MsgQueue.getIns().getLatestMsgsList();
    }

    @Override
    public void calcLVHeightAfterNewMsg() {

    }
}
