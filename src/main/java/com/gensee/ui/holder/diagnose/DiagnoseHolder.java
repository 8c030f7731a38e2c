/*
 * Drives a problem-report form shown inside a dialog: tapping an option view flips its selected
 * state, and checkBtnStatus turns the current selections and the free-text note into a bracketed
 * description, enabling the commit button only when that description is non-empty. The exit-app
 * option reveals a group of four single-choice sub-options, and the others option reveals a note
 * field capped at 20 characters. Commit sends the description through GenseeUtils.directSendLog
 * and hides the form on success; each show resets every choice, and each hide closes the keyboard
 * and dismisses the dialog.
 */
package com.gensee.ui.holder.diagnose;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.wentao.R;

public class DiagnoseHolder extends BaseHolder {
    /**
     * Dialog hosting this form; dismissed when the form is hidden.
     */
    private Dialog dialog;

    public DiagnoseHolder(View rootView, Object obj) {
        super(rootView, obj);

        // The extra constructor argument must be a Dialog or null, or this cast fails; show checks
        // for null before dismissing.
        dialog = (Dialog) obj;
    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    public void show(boolean isShow) {
        // Showing starts from a blank form; hiding closes the soft keyboard first, then dismisses
        // the dialog only if it is still showing.
        if (isShow) {
            reInitPage();
        } else {
            GenseeUtils.hideSoftInputmethodFinal(et_diagnose_other_txt);
            if (dialog!=null && dialog.isShowing()){
                dialog.dismiss();
            }
        }

        super.show(isShow);
    }

    /**
     * Clears every option, collapses both extension panels and empties the note; setText also
     * fires the text watcher, and the final checkBtnStatus leaves commit disabled because nothing
     * is selected.
     */
    private void reInitPage() {
        iv_diagnose_exit_app.setSelected(false);
        unselectAllSingleChoice();

        iv_diagnose_others.setSelected(false);

        ll_exit_app_extend.setVisibility(View.GONE);
        rl_diagnose_other_extend.setVisibility(View.GONE);

        iv_diagnose_black_screen.setSelected(false);
        iv_diagnose_no_voice.setSelected(false);
        iv_diagnose_class_lag.setSelected(false);
        iv_diagnose_question_lag.setSelected(false);
        iv_diagnose_out_sync.setSelected(false);
        iv_diagnose_no_video.setSelected(false);
        iv_diagnose_cannot_pay.setSelected(false);
        iv_diagnose_cannot_enter.setSelected(false);

        et_diagnose_other_txt.setText("");

        checkBtnStatus();
    }

    /**
     * The four exit-app sub-options act as one radio group; callers clear them all before
     * selecting one.
     */
    private void unselectAllSingleChoice() {
        iv_diagnose_exit_app_class.setSelected(false);
        iv_diagnose_exit_app_vod.setSelected(false);
        iv_diagnose_exit_app_pay.setSelected(false);
        iv_diagnose_exit_app_login.setSelected(false);
    }

    /**
     * Option views keep their checked state through View.setSelected, and checkBtnStatus reads it
     * back, so no separate flags are kept.
     */
    private View iv_diagnose_exit_app;
    private View ll_exit_app_extend;
    private View iv_diagnose_exit_app_class;
    private View iv_diagnose_exit_app_vod;
    private View iv_diagnose_exit_app_pay;
    private View iv_diagnose_exit_app_login;

    private View iv_diagnose_black_screen;
    private View iv_diagnose_no_voice;
    private View iv_diagnose_class_lag;
    private View iv_diagnose_question_lag;
    private View iv_diagnose_out_sync;
    private View iv_diagnose_no_video;
    private View iv_diagnose_cannot_pay;
    private View iv_diagnose_cannot_enter;
    private View iv_diagnose_others;

    private View rl_diagnose_other_extend;
    private EditText et_diagnose_other_txt;
    private TextView tv_diagnose_others_count;


    private View gs_btn_diagnose_commit;
    /**
     * Last non-empty description built by checkBtnStatus, prefixed with the client tag; read when
     * commit is tapped.
     */
    private String diagnoseDesc;

    @Override
    protected void initComp(Object obj) {

        View iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        iv_diagnose_exit_app = findViewById(R.id.iv_diagnose_exit_app);
        iv_diagnose_exit_app.setOnClickListener(this);
        ll_exit_app_extend = findViewById(R.id.ll_exit_app_extend);
        iv_diagnose_exit_app_class = findViewById(R.id.iv_diagnose_exit_app_class);
        iv_diagnose_exit_app_class.setOnClickListener(this);
        iv_diagnose_exit_app_vod = findViewById(R.id.iv_diagnose_exit_app_vod);
        iv_diagnose_exit_app_vod.setOnClickListener(this);
        iv_diagnose_exit_app_pay = findViewById(R.id.iv_diagnose_exit_app_pay);
        iv_diagnose_exit_app_pay.setOnClickListener(this);
        iv_diagnose_exit_app_login = findViewById(R.id.iv_diagnose_exit_app_login);
        iv_diagnose_exit_app_login.setOnClickListener(this);

        iv_diagnose_black_screen = findViewById(R.id.iv_diagnose_black_screen);
        iv_diagnose_black_screen.setOnClickListener(this);
        iv_diagnose_no_voice = findViewById(R.id.iv_diagnose_no_voice);
        iv_diagnose_no_voice.setOnClickListener(this);
        iv_diagnose_class_lag = findViewById(R.id.iv_diagnose_class_lag);
        iv_diagnose_class_lag.setOnClickListener(this);
        iv_diagnose_question_lag = findViewById(R.id.iv_diagnose_question_lag);
        iv_diagnose_question_lag.setOnClickListener(this);
        iv_diagnose_out_sync = findViewById(R.id.iv_diagnose_out_sync);
        iv_diagnose_out_sync.setOnClickListener(this);
        iv_diagnose_no_video = findViewById(R.id.iv_diagnose_no_video);
        iv_diagnose_no_video.setOnClickListener(this);
        iv_diagnose_cannot_pay = findViewById(R.id.iv_diagnose_cannot_pay);
        iv_diagnose_cannot_pay.setOnClickListener(this);
        iv_diagnose_cannot_enter = findViewById(R.id.iv_diagnose_cannot_enter);
        iv_diagnose_cannot_enter.setOnClickListener(this);

        iv_diagnose_others = findViewById(R.id.iv_diagnose_others);
        iv_diagnose_others.setOnClickListener(this);

        rl_diagnose_other_extend = findViewById(R.id.rl_diagnose_other_extend);
        sv_diagnose = (ScrollView) findViewById(R.id.sv_diagnose);
        et_diagnose_other_txt = (EditText) findViewById(R.id.et_diagnose_other_txt);
        et_diagnose_other_txt.setOnClickListener(this);
        // Keeps the count label in step with the note and re-evaluates the commit button on each
        // edit.
        et_diagnose_other_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence)) {
                    int len = charSequence.toString().length();
                    // Pasting 25 characters keeps the first 20 and puts the cursor at index 20;
                    // setText re-enters this method with exactly 20 characters, which is not over
                    // the cap, so it stops there.
                    if (len > 20) {
                        et_diagnose_other_txt.setText(charSequence.toString().substring(0, 20));
                        et_diagnose_other_txt.setSelection(20);
                        tv_diagnose_others_count.setText("20");
                    } else {
                        tv_diagnose_others_count.setText("" + len);
                    }
                } else {
                    tv_diagnose_others_count.setText("" + 0);
                }

                checkBtnStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_diagnose_other_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // After 200 ms the scroll view jumps to its content's measured height;
                    // ScrollView clamps that offset, so it lands at the very bottom.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sv_diagnose.scrollTo(0, sv_diagnose.getChildAt(0).getMeasuredHeight());
                        }
                    }, 200);
                }
            }
        });

        tv_diagnose_others_count = (TextView) findViewById(R.id.tv_diagnose_others_count);

        gs_btn_diagnose_commit = findViewById(R.id.gs_btn_diagnose_commit);
        gs_btn_diagnose_commit.setOnClickListener(this);
        checkBtnStatus();
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();

        // Captured before any branch flips it, so each branch sees the state from before the tap.
        boolean selected = view.isSelected();
        if (vid == R.id.iv_back) {
            show(false);
        } else if (vid == R.id.iv_diagnose_exit_app) {
            // Opening exit-app preselects the class sub-option and shows the group; closing clears
            // the class sub-option and hides the group.
            view.setSelected(!selected);
            if (view.isSelected()) {
                iv_diagnose_exit_app_class.setSelected(true);
                ll_exit_app_extend.setVisibility(View.VISIBLE);
            } else {
                iv_diagnose_exit_app_class.setSelected(false);
                ll_exit_app_extend.setVisibility(View.GONE);
            }

        } else if (vid == R.id.iv_diagnose_exit_app_class
                || vid == R.id.iv_diagnose_exit_app_vod
                || vid == R.id.iv_diagnose_exit_app_pay
                || vid == R.id.iv_diagnose_exit_app_login) {

            // Tapping the already selected sub-option does nothing, so one stays chosen; tapping
            // another clears all four and selects just that one.
            if (!selected) {
                unselectAllSingleChoice();
                view.setSelected(!selected);
            }
        } else if (vid == R.id.iv_diagnose_others) {
            // Toggles itself and shows the note panel only while selected; hiding the panel keeps
            // its text, but checkBtnStatus ignores the text unless others is selected.
            iv_diagnose_others.setSelected(!iv_diagnose_others.isSelected());
            rl_diagnose_other_extend.setVisibility(iv_diagnose_others.isSelected() ? View.VISIBLE : View.GONE);
        } else if (vid == R.id.et_diagnose_other_txt) {
            //nothing
        } else if (vid == R.id.gs_btn_diagnose_commit) {
            // send to server
            GenseeLog.i("diagnose commit btn onclick, diagnoseDesc:"+ diagnoseDesc);
            // On success the hide is posted to this view's queue, so show(false) runs on the UI
            // thread whatever thread reports the result; on failure the form stays open.
            GenseeUtils.directSendLog(getContext(), false, diagnoseDesc, new GenseeUtils.SendLogResultListener() {
                @Override
                public void onSendLogResult(final boolean success) {
                    if (success){
                        post(new Runnable() {
                            @Override
                            public void run() {
                                show(false);
                            }
                        });
                    }
                }
            });
        } else {
            // Among the views wired in initComp, only the eight symptom options reach here, and
            // each toggles independently.
            view.setSelected(!selected);
        }

        checkBtnStatus();
    }

    /**
     * Builds the description in a fixed order: at most one exit-app sub-option, by priority class,
     * vod, pay, login; then each selected symptom; then the trimmed note. With vod and no-voice
     * selected, diagnoseDesc becomes the wrapped client tag, then wrapped vod, then wrapped
     * no-voice.
     */
    private void checkBtnStatus() {
        String desc = "";
        if (iv_diagnose_exit_app_class.isSelected()) {
            desc += wrapStr(R.string.diagnose_exit_app_class);
        } else if (iv_diagnose_exit_app_vod.isSelected()) {
            desc += wrapStr(R.string.diagnose_exit_app_vod);
        } else if (iv_diagnose_exit_app_pay.isSelected()) {
            desc += wrapStr(R.string.diagnose_exit_app_pay);
        } else if (iv_diagnose_exit_app_login.isSelected()) {
            desc += wrapStr(R.string.diagnose_exit_app_login);
        }

        if (iv_diagnose_black_screen.isSelected()) {
            desc += wrapStr(R.string.diagnose_black_screen);
        }
        if (iv_diagnose_no_voice.isSelected()) {
            desc += wrapStr(R.string.diagnose_no_voice);
        }
        if (iv_diagnose_class_lag.isSelected()) {
            desc += wrapStr(R.string.diagnose_class_lag);
        }
        if (iv_diagnose_question_lag.isSelected()) {
            desc += wrapStr(R.string.diagnose_question_lag);
        }
        if (iv_diagnose_out_sync.isSelected()) {
            desc += wrapStr(R.string.diagnose_out_sync);
        }
        if (iv_diagnose_no_video.isSelected()) {
            desc += wrapStr(R.string.diagnose_no_video);
        }
        if (iv_diagnose_cannot_pay.isSelected()) {
            desc += wrapStr(R.string.diagnose_cannot_pay);
        }
        if (iv_diagnose_cannot_enter.isSelected()) {
            desc += wrapStr(R.string.diagnose_cannot_enter);
        }

        // A note of only spaces passes the emptiness check but trims to empty, so wrapStr adds
        // nothing.
        if (iv_diagnose_others.isSelected() && !TextUtils.isEmpty(et_diagnose_other_txt.getText())) {
            desc += wrapStr(et_diagnose_other_txt.getText().toString().trim());
        }

        if (!TextUtils.isEmpty(desc)) {
            gs_btn_diagnose_commit.setEnabled(true);
            diagnoseDesc = wrapStr("ExampleClientAndroid") + desc;
        } else {
            gs_btn_diagnose_commit.setEnabled(false);
        }
    }

    private String wrapStr(int id){
        return wrapStr(getString(id));
    }

    /**
     * Empty or null text yields an empty string rather than empty brackets, so skipped parts leave
     * no trace; "abc" becomes "[abc]".
     */
    private String wrapStr(String str){
        if (TextUtils.isEmpty(str)){
            return "";
        }

        return "[" + str + "]";
    }

    /**
     * Scroll container for the whole form, used by the note field's focus listener.
     */
    private ScrollView sv_diagnose;
}
