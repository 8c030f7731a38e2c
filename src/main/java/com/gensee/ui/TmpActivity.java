/*
 * Finishes itself in onCreate, so starting it shows no screen and leaves nothing behind.
 */
package com.gensee.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 退出应用时的中转页：清空任务栈后启动它，它立即结束，任务里不再有页面
 */
public class TmpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
