/*
 * Builds a full-screen dialog from the gs_diagnose_layout layout and passes both layout and dialog
 * to a new DiagnoseHolder, which is not kept in a field here.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.ui.holder.diagnose.DiagnoseHolder;
import com.gensee.utils.ResManager;

/**
 * 网络诊断（问题反馈）全屏对话框，内容交给 DiagnoseHolder
 */
public class DiagnoseDialog extends Dialog {

    public DiagnoseDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public DiagnoseDialog create() {
            DiagnoseDialog dialog = new DiagnoseDialog(context, ResManager.getStyleId("gs_Dialog_Fullscreen"));
            View layout = LayoutInflater.from(context).inflate(ResManager.getLayoutId("gs_diagnose_layout"), null);
            // MATCH_PARENT in both directions lets the content fill the full-screen themed window.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            new DiagnoseHolder(layout, dialog);
            return dialog;
        }
    }
}
