package com.gensee.ui.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.ui.holder.chat.impl.PublicChatAdapter;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;

import java.util.Calendar;
import java.util.List;

/**
 * Public chat panel. It receives public-queue callbacks from MsgQueue and forwards every list
 * change to the full-screen holder as well, so both views stay in step.
 */
public class PublicChatHolder extends ChatHolder implements MsgQueue.OnPublicChatHolderListener,
        InputBottomHolder.OnPublicChatBottomListener, PublicChatSelfHolder.OnChatSelfHolderListener, AdapterView.OnItemLongClickListener,
        View.OnTouchListener, NewMsgHolder.OnNewMsgListener {
    private QcInputBottomHolder mInputBottomHolder;
    private PrivateChatHolder privateChatHolder;
    private NewMsgHolder mNewMsgHolder;
    private PublicChatSelfHolder mSelfLvHolder;
    private int nowRawY;
    private int nowRawX;
    private FullScreenChatHolder fullScreenChatHolder;
    private RelativeLayout lyPublicChat;
    private ChatHolder.OnNewChatMsgListener onNewChatMsgListener;

    public PublicChatHolder(View rootView, Object param) {
        super(rootView, param);
        // Registering in the constructor means that whichever holder is built last receives the
        // public-queue callbacks.
        MsgQueue.getIns().setOnPublicChatHolderListener(PublicChatHolder.this);
    }

    public void setOnNewChatMsgListener(ChatHolder.OnNewChatMsgListener onNewChatMsgListener) {
        this.onNewChatMsgListener = onNewChatMsgListener;
    }

    public void setQcInputBottomHolder(QcInputBottomHolder inputHolder) {
        mInputBottomHolder = inputHolder;
        if (mInputBottomHolder != null)
            mInputBottomHolder.setOnPublicChatBottomListener(this);
    }

    public void setFullScreenChatHolder(FullScreenChatHolder holder) {
        fullScreenChatHolder = holder;
    }

    @Override
    protected void initComp(Object param) {
        // This lookup runs before super.initComp, so lyPublicChat is set before any base-class
        // setup.
        lyPublicChat = (RelativeLayout) findViewById(ResManager.getId("public_chat_ly"));
        findViewById(ResManager.getId("public_chat_view_root")).setBackgroundDrawable(
                getContext().getResources().getDrawable(ResManager.getColorId("chat_bg")));
        super.initComp(param);
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click opens private chat with the sender. A null UserInfo is ignored by
                // privateToUser.
                UserInfo info = onChatItemClick(position, id);
                privateToUser(info);
            }
        });
        // The adapter is replaced after super.initComp, so it must stay after that call.
        adapter = new PublicChatAdapter();
        lvChat.setAdapter(adapter);
        lvChat.setOnItemLongClickListener(this);
        // The touch listener only records raw coordinates so a long-press can place the copy popup
        // there.
        lvChat.setOnTouchListener(this);
        mSelfLvHolder = new PublicChatSelfHolder(findViewById(ResManager.getId("public_chat_my_ly")), param);
        mSelfLvHolder.setOnChatSelfHolderListener(this);
        mNewMsgHolder = new NewMsgHolder(findViewById(ResManager.getId("new_msg_ly")), null);
        mNewMsgHolder.setOnNewMsgListener(this);
    }

    @Override
    protected void initData(Object param) {
    }

    @Override
    public boolean isLvBottom() {
        // lowest UI mode bit set means full screen
        return (((LiveActivity) getContext()).getUIMode() & 1) == 1 ? fullScreenChatHolder.getLvBottom() : getLvBottom();
    }

    @Override
    public boolean isLvBottomV2() {
        return getLvBottom();
    }

    @Override
    public void onCancelMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        // Codes 10000 to 10003 are refresh, cancel, pull and load for the public list. The base
        // handler branches on msg.what.
        refreshMsg(10001, chatList, isSucc);
        // The full-screen holder gets the same list directly, without going through the message
        // queue.
        fullScreenChatHolder.onCancelMsg(chatList, isSucc);
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        // The update is queued first, and the new-message decision below is made afterwards.
        refreshMsg(10000, chatList, isSucc);

        boolean isNext = false;
        // a latest message sent by self does not trigger the new-message notification
        if (chatList != null && chatList.size() - 1 >= 0) {
            AbsChatMessage chatMessage = chatList.get(chatList.size() - 1);
            long userId = chatMessage.getSendUserId();
            UserInfo self = PlayerLive.getIns().getSelf();
            isNext = self != null && self.getId() == userId;
        }

        fullScreenChatHolder.refreshMsg(chatList, isSucc);
        if (onNewChatMsgListener != null && !isNext) {
            onNewChatMsgListener.onNewChatMsg();
        }
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        refreshMsg(10002, chatList, isSucc);
        fullScreenChatHolder.onPullMsg(chatList, isSucc);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        refreshMsg(10003, chatList, isSucc);
        fullScreenChatHolder.onLoadMsg(chatList, isSucc);
        // Messages are marked read only after a successful load, and only up to the current
        // wall-clock time.
        if (isSucc) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    long time = Calendar.getInstance().getTimeInMillis();
                    MsgQueue.getIns().updateRtChatMsgReadFlag(time);
                }
            });
        }
    }

    /**
     * The list travels in msg.obj and the success flag under "LATEST". The handler reads these
     * keys, so they must match.
     */
    private void refreshMsg(int what, List<AbsChatMessage> chatList, boolean isSucc) {
        Message msg = new Message();
        msg.obj = chatList;
        msg.what = what;
        Bundle data = new Bundle();
        data.putBoolean("LATEST", isSucc);
        msg.setData(data);
        sendMessage(msg);
    }

    @Override
    public void querySelfMsg(boolean isShow) {
        if (mSelfLvHolder != null) {
            mSelfLvHolder.show(isShow);
        }
        // Showing the self list hides the new-message badge and fetches the user's own latest
        // messages in the background.
        if (isShow) {
            showChatNewMsgs(false, 0);
            final UserInfo self = PlayerLive.getIns().getSelf();
            if (self != null) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MsgQueue.getIns().getSelfLatestMsg(self.getId());
                    }
                });
            }
        } else {
            // Going back to the public list restores the badge with the pending count, reloads the
            // list and clears the self list.
            showChatNewMsgs(true, MsgQueue.getIns().getMsgCount());
            MsgQueue.getIns().getMsgList();
            MsgQueue.getIns().resetSelfList();
        }
    }

    @Override
    public void sendPublicMsg(String text, String param) {
        // The message is sent before the scroll check below, so the jump to latest follows the
        // send.
        if (chatImpl != null) {
            chatImpl.sendPublicMsg(text, param);
        }

        if (mInputBottomHolder == null) {
            return;
        }
        if (mInputBottomHolder.isSelfSelected()) {
            // The list is reloaded only when it is scrolled away from the bottom or is not already
            // showing the newest page.
            if (mSelfLvHolder != null && (!isSelfLvBottom() || !MsgQueue.getIns().isSelfLatest())) {
                final UserInfo self = PlayerLive.getIns().getSelf();
                if (self != null) {
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            mSelfLvHolder.resetLvBottom(true);
                            MsgQueue.getIns().getSelfLatestMsg(self.getId());
                        }
                    });
                }
            }
        } else {
            if (!getLvBottom() || !MsgQueue.getIns().isPublicLatest()) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        setLvBottom(true);
                        MsgQueue.getIns().getLatestMsgsList();
                    }
                });
            }
        }
    }

    @Override
    public int getChatMode() {
        return chatImpl.getChatMode();
    }

    @Override
    public void refreshSelfMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        // The emptiness check is posted to the UI thread because it updates the input bar. An
        // empty list shows the "only me" hint.
        final List<AbsChatMessage> msgList = chatList;
        post(new Runnable() {
            @Override
            public void run() {
                if (msgList.size() <= 0) {
                    if (mInputBottomHolder != null) {
                        mInputBottomHolder.onlyMeMsg(getString(ResManager.getStringId("gs_chat_only_me")));
                    }
                }
            }
        });
        if (mSelfLvHolder != null) {
            // Codes 10004 to 10007 are the self-list equivalents of refresh, pull, load and
            // cancel.
            mSelfLvHolder.refreshMsg(10004, chatList, isSucc);
        }
    }

    @Override
    public void onPullSelfMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        if (mSelfLvHolder != null) {
            mSelfLvHolder.refreshMsg(10005, chatList, isSucc);
        }
    }

    @Override
    public void onLoadSelfMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        if (mSelfLvHolder != null) {
            mSelfLvHolder.refreshMsg(10006, chatList, isSucc);
        }
    }

    @Override
    public void onSelfCancelMsg(List<AbsChatMessage> chatList, boolean isSucc) {
        mSelfLvHolder.refreshMsg(10007, chatList, isSucc);
    }

    @Override
    public void show(boolean show) {
        lyPublicChat.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isSelfLvBottom() {
        return mSelfLvHolder != null && mSelfLvHolder.getLvBottom();
    }

    @Override
    protected void refresh() {
        // Queue work runs on the pool. Results come back through the OnPublicChatHolderListener
        // callbacks.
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
    public void onClick(View v) {
    }

    @Override
    public void privateToUser(UserInfo user) {
        if (user == null) {
            return;
        }
        // The private holder is created lazily on the first private-chat request, then reused with
        // the current input bar.
        if (privateChatHolder == null) {
            privateChatHolder = new PrivateChatHolder(rootView.findViewById(ResManager.getId("private_chat_ly")),
                    chatImpl);
            privateChatHolder.setInputBottomHolder(mInputBottomHolder);

        }
        privateChatHolder.setToUser(user);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken at position - 1, so the list is assumed to have exactly one header row
        // before the messages.
        AbsChatMessage absChatMessage = (AbsChatMessage) adapter.getItem(position - 1);
        String copyText = absChatMessage.getText();
        if (TextUtils.isEmpty(copyText)) {
            return true;
        }
        // HTML is decoded first, and only then is the text checked for a literal span wrapper.
        copyText = Html.fromHtml(copyText).toString();
        if (copyText.startsWith("<span>") && copyText.endsWith("</span>")) {
            // "<span>" is 6 characters and "</span>" is 7. For "<span>hi</span>" (15 characters),
            // substring(6, 8) gives "hi".
            copyText = copyText.substring(6, copyText.length() - 7);
        }

        View contentView;
        boolean isRed = false;
        // Red-packet messages show their text in a different view, and the popup is told so
        // through isRed.
        if (absChatMessage instanceof HongbaoMessage) {
            contentView = view.findViewById(ResManager.getId("hb_msg_tv"));
            isRed = true;
        } else
            contentView = view.findViewById(ResManager.getId("content_tv"));
        showCopyPopupWindow(contentView, isRed, nowRawX, nowRawY, copyText);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        // Returning false lets the list keep handling scroll and clicks normally.
        return false;
    }

    @Override
    protected void onScrollToBottom(boolean scrollToBottom) {
        super.onScrollToBottom(scrollToBottom);
        // The unread count is cleared only when the list reaches the bottom and already holds the
        // newest page.
        if (scrollToBottom && MsgQueue.getIns().isPublicLatest()) {
            // The read-flag update runs only when there was something unread, which avoids a pool
            // task on every scroll.
            if (MsgQueue.getIns().getMsgCount() != 0) {
                MsgQueue.getIns().setMsgCount(0);
                showChatNewMsgs(false, 0);
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        long time = Calendar.getInstance().getTimeInMillis();
                        MsgQueue.getIns().updateRtChatMsgReadFlag(time);
                    }
                });
            }
        }
    }

    public void showChatNewMsgs(boolean show, int count) {
        mNewMsgHolder.setNewMsg(show, count);
    }

    @Override
    public void onNewMsgCount(int count) {
        // In full screen the count goes to the full-screen holder, and the inline badge is left
        // unchanged.
        if ((((LiveActivity) getContext()).getUIMode() & 1) == 1)
            fullScreenChatHolder.onNewMsgCount(count);
        else
            showChatNewMsgs(true, count);
    }

    @Override
    public void onNewMsgClick() {
        // The bottom flag is set before the reload, so the incoming latest list scrolls into view.
        setLvBottom(true);
        MsgQueue.getIns().getLatestMsgsList();
    }
}
