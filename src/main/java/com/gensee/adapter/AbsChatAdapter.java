/*
 * Binds chat messages to list row views and picks the layout from the message type. System
 * messages show a tip prefix in colour plus a delete icon. Private messages build a "sender to
 * receiver says" line with both names coloured. Public messages show only the sender name. Private
 * and public rows then show an hh:mm:ss time and rich content. Subclasses supply every view,
 * string and colour resource id, and the listener supplies the current user's id so that user's
 * name can be shown with the "me" string.
 */
package com.gensee.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.view.MyTextViewEx;

public abstract class AbsChatAdapter extends AbstractAdapter {
    private Context mContext;
    public OnChatAdapterListener onChatAdapterListener;

    public void setOnChatAdapterListener(OnChatAdapterListener onChatAdapterListener) {
        this.onChatAdapterListener = onChatAdapterListener;
    }

    /**
     * With no listener this returns -1, so only a message whose user id is also -1 would count as
     * the current user's.
     */
    private long getSelfId() {
        if (onChatAdapterListener != null) {
            return onChatAdapterListener.getSelfId();
        }
        return -1;
    }

    public AbsChatAdapter(Context context) {
        mContext = context;
    }

    public abstract class AbsChatViewHolder extends AbstractViewHolder implements View.OnClickListener {
        public AbsChatViewHolder(View view) {
            super(view);
        }

        /**
         * These fields have no initializers, so the values set by initView, which runs inside the
         * super constructor, are not reset once that constructor returns.
         */
        private TextView mChatNameText;
        private TextView mChatTimeText;
        private MyTextViewEx mMyTextViewEx;
        private ImageView mChatDeleteSysteContext;
        private MyTextViewEx mMyTextViewConS;
        private long mCurrentTime;

        @Override
        public void initView(View view) {
            mChatNameText = (TextView) view.findViewById(getChatNameEdtid());
            mChatTimeText = (TextView) view.findViewById(getChatTimeTvid());
            mMyTextViewEx = (MyTextViewEx) view.findViewById(getChatContentTvId());
            mMyTextViewConS = (MyTextViewEx) view.findViewById(getChatSysTvId());
            mChatDeleteSysteContext = (ImageView) view.findViewById(getChatSysDelIvId());
        }

        @Override
        public void initValue(final int positon) {
            // A null item leaves the row exactly as it was last bound.
            final AbsChatMessage mAbsChatMessage = (AbsChatMessage) getItem(positon);
            if (mAbsChatMessage == null) {
                return;
            }
            // Starts the name colour at black on each bind; only the public-message branch sets a
            // different colour afterwards.
            mChatNameText.setTextColor(mChatNameText.getContext().getResources().getColor(android.R.color.black));
            // The click removes the item at the position captured at bind time from objectList and
            // from MsgQueue, then refreshes the list.
            mChatDeleteSysteContext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    objectList.remove(positon);
                    MsgQueue.getIns().deleteMsg(mAbsChatMessage);
                    notifyDataSetChanged();
                }
            });
            if (mAbsChatMessage instanceof SysMessage) {
                String sysMsgtiptitle = mContext.getResources().getString(getSysMsgTipId());
                // This is the length of the tip prefix, so the colour span covers only the prefix
                // and not the message text after it.
                int Color1 = sysMsgtiptitle.length();
                String sysMsgrich = sysMsgtiptitle + mAbsChatMessage.getRich();
                SpannableStringBuilder mSpannableString = new SpannableStringBuilder(sysMsgrich);
                mSpannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(getSysMsgColorId())),
                        0, Color1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mMyTextViewConS.setText(mSpannableString);
                mChatNameText.setVisibility(View.GONE);
                mChatTimeText.setVisibility(View.GONE);
                mMyTextViewEx.setVisibility(View.GONE);
                mMyTextViewConS.setVisibility(View.VISIBLE);
                mChatDeleteSysteContext.setVisibility(View.VISIBLE);
            } else if (mAbsChatMessage instanceof PrivateMessage) {

                onTimeTextViewGoneVis();
                PrivateMessage mPrivateMessage = (PrivateMessage) mAbsChatMessage;
                String sendMsgName;
                int Color1;
                // When the sender is the current user, the "me" string replaces the sender's name.
                // Color1 is the sender part's length and is used as the first span's end.
                if (mPrivateMessage.getSendUserId() == getSelfId()) {
                    sendMsgName = mContext.getResources().getString(getChatmeTipStrId());
                    Color1 = sendMsgName.length();
                } else {
                    sendMsgName = mPrivateMessage.getSendUserName();
                    Color1 = sendMsgName.length();

                }

                String saymeSay;
                int Color2;
                int Color3;
                // Color2 is the length of the " to " connector and Color3 is the receiver part's
                // length. For example, with "Ann", "to" and "Bob", Color2 = 1+2+1 = 4, so the
                // second span runs from 3+4 = 7 to 7+3 = 10 and covers "Bob" in "Ann to Bob says".
                if (mPrivateMessage.getReceiveUserId() == getSelfId()) {
                    saymeSay = sendMsgName + " " + mContext.getResources().getString(getChattoStrId()) + " " + mContext.getResources().getString(getChatmeTipStrId()) + " " + mContext.getResources().getString(getChatsayStrId());
                    Color2 = " ".length() + mContext.getResources().getString(getChattoStrId()).length() + " ".length();
                    Color3 = mContext.getResources().getString(getChatmeTipStrId()).length();
                } else {
                    saymeSay = sendMsgName + " " + mContext.getResources().getString(getChattoStrId()) + " " + mPrivateMessage.getReceiveName() + " " + mContext.getResources().getString(getChatsayStrId());
                    Color2 = " ".length() + mContext.getResources().getString(getChattoStrId()).length() + " ".length();
                    Color3 = mPrivateMessage.getReceiveName().length();
                }

                SpannableStringBuilder mSpannableString = new SpannableStringBuilder(saymeSay);
                mSpannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(getSysMsgColorId())),
                        0, Color1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mSpannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(getSysMsgColorId())),
                        Color1 + Color2, Color1 + Color2 + Color3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mChatNameText.setText(mSpannableString);
                // Only the private and public branches fill the time and content views, so this
                // runs after onTimeTextViewGoneVis has made those views visible.
                onTimeTextView(positon);
            } else if (mAbsChatMessage instanceof PublicMessage) {
                onTimeTextViewGoneVis();
                final PublicMessage mPublicMessage = (PublicMessage) mAbsChatMessage;

                if (mPublicMessage.getSendUserId() == getSelfId()) {
                    mChatNameText.setText(mContext.getResources().getString(getChatmeTipStrId()));
                } else {
                    mChatNameText.setText(mPublicMessage.getSendUserName());
                }
                mChatNameText.setTextColor(mContext.getResources().getColor(getSysMsgColorId()));
                onTimeTextView(positon);
            }
        }

        public void onTimeTextView(int positon) {
            Object obj = getItem(positon);
            if (obj instanceof AbsChatMessage) {
                AbsChatMessage message = (AbsChatMessage) obj;
                // getTime is divided by 1000 and then split into hours, minutes and seconds of the
                // day. The hour is shifted by a fixed 8 and wrapped at 24, with no other time-zone
                // handling. For example, 3661 seconds gives (8+1)%24 = 09, 61/60 = 01 and 61%60 =
                // 01, so the text is "09:01:01".
                mCurrentTime = message.getTime() / 1000;
                mChatTimeText.setText(new StringBuilder().append(
                        String.format("%02d", (8 + mCurrentTime / 3600 % 24) % 24))
                        .append(":")
                        .append(
                                String.format("%02d", mCurrentTime % 3600 / 60))
                        .append(":")
                        .append(
                                String.format("%02d", mCurrentTime % 3600 % 60))
                        .toString());
                mMyTextViewEx.setRichText(message.getRich());
            }
        }

        /**
         * Switches the row to the normal chat layout by hiding the system-message text and the
         * delete icon that a system-message bind may have shown.
         */
        public void onTimeTextViewGoneVis() {
            mChatNameText.setVisibility(View.VISIBLE);
            mChatTimeText.setVisibility(View.VISIBLE);
            mMyTextViewEx.setVisibility(View.VISIBLE);
            mMyTextViewConS.setVisibility(View.GONE);
            mChatDeleteSysteContext.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            notifyDataSetChanged();
        }

        protected abstract int getChatNameEdtid();

        protected abstract int getChatTimeTvid();

        protected abstract int getChatContentTvId();

        protected abstract int getChatmeTipStrId();

        protected abstract int getChattoStrId();

        protected abstract int getChatsayStrId();

        protected abstract int getSysMsgColorId();

        protected abstract int getSysMsgTipId();

        protected abstract int getChatSysTvId();

        protected abstract int getChatSysDelIvId();
    }

    public interface OnChatAdapterListener {
        long getSelfId();
    }

}
