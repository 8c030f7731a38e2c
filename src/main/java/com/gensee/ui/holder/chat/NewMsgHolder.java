package com.gensee.ui.holder.chat;

import android.view.View;
import android.widget.TextView;

import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.ResManager;

/**
 * Banner that shows how many new messages are unread; tapping it asks the listener to jump to the
 * latest messages.
 */
public class NewMsgHolder extends BaseHolder {

    private TextView tvMsg;
    private OnNewMsgListener onNewMsgListener;
    public NewMsgHolder(View itemView, Object extra) {
        super(itemView, extra);
    }

    @Override
    protected void initComp(Object extra) {
        tvMsg = (TextView) findViewById(ResManager.getId("new_msg_tv"));
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNewMsgListener != null) {
                    onNewMsgListener.onNewMsgClick();
                }

            }
        });
    }

    @Override
    protected void initData(Object extra) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The text is updated even when the banner is hidden. A count of zero or less always hides it,
     * whatever bShow is.
     */
    public void setNewMsg(final boolean bShow, final int msgCount) {

        post(new Runnable() {
            @Override
            public void run() {
                show(bShow && msgCount > 0);
                // The new_msg_tip string must contain one integer format specifier, or
                // String.format fails.
                tvMsg.setText(String.format(getString(ResManager.getStringId("new_msg_tip")), msgCount));
            }
        });
    }

    public interface OnNewMsgListener{

        void onNewMsgClick();
    }

    public void setOnNewMsgListener(OnNewMsgListener onNewMsgListener) {
        this.onNewMsgListener = onNewMsgListener;
    }
}
