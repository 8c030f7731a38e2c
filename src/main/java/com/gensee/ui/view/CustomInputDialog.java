/*
 * Bottom-anchored public chat input dialog that opens the soft keyboard and resizes for it.
 * Tapping send reads the ChatEditText content, drops blank text, passes the plain and rich text to
 * LiveActivity.sendPublicMsg, and closes the dialog.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.gensee.entity.SendText;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.ResManager;
import com.gensee.view.ChatEditText;

/**
 * 全屏时的公聊输入框：发送后经 LiveActivity.sendPublicMsg 同步到两个聊天列表
 */
public class CustomInputDialog extends Dialog {

    public CustomInputDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomInputDialog create() {
            final CustomInputDialog dialog = new CustomInputDialog(context, ResManager.getStyleId("gs_dialog"));
            View layout = LayoutInflater.from(context).inflate(ResManager.getLayoutId("gs_input_dialog"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Gravity and size are set on the window, so the input bar spans the screen width
            // along the bottom edge. SOFT_INPUT_STATE_VISIBLE opens the keyboard with the dialog,
            // and ADJUST_RESIZE keeps the bar above it.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            final ChatEditText edtInput = (ChatEditText) layout.findViewById(ResManager.getId("gs_input_edt"));
            layout.findViewById(ResManager.getId("gs_input_send")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The content is read only at tap time. The builder's context must be a
                    // LiveActivity; any other context throws ClassCastException when send is
                    // tapped, not when create runs.
                    SendText sendText = edtInput.getSendText();
                    // Only the trimmed text is tested. Input " " is rejected and the dialog stays
                    // open, while " hi " is sent untrimmed.
                    if (TextUtils.isEmpty(sendText.getChatText().trim())) {
                        return;
                    }
                    ((LiveActivity) context).sendPublicMsg(sendText.getChatText(), sendText.getRichText());
                    // The dialog is dismissed only after a send is handed off. A blank tap leaves
                    // the dialog and its text in place.
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
