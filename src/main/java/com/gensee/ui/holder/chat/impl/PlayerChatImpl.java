/*
 * Bridges the player's chat module and the chat list. Outgoing public and private messages are
 * built from the own user, sent through the IPlayerChat handle, and added locally on success.
 * Incoming chat, mute, publish and censor callbacks turn into list entries, removals and listener
 * calls. New entries go through updateMessage, while censor removals go straight to MsgQueue on a
 * pool thread. Nothing can be sent before setModuleHandle supplies the handle, because getSelf
 * returns null until then.
 */
package com.gensee.ui.holder.chat.impl;

import android.content.Context;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.player.IPlayerChat;
import com.gensee.player.OnChatListener;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.ui.holder.TopMsgTipHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.utils.ThreadPool;
import com.gensee.wentao.R;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 直播间聊天：收发公聊、私聊，系统/打赏消息，禁言。消息经 AbstractChatImpl 进入 MsgQueue。
 */
public class PlayerChatImpl extends RTChatImpl implements OnChatListener {
    private static final String TAG = "PlayerChatImpl";
    /**
     * Application context, so holding it does not keep an activity alive.
     */
    private final Context context;
    /**
     * Null until setModuleHandle is called; until then getSelf returns null and filter returns the
     * raw text.
     */
    private IPlayerChat mChatHandle;
    private OnMsgBottomListener onMsgBottomListener;
    private OnPublicChatMsgListener onPublicChatMsgListener;
    private OnChatTopMsgTipListener onChatTopMsgTipListener;
    /**
     * Student private chat is allowed until the module reports otherwise through onStuPriChat.
     */
    private final AtomicBoolean stuPriChatEnable = new AtomicBoolean(true);

    public interface OnMsgBottomListener {
        /** 收到 toUser 的私聊 */
        void onPrivateMsg(UserInfo toUser);

        /** 补显之前未提示的私聊 */
        void onHistoryPrivateMsg();
    }

    public interface OnPublicChatMsgListener {
        void onPublicChatMsg(ChatMsg chatMsg);
    }

    public PlayerChatImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setModuleHandle(IPlayerChat handle) {
        mChatHandle = handle;
    }

    public void setOnMsgBottomListener(OnMsgBottomListener listener) {
        onMsgBottomListener = listener;
    }

    public void setOnPublicChatMsgListener(OnPublicChatMsgListener listener) {
        onPublicChatMsgListener = listener;
    }

    public void setTopMsgTipHolder(TopMsgTipHolder holder) {
        // The holder is stored as the top-tip listener for private-message and broadcast tips.
        onChatTopMsgTipListener = holder;
    }

    public boolean isStuPriChatEnable() {
        return stuPriChatEnable.get();
    }

    private UserInfo getSelf() {
        return mChatHandle == null ? null : mChatHandle.getSelfInfo();
    }

    public boolean isSelfSend(ChatMsg msg) {
        UserInfo self = getSelf();
        return self != null && msg != null && msg.getSenderId() == self.getId();
    }

    private String filter(String text) {
        // Null or empty text skips the filter.
        return mChatHandle == null || StringUtil.isEmpty(text) ? text : mChatHandle.textFilter(text);
    }

    private ChatMsg newChatMsg(UserInfo self, String text, String rich, int type) {
        // Each message gets a fresh random UUID string; the text and the rich text are filtered
        // separately.
        ChatMsg msg = new ChatMsg(filter(text), filter(rich), type, UUID.randomUUID().toString());
        msg.setSender(self.getName());
        msg.setSenderId(self.getId());
        msg.setSenderRole(self.getRole());
        return msg;
    }

    /**
     * Copies every shared field of a module message into a list entry.
     */
    private void fill(AbsChatMessage message, ChatMsg msg) {
        message.setId(msg.getId());
        message.setText(msg.getContent());
        message.setRich(msg.getRichText());
        message.setSendUserId(msg.getSenderId());
        message.setSendUserName(msg.getSender());
        message.setSenderRole(msg.getSenderRole());
        message.setTime(msg.getTimeStamp());
        message.setChatId(msg.getChatId());
    }

    @Override
    public void sendPublicMsg(String message, String rich) {
        UserInfo self = getSelf();
        // Dropped and logged when there is no own user or chat is disabled.
        if (self == null || !getChatEnable()) {
            GenseeLog.w(TAG, "sendPublicMsg self = " + self + " mode = " + getChatMode());
            return;
        }
        final ChatMsg msg = newChatMsg(self, message, rich, ChatMsg.CHAT_MSG_TYPE_PUBLIC);
        // Public messages carry your own chat id.
        msg.setChatId(self.getChatId());
        mChatHandle.chatToPublic(msg, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean success, int ret, String desc) {
                // 服务器不回显自己的公聊，成功后本地加入列表
                if (success) {
                    // Reusing onChatWithPublic also notifies the public listener about your own
                    // messages.
                    onChatWithPublic(msg);
                }
            }
        });
    }

    @Override
    public void sendPrivateMsg(String message, String rich, final UserInfo toUser) {
        UserInfo self = getSelf();
        if (self == null || toUser == null || !getChatEnable()) {
            GenseeLog.w(TAG, "sendPrivateMsg self = " + self + " to = " + toUser + " mode = " + getChatMode());
            return;
        }
        final ChatMsg msg = newChatMsg(self, message, rich, ChatMsg.CHAT_MSG_TYPE_PRIVATE);
        // Private messages carry the receiver's chat id and user id.
        msg.setChatId(toUser.getChatId());
        msg.setReceiverId(toUser.getId());
        // A false ret is only logged; the entry is added only when the callback reports success.
        boolean ret = mChatHandle.chatToPersion(msg, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean success, int code, String desc) {
                if (success) {
                    PrivateMessage pm = new PrivateMessage();
                    fill(pm, msg);
                    // The receiver fields come from toUser, while fill sets the sender as self.
                    pm.setReceiveUserId(toUser.getId());
                    pm.setReceiveName(toUser.getName());
                    updateMessage(pm);
                }
            }
        });
        if (!ret) {
            GenseeLog.w(TAG, "sendPrivateMsg refused, chatId = " + toUser.getChatId());
        }
    }

    @Override
    public void onChatWithPerson(ChatMsg msg) {
        UserInfo self = getSelf();
        if (msg == null || self == null) {
            return;
        }
        PrivateMessage pm = new PrivateMessage();
        fill(pm, msg);
        // Incoming private messages are addressed to self.
        pm.setReceiveUserId(self.getId());
        pm.setReceiveName(self.getName());
        updateMessage(pm);
        if (onMsgBottomListener != null) {
            // The bottom listener gets the sender as a user, ready to be used as a reply target.
            onMsgBottomListener.onPrivateMsg(new UserInfo(msg.getSenderId(), msg.getSender(),
                    msg.getSenderRole(), msg.getChatId()));
        }
        if (onChatTopMsgTipListener != null) {
            onChatTopMsgTipListener.onPrivateMsg(msg.getSender());
        }
    }

    @Override
    public void onChatWithPublic(ChatMsg msg) {
        if (msg == null) {
            return;
        }
        PublicMessage pm = new PublicMessage();
        fill(pm, msg);
        updateMessage(pm);
        if (onPublicChatMsgListener != null) {
            onPublicChatMsgListener.onPublicChatMsg(msg);
        }
    }

    @Override
    public void onMute(boolean isMute) {
        // A system line appears only when setMute returns true; a first argument of true marks a
        // self mute.
        if (setMute(true, isMute)) {
            onSysMsg(context.getString(isMute ? R.string.gs_chat_self_mute : R.string.gs_chat_self_unmute));
        }
    }

    @Override
    public void onRoomMute(boolean isMute) {
        // A first argument of false marks the room-wide mute.
        if (setMute(false, isMute)) {
            onSysMsg(context.getString(isMute ? R.string.gs_chat_room_mute : R.string.gs_chat_room_unmute));
        }
    }

    @Override
    public void onPublish(boolean isPlaying) {
        // A publish state change always adds a system line, unlike the mute changes.
        onSysMsg(context.getString(isPlaying ? R.string.gs_chat_publish_playing : R.string.gs_chat_publish_pause));
    }

    /**
     * type 为 "user" 时删除该用户的全部消息，否则按消息id删除
     */
    @Override
    public void onChatcensor(final String type, final String id) {
        // The removal runs on a pool thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("user".equals(type)) {
                        // A "user" censor parses id as a user id; a non-numeric id throws, and the
                        // exception is only logged.
                        MsgQueue.getIns().removeMsg(Long.parseLong(id), "");
                    } else {
                        // Otherwise id is a message id, passed with user id 0.
                        MsgQueue.getIns().removeMsg(0L, id);
                    }
                } catch (Exception e) {
                    GenseeLog.w(TAG, "onChatcensor " + type + " " + id + " " + e);
                }
            }
        });
    }

    @Override
    public void onReconnection() {
        // Reconnection keeps the existing list; only a log line is written.
        GenseeLog.i(TAG, "onReconnection, chat list kept");
    }

    @Override
    public void onStuPriChat(boolean enable) {
        stuPriChatEnable.set(enable);
    }

    /**
     * 系统消息：加入聊天列表并在顶部滚动显示
     */
    public void onSysMsg(String text) {
        SysMessage msg = new SysMessage();
        msg.setText(text);
        msg.setRich(text);
        // Stamped with the current time in milliseconds.
        msg.setTime(Calendar.getInstance().getTimeInMillis());
        updateMessage(msg);
        if (onChatTopMsgTipListener != null) {
            // Also shown in the top bar when a tip listener is set.
            onChatTopMsgTipListener.onBraodcastMsg(text);
        }
    }

    /**
     * 打赏提示；以自己名字开头的记为自己发出
     */
    public void addTipMessage(String text) {
        TipMessage msg = new TipMessage();
        msg.setText(text);
        msg.setRich(text);
        msg.setTime(Calendar.getInstance().getTimeInMillis());
        UserInfo self = getSelf();
        // A tip whose text starts with your own name is marked as sent by self; a null name or
        // null text leaves it unmarked.
        if (self != null && self.getName() != null && text != null && text.startsWith(self.getName())) {
            msg.setSendUserId(self.getId());
            msg.setSendUserName(self.getName());
        }
        updateMessage(msg);
    }
}
