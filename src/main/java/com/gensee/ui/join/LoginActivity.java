/*
 * Login form for the selected school. Both fields can be prefilled from the launching intent, and
 * the login button is enabled only while both are non-empty. Login sends the two values to
 * NetManager.login; a response accepted by checkResp opens PagesActivity. A connection failure
 * stops loading and shows the error on the UI thread. Changing the school code goes back to
 * JoinSelectActivity and closes this screen.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gensee.entity.BaseEntity;
import com.gensee.entity.SchoolInfoEntity;
import com.gensee.net.NetManager;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;
import com.gensee.wentao.R;

import java.util.HashMap;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText etAccount;
    private EditText etPsw;
    private View btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // The stored object is cast to SchoolInfoEntity, so any other type saved under this key
        // throws ClassCastException here.
        Object school = PreferUtil.getIns().getObject("KEY_SCHOOL_INFO");
        PreferUtil.getIns().getString("KEY_SCHOOL_CODE", "");
        if (null != school) {
            SchoolInfoEntity schoolInfoEntity = (SchoolInfoEntity) school;
            GenseeLog.i(TAG, "saved schoolInfo:" + schoolInfoEntity);
            // For an expired entry, only the loading indicator is started in this method.
            if (schoolInfoEntity.isExpire()) {//过期校验
                startLoading();
            }
        }
    }

    private void initViews() {
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        findViewById(R.id.tv_forget_psw).setOnClickListener(this);
        findViewById(R.id.tv_change_school_code).setOnClickListener(this);
        etAccount = (EditText) findViewById(R.id.et_login_account);
        // Both watchers call the same check, so editing either field re-evaluates the pair.
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etPsw = (EditText) findViewById(R.id.et_login_psw);
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                checkCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Prefill runs after the watchers are attached, so setText triggers checkCommitStatus.
        // Without extras, the button keeps its layout state until the first edit.
        String account = getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
            // Places the cursor after the prefilled text.
            etAccount.setSelection(account.length());
        }
        String psw = getIntent().getStringExtra("password");
        if (!TextUtils.isEmpty(psw)) {
            etPsw.setText(psw);
            etPsw.setSelection(psw.length());
        }
    }

    /**
     * 校验提交状态
     */
    private void checkCommitStatus() {
        // TextUtils.isEmpty tests only length, so a field holding just a space counts as filled
        // and enables the button.
        if (TextUtils.isEmpty(etAccount.getText().toString()) || TextUtils.isEmpty(etPsw.getText().toString())) {
            btnLogin.setEnabled(false);
            btnLogin.setAlpha(0.5f);
        } else {
            btnLogin.setEnabled(true);
            btnLogin.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (R.id.btn_login == i) {
            // Values are sent exactly as typed, with no trimming.
            HashMap<String, String> map = new HashMap<>();
            map.put("username", etAccount.getText().toString());
            map.put("password", etPsw.getText().toString());
            startLoading();
            NetManager.getIns().login(map, new NetManager.IHttpCallback() {
                @Override
                public void onHttpCallback(BaseEntity baseEntity) {
                    // checkResp from BaseActivity decides success; this screen stays on the back
                    // stack behind PagesActivity.
                    if (checkResp(baseEntity)) {
                        Intent intent = new Intent(LoginActivity.this, PagesActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onConnectErr(final int i) {
                    // The network callback may arrive off the main thread, so dialog work is
                    // posted. The int is a string resource id passed to getString.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            showCancelErrMsg(getString(i), getString(R.string.gs_sure_1));
                        }
                    });
                }
            });
        } else if (R.id.tv_change_school_code == i) {//切换学校
            // Finishing here means Back from the chooser does not return to this login form.
            startActivity(new Intent(this, JoinSelectActivity.class));
            finish();
        }
    }
}
