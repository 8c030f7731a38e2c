/*
 * Shows recorded-playback chat rows: each holder casts its item to VodChatMessage and fills in
 * sender, text and playback time, always using the normal row layout and hiding the system one.
 */
package com.gensee.ui.holder.chat.impl.vod;

import android.view.View;
import android.widget.TextView;

import com.gensee.adapter.AbstractViewHolder;
import com.gensee.entity.chat.VodChatMessage;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.chat.impl.PublicChatAdapter;
import com.gensee.utils.GenseeUtils;

public class VodChatAdapter extends PublicChatAdapter {

    @Override
    protected AbstractViewHolder createViewHolder(View convertView) {
        return new VodChatViewHolder(convertView);
    }

    class VodChatViewHolder extends PublicChatViewHolder {

        public VodChatViewHolder(View view) {
            super(view);
        }

        @Override
        public void initValue(int position) {
            VodChatMessage message = (VodChatMessage) getItem(position);
            tvTitle.setText(message.getSendUserName());
            tvContent.setText(message.getText());
            long ms = message.getRelativeTime();
            ms = ms / 1000;
            // Milliseconds become whole seconds, then hh:mm:ss with hours taken modulo 24:
            // 3,725,000 ms is 3725 s, giving 01:02:05, and 90000 s shows 01:00:00.
            this.tvTime.setText(String.format("%02d", (ms / 3600) % 24 % 24) +
                        ":" + String.format("%02d", (ms % 3600) / 60) +
                        ":" + String.format("%02d", (ms % 3600) % 60));
            normalItemLy.setVisibility(View.VISIBLE);
            sysItemLy.setVisibility(View.GONE);
            // Overwrites the unfiltered sender name set earlier, so the title shows the filtered
            // nickname.
            tvTitle.setText(GenseeUtils.filterNickName(message.getSendUserName()));


            UserInfo userInfo = new UserInfo();
            userInfo.setName(message.getSendUserName());
            userInfo.setRole(message.getSendRole());
        }
    }
}
