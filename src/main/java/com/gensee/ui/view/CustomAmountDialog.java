/*
 * Builds a bottom-anchored full-screen dialog whose content is the inflated amount-input layout,
 * leaving the input behaviour to AmountInputHolder.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.gensee.ui.holder.AmountInputHolder;
import com.gensee.utils.ResManager;

public class CustomAmountDialog extends Dialog {

    public CustomAmountDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private AmountInputHolder amountInputHolder;
        private ResizeLayout layout;
        protected Context context;


        public Builder(Context context) {
            this.context = context;
        }


        /**
         * 在Builder模式下执行创建CustomAmountDialog对象的方法
         */
        public CustomAmountDialog create() {

            // instantiate the dialog with the custom Theme
            final CustomAmountDialog dialog = new CustomAmountDialog(context,
                    ResManager.getStyleId("gs_Dialog_Fullscreen"));
            // 创建引用这个Dialog布局的View对象
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The cast requires the root of the gs_amount_dialog layout to be a ResizeLayout. Both
            // the style and the layout are looked up by name through ResManager.
            layout = (ResizeLayout) inflater.inflate(ResManager.getLayoutId("gs_amount_dialog"), null);

            // 定义Dialog布局和参数
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.getWindow().setGravity(Gravity.BOTTOM);


            // The holder receives both the layout and the dialog. The Builder keeps references to
            // them, and each create call replaces them.
            amountInputHolder = new AmountInputHolder(layout, dialog);
            // 返回这个Dialog
            return dialog;
        }

    }
}
