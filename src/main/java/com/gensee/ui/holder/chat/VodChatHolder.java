package com.gensee.ui.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gensee.core.VodPlayerImp;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.ui.holder.chat.impl.vod.VodChatAdapter;
import com.gensee.ui.holder.chat.impl.vod.VodChatImpl;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * Chat list for on-demand playback. It reuses the public-queue callbacks, and the self-message
 * callbacks do nothing.
 */
public class VodChatHolder extends ChatHolder implements MsgQueue.OnPublicChatHolderListener,
        VodPlayerImp.OnVodChatListener {
    private VodChatImpl mVodChatImpl;

    public VodChatHolder(View rootView, Object param) {
        super(rootView, param);
        // Registering here makes this holder the queue's public listener, replacing any earlier
        // registration.
        MsgQueue.getIns().setOnPublicChatHolderListener(VodChatHolder.this);
        mVodChatImpl = new VodChatImpl();
    }

    @Override
    protected void initComp(Object param) {
        super.initComp(param);
        adapter = new VodChatAdapter();
        lvChat.setAdapter(adapter);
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

    @Override
    protected void initData(Object param) {
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    @Override
    public boolean isSelfLvBottom() {
        // There is no self list in playback mode, so this is always false.
        return false;
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        refreshMsg(10000, chatList, isSucc);
    }

    @Override
    public void onVodChatMsg(List<ChatMsg> msgs) {
        if (null != mVodChatImpl) {
            // Playback chat arrives from the player and is passed to VodChatImpl.
            mVodChatImpl.onVodChatMsg(msgs);
        }
    }

    @Override
    public void refreshSelfMsg(List<AbsChatMessage> chatList, boolean isSucc) {

    }

    @Override
    public void onPullSelfMsg(List<AbsChatMessage> chatList, boolean isSucc) {

    }

    @Override
    public void onLoadSelfMsg(List<AbsChatMessage> chatList, boolean isSucc) {

    }

    @Override
    public void onSelfCancelMsg(List<AbsChatMessage> chatList, boolean isSucc) {

    }

    public void release() {
        // Releases the playback chat implementation. This holder is still registered with MsgQueue
        // afterwards.
        if (mVodChatImpl != null) {
            mVodChatImpl.release();
        }
    }

    @Override
    public void onNewMsgCount(int count) {
    }

    @Override
    public void onCancelMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        // Uses the same what codes as the live public list, so the shared base handler treats both
        // alike.
        refreshMsg(10001, chatList, isSucc);
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        refreshMsg(10002, chatList, isSucc);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        refreshMsg(10003, chatList, isSucc);
    }

    private void refreshMsg(int what, List<AbsChatMessage> chatList,
                            boolean isSucc) {
        Message msg = new Message();
        msg.obj = chatList;
        msg.what = what;
        Bundle data = new Bundle();
        data.putBoolean("LATEST", isSucc);
        msg.setData(data);
        sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onScrollToBottom(boolean scrollToBottom) {
        super.onScrollToBottom(scrollToBottom);
        // Any scroll event resets the unread count here, with no bottom or latest check.
        MsgQueue.getIns().setMsgCount(0);
    }
}
