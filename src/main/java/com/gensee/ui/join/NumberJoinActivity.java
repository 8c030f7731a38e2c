/*
 * School-code entry screen. The join button is enabled only while the field is non-empty, and the
 * field is prefilled from the saved KEY_SCHOOL_CODE. Joining hides the keyboard, shows loading and
 * asks NetManager.getServerSchoolInfo about the typed code. A 404 becomes an invalid-school
 * message before checkResp runs. On success SchoolJoinActivity opens with the code as
 * "school_domain" and this screen closes.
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
import com.gensee.net.NetManager;
import com.gensee.ui.BaseActivity;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;
import com.gensee.wentao.R;

/**
 * 号码加入学校的方式
 */
public class NumberJoinActivity extends BaseActivity implements View.OnClickListener {
    private View btnJoin;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_join);
        String schoolId = PreferUtil.getIns().getString("KEY_SCHOOL_CODE", "");
        findViewById(R.id.tv_num_join).setOnClickListener(this);
        btnJoin = findViewById(R.id.tv_num_join);
        btnJoin.setOnClickListener(this);
        // Starts disabled; the prefill below goes through the watcher and re-enables it when a
        // saved code exists.
        btnJoin.setEnabled(false);
        findViewById(R.id.iv_back).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.et_school_code);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text dims the button to half alpha and disables it, matching the login
                // screen's convention.
                if (TextUtils.isEmpty(charSequence)) {
                    btnJoin.setAlpha(0.5f);
                    btnJoin.setEnabled(false);
                } else {
                    btnJoin.setAlpha(1f);
                    btnJoin.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Runs after the watcher is attached so the button state follows the prefilled text.
        if (!TextUtils.isEmpty(schoolId)) {
            editText.setText(schoolId);
            editText.setSelection(schoolId.length());
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (R.id.tv_num_join == i) {
            GenseeUtils.hideSoftInputmethodFinal(editText);

            startLoading();
            NetManager.getIns().getServerSchoolInfo(editText.getText().toString(), new NetManager.IHttpCallback() {
                @Override
                public void onHttpCallback(final BaseEntity baseEntity) {
                    // The message is replaced on the callback thread before posting, so checkResp
                    // shows the invalid-school text for a 404 instead of the server's message.
                    if (baseEntity.getCode() == 404) {
                        baseEntity.setMessage(getString(R.string.gs_invalide_school));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (checkResp(baseEntity)) {
                                Intent intent = new Intent(NumberJoinActivity.this, SchoolJoinActivity.class);
                                // The extra takes the field's text at the moment of success, not
                                // at the moment of the click.
                                intent.putExtra("school_domain", editText.getText().toString());
                                startActivity(intent);
                                // Finishing removes this screen, so Back from SchoolJoinActivity
                                // skips it.
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onConnectErr(final int i) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopLoading();
                            // The int is a string resource id for the connection error.
                            showCancelErrMsg(getString(i), getString(R.string.gs_sure_1));
                        }
                    });
                }
            });
        } else if (R.id.iv_back == i) {
            // Hides the keyboard before closing so it does not linger over the previous screen.
            GenseeUtils.hideSoftInputmethodFinal(editText);
            finish();
        }

    }
}
