/*
 * Builds a wrap-content dropdown with a network-switch entry and a diagnose entry, and passes a
 * tap on either to the OnMoreItemClick callback before dismissing itself. The network-switch entry
 * appears only when PlayerLive reports it enabled. showWindow anchors the popup under a view with
 * a fixed upward offset.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gensee.core.PlayerLive;
import com.gensee.utils.ResManager;

/**
 * 点播更多功能弹窗
 *
 */
public class PopMore extends PopupWindow implements View.OnClickListener {

    private float density = 0;

    private OnMoreItemClick itemClick;

    /**
     * 自定义的窗体
     *
     * @param context
     */
    public PopMore(Context context) {
        super(context);
    }

    public PopMore(Context context, OnMoreItemClick onMoreItemClick) {
        this(context);
        this.itemClick = onMoreItemClick;
        View v = LayoutInflater.from(context).inflate(ResManager.getLayoutId("pop_more_layout"), null);

        View idcView = v.findViewById(ResManager.getId("txtNetSwitch"));
        idcView.setOnClickListener(this);
        // GONE rather than INVISIBLE, so the hidden entry takes no space in the popup.
        idcView.setVisibility(PlayerLive.getIns().isShownetSwitch() ? View.VISIBLE : View.GONE);

        View sendMsgView = v.findViewById(ResManager.getId("txtDiagnose"));
        sendMsgView.setOnClickListener(this);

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
        // With no callback the tap is ignored and the popup stays open.
        if (null == itemClick) {
            return;
        }
        if (v.getId() == ResManager.getId("txtNetSwitch")) {
            itemClick.onSelectIdc();
        } else if (v.getId() == ResManager.getId("txtDiagnose")) {
            itemClick.onItemSendErrorMsg();
        }
        dismiss();
    }

    /**
     * Display density is read once and cached; 0 marks it as not yet read.
     */
    private float getDensity(Context context) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public void showWindow(View v, boolean bFullScreen) {
        int x = 0;
        int y = 0;

        // Shifts by the anchor width minus getWidth() and lifts the popup 11.5 dp; at density 2.0,
        // y is -23 px.
        x = (int) (v.getWidth() - getWidth());
        y = (int) (-11.5 * getDensity(v.getContext()));
        this.showAsDropDown(v, x, y);
    }

    public interface OnMoreItemClick {

        void onSelectIdc();

        void onItemSendErrorMsg();
    }
}
