/*
 * Message dialog built from the close-button layout, with a width that can be reset to the display
 * width after rotation. Builder.create inflates the layout, attaches it as content, and then hands
 * both layout and dialog to the parent builder's create(layout, dialog) to fill them in.
 */
package com.gensee.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gensee.utils.ResManager;

/**
 * BaseActivity的消息对话框：与CustomCloseBtnDialog相同，另外在屏幕旋转后重新铺满宽度
 */
public class CustomDialog extends CustomCloseBtnDialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /** 屏幕方向变化后，对话框宽度跟随屏幕宽度 */
    public void onConfigChanged(Context context) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The context must be an Activity, or this cast throws. The width is read from the default
        // display at call time, so calling this after the orientation change gives the new width.
        params.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        getWindow().setAttributes(params);
    }

    public static class Builder extends CustomCloseBtnDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, ResManager.getStyleId("gs_dialog"));
            android.view.View layout = LayoutInflater.from(context).inflate(
                    ResManager.getLayoutId("gs_dialog_with_close_btn"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            create(layout, dialog);
            return dialog;
        }
    }
}
