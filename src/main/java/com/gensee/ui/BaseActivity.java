/*
 * Base activity for the app's screens, built on the platform Activity. On create it registers
 * itself with ActivityManager, unless APPAplication.appStatus is -1, in which case it restarts the
 * app instead; finish() unregisters it. It owns a reusable progress dialog and two kinds of custom
 * dialogs, each kept in a field so a new one replaces the one showing. Most showDialog overloads
 * funnel into the nine-argument showDialog, which builds, colours, shows and widens the dialog. It
 * also maps server error codes to string resources, checks HTTP responses from any thread, starts
 * and stops a logging service, and tears the app down in exitApp.
 */
package com.gensee.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gensee.app.APPAplication;
import com.gensee.app.ActivityManager;
import com.gensee.entity.BaseEntity;
import com.gensee.service.LogCatService;
import com.gensee.ui.holder.LoadingViewHolder;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.view.CustomCloseBtnDialog;
import com.gensee.ui.view.CustomDialog;
import com.gensee.ui.view.CustomProgressDialog;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.wentao.R;

import java.util.HashMap;

public class BaseActivity extends Activity {
	/**
	 * Taken from the runtime class, so each subclass logs under its own simple name.
	 */
	protected String TAG = getClass().getSimpleName();

	protected CustomDialog.Builder builder;
	public CustomDialog.Builder getCustomDialogBuilder() {
		return builder;
	}
	protected CustomDialog customDialog;
	protected CustomCloseBtnDialog.Builder builder2;
	protected CustomCloseBtnDialog customCloseBtnDialog;
	protected AbsChatImpl chatImpl;

	protected TextView loadText;
	protected View lyLoadText;
	protected View linLoadView;
	protected View linloadPb;
	protected View linLoadNetDisconnected;
	protected LoadingViewHolder mLoadingViewHolder;
	protected View relExit;

	private Intent serviceIntent;
	/**
	 * Starts at 4, which getNetTip has no case for, so it maps to the default 2G tip.
	 */
	protected int netStatus = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GenseeLog.i("eschool activity:" + getClass().getName() + "---> onCreate");
		// The early return skips the ActivityManager push, so a restarting activity is never
		// registered.
		if (APPAplication.appStatus == -1)
		{
			GenseeLog.e(TAG, "app force killed ,restart app");
			GenseeUtils.restartApp(this);
			return;
		}
		ActivityManager.getIns().push(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GenseeLog.i(TAG, "onDestroy: ");
	}

	@Override
	public void finish() {
		// Unregisters before the platform finish, so the ActivityManager stack drops this activity
		// even if it was never pushed.
		ActivityManager.getIns().pop(this);
		super.finish();
	}

	public void startLoading() {
		showProgressDialog("");
	}

	public void stopLoading() {
		dismissProgressDialog();
	}

	private CustomProgressDialog progressDialog;

	public void showProgressDialog(int resId) {
		String msg = "";
		// A resId of zero or below shows nothing at all, not even an empty dialog.
		if (resId > 0) {
			msg = getString(resId);
			showProgressDialog(msg);
		}
	}

	public void showProgressDialog(String msg) {
		// The dialog is created once and then reused; if it already exists it is dismissed first
		// so show() starts fresh with the new message.
		if (progressDialog != null) {
			progressDialog.dismiss();
		} else {
			progressDialog = new CustomProgressDialog(this,
					ResManager.getStyleId("Custom_Progress"));
		}
		progressDialog.show(msg, false, null);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showDialog(String title, String msg) {
		// Both confirming and cancelling close the dialog and finish this activity.
		showDialog(title,
				msg,
				getString(ResManager.getStringId("gs_sure")),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}, new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						finish();
					}
				});
	}

	public void showDialog(String title, String msg, String sure,
			OnClickListener listener) {
		showDialog(title, msg, sure, listener, null);
	}

	public void showDialog(String title, String msg, String sure,
			OnClickListener listener, OnCancelListener cancelListener) {
		// The sure text and listener go into the negative-button slot, with null positive text.
		// The call reaches the seven-argument overload and then f = 1, so this single button is
		// drawn in the red negative colour.
		showDialog(title, msg, null, null, sure, listener, cancelListener);
	}

	public void cancelCustomDialog() {
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
		}
	}

	public void cancelCustomBtnDialog() {
		if (customCloseBtnDialog != null && customCloseBtnDialog.isShowing()) {
			customCloseBtnDialog.dismiss();
		}
	}
	
	public void showDialog(String title, String msg, String positiveButton,
			OnClickListener listener, String negativeButton, OnClickListener negativeListener,OnCancelListener cancelListener, int f) {
		showDialog(title, msg, positiveButton, listener, negativeButton, negativeListener, cancelListener, f, false);
	}

	/**
	 * @param f
	 *            button colors, positive-negative: 1 black-red; 2 red-black; otherwise black-black
	 * @param show
	 *            whether the close button is shown
	 */
	public void showDialog(String title, String msg, String positiveButton,
			OnClickListener listener, String negativeButton, OnClickListener negativeListener,OnCancelListener cancelListener, int f, boolean show) {
		// Nothing is shown once the activity is finishing; a dialog attached to a dying window
		// could not be displayed.
		if (isFinishing()) {
			return;
		}
		// Only one CustomDialog is kept; any showing one is dismissed before the field is
		// overwritten.
		cancelCustomDialog();

		builder = new CustomDialog.Builder(this);
		// The title is set only when non-null and non-empty; otherwise the builder keeps whatever
		// default it has.
		if (!"".equals(title) && title != null) {
			builder.setTitle(title);
		}
		builder.setIsShowCloseBtn(show);
		builder.setMessage(msg);
		
		builder.setPositiveButtonText("");
		builder.setPositiveButton(positiveButton, listener);
		// A negative button is added only for non-empty text, so passing null gives a one-button
		// dialog.
		if(negativeButton != null && !"".equals(negativeButton)){
			builder.setNegativeButton(negativeButton, negativeListener);
		}
		customDialog = builder.create();
		
		int buttonTextColor = 0;
		int nagetiveColor = 0;
		// Example: f = 2 gives a red positive button and a black negative one; any value other
		// than 1 or 2 makes both black.
		if(f == 1){
			buttonTextColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
			nagetiveColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_red"));
		} else if (f == 2){
			buttonTextColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_red"));
			nagetiveColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
		} else {
			buttonTextColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
			nagetiveColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
		}
		builder.setPositiveButtonTextColor(buttonTextColor);
		builder.setNegativeButtonTextColor(nagetiveColor);
		
		// With setCancelable(false) the back key does not cancel the dialog, so the cancel
		// listener runs only when the dialog is cancelled in code.
		customDialog.setCancelable(false);
		if (cancelListener != null)
			customDialog.setOnCancelListener(cancelListener);
		customDialog.show();
		
		// After showing, the dialog window is widened to the full width of the default display.
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = customDialog.getWindow()
				.getAttributes();
		params.width = display.getWidth();
		customDialog.getWindow().setAttributes(params);
	}

	/**
	 * Unlike showDialog, the colours here are ready colour ints rather than resource names. The
	 * negative colour is applied only when a negative button is added, and the close-button flag
	 * is never set.
	 */
	public void showErrMsg(String title, String msg, String positiveButton,int positiveColor,
			OnClickListener listener,String nagetiveButton, int nagetiveColor,
			OnClickListener nagetiveListener, OnCancelListener cancelListener) {
		if (isFinishing()) {
			return;
		}
		cancelCustomDialog();

		builder = new CustomDialog.Builder(this);
		if (!"".equals(title) && title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(msg);
		
		builder.setPositiveButtonText("");
		builder.setPositiveButtonTextColor(positiveColor);
		builder.setPositiveButton(positiveButton, listener);
		
		if(nagetiveButton != null && !"".equals(nagetiveButton)){	
			builder.setNegativeButtonTextColor(nagetiveColor);
			builder.setNegativeButton(nagetiveButton, nagetiveListener);
		}
		customDialog = builder.create();
		customDialog.setCancelable(false);
		if (cancelListener != null)
			customDialog.setOnCancelListener(cancelListener);

		customDialog.show();

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = customDialog.getWindow()
				.getAttributes();
		params.width = display.getWidth();
		customDialog.getWindow().setAttributes(params);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A showing dialog is told about the change so it can adapt to the new configuration.
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.onConfigChanged(this);
		}
	}

	/**
	 * @param msg1
	 *            secondary message text
	 * @param msg2
	 *            main message text
	 * @param f
	 *            button colors, positive-negative: 1 black-red; 2 red-black; otherwise black-black
	 */
	public void showDialogWithTwoMsg(String msg1, String msg2, String sure,
			OnClickListener listener, String positiveButton, OnClickListener negativeListener,final OnCancelListener cancelL,
			int f, boolean show) {
		if (isFinishing()) {
			return;
		}
		
		// This dialog lives in its own field, so opening it does not dismiss a CustomDialog that
		// is already showing.
		cancelCustomBtnDialog();

		builder2 = new CustomCloseBtnDialog.Builder(this);
		builder2.setIsShowCloseBtn(show);
		builder2.setMessage(msg2);
		builder2.setMessage2(msg1);
		builder2.setPositiveButtonText("");
		builder2.setPositiveButton(sure, listener);
		// The parameter named positiveButton actually becomes the negative button's text, paired
		// with negativeListener.
		if(positiveButton != null && !"".equals(positiveButton)){
			builder2.setNegativeButton(positiveButton, negativeListener);
		}
		customCloseBtnDialog = builder2.create();
		
		int buttonTextColor = 0;
		int nagetiveColor = 0;
		if(f == 1){
			buttonTextColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
			nagetiveColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_red"));
		} else if (f == 2){
			buttonTextColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_red"));
			nagetiveColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
		} else {
			buttonTextColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
			nagetiveColor = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
		}
		builder2.setPositiveButtonTextColor(buttonTextColor);
		builder2.setNegativeButtonTextColor(nagetiveColor);
		
		customCloseBtnDialog.setCancelable(false);
		
		if (cancelL != null)
			customCloseBtnDialog.setOnCancelListener(cancelL);

		customCloseBtnDialog.show();

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = customCloseBtnDialog.getWindow()
				.getAttributes();
		params.width = display.getWidth();
		customCloseBtnDialog.getWindow().setAttributes(params);
	}

	public void showDialog(String title, String msg, String sure,
			OnClickListener listener, String positiveButton, OnClickListener negativeListener, OnCancelListener cancelListener) {
		// Fixes f = 1, so the positive button is black and the negative one red.
		showDialog(title, msg, sure, listener, positiveButton, negativeListener, cancelListener, 1);
	}

	public void showDialog(String msgErrStr) {
		// An empty title means no title is set; pressing the button finishes the activity.
		showDialog("", msgErrStr);
	}

	public void showCancelErrMsg(String msg, String sure) {
		// Unlike showDialog(String), pressing the button only dismisses the dialog, and the
		// activity stays open.
		showDialog("", msg, sure, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	@SuppressLint("UseSparseArrays")
	private void initErrMap() {
		// Built lazily on first lookup, and only once. Several codes (-100, -102, -109, -1) share
		// the same message resource.
		if (errMap == null) {
			errMap = new HashMap<Integer, Integer>();
			errMap.put(-100, ResManager.getStringId("connect_req_failure"));
			errMap.put(-101, ResManager.getStringId("connect_req_timeout_failure"));
			errMap.put(-102, ResManager.getStringId("connect_req_failure"));
			errMap.put(-103, ResManager.getStringId("vod_err_site_unused"));
			errMap.put(-109, ResManager.getStringId("connect_req_failure"));
			errMap.put(-1, ResManager.getStringId("connect_req_failure"));

			errMap.put(-104, ResManager.getStringId("gs_net_disconnect"));
			errMap.put(-105, ResManager.getStringId("gs_error_data_timeout"));
			errMap.put(-106, ResManager.getStringId("gs_error_service"));
			errMap.put(-107,
					ResManager.getStringId("gs_error_param"));

			errMap.put(0,
					ResManager.getStringId("gs_error_number_unexist"));
			errMap.put(4, ResManager.getStringId("gs_error_token"));
			errMap.put(5, ResManager.getStringId("gs_error_login"));
			errMap.put(2, ResManager.getStringId("gs_error_role"));
			errMap.put(3,
					ResManager.getStringId("gs_error_fail_webcast"));
			errMap.put(6,
					ResManager.getStringId("gs_error_webcast_unstart"));
			errMap.put(7,
					ResManager.getStringId("gs_error_isonly_web"));
			errMap.put(8,
					ResManager.getStringId("gs_error_room_unenable"));
			errMap.put(9,
					ResManager.getStringId("gs_error_owner_error"));
			errMap.put(10,
					ResManager.getStringId("gs_error_invalid_address"));
			errMap.put(11,
					ResManager.getStringId("gs_error_room_overdue"));
			errMap.put(12,
					ResManager.getStringId("gs_error_authourization_not_enough"));
			errMap.put(13,
					ResManager.getStringId("gs_error_untimely"));
			errMap.put(18,
					ResManager.getStringId("gs_error_unsupport_mobile"));
		}
	}

	/**
	 * Maps each error code to a string resource id, not to the text itself.
	 */
	private HashMap<Integer, Integer> errMap;

	public String getErrStr(int code) {
		initErrMap();

		// Unknown codes and ids of zero or below both yield an empty string. Example: code 4
		// returns the gs_error_token text, while code 1 is absent and returns "".
		if (errMap.get(code) != null) {
			int id = errMap.get(code);
			if (id <= 0) {
				return "";
			} else {
				String errStr = getString(id);
				errStr = errStr == null ? "" : errStr;
				return errStr;
			}
		} else {
			return "";
		}
	}

	protected void showErrDialog(String title, String sure) {
		// The title argument is shown as the dialog's message, and pressing the button finishes
		// the activity.
		showDialog("", title, sure, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	protected void startLogService() {
		// The intent is kept so stopLogService can stop the same service later.
		serviceIntent = new Intent(this, LogCatService.class);
		startService(serviceIntent);
	}

	protected void stopLogService() {
		// Does nothing if startLogService was never called.
		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
	}

	protected void showDialogByNet(String msg, OnClickListener listener) {
		// Through the seven-argument overload with f = 1, the exit button is the black positive
		// one and continue is the red negative one. Exit finishes the activity, while continue
		// runs the caller's listener.
		showDialog(null,
				msg,
				getString(ResManager.getStringId("gs_exit")),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				},
				getString(ResManager.getStringId("gs_continues")),
				listener, null);
	}

	protected String getNetTip(int status) {
		// Codes 1, 2, 3 and 5 have their own tips; every other code, including 4, falls back to
		// the 2G tip.
		switch (status) {
		case 1:

			return getString(ResManager.getStringId("gs_net_2g"));

		case 2:

			return getString(ResManager.getStringId("gs_net_3g"));
		case 3:
			return getString(ResManager.getStringId("gs_net_4g"));

		case 5:

			return getString(ResManager.getStringId("gs_net_disconnect"));
		default:

			return getString(ResManager.getStringId("gs_net_2g"));

		}
	}

	public boolean checkResp(BaseEntity entity) {
		return checkResp(entity, true);
	}

	public boolean checkResp(final BaseEntity entity, boolean showDialog) {
		// Success means HTTP code 200 only; entity must be non-null or this line throws.
		boolean ok = entity.getHttpResultcode() == 200;

		if (!ok) {
			if (showDialog) {
				// UI work is posted with runOnUiThread, so this method may be called from a
				// background thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showCancelErrMsg(entity.getMessage(),
								getString(R.string.gs_sure_1));
					}
				});

			} else {
				GenseeLog.e(TAG,
						"chechResp error,server message:" + entity.getMessage());
			}

		}
		// The loading indicator is stopped whether or not the response succeeded.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				stopLoading();
			}
		});
		return ok;
	}
	
	public void exitApp() {
		// Steps run in order: ActivityManager's killProcess, then the application's release. Last,
		// TmpActivity is started with NEW_TASK and CLEAR_TASK, so the existing task is cleared and
		// TmpActivity is its only activity.
		ActivityManager.getIns().killProcess();
		APPAplication app = (APPAplication) getApplicationContext();
		app.release();
		Intent i = new Intent(BaseActivity.this,
				TmpActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(i);
	}

}
