/*
 * Receives WeChat Pay results: on creation and on each new intent it hands the intent to a WeChat
 * API instance, which calls back onResp on this activity. Only responses whose type is 5 are
 * forwarded to GSLive, as the code "2" plus the error code as text.
 */
package com.gensee.eschool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gensee.core.GSLive;
import com.gensee.eschool.R;
import com.gensee.utils.GenseeLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        	
    	GenseeLog.i(TAG, "onCreate");
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		GenseeLog.i(TAG, "onNewIntent");
		// Storing the new intent keeps getIntent() returning the latest callback instead of the
		// one that first launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		GenseeLog.i(TAG, "onPayFinish, errCode = " + resp.errCode);
		if (resp.getType() == 5) {// 支付的返回值
			// The SDK error code is turned into a string by concatenation before it is handed
			// over.
			GSLive.getIns().onPayResp(String.valueOf(2), "" +resp.errCode);
		}
	}
}
