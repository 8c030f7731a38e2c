/*
 * Builds the "more" dropdown menu for the live view from a layout, wiring the network-switch entry
 * to onSelectIdc and the diagnose entry to onItemSendErrorMsg on the supplied callback. The window
 * is sized to wrap its content, has a transparent background and is focusable. showWindow drops it
 * below an anchor, shifted upward by a density-scaled amount. update() reapplies hiding of the
 * live-switch and start items before the platform refresh, so each refresh leaves them hidden.
 */
package com.gensee.ui.view.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;
import com.gensee.wentao.R;

/**
 * Only the two entries wired in the constructor produce callbacks; the other interface methods are
 * never invoked by this class.
 */
public class PopMore extends PopupWindow implements View.OnClickListener {

    public interface OnMoreItemClick {

        void onItemBeauty();

        void onItemAsStart();

        void onItemSendErrorMsg();

        void onItemLiveSwitch();

        void onItemSetting();

        void onItemSwitch();

        void onItemShare();

        void onSelectIdc();

        void onItemHongbao();

        void onItemSkinSwitch();
    }

    /**
     * 0 means the screen density has not been read yet.
     */
    private float density = 0;
    private OnMoreItemClick itemClick;
    private TextView tv_hb_record;
    private View hongbaoItem;
    private View beautySwitchItem;
    private View SkinSwitchItem;
    private View setting;
    private View share;
    private View liveSwitch;
    private View asStart;
    private TextView tvLiveSwitch;
    private TextView tvBeautySwitch;
    private TextView tvSkinSwitch;

    public PopMore(Context context, OnMoreItemClick click) {
        // Delegating to the one-argument constructor runs only super(context); everything else is
        // set up below.
        this(context);

        itemClick = click;

        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_more_layout, null);
        PreferUtil.getIns().getBoolean("is.beauty.open", true);
        // Runs before setContentView; it reads only the item fields, not the inflated view.
        updateFirstItem();

        contentView.findViewById(R.id.txtNetSwitch).setOnClickListener(this);
        contentView.findViewById(R.id.txtDiagnose).setOnClickListener(this);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.gs_transparent));
        setOutsideTouchable(false);
        // Being focusable lets the popup receive key events while shown.
        setFocusable(true);
    }

    public PopMore(Context context) {
        super(context);
    }

    private void updateFirstItem() {
        // These items are never bound from the layout, so they may be absent
        if (liveSwitch != null) {
            liveSwitch.setVisibility(View.GONE);
        }
        if (asStart != null) {
            asStart.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no callback the click is ignored and the popup stays open.
        if (itemClick == null) {
            return;
        }

        int vId = v.getId();
        if (vId == R.id.txtNetSwitch) {
            itemClick.onSelectIdc();
        } else if (vId == R.id.txtDiagnose) {
            itemClick.onItemSendErrorMsg();
        }
        // Any click on a wired entry closes the menu after its callback has run.
        dismiss();
    }

    private float getDensity(Context context) {
        // The lookup runs on the first call and is then cached; it repeats only if the value read
        // was 0.
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }

        return density;
    }

    public void showWindow(View anchor, boolean slie) {
        // Vertical offset example: at density 2.0 it is (int)(-23.0) = -23 px, and at 1.5 it is
        // (int)(-17.25) = -17, since the cast truncates toward zero.
        showAsDropDown(anchor, anchor.getWidth() - getWidth(), (int) (-11.5 * getDensity(GenseeUtils.getActivityFromView(anchor))));
    }

    @Override
    public void update() {
        updateFirstItem();
        // Hiding first means the platform update sees the final visibility.
        super.update();
    }

    public void showHongbaoRecordRed(boolean show) {
    }
}
