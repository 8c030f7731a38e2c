/*
 * Holds a custom-amount entry panel shown in a dialog. An EditText watcher parses the typed value,
 * trims it to two decimals, enables the commit button only for amounts from 0.01 to 2000, and
 * stores that amount in cents in customMoney, which the commit click passes to the activity's
 * startAliPay. The root layout's resize callback records whether the soft keyboard is showing, so
 * a tap on the top area first hides the keyboard and dismisses the dialog only when the keyboard
 * is already hidden. The back button dismisses the dialog and reopens the reward panel.
 */
package com.gensee.ui.holder;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.view.CustomAmountDialog;
import com.gensee.ui.view.ResizeLayout;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于手输金额
 */
public class AmountInputHolder extends BaseHolder implements ResizeLayout.OnResizeListener {
	private static final String TAG = "AmountInputHolder";
	/**
	 * The data object from the constructor, cast here, so any other type throws ClassCastException
	 * at construction.
	 */
	private final CustomAmountDialog mDialog;
	private View ivCustomSumBack;
	private TextView tvAlipayCustomCommit;
	private EditText editText;
	/**
	 * Written only in the valid-range branch, so it keeps the last valid value while the commit
	 * button is disabled.
	 */
	private int customMoney;
	private View lyBottomTop;
	private InputMethodManager inputMethodManager;

	/**
	 * Written only by OnResize and read by the top-area touch listener.
	 */
	protected int keyBoradStatus = KEYBOARD_HIDE;
	protected static final int KEYBOARD_HIDE = 0;
	protected static final int KEYBOARD_SHOW = 1;

	public AmountInputHolder(View rootView, Object data) {
		super(rootView, data);
		mDialog = (CustomAmountDialog) data;
	}

	@Override
	protected void initData(Object data) {

	}

	@Override
	protected void initComp(Object data) {
		// Only a ResizeLayout root reports size changes; otherwise keyBoradStatus stays
		// KEYBOARD_HIDE and a tap on the top area always dismisses the dialog.
		if (rootView != null && rootView instanceof ResizeLayout) {
			((ResizeLayout) rootView).setOnResizeListener(this);
		}
		ivCustomSumBack = findViewById(ResManager.getId("gs_iv_custom_sum_back"));
		ivCustomSumBack.setOnClickListener(this);
		if (!PlayerLive.getIns().isShowFixMoneyPanel()) {
			ivCustomSumBack.setVisibility(View.GONE);
		}
		tvAlipayCustomCommit = (TextView) findViewById(ResManager.getId("gs_tv_custom_commit"));
		tvAlipayCustomCommit.setOnClickListener(this);
		// Stays disabled until the watcher sees an amount in range.
		tvAlipayCustomCommit.setEnabled(false);

		editText = (EditText) findViewById(ResManager.getId("gs_et_sponsor_sum"));
		editText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				double tmpMoney = 0;
				String money = s.toString();
				// Empty text leaves tmpMoney at 0, which disables the button; text that fails to
				// parse, such as a lone ".", returns early and leaves the button state unchanged.
				if (!TextUtils.isEmpty(money)) {
					try {
						tmpMoney = Double.parseDouble(money);
					} catch (Exception e) {
						GenseeLog.e(TAG, "edit text input a empty string,return");
						return;
					}
				}

				// Example: "12.345" has its dot at index 2 and length 6, so 6 - 1 - 2 = 3 > 2 and
				// it is cut to "12.34"; setText runs this watcher again on the shorter text, and
				// the cursor is moved to the end.
				if (money.contains(".") && s.length() - 1 - money.indexOf(".") > 2) {
					s = money.subSequence(0, money.indexOf(".") + 3);
					editText.setText(s);
					editText.setSelection(s.length());
				}
				// Both bounds are inclusive: "0.01" gives 1 cent and "2000" gives 200000 cents.
				if (tmpMoney >= 0.01 && tmpMoney <= 2000) {
					tvAlipayCustomCommit.setEnabled(true);
					// amount in cents, rounded to avoid floating point truncation
					customMoney = (int) Math.round(tmpMoney * 100);
				} else {
					tvAlipayCustomCommit.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		lyBottomTop = findViewById(ResManager.getId("input_bottom_top_ly"));
		lyBottomTop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (keyBoradStatus == KEYBOARD_SHOW) {
						hideKeyBoard();
					} else {
						mDialog.dismiss();
					}
				}
				// Returning false leaves the event unconsumed, so the view's other touch handling
				// still runs.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResManager.getId("gs_iv_custom_sum_back")) {
			mDialog.dismiss();
			if (PlayerLive.getIns().isShowFixMoneyPanel()) {
				// The reward panel is shown 150 ms after the dismiss, and getContext() must be a
				// BaseWatchActivity or the cast throws.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						((BaseWatchActivity) getContext()).getRewardHolder().show(true);
					}
				}, 150);
			}
		} else if (v.getId() == ResManager.getId("gs_tv_custom_commit")) {
			GenseeLog.i(TAG, "alipay custom amount onClick");
			((BaseWatchActivity) getContext()).startAliPay(customMoney, " ");
		}
	}

	@Override
	public void OnResize(int w, int h) {
		// A width smaller than the height is read as the keyboard being up, and anything else as
		// hidden.
		if (w < h) {
			if (keyBoradStatus != KEYBOARD_SHOW) {
				keyBoradStatus = KEYBOARD_SHOW;
			}
		} else {
			if (keyBoradStatus != KEYBOARD_HIDE) {
				keyBoradStatus = KEYBOARD_HIDE;
			}
		}
	}

	/**
	 * 隐藏输入法
	 */
	public void hideKeyBoard() {
		if (inputMethodManager == null && inputMethodManager == null) {
			// The manager is fetched once and cached for later calls.
			inputMethodManager = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 显示输入法
	 */
	public void showKeyBoard() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		}

		// Each call creates a new Timer that toggles the keyboard after 100 ms on the timer's own
		// thread, so a keyboard already showing is hidden instead.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				inputMethodManager.toggleSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
			}
		}, 100);
	}

	/**
	 * false dismisses the dialog if it is showing, and true does nothing.
	 */
	protected void keyBoardShow(boolean hidButton) {
		if (!hidButton) {
			hideDialog();
		}
	}

	private void hideDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

}
