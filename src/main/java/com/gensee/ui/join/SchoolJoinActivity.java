/*
 * Stores the school_domain extra under KEY_SCHOOL_CODE, opens LoginActivity and finishes at once.
 * This screen never lays out a view and does not stay on the back stack.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;

import com.gensee.ui.BaseActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;

/**
 * 加入学校：记下所选学校的编号（其配置已由NetManager存为KEY_SCHOOL_INFO），再进入登录
 */
public class SchoolJoinActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String domain = getIntent().getStringExtra("school_domain");
        GenseeLog.i(TAG, "join school:" + domain);
        PreferUtil.getIns().putString("KEY_SCHOOL_CODE", domain);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
