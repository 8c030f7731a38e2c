package com.gensee.ui.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.chat.impl.PublicChatAdapter;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * List of the user's own messages, shown in place of the public list while self-only mode is
 * active.
 */
public class PublicChatSelfHolder extends ChatHolder implements AdapterView.OnItemLongClickListener,View.OnTouchListener{
    private OnChatSelfHolderListener onChatSelfHolderListener;
    private int nowRawY;

    private int nowRawX;

    public void setOnChatSelfHolderListener(OnChatSelfHolderListener onChatSelfHolderListener) {
        this.onChatSelfHolderListener = onChatSelfHolderListener;
    }

    public PublicChatSelfHolder(View rootView, Object param) {
        super(rootView, param);
    }

    @Override
    protected void initComp(Object param) {
        // super.initComp runs first here, unlike in the public holder, because lvChat comes from
        // the base class.
        super.initComp(param);

        findViewById(ResManager.getId("public_chat_view_root")).setBackgroundDrawable(
                getContext().getResources().getDrawable(ResManager.getColorId("chat_bg")));
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click is passed to the listener instead of being handled here, so the owner
                // decides how private chat opens.
                UserInfo info = onChatItemClick(position, id);

                if (onChatSelfHolderListener != null) {
                    onChatSelfHolderListener.privateToUser(info);
                }
            }
        });

        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);
        adapter = new PublicChatAdapter();
        lvChat.setAdapter(adapter);
    }

    /**
     * The type is supplied by the caller (10004 to 10007). The success flag is stored under
     * "LATEST" for the base handler.
     */
    public void refreshMsg(int type, List<AbsChatMessage> chatList,
                           boolean isSucc) {
        Message msg = new Message();
        msg.obj = chatList;
        msg.what = type;
        Bundle data = new Bundle();
        data.putBoolean("LATEST", isSucc);
        msg.setData(data);
        sendMessage(msg);
    }

    @Override
    protected void initData(Object param) {
    }

    @Override
    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if(isShow) {
            // Each time the list is shown it starts pinned to the bottom, so the newest own
            // messages are visible.
            setLvBottom(true);
        }
    }

    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo self = PlayerLive.getIns().getSelf();
                // If there is no local user, -1 is passed as the id.
                MsgQueue.getIns().onSelfMessageFresh(null != self ? self.getId() : -1);
            }
        });
    }

    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo self = PlayerLive.getIns().getSelf();
                MsgQueue.getIns().onSelfMessageLoadMore(null != self ? self.getId(): -1);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // As in the public list, one header row is assumed before the messages, hence position -
        // 1.
        AbsChatMessage absChatMessage = (AbsChatMessage)adapter.getItem(position - 1);
        String copyText = absChatMessage.getText();
        if (TextUtils.isEmpty(copyText)) {
            return true;
        }
        // Here the span wrapper is stripped before HTML decoding, so the literal tags are matched
        // in the raw text.
        if (copyText.startsWith("<span>") && copyText.endsWith("</span>")) {
            copyText = copyText.substring(6, copyText.length() - 7);
        }
        copyText = Html.fromHtml(copyText).toString();
        View contentView = view.findViewById(ResManager.getId("content_tv"));
        showCopyPopupWindow(contentView, false, nowRawX, nowRawY, copyText);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        return false;
    }

    public interface OnChatSelfHolderListener{
        void privateToUser(UserInfo user);
    }

    /**
     * Lets the public holder pin this list to the bottom before it requests the newest own
     * messages.
     */
    public void resetLvBottom(boolean bottom) {
        setLvBottom(bottom);
    }
}
