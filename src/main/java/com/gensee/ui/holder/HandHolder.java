/*
 * Drives a raise-hand button. A tap sends PlayerLive a raise or lower request, chosen by whether
 * the hand image is selected, then notifies the OnHandHolderListener passed as data. The selected
 * state and the time label change only through updateHand, so the button shows what the caller
 * reports and not the tap itself. setIsBg decides whether updateHand also swaps the background
 * drawable.
 */
package com.gensee.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.utils.ResManager;

public class HandHolder extends BaseHolder {
    private ImageView imgHand;
    private TextView txtHandTime;
    private View linHand;
    private OnHandHolderListener onHandHolderListener;
    /**
     * Defaults to true, so the background drawable changes unless setIsBg(false) is called.
     */
    private boolean bBg=true;

    public HandHolder(View converView, Object data) {
        super(converView, data);
    }

    public void setIsBg(boolean isBackground){
        bBg=isBackground;
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object data) {
        onHandHolderListener = (OnHandHolderListener) data;
        linHand = findViewById(ResManager.getId("linHand"));
        linHand.setOnClickListener(this);
        imgHand = (ImageView) linHand.findViewById(ResManager.getId("imgHand"));
        txtHandTime = (TextView)linHand.findViewById(ResManager.getId("txtHandTime"));
    }

    /**
     * Visible only when vis is true, the activity reports the live session as started, and
     * PlayerLive allows the hand; any false hides it with GONE.
     */
    public void setImageHandVisible(boolean vis) {
        linHand.setVisibility((vis && ((BaseWatchActivity) getContext()).isLiveStart()
                && PlayerLive.getIns().isShowHand()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("linHand")) {
            // A selected image sends false and an unselected one sends true.
            if (imgHand.isSelected()) {
                PlayerLive.getIns().roomHandlUp(false);
            } else {
                PlayerLive.getIns().roomHandlUp(true);
            }

            // The listener is null when null data was passed.
            if (onHandHolderListener != null) {
                onHandHolderListener.onImageHandSelect();
            }
        }
    }

    public void updateHand(String time, boolean isFlag) {
        txtHandTime.setText(time);
        if (isFlag) {
            imgHand.setSelected(true);
            // The background is set only when the label goes from hidden to visible, so later
            // calls with isFlag true update only the text.
            if (txtHandTime.getVisibility() != View.VISIBLE) {
                txtHandTime.setVisibility(View.VISIBLE);
                if(bBg) {
                    linHand.setBackgroundResource(ResManager.getDrawableId("icon_hand_bg"));
                }
            }
        } else {
            // Clearing the flag hides the time label and deselects the image, and also resets the
            // background when bBg is true.
            txtHandTime.setVisibility(View.GONE);
            if(bBg) {
                linHand.setBackgroundResource(ResManager.getDrawableId("gs_cycle_gray_bg"));
            }
            imgHand.setSelected(false);
        }
    }

    public interface OnHandHolderListener {
        public void onImageHandSelect();
    }

}
