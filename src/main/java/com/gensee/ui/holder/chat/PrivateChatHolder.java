/*
 * Shows a one-to-one private chat panel inside a live session: setToUser opens it for a peer and
 * close hides it again. Message lists are requested from the MsgQueue singleton on ThreadPool
 * threads and come back through the refreshMsg, onPullMsg and onLoadMsg callbacks. Those callbacks
 * pack each list into an android.os.Message tagged with an OWNERID and pass it to sendMessage,
 * while onMessage drops any message whose owner is not the current peer before the parent
 * ChatHolder handles it. PlayerLive join and leave events switch the title between online and
 * offline styles, and touch coordinates from onTouch place the copy popup opened by a long press.
 */
package com.gensee.ui.holder.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;
import com.gensee.view.MyTextViewEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for several sources at once: the input bar's send action, MsgQueue's list
 * delivery, PlayerLive's join and leave events, and long presses and touches on the chat list.
 */
public class PrivateChatHolder extends ChatHolder implements InputBottomHolder.OnPrivateChatBottomListener, MsgQueue.OnPrivateChatHolderListener, PlayerLive.OnUserJoinLeaveListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
    private InputBottomHolder mInputBottomHolder;
    /**
     * The peer being chatted with, or null while the panel is closed; it drives message filtering,
     * the title and every MsgQueue query.
     */
    private UserInfo toUser;
    private ImageView ivClose;
    private LinearLayout lyToChat;
    //点击xy
    private int nowRawX;
    private int nowRawY;

    private TextView tvTitle;

    /**
     * Registers this holder with the input bar so that a private send from the bar reaches
     * sendPrivateMsg.
     */
    public void setInputBottomHolder(InputBottomHolder mInputBottomHolder) {
        this.mInputBottomHolder = mInputBottomHolder;
        if (mInputBottomHolder != null) {
            mInputBottomHolder.setOnPrivateChatBottomListener(this);
        }
    }

    /**
     * Registers with the MsgQueue singleton right away so its private-list callbacks land on this
     * holder.
     */
    public PrivateChatHolder(View holderView, Object object) {
        super(holderView, object);
        MsgQueue.getIns().setOnPrivateChatHolderListener(this);
    }

    @Override
    protected void initData(Object config) {

    }

    @Override
    public void onMessage(int what, Object content, Bundle data) {
        // Lists for an earlier peer, or any list arriving after close has cleared toUser, are
        // ignored; for example, with toUser id 7 a bundle carrying OWNERID 5 or -1 is dropped.
        long owner = data.getLong("OWNERID");
        if (toUser == null || owner == -1 || toUser.getId() != owner) {
            return;
        }
        super.onMessage(what, content, data);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResManager.getId("private_chat_close")) {
            close();
        }
    }

    /**
     * Undoes setToUser: puts the input bar back on index 0, resets MsgQueue's list, unregisters
     * the leave listener and clears toUser, so later list deliveries fail the onMessage check.
     */
    private void close() {
        if (mInputBottomHolder != null) {
            mInputBottomHolder.setCurSelectIndex(0);
            if (null != chatImpl)
                mInputBottomHolder.onChatMode(chatImpl.getChatMode());
        }
        if (lyToChat != null) {
            lyToChat.setVisibility(View.GONE);
        }
        MsgQueue.getIns().resetToUserList();
        PlayerLive.getIns().setOnUserLeaveListener(null);
        toUser = null;
        if (mInputBottomHolder != null) {
            mInputBottomHolder.showChatEdt();
        }
    }

    @Override
    protected void initComp(Object config) {
        super.initComp(config);
        // Replaces the parent's adapter with the private row adapter; the touch listener only
        // records coordinates and does not consume events.
        adapter = new PrivateChatAdapter();
        lvChat.setAdapter(adapter);
        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);
        tvTitle = (TextView) findViewById(ResManager.getId("private_chat_to_title_tv"));
        ivClose = (ImageView) findViewById(ResManager.getId("private_chat_close"));
        ivClose.setOnClickListener(this);
        lyToChat = (LinearLayout) findViewById(ResManager.getId("private_chat_ly"));
        lyToChat.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("private_chat_bg_day")));
        findViewById(ResManager.getId("private_chat_line"))
                .setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("private_chat_title_sep_day")));
    }

    /**
     * A null user is ignored. The steps are: switch the input bar to index 1, listen for the peer
     * leaving, store the peer, show the panel and title, clear the list, pin it to the bottom, and
     * then fetch the newest messages in the background, which arrive through refreshMsg.
     */
    public void setToUser(final UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (mInputBottomHolder != null) {
            mInputBottomHolder.setCurSelectIndex(1);
            if (null != chatImpl)
                mInputBottomHolder.onChatMode(chatImpl.getChatMode());
        }

        PlayerLive.getIns().setOnUserLeaveListener(this);
        this.toUser = userInfo;
        lyToChat.setVisibility(View.VISIBLE);

        if (null != tvTitle && null != toUser) {
            onlineTitle();
        }
        // Empties the list before the fetch so the previous peer's messages are not visible while
        // the new ones load.
        notifyData(new ArrayList<AbsChatMessage>());
        setLvBottom(true);

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = PlayerLive.getIns().getSelf();
                // toUser is read when the task runs, so if close has already cleared it, no fetch
                // is made.
                if (userInfo != null && toUser != null) {
                    MsgQueue.getIns().getPrivateLatestMsg(userInfo.getId(), toUser.getId());
                }
            }
        });


    }

    @Override
    public void sendPrivateMsg(String content, String richText) {
        // The message goes out only when a peer is set. If the list was scrolled away from the
        // bottom, or the queue is not showing the newest page, the list is pinned to the bottom
        // and reloaded so the sent message is visible.
        if (null != chatImpl && null != toUser) {
            chatImpl.sendPrivateMsg(content, richText, toUser);
        }
        if (!getLvBottom() || !MsgQueue.getIns().isPrivateLatest()) {
            setLvBottom(true);

            final UserInfo userInfo = PlayerLive.getIns().getSelf();
            // Copies the peer into a final local so the background task keeps using it even if
            // close clears toUser in the meantime.
            final UserInfo peer = toUser;
            if (userInfo != null && peer != null) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MsgQueue.getIns().getPrivateLatestMsg(userInfo.getId(), peer.getId());
                    }
                });
            }
        }
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> chats, boolean allRefresh, long ownerID) {
        // The three delivery callbacks differ only in the what code they forward, which lets the
        // parent tell a full refresh, a pull and a load-more apart.
        refreshMsg(30000, chats, allRefresh, ownerID);
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> chats, boolean allRefresh, long ownerID) {
        refreshMsg(30002, chats, allRefresh, ownerID);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> chats, boolean allRefresh, long ownerID) {
        refreshMsg(30003, chats, allRefresh, ownerID);
    }

    /**
     * Stores the list in obj and the code in what. allRefresh goes under LATEST and ownerID under
     * OWNERID, which onMessage checks against the current peer.
     */
    private void refreshMsg(int what, List<AbsChatMessage> chats, boolean allRefresh, long ownerID) {
        Message message = new Message();
        message.obj = chats;
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", allRefresh);
        bundle.putLong("OWNERID", ownerID);
        message.setData(bundle);
        sendMessage(message);
    }

    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A missing peer or self is passed to MsgQueue as -1 rather than being skipped.
                long toId = toUser == null ? -1 : toUser.getId();
                UserInfo userInfo = PlayerLive.getIns().getSelf();
                long myId = userInfo != null ? userInfo.getId() : -1;
                MsgQueue.getIns().onPrivateMessageFresh(myId, toId);
            }
        });

    }

    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Uses the same id resolution as refresh, with -1 for a missing peer or self, but
                // asks MsgQueue for an older page.
                long toId = toUser == null ? -1 : toUser.getId();
                UserInfo userInfo = PlayerLive.getIns().getSelf();
                long myId = userInfo != null ? userInfo.getId() : -1;
                MsgQueue.getIns().onPrivateMessageLoadMore(myId, toId);
            }
        });
    }


    @Override
    public void onUserLeave(UserInfo userInfo) {
        // Only the current peer matters, and the title change is handed to post instead of
        // touching the TextView directly inside this callback.
        if (toUser != null && toUser.getId() == userInfo.getId()) {
            post(new Runnable() {
                @Override
                public void run() {
                    offlineTitle();
                }
            });
        }
    }

    @Override
    public void onUserJoin(UserInfo userInfo) {
        if (toUser != null && toUser.getId() == userInfo.getId()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onlineTitle();
                }
            });
        }
    }

    /**
     * Appends the offline suffix to the filtered name and applies the offline colour and text
     * size.
     */
    private void offlineTitle() {
        if (null != tvTitle && null != toUser) {
            String title = GenseeUtils.filterNickName(toUser.getName()) + getContext().getResources().getString(ResManager.getStringId("user_offline"));
            tvTitle.setText(title);

            tvTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId("private_chat_offline_title")));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("private_chat_title_offline_text")));
        }
    }

    private void onlineTitle() {
        if (null != tvTitle && null != toUser) {
            // Fills the peer's filtered name into the chat_to_user_tip format string and restores
            // the normal colour and size.
            String title = String.format(getString(ResManager.getStringId("chat_to_user_tip")), GenseeUtils.filterNickName(toUser.getName()));
            tvTitle.setText(title);

            tvTitle.setTextColor(getContext().getResources().getColor(ResManager.getColorId("private_chat_title")));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("private_chat_title_text")));
        }
    }

    @Override
    public long getToUserId() {
        // -1 means no peer is selected, which is the same sentinel onMessage rejects.
        if (null != toUser) {
            return toUser.getId();
        }
        return -1;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int location, long l) {
        // The list position is shifted down by one before reading the adapter, so a long press at
        // position 3 reads adapter item 2.
        PrivateMessage msg = (PrivateMessage) adapter.getItem(location - 1);
        String content = msg.getText();
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        // Html.fromHtml removes markup, and a span wrapper left in the resulting text is stripped
        // by hand; for example, "<span>hi</span>" becomes "hi".
        content = Html.fromHtml(content).toString();
        if (content.startsWith("<span>") && content.endsWith("</span>")) {
            content = content.substring("<span>".length(), content.length() - "</span>".length());
        }

        UserInfo mUserInfo = PlayerLive.getIns().getSelf();
        if (mUserInfo != null) {
            // The sender decides whether the popup anchors on the own-message or the peer-message
            // content view. Nothing is shown when the own user is unknown, and false is returned
            // either way.
            boolean isMine = (mUserInfo.getId() == msg.getSendUserId());

            View v = isMine ? view.findViewById(ResManager.getId("private_chat_me_content_tv")) : view.findViewById(ResManager.getId("private_chat_to_content_tv"));
            showCopyPopupWindow(v, false, nowRawX, nowRawY, content);
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        // Returning false leaves scrolling and clicks to the list itself.
        return false;
    }

    /**
     * Each row inflates a layout that holds both a peer section and an own section; initValue
     * shows one of them and hides the other.
     */
    private class PrivateChatAdapter extends AbstractAdapter {
        @Override
        protected View createView(Context context) {
            return LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("private_chat_item_layout"), null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return new PrivateChatViewHolder(view);
        }

        private class PrivateChatViewHolder extends AbstractViewHolder {
            private TextView tvChatToName;
            private TextView tvChatToTime;
            private MyTextViewEx tvChatToContent;

            private TextView tvChatMeName;
            private TextView tvChatMeTime;
            private MyTextViewEx tvChatMeContent;
            private LinearLayout lyChatTo;
            private LinearLayout lyChatMe;

            public PrivateChatViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void initView(View view) {

                lyChatTo = (LinearLayout) view.findViewById(ResManager.getId("private_chat_to_lay"));
                tvChatToName = (TextView) view.findViewById(ResManager.getId("privat_chat_to_name_tv"));
                tvChatToName.setTextColor(getContext().getResources().getColor(ResManager.getColorId("private_time_day")));
                tvChatToTime = (TextView) view.findViewById(ResManager.getId("private_chat_to_time_tv"));
                tvChatToTime.setTextColor(getContext().getResources().getColor(ResManager.getColorId("private_time_day")));
                tvChatToContent = (MyTextViewEx) view.findViewById(ResManager.getId("private_chat_to_content_tv"));
                tvChatToContent.setTextColor(getContext().getResources().getColor(ResManager.getColorId("private_content_day")));

                lyChatMe = (LinearLayout) view.findViewById(ResManager.getId("private_chat_me_lay"));
                tvChatMeName = (TextView) view.findViewById(ResManager.getId("privat_chat_me_name_tv"));
                tvChatMeName.setTextColor(getContext().getResources().getColor(ResManager.getColorId("private_time_day")));
                tvChatMeTime = (TextView) view.findViewById(ResManager.getId("private_chat_me_time_tv"));
                tvChatMeTime.setTextColor(getContext().getResources().getColor(ResManager.getColorId("private_time_day")));
                tvChatMeContent = (MyTextViewEx) view.findViewById(ResManager.getId("private_chat_me_content_tv"));


                view.findViewById(ResManager.getId("private_item_title_iv")).setBackgroundDrawable(getContext().getResources()
                        .getDrawable(ResManager.getDrawableId("private_gray_day")));
                view.findViewById(ResManager.getId("private_chat_to_content_ly")).setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("privat_me_bg_day")));
                TextView self = (TextView) view.findViewById(ResManager.getId("private_chat_me_content_tv"));
                self.setTextColor(getContext().getResources().getColor(ResManager.getColorId("private_me_content_day")));
            }


            @Override
            public void initValue(int position) {
                PrivateMessage msg = (PrivateMessage) getItem(position);
                // msg.getTime() is treated as milliseconds and converted to seconds. The hour adds
                // a fixed 8 and wraps at 24, while minutes and seconds are taken modulo 60. For
                // example, 3,723,000 ms gives 3723 s, so hour 1+8=9, minute 62%60=2 and second 3,
                // shown as "09:02:03".
                long sTime = msg.getTime() / 1000;

                String time = String.format("%02d", ((sTime / 60 / 60 % 24) + 8) % 24) + ":" + String.format("%02d", sTime / 60 % 60) + ":" + String.format("%02d", sTime % 60);
                UserInfo self = PlayerLive.getIns().getSelf();
                // If the own user is unknown, the row keeps whatever values it was last bound
                // with.
                if (self != null) {
                    // Own messages show the fixed own-name label and the own section, and any
                    // other sender shows their filtered nickname in the peer section.
                    if (self.getId() == msg.getSendUserId()) {
                        lyChatMe.setVisibility(View.VISIBLE);
                        lyChatTo.setVisibility(View.GONE);
                        tvChatMeName.setText(ResManager.getStringId("gs_chat_me"));
                        tvChatMeTime.setText(time);
                        tvChatMeContent.setChatContent(msg.getText(), msg.getRich());
                    } else {
                        lyChatMe.setVisibility(View.GONE);
                        lyChatTo.setVisibility(View.VISIBLE);
                        tvChatToName.setText(GenseeUtils.filterNickName(msg.getSendUserName()));
                        tvChatToTime.setText(time);
                        tvChatToContent.setChatContent(msg.getText(), msg.getRich());


                    }
                }
            }
        }
    }
}
