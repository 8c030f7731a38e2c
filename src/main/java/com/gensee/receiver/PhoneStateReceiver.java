/*
 * Reacts to phone-state broadcasts by switching the live player's audio setting to match the call
 * state.
 */
package com.gensee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.gensee.core.PlayerLive;
import com.gensee.player.Player;
import com.gensee.utils.GenseeLog;

/**
 * 来电时静音直播，挂断后恢复
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        GenseeLog.d("PhoneStateReceiver", "onReceive state:" + state);
        Player player = PlayerLive.getIns().getmPlayer();
        // A broadcast without a state, or one that arrives when no player exists, changes nothing.
        if (state == null || player == null) {
            return;
        }
        // Passes true while ringing or off-hook, and false once the state returns to idle.
        player.audioSet(!TelephonyManager.EXTRA_STATE_IDLE.equals(state));
    }
}
