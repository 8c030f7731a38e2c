/*
 * Fills chat rows that have a title, a time and a content field, and switches each row between a
 * normal layout and a system-message layout. createView inflates the row, and createViewHolder
 * builds a holder whose initView finds the views. initValue first sets the shared fields and then
 * branches on the message type. System rows carry a delete button, which removes the message both
 * from the adapter's objectList and from the MsgQueue singleton before the list refreshes. Public
 * and private messages get their titles recolored or rewritten from the sender's role and whether
 * the sender is the local user.
 */
package com.gensee.ui.holder.chat.impl;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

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
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.MyTextViewEx;
import com.gensee.wentao.R;

public class PublicChatAdapter extends AbstractAdapter {

    private Context context;

    @Override
    protected View createView(Context context) {
        this.context = context;
        return LayoutInflater.from(context).inflate(R.layout.public_chat_item, null);
    }

    @Override
    protected AbstractViewHolder createViewHolder(View view) {
        return new PublicChatViewHolder(view);
    }

    /**
     * Holds the views of both layouts, so one recycled row can show either kind.
     */
    public class PublicChatViewHolder extends AbstractViewHolder {

        protected TextView tvTitle;
        protected TextView tvTime;
        protected MyTextViewEx tvContent;
        protected MyTextViewEx sysContent;
        protected View normalItemLy;
        protected View sysItemLy;


        private View sysMsgDelete;

        public PublicChatViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void initView(View convertView) {
            tvTitle = convertView.findViewById(R.id.title_tv);
            tvTime = convertView.findViewById(R.id.time_tv);
            tvContent = convertView.findViewById(R.id.content_tv);
            normalItemLy = convertView.findViewById(R.id.public_chat_item_normal);
            sysContent = convertView.findViewById(R.id.sys_content_tv);
            sysMsgDelete = convertView.findViewById(R.id.sys_msg_delete);
            sysItemLy = convertView.findViewById(R.id.public_chat_item_sys);
        }

        @Override
        public void initValue(final int position) {
            // The context is taken from the bound view, so this method does not need the adapter's
            // context field.
            final Context context = tvTitle.getContext();
            final AbsChatMessage chatMessage = (AbsChatMessage) getItem(position);
            // Title and content are set first for every type. Later branches overwrite the title
            // for public and private messages, and for other types these raw values stay.
            tvTitle.setText(chatMessage.getSendUserName());
            tvContent.setChatContent(chatMessage.getText(), chatMessage.getRich());
            // The time is in milliseconds and becomes seconds here. For 72065 s the hour is (20 +
            // 8) % 24 = 4, the minute is 65 / 60 = 1 and the second is 5, which gives "04:01:05";
            // time % 3600 % 60 equals time % 60.
            long time = chatMessage.getTime() / 1000;
            // Time of day shown in UTC+8
            String timeStr = String.format("%02d", (time / 3600 % 24 + 8) % 24) + ":" + String.format("%02d", (time % 3600) / 60) + ":" + String.format("%02d", time % 3600 % 60);
            tvTime.setText(timeStr);

            // Both layouts are set on every bind, before red-packet messages return, because item
            // views are reused across message types.
            sysItemLy.setVisibility(View.GONE);
            normalItemLy.setVisibility(View.VISIBLE);
            // A red-packet row keeps the raw name and content set above, with no extra coloring.
            if (chatMessage instanceof HongbaoMessage) {
                return;
            }
            // Tips return after the system layout has been hidden above.
            if (chatMessage instanceof TipMessage) {
                return;
            }
            if (chatMessage instanceof SysMessage) {
                // The system label and the text are combined into one Html span in the system
                // layout, and the normal layout is hidden.
                String sysTitle = context.getResources().getString(R.string.gs_chat_sys);
                Spanned sysSpanned = Html.fromHtml("<font color='" + context.getResources().getColor(R.color.common_green) + "'>" + sysTitle
                        + " </font><font color='" + context.getResources().getColor(R.color.public_chat_item_default_content) + "'>" + chatMessage.getText() + " </font>");
                sysContent.setText(sysSpanned);
                normalItemLy.setVisibility(View.GONE);
                sysItemLy.setVisibility(View.VISIBLE);
                // The listener is replaced on each bind. A click removes the item at the bound
                // position from objectList, deletes the same message from MsgQueue, and calls
                // notifyDataSetChanged so the rows are bound again.
                sysMsgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        objectList.remove(position);
                        MsgQueue.getIns().deleteMsg(chatMessage);
                        notifyDataSetChanged();
                    }
                });
                return;
            }
            if (chatMessage instanceof PublicMessage) {
                // The name is passed through filterNickName. The content color is set again
                // because a reused row may carry the color of an earlier message.
                tvTitle.setText(GenseeUtils.filterNickName(chatMessage.getSendUserName()));
                UserInfo userInfo = PlayerLive.getIns().getSelf();
                tvContent.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_content")));

                // A host who is the local user shows "me" in default_tip color, other hosts use
                // host_tip, the local user alone shows "me" in self_title, and every other sender
                // also uses host_tip.
                if (0 != chatMessage.getSendUserId()) {
                    boolean isHost = RoleType.isHost(chatMessage.getSenderRole());
                    boolean isSelf = false;
                    if (null != userInfo && userInfo.getId() == chatMessage.getSendUserId()) {
                        isSelf = true;
                    }

                    if (isHost && isSelf) {
                        tvTitle.setText(context.getResources().getString(ResManager.getStringId("gs_chat_me")));
                        tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_tip")));
                    } else if (isHost) {
                        tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_host_tip")));
                    } else if (isSelf) {
                        tvTitle.setText(context.getResources().getString(ResManager.getStringId("gs_chat_me")));
                        tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_self_title")));
                    } else {
                        tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_host_tip")));

                    }
                } else {
                    // When the sender id is 0, the filtered name stays and gets the default_tip
                    // color.
                    tvTitle.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_tip")));
                }
            } else if (chatMessage instanceof PrivateMessage) {
                UserInfo userInfo = PlayerLive.getIns().getSelf();
                tvContent.setTextColor(context.getResources().getColor(ResManager.getColorId("public_chat_item_default_content")));
                if (null != userInfo) {
                    Spanned spanned;
                    // Own messages read "me to receiver say", and received ones read "sender to me
                    // say". Each part is a font span followed by a space, in common_green or
                    // self_title.
                    if (chatMessage.getSendUserId() == userInfo.getId()) {
                        spanned = Html.fromHtml("<font color='" + context.getResources().getColor(R.color.common_green) + "'>" + context.getResources().getString(R.string.gs_chat_me)
                                + " </font><font color='" + context.getResources().getColor(R.color.public_chat_item_self_title) + "'>"
                                + context.getResources().getString(R.string.gs_chat_to) + " </font><font color='" + context.getResources().getColor(R.color.common_green) + "'>"
                                + GenseeUtils.filterNickName(((PrivateMessage) chatMessage).getReceiveName())
                                + " </font><font color='" + context.getResources().getColor(R.color.public_chat_item_self_title) + "'>"
                                + context.getResources().getString(R.string.gs_chat_say) + " </font>");
                    } else {
                        spanned = Html.fromHtml("<font color='" + context.getResources().getColor(R.color.common_green) + "'>" + GenseeUtils.filterNickName(chatMessage.getSendUserName())
                                + " </font><font color='" + context.getResources().getColor(R.color.public_chat_item_self_title) + "'>"
                                + context.getResources().getString(R.string.gs_chat_to) + " </font><font color='" + context.getResources().getColor(R.color.common_green) + "'>"
                                + context.getResources().getString(R.string.gs_chat_me) + " </font><font color='" + context.getResources().getColor(R.color.common_green) + "'>"
                                + context.getResources().getString(R.string.gs_chat_say) + " </font>");

                    }
                    // This title replaces the sender name set at the top. If the local user is
                    // unknown, only a log line is written and the raw sender name stays.
                    tvTitle.setText(spanned);
                } else
                    GenseeLog.d("publicchatadapter", "privatemsg error = " + chatMessage);

            }
        }
    }
}
