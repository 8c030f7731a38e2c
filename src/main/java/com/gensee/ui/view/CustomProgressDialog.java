/*
 * Loading dialog with an optional message line. show(msg, cancelable, listener) applies all three
 * settings before displaying.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.gensee.utils.ResManager;

/**
 * 加载中对话框：转圈和一行文字
 */
public class CustomProgressDialog extends Dialog {
    private final TextView tvMsg;

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(ResManager.getLayoutId("gs_progress_dialog"));
        tvMsg = (TextView) findViewById(ResManager.getId("gs_progress_msg"));
    }

    public void show(String msg, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        tvMsg.setText(msg);
        // A null or empty message hides the TextView so the spinner stands alone, while " " still
        // shows.
        tvMsg.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
        setCancelable(cancelable);
        // The listener is replaced on each call, including by null.
        setOnCancelListener(cancelListener);
        show();
    }
}
