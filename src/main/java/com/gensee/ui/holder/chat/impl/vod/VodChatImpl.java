/*
 * Converts a batch of playback chat records into VodChatMessage objects and hands each to
 * updateMessage in list order; an empty list does nothing.
 */
package com.gensee.ui.holder.chat.impl.vod;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.VodChatMessage;
import com.gensee.holder.chat.impl.AbstractChatImpl;

import java.util.Calendar;
import java.util.List;

public class VodChatImpl extends AbstractChatImpl {

    public void onVodChatMsg(final List<ChatMsg> chatMsgs) {
        for (ChatMsg chatMsg : chatMsgs) {
            VodChatMessage message = new VodChatMessage();
            message.setText(chatMsg.getContent());
            message.setRich(chatMsg.getRichText());
            message.setSendUserId(chatMsg.getSenderId());
            // The record's timestamp is kept as the playback-relative time, while setTime records
            // the device clock at the moment this batch is converted.
            message.setRelativeTime(chatMsg.getTimeStamp());
            message.setTime(Calendar.getInstance().getTimeInMillis());
            message.setSendUserName(chatMsg.getSender());
            message.setSendRole(chatMsg.getSenderRole());
            message.setReceiveUserId(-1L);
            updateMessage(message);
        }
    }
}
