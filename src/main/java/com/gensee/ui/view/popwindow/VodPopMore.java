/*
 * Smaller "more" menu for on-demand playback: only the diagnose entry is wired, calling
 * onItemSendErrorMsg and then dismissing. Layout, sizing and flags match the live menu, and
 * showWindow places it below the anchor using the same density-scaled upward shift.
 */
package com.gensee.ui.view.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.gensee.utils.GenseeUtils;
import com.gensee.wentao.R;

public class VodPopMore extends PopupWindow implements View.OnClickListener {

    public interface OnMoreItemClick {
        void onItemSendErrorMsg();
        /**
         * Declared for callers, but this class never invokes it.
         */
        void onItemShare();
    }

    private View share;
    private float density = 0;
    private OnMoreItemClick itemClick;

    public VodPopMore(Context context, OnMoreItemClick click) {
        this(context);

        itemClick = click;

        View contentView = LayoutInflater.from(context).inflate(R.layout.vod_pop_more_layout,null);
        contentView.findViewById(R.id.txtDiagnose).setOnClickListener(this);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.gs_transparent));
        setOutsideTouchable(false);
        setFocusable(true);

    }

    public VodPopMore(Context context) {
        super(context);
    }

	@Override
    public void onClick(View v) {
		// Without a callback the click is ignored and the menu is not dismissed.
		if (itemClick == null) {
			return;
		}
		if (v.getId() == R.id.txtDiagnose) {
			itemClick.onItemSendErrorMsg();
		}
		dismiss();
	}

    private float getDensity(Context context) {
        // Cached after the first read; 0 marks a value not yet loaded.
        if (density == 0)
            density = context.getResources().getDisplayMetrics().density;

        return density;
    }

    public void showWindow(View anchor, boolean slie) {
        // At density 3.0 the vertical offset is (int)(-34.5) = -34 px.
        showAsDropDown(anchor, anchor.getWidth() - getWidth(), (int) (-11.5 * getDensity(GenseeUtils.getActivityFromView(anchor))));
    }
}
