/*
 * QR-scanning screen whose work is delegated to a ScanHolder built on the inflated layout. Pause,
 * stop and resume, as well as activity results, are forwarded to the holder before the matching
 * superclass call.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.gensee.ui.BaseActivity;
import com.gensee.wentao.R;

/**
 * 扫描二维码类
 */
public class ScanActivity extends BaseActivity {

    private ScanHolder scanHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is kept so it can be handed to ScanHolder, which works on the same view
        // tree.
        View view = LayoutInflater.from(this).inflate(R.layout.scan_layout, null);
        setContentView(view);
        scanHolder = new ScanHolder(view);
    }

    @Override
    protected void onPause() {
        // The holder is notified before super.onPause, while the activity is still fully active.
        if (null != scanHolder) {
            scanHolder.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (null != scanHolder) {
            scanHolder.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (null != scanHolder) {
            scanHolder.onResume();
        }
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog from BaseActivity so it does not outlive the activity.
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        if (scanHolder != null) {
            // Results arriving here are passed to the holder with their request and result codes
            // unchanged.
            scanHolder.onActivityResult(requestCode, resultCode, i);
        }
        super.onActivityResult(requestCode, resultCode, i);
    }
}
