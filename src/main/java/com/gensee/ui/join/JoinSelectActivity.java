/*
 * Join-method chooser: the QR icon opens ScanActivity and the input-code text opens
 * NumberJoinActivity. This screen is not finished on either path, so Back from either target
 * returns here.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gensee.ui.BaseActivity;
import com.gensee.wentao.R;

/**
 * 加入方式选择
 */
public class JoinSelectActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_select);
        findViewById(R.id.iv_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(JoinSelectActivity.this, ScanActivity.class));
            }
        });
        findViewById(R.id.tv_input_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(JoinSelectActivity.this, NumberJoinActivity.class));
            }
        });
    }
}
