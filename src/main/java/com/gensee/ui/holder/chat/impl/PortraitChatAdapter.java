/*
 * Turns each chat message into one rich-text line for a portrait chat list: an optional colored
 * sender label followed by the message content in white. createView inflates the row and stores
 * the context and two pixel paddings; createViewHolder wraps the row in a holder. The holder's
 * initView finds the text view and its container, and initValue builds the markup from the message
 * type. initValue reads the context and paddings set in createView.
 */
package com.gensee.ui.holder.chat.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.common.RoleType;
import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.view.MyTextViewEx;
import com.gensee.wentao.R;

public class PortraitChatAdapter extends AbstractAdapter {
    public static final String TAG = "PortraitChatAdapter";
    /**
     * Set in createView; initValue reads it for strings and colors.
     */
    private Context context;
    private int paddingH;
    private int paddingV;

    @Override
    protected View createView(Context context) {
        this.context = context;
        // 8 dp and 5 dp are converted to pixels for the screen density and truncated by the int
        // cast, so a density of 2.0 gives 16 and 10. Only tip rows use this padding.
        paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        return LayoutInflater.from(context).inflate(R.layout.gs_public_chat_item, null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View view) {
        return new PublicChatViewHolder(view);
    }

    /**
     * Binds one row; it keeps the text view and its container so initValue can restyle them on
     * each bind.
     */
    private class PublicChatViewHolder extends AbstractViewHolder {
        private MyTextViewEx tv_msg_content;
        private View ly_msg_item;

        public PublicChatViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void initView(View convertView) {
            tv_msg_content = convertView.findViewById(R.id.gs_tv_msg_content);
            ly_msg_item = convertView.findViewById(R.id.gs_ly_msg_item);
        }

        @Override
        public void initValue(int position) {
            // Each item is cast to AbsChatMessage, and the instanceof checks below choose the
            // label and the text.
            AbsChatMessage abstractChatMsg = (AbsChatMessage) getItem(position);
            String sendUserName = "";
            String msgRich = abstractChatMsg.getRich();
            // Default label color, kept for system messages and for public senders who are not
            // host.
            String nameColor = "#28b28b";
            // Rows are reused, so background and padding are reset on every bind; the tip and
            // red-packet branches then set their own again.
            ly_msg_item.setBackgroundColor(ly_msg_item.getResources().getColor(R.color.gs_transparent));
            tv_msg_content.setBackgroundColor(context.getResources().getColor(R.color.gs_transparent));
            tv_msg_content.setPadding(0, 0, 0, 0);
            UserInfo userInfo = PlayerLive.getIns().getSelf();
            // A sender id of 0 turns off the "me" replacement in tips and public messages, and the
            // host color.
            long senderId = abstractChatMsg.getSendUserId();
            boolean isHost = RoleType.isHost(abstractChatMsg.getSenderRole());
            if (abstractChatMsg instanceof TipMessage) {
                // A tip sent by the local user gets its first word replaced by the "me" string.
                // The text after the first space is kept: "A joined now" becomes "<me>
                // joined now".
                if (0 != senderId && null != userInfo
                        && userInfo.getId() == senderId && !TextUtils.isEmpty(msgRich)) {
                    if (msgRich.contains(" ")) {
                        msgRich = context.getResources().getString(R.string.chat_me) + " " + msgRich.substring(msgRich.indexOf(" ") + 1);
                    }
                }
                tv_msg_content.setBackgroundResource(R.drawable.ic_pure_video_chat_item_bg);
                tv_msg_content.setPadding(paddingH, paddingV, paddingH, paddingV);
            }
            // The rich text is split at its last space and the tail is shown in red. A rich text
            // with no space is shown wholly in red.
            if (abstractChatMsg instanceof HongbaoMessage) {
                // For "Ann sent 5" the last space is at index 8, so "Ann sent" stays plain and "
                // 5", with its leading space, turns red. The background goes on the container
                // here, not on the text view.
                int position1 = Math.max(0, abstractChatMsg.getRich().lastIndexOf(" "));
                String msg1=  abstractChatMsg.getRich().substring(0,position1);
                String msg2 = abstractChatMsg.getRich().substring(position1, abstractChatMsg.getRich().length());
                ly_msg_item.setBackgroundResource(R.drawable.ic_pure_video_chat_item_bg);
                msgRich = msg1 + "<font color=\"" + "#f1473a" + "\">"
                        +  msg2 + "</font>";
            } else if (abstractChatMsg instanceof SysMessage) {
                nameColor = "#28b28b";
                sendUserName = context.getResources().getString(R.string.gs_chat_sys);
            } else if (abstractChatMsg instanceof PublicMessage) {
                // The name is shortened by formatUserNameLength. A local sender then shows the
                // "me" string instead, and keeps the host color if the sender is host.
                sendUserName = GenseeUtils.formatUserNameLength(abstractChatMsg.getSendUserName());
                if (0 != senderId) {
                    if (isHost) {
                        nameColor = "#f7ba2a";
                    }

                    if (null != userInfo && userInfo.getId() == senderId) {
                        sendUserName = context.getResources().getString(R.string.chat_me);
                    }
                }
            } else if (abstractChatMsg instanceof PrivateMessage) {
                if (null != userInfo) {
                    if (senderId == userInfo.getId()) {
                        // A private message sent by the local user reads "me to receiver say", and
                        // a received one reads "sender to me say", with a space after each part.
                        // If the local user is unknown, the label stays empty and only the content
                        // shows.
                        sendUserName = context.getResources().getString(R.string.chat_me) + " ";
                        sendUserName = sendUserName + context.getResources().getString(R.string.chat_to) + " ";
                        sendUserName = sendUserName + GenseeUtils.formatUserNameLength(((PrivateMessage) abstractChatMsg).getReceiveName()) + " ";
                        sendUserName = sendUserName + context.getResources().getString(R.string.chat_say) + " ";
                    } else {
                        sendUserName = GenseeUtils.formatUserNameLength(abstractChatMsg.getSendUserName()) + " ";
                        sendUserName = sendUserName + context.getResources().getString(R.string.chat_to) + " ";
                        sendUserName = sendUserName + context.getResources().getString(R.string.chat_me) + " ";
                        sendUserName = sendUserName + context.getResources().getString(R.string.chat_say) + " ";
                    }
                } else
                    GenseeLog.d(TAG, "privatemsg error = " + abstractChatMsg);

            } else
                GenseeLog.d(TAG, "privatemsg error = " + abstractChatMsg);
            String content = msgRich;
            // Strip a single wrapping <span> element from plain public messages
            if (abstractChatMsg instanceof PublicMessage && msgRich.equals(abstractChatMsg.getText())) {
                // "<span>hi</span>" is 15 characters long, so substring(6, 8) gives "hi"; 6 and 7
                // are the lengths of the opening and closing tags. Only the exact lowercase or
                // uppercase tag pairs are stripped.
                if ((msgRich.startsWith("<span>") && msgRich.endsWith("</span>")) ||
                        (msgRich.startsWith("<SPAN>") && msgRich.endsWith("</SPAN>")))
                    content = msgRich.substring(6, msgRich.length() - 7);
            }
            // An empty label, as for tips and red packets, adds no colored prefix, so the row
            // holds only the white content.
            if (!TextUtils.isEmpty(sendUserName))
                sendUserName = "<font color=\"" + nameColor + "\">"
                        + sendUserName + " " + "</font>";

            sendUserName += "<font color=\"" + "white" + "\">"
                    + content + "</font>";
            // The label and content are joined into a single markup string and handed to
            // setRichText as one value.
            tv_msg_content.setRichText(sendUserName);
        }
    }
}
