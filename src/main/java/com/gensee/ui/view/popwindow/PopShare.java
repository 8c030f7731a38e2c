/*
 * Popup that forwards any click it handles to a listener supplied when it is shown and then
 * dismisses itself; it is shown centered in the anchor's window.
 */
package com.gensee.ui.view.popwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class PopShare extends PopupWindow implements View.OnClickListener {

    private View.OnClickListener mClickListener;

    public PopShare(Context context) {
        // -1 is the column count used when the caller gives none.
        this(context, -1);
    }

    public PopShare(Context context, int column) {
        super(context);

        initView(context, column);
    }

    private void initView(Context context, int column) {
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null)
            mClickListener.onClick(v);
        dismiss();
    }

    public void showAtLocation(View anchor, View.OnClickListener listener) {
        // The listener is replaced even when the popup is already showing, so the latest caller
        // receives clicks.
        mClickListener = listener;

        if (!isShowing())
            showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
