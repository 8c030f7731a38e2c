/*
 * Splash screen: after a half-second timer it requests storage, camera and microphone permissions,
 * then opens PagesActivity whether or not they were granted. While the timer runs it also asks the
 * server for school information, unless a school code is already stored. Permission results go
 * through PermissionsHelper to the methods annotated with request code 1000.
 */
package com.gensee.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.app.APPAplication;
import com.gensee.entity.BaseEntity;
import com.gensee.net.NetManager;
import com.gensee.permission.PermissionFail;
import com.gensee.permission.PermissionSucceed;
import com.gensee.permission.PermissionsHelper;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;
import com.gensee.wentao.R;

public class WelcomeActivity extends Activity {

	private EditText etTest;
	private static final String TAG = "WelcomeActivity";

	private CountDownTimer cdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		APPAplication.appStatus = 0;
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 500 ms in total with a 400 ms tick; onTick does nothing, so the timer only delays the
		// permission request until onFinish.
		cdt = new CountDownTimer(500,400) {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				 processRuntimePermission(); //处理运行时权限
			}
		};
		cdt.start();

		((TextView)findViewById(R.id.tvVersionName)).setText("v"+ GenseeUtils.getVersionName(this));
		getSchoolInfo();
	}

	private void processRuntimePermission() {
		
		PermissionsHelper
				.with(this)
				.requestCode(1000)
				.requestPermission(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
						Manifest.permission.RECORD_AUDIO)
				.request();
		
	}
	/**
	 * 接收权限响应回调.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the request code and permission names are forwarded; the helper chooses the succeed
		// or fail method for that code.
		PermissionsHelper.requestPermissionResult(this, requestCode,
				permissions);
	}

	@PermissionSucceed(requestCode = 1000)
	protected void permissionStorageSucceed() {
		// Both outcomes call enter(), so a refused permission never stops the app from continuing.
		enter();
	}

	@PermissionFail(requestCode = 1000)
	protected void permissionStorageFail() {
		enter();
		GenseeLog.i(TAG, "permissionFail requestCode = 1000");
	}

	private void enter(){
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, PagesActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so back from PagesActivity does not
		// return here.
		finish();
	}

	private void getSchoolInfo(){
		// The request is skipped when a non-empty school code is already stored.
		String schoolCode = PreferUtil.getIns().getString("KEY_SCHOOL_CODE","");
		if(!TextUtils.isEmpty(schoolCode))
			return;
		NetManager.getIns().getServerSchoolInfo("vod-school.example", new NetManager.IHttpCallback() {
			@Override
			public void onHttpCallback(BaseEntity pBase) {
			}
			@Override
			public void onConnectErr(int pType) {
			}
		});
	}
}
