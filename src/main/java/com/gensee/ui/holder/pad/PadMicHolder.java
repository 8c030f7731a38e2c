/*
 * Wraps a mic area made of two containers and a MicShockView level meter. Tapping either
 * container, or calling closeMic, calls PlayerLive.acceptOpenMic(false). onLevel feeds the meter
 * and onDestroy releases it.
 */
package com.gensee.ui.holder.pad;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.view.MicShockView;
import com.gensee.wentao.R;

public class PadMicHolder extends BaseHolder {
    private RelativeLayout relMic;
    private RelativeLayout relMicView;
    private MicShockView mMicShockView;
    public PadMicHolder(View rootView, Object info) {
        super(rootView, info);

    }

    @Override
    protected void initData(Object info) {

    }

    @Override
    protected void initComp(Object info) {
        relMic = (RelativeLayout) findViewById(R.id.pad_mic_rel);
        relMicView = (RelativeLayout) findViewById(R.id.pad_mic_view_rel);
        mMicShockView = ((MicShockView) findViewById( R.id.micShockView));
        // The meter shows 100 until the first onLevel call.
        mMicShockView.setPercent(100);
        // Taps are enabled when info is null or Boolean.TRUE, and stay off for Boolean.FALSE; any
        // other non-null type fails the Boolean cast.
        if(info == null || (((Boolean)info) == true)){
        	relMicView.setOnClickListener(this);
            relMic.setOnClickListener(this);        	
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pad_mic_rel:
            case R.id.pad_mic_view_rel: {
                PlayerLive.getIns().acceptOpenMic(false);
                break;
            }
        }
    }

    public void setMicVisible(boolean bVisible){
        if(relMic != null){
            relMic.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        }
        if(relMicView != null){
            relMicView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * level is passed straight through as the meter's percentage.
     */
    public void onLevel(int level){
        mMicShockView.setPercent(level);
    }

    public void onDestroy(){
        mMicShockView.release();
    }

    /**
     * Goes through the click path with relMic, whose id matches the first case, so it works even
     * when the click listeners were never attached.
     */
    public void closeMic(){
        onClick(relMic);
    }
}
