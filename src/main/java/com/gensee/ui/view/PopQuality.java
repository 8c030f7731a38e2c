/*
 * Offers a choice between standard and high definition as a dropdown popup. The constructor
 * inflates the layout, wires both rows to onClick, and gives the label of the current choice the
 * selected colour. onClick reports false for the standard row and true for the high-definition
 * row, then dismisses. showWindow places the popup relative to an anchor view with a fixed offset.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.utils.ResManager;

/**
 * 点播清晰度
 */
public class PopQuality extends PopupWindow implements View.OnClickListener {

    private OnQualityClick onQualityClick;
    private boolean isHD = true;
    private TextView tvSd, tvHd;
    private float density = 0;

    /**
     * 自定义的窗体
     *
     * @param context
     */
    public PopQuality(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param onQualityClick
     * @param isHD           true 默认高清
     */
    public PopQuality(Context context, OnQualityClick onQualityClick, boolean isHD) {
        this(context);
        this.onQualityClick = onQualityClick;
        this.isHD = isHD;
        View v = LayoutInflater.from(context).inflate(ResManager.getLayoutId("pop_quality_layout"), null);
        v.findViewById(ResManager.getId("ll_sd")).setOnClickListener(this);
        v.findViewById(ResManager.getId("ll_hd")).setOnClickListener(this);
        tvSd = (TextView) v.findViewById(ResManager.getId("tv_sd"));
        tvHd = (TextView) v.findViewById(ResManager.getId("tv_hd"));

        // Only one label is recoloured; the other keeps the layout's default colour.
        if (isHD) {
            tvHd.setTextColor(context.getResources().getColor(ResManager.getColorId("pop_quality_text_select")));
        } else {
            tvSd.setTextColor(context.getResources().getColor(ResManager.getColorId("pop_quality_text_select")));
        }

        this.setContentView(v);

        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // setBackgroundDrawable：告诉popwindow要保存上一个界面的状态，要显示在它之上
        this.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        // No callback means the tap is ignored and the popup stays visible.
        if (null == onQualityClick) {
            return;
        }
        if (v.getId() == ResManager.getId("ll_sd")) {
            onQualityClick.onQuality(false);
        } else if (v.getId() == ResManager.getId("ll_hd")) {
            onQualityClick.onQuality(true);
        }
        dismiss();
    }

    /**
     * Display density is looked up on first use and cached; 0 means not yet read.
     */
    private float getDensity(Context context) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * 显示popupWindow
     *
     * @param v
     */
    public void showWindow(View v) {
        int x = 0;
        int y = 0;

        // Shifts left by the anchor's full width and up by 11.5 dp; at density 3.0 the y offset is
        // -34.5, truncated to -34 px.
        x = (int) (-v.getWidth());
        y = (int) (-(11.5) * getDensity(v.getContext()));
        this.showAsDropDown(v, x, y);
    }

    public interface OnQualityClick {
        void onQuality(boolean isHd);
    }

}
