/*
 * Drives a tipping panel that offers up to six preset amounts and a custom-amount dialog, with a
 * commit button that passes the chosen amount to the hosting activity's Alipay payment. Each
 * preset appears twice, in two parallel sets of buttons whose labels and selection are kept
 * identical. initComp looks up the views and wires the clicks, then initFixedMoneyPanel reads the
 * presets from PlayerLive, labels the buttons, hides the unused ones and tells PlayerLive whether
 * the preset panel should show. Clicking a preset parses its label back into fixedMoney. show()
 * falls back to the custom dialog when there are no presets, and onConfigurationChanged swaps
 * between the portrait and landscape containers.
 */
package com.gensee.ui.holder;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.view.CustomAmountDialog;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 打赏支付宝支付控件
 */
public class RewardHolder extends BaseHolder {
	private static final String TAG = "RewardHolder";

	// ===================俩个界面都有的============================
	private ImageView ivSponsor;
	private RelativeLayout rlSponsorCustom;

	private View viewCover;
	private TextView tvSponsorNickName;
	private TextView tvAlipayCommit;

	// 固定金额的情况
	private TextView tvAlipayCustom;
	/**
	 * First set of amount labels and their containers; rlSum1 is typed as RelativeLayout because
	 * initFixedMoneyPanel changes its gravity.
	 */
	private TextView tvSum1;
	private TextView tvSum5;
	private TextView tvSum10;
	private TextView tvSum20;
	private TextView tvSum50;
	private TextView tvSum100;
	private RelativeLayout rlSum1;
	private View rlSum5;
	private View rlSum10;
	private View rlSum20;
	private View rlSum50;
	private View rlSum100;

	// 固定金额的情况2
	private TextView tvSum1_1;
	/**
	 * Second set mirroring the first, with the same labels and selection state; llSponsorLine2 is
	 * its second-row container, hidden when there are at most three amounts.
	 */
	private TextView tvSum5_1;
	private TextView tvSum10_1;
	private TextView tvSum20_1;
	private TextView tvSum50_1;
	private TextView tvSum100_1;
	private View rlSum1_1;
	private View rlSum5_1;
	private View rlSum10_1;
	private View rlSum20_1;
	private View rlSum50_1;
	private View rlSum100_1;
	private View llSponsorLine2;
	
	// 横竖屏
	private View llSponsorAll;
	/**
	 * onConfigurationChanged shows only one of these two containers at a time: llSponsorAll in
	 * portrait, llSponsorLineLand in landscape.
	 */
	private View llSponsorLineLand;
	
	// 如果由用户自定义充值金额，这里做下记录
	private CustomAmountDialog dialog;

	// 可能出现一到六个打赏的按钮
	private int btnNumbs;

	public RewardHolder(View rootView, Object obj) {
		super(rootView, obj);
	}

	@Override
	protected void initComp(Object obj) {
		// Clicking viewCover hides the panel, and any open dialog, through show(false).
		viewCover = findViewById(ResManager.getId("gs_view_cover"));

		// ===================俩个界面都有的============================
		tvSponsorNickName = (TextView) findViewById(ResManager.getId("gs_tv_sponsor_nickname"));
		tvAlipayCommit = (TextView) findViewById(ResManager.getId("gs_tv_alipay_commit"));

		// 固定金额界面
		tvAlipayCustom = (TextView) findViewById(ResManager.getId("gs_tv_custom_sum"));
		tvSum1 = (TextView) findViewById(ResManager.getId("gs_tv_sum1"));
		tvSum5 = (TextView) findViewById(ResManager.getId("gs_tv_sum5"));
		tvSum10 = (TextView) findViewById(ResManager.getId("gs_tv_sum10"));
		tvSum20 = (TextView) findViewById(ResManager.getId("gs_tv_sum20"));
		tvSum50 = (TextView) findViewById(ResManager.getId("gs_tv_sum50"));
		tvSum100 = (TextView) findViewById(ResManager.getId("gs_tv_sum100"));
		rlSum1 = (RelativeLayout) findViewById(ResManager.getId("gs_rl_sum1"));
		rlSum5 = findViewById(ResManager.getId("gs_rl_sum5"));
		rlSum10 = findViewById(ResManager.getId("gs_rl_sum10"));
		rlSum20 = findViewById(ResManager.getId("gs_rl_sum20"));
		rlSum50 = findViewById(ResManager.getId("gs_rl_sum50"));
		rlSum100 = findViewById(ResManager.getId("gs_rl_sum100"));

		// 固定金额界面2
		tvSum1_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum1_1"));
		tvSum5_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum5_1"));
		tvSum10_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum10_1"));
		tvSum20_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum20_1"));
		tvSum50_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum50_1"));
		tvSum100_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum100_1"));
		rlSum1_1 = findViewById(ResManager.getId("gs_rl_sum1_1"));
		rlSum5_1 = findViewById(ResManager.getId("gs_rl_sum5_1"));
		rlSum10_1 = findViewById(ResManager.getId("gs_rl_sum10_1"));
		rlSum20_1 = findViewById(ResManager.getId("gs_rl_sum20_1"));
		rlSum50_1 = findViewById(ResManager.getId("gs_rl_sum50_1"));
		rlSum100_1 = findViewById(ResManager.getId("gs_rl_sum100_1"));
		llSponsorLine2 = findViewById(ResManager.getId("gs_ll_sponsor_line2"));
		
		llSponsorAll = findViewById(ResManager.getId("gs_ll_sponsor_all"));
		llSponsorLineLand = findViewById(ResManager.getId("gs_ll_sponsor_line_land"));
		
		// 公用事件
		tvAlipayCommit.setOnClickListener(this);
		tvAlipayCustom.setOnClickListener(this);

		// 固定金额界面
		tvSum1.setOnClickListener(this);
		tvSum5.setOnClickListener(this);
		tvSum10.setOnClickListener(this);
		tvSum20.setOnClickListener(this);
		tvSum50.setOnClickListener(this);
		tvSum100.setOnClickListener(this);

		// 固定金额界面2
		tvSum1_1.setOnClickListener(this);
		tvSum5_1.setOnClickListener(this);
		tvSum10_1.setOnClickListener(this);
		tvSum20_1.setOnClickListener(this);
		tvSum50_1.setOnClickListener(this);
		tvSum100_1.setOnClickListener(this);

		viewCover.setOnClickListener(this);
		// Preselects only the first-set first amount. initFixedMoneyPanel must run after every
		// view above is found, because it sets their labels and hides some of them.
		tvSum1.setSelected(true);
		initFixedMoneyPanel();
	}

	/**
	 * fixedMoney is the amount sent on commit; the preset click handlers set it to 100 times the
	 * figure on the label, so "¥5" gives 500. initialMoeny keeps the first preset so that init()
	 * can restore it.
	 */
	private int fixedMoney = 0;
	private int initialMoeny;

	/**
	 * Lays out one button per non-zero preset, in array order. Example: the array {0, 100, 500, 0,
	 * 1000} gives lstIndex [100, 500, 1000], btnNumbs 3 and fixedMoney 100; llSponsorLine2 and
	 * second-set buttons 4 to 6 are then hidden.
	 */
	private void initFixedMoneyPanel() {
		int[] array = PlayerLive.getIns().getFixedMoneyArray();
		// A null or empty array returns before btnNumbs or the PlayerLive flag is set, so btnNumbs
		// stays 0 and show(true) opens the custom dialog instead.
		if (array == null || array.length == 0) {
			return;
		}
		int btnIndex = 0;
		List<Integer> lstIndex = new ArrayList<Integer>();
		for (int i = 0; i < array.length; i++) {
			// Zero entries are skipped, so buttons take the non-zero amounts in order.
			if (i >= array.length || array[i] == 0) {
				continue;
			}
			lstIndex.add(array[i]);
		}
		btnNumbs = lstIndex.size();
		// When every amount is zero, PlayerLive is told not to show the preset panel and
		// fixedMoney defaults to 100.
		if (btnNumbs <= 0) {
			PlayerLive.getIns().setShowFixMoneyPanel(false);
			fixedMoney = 100;
			return;
		} else {// 只有btnNumbs > 0 的时候才显示
			PlayerLive.getIns().setShowFixMoneyPanel(true);

		}

		// btnIndex stays 0, so button k shows lstIndex[k]; every value passes through maxLimited
		// before it is stored or shown.
		fixedMoney = maxLimited(lstIndex.get(btnIndex));
		initialMoeny = fixedMoney;
		// Both sets get the same label with a leading "¥", which onClick strips with substring(1)
		// when it reads the amount back.
		tvSum1.setText("¥" + GenseeUtils.getRMBText(fixedMoney));
		tvSum1_1.setText("¥" + GenseeUtils.getRMBText(fixedMoney));
		if (btnNumbs > 1) {
			tvSum5.setText("¥" + GenseeUtils.getRMBText(maxLimited(lstIndex.get(btnIndex + 1))));
			tvSum5_1.setText("¥" + GenseeUtils.getRMBText(maxLimited(lstIndex.get(btnIndex + 1))));
		}
		if (btnNumbs > 2) {
			tvSum10.setText("¥" + GenseeUtils.getRMBText(maxLimited(lstIndex.get(btnIndex + 2))));
			tvSum10_1.setText("¥" + GenseeUtils.getRMBText(maxLimited(lstIndex.get(btnIndex + 2))));
		}
		if (btnNumbs > 3) {
			tvSum20.setText("¥" + GenseeUtils.getRMBText(maxLimited(lstIndex.get(btnIndex + 3))));
			tvSum20_1.setText("¥" + GenseeUtils.getRMBText(maxLimited(lstIndex.get(btnIndex + 3))));
		}
		if (btnNumbs > 4) {
			tvSum50.setText("¥" + GenseeUtils.getRMBText(maxLimited(lstIndex.get(btnIndex + 4))));
			tvSum50_1.setText("¥" + GenseeUtils.getRMBText(maxLimited(lstIndex.get(btnIndex + 4))));
		}
		if (btnNumbs > 5) {
			tvSum100.setText("¥" + GenseeUtils.getRMBText(maxLimited(lstIndex.get(btnIndex + 5))));
			tvSum100_1.setText("¥" + GenseeUtils.getRMBText(maxLimited(lstIndex.get(btnIndex + 5))));
		}
		// Hides buttons beyond btnNumbs. With 1 to 3 amounts, the second row and second-set
		// buttons 4 to 6 go. With at most 2, the first button is centred and the third is removed.
		// With 1, the second is removed as well.
		if (btnNumbs > 0 && btnNumbs <= 3) {// 只剩余一行。
			if (llSponsorLine2 != null) {
				llSponsorLine2.setVisibility(View.GONE);
			}
			rlSum20_1.setVisibility(View.GONE);
			rlSum50_1.setVisibility(View.GONE);
			rlSum100_1.setVisibility(View.GONE);
			// 不超过2个按钮时，第一个居中并隐藏第三个
			if (btnNumbs <= 2) {
				rlSum1.setGravity(Gravity.CENTER);
				rlSum10.setVisibility(View.GONE);
				rlSum10_1.setVisibility(View.GONE);
			}
			// 如果是1个按钮，隐藏第二个
			if (btnNumbs == 1) {
				rlSum5.setVisibility(View.GONE);
				rlSum5_1.setVisibility(View.GONE);

			}
		}
		// With four amounts, buttons 5 and 6 are removed from both sets.
		if (btnNumbs == 4) {
			rlSum50.setVisibility(View.GONE);
			rlSum50_1.setVisibility(View.GONE);
			rlSum100.setVisibility(View.GONE);
			rlSum100_1.setVisibility(View.GONE);
		}
		// With five amounts, the sixth first-set button becomes INVISIBLE, so it still takes up
		// its slot, while the second-set one is GONE.
		if (btnNumbs == 5) {
			rlSum100.setVisibility(View.INVISIBLE);
			rlSum100_1.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData(Object obj) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResManager.getId("gs_tv_alipay_commit")) {
			GenseeLog.i(TAG, "alipay fixed amount onClick");
			BaseWatchActivity chatContext = (BaseWatchActivity) getContext();
			// Passes fixedMoney and a single-space second argument; getContext() must be a
			// BaseWatchActivity or the cast throws.
			chatContext.startAliPay(fixedMoney, " ");// 注意此处，自定义的内容

		} else if (v.getId() == ResManager.getId("gs_tv_custom_sum")) {// 自定义充值金额
			// Hides the panel before opening the dialog. The dialog is kept in the field so that
			// show(false) and onDestroy can dismiss it.
			show(false);
			dialog = new CustomAmountDialog.Builder(getContext()).create();
			dialog.show();

		} else if (v.getId() == ResManager.getId("gs_tv_sum1")
				|| v.getId() == ResManager.getId("gs_tv_sum1_1")) {// 1元
			// Strips the "¥" and scales by 100, so "¥5.5" gives 550. The first-set label is read
			// even when its second-set twin is clicked, which works because both carry the same
			// text.
			fixedMoney = (int) (100 * Double.valueOf(tvSum1.getText().toString().substring(1)));
			// Clears every selection, then marks the clicked amount in both sets so they stay in
			// step.
			clearSumStatus();
			tvSum1.setSelected(true);
			tvSum1_1.setSelected(true);
		} else if (v.getId() == ResManager.getId("gs_tv_sum5")
				|| v.getId() == ResManager.getId("gs_tv_sum5_1")) {// 5元
			fixedMoney = (int) (100 * Double.valueOf(tvSum5.getText().toString().substring(1)));
			clearSumStatus();
			tvSum5.setSelected(true);
			tvSum5_1.setSelected(true);

		} else if (v.getId() == ResManager.getId("gs_tv_sum10")
				|| v.getId() == ResManager.getId("gs_tv_sum10_1")) {// 10元
			fixedMoney = (int) (100 * Double.valueOf(tvSum10.getText().toString().substring(1)));
			clearSumStatus();
			tvSum10.setSelected(true);
			tvSum10_1.setSelected(true);

		} else if (v.getId() == ResManager.getId("gs_tv_sum20")
				|| v.getId() == ResManager.getId("gs_tv_sum20_1")) {// 20元
			fixedMoney = (int) (100 * Double.valueOf(tvSum20.getText().toString().substring(1)));
			clearSumStatus();
			tvSum20.setSelected(true);
			tvSum20_1.setSelected(true);

		} else if (v.getId() == ResManager.getId("gs_tv_sum50")
				|| v.getId() == ResManager.getId("gs_tv_sum50_1")) {// 50元
			fixedMoney = (int) (100 * Double.valueOf(tvSum50.getText().toString().substring(1)));
			clearSumStatus();
			tvSum50.setSelected(true);
			tvSum50_1.setSelected(true);

		} else if (v.getId() == ResManager.getId("gs_tv_sum100")
				|| v.getId() == ResManager.getId("gs_tv_sum100_1")) {// 100元
			fixedMoney = (int) (100 * Double.valueOf(tvSum100.getText().toString().substring(1)));
			clearSumStatus();
			tvSum100.setSelected(true);
			tvSum100_1.setSelected(true);

		} else if (v.getId() == ResManager.getId("gs_view_cover")) {
			GenseeLog.i(TAG, "gs_view_cover onClick");
			show(false);
		}

	}

	@Override
	public void show(boolean isShow) {
		// 没有固定金额按钮时直接弹出自定义金额对话框
		if (btnNumbs <= 0 && isShow) {
			dialog = new CustomAmountDialog.Builder(getContext()).create();
			dialog.show();
		} else {
			super.show(isShow);
		}

		// Any hide also dismisses a dialog still open from here, whichever branch ran above.
		if (!isShow && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 重置打赏面板
	 * 
	 */
	public void init() {
		// Returns the selection to the first amount and fixedMoney to the first preset; only the
		// first-set label is reselected.
		clearSumStatus();
		tvSum1.setSelected(true);
		fixedMoney = initialMoeny;
	}

	private void clearSumStatus() {
		tvSum1.setSelected(false);
		tvSum5.setSelected(false);
		tvSum10.setSelected(false);
		tvSum20.setSelected(false);
		tvSum50.setSelected(false);
		tvSum100.setSelected(false);

		// 固定金额界面2
		tvSum1_1.setSelected(false);
		tvSum5_1.setSelected(false);
		tvSum10_1.setSelected(false);
		tvSum20_1.setSelected(false);
		tvSum50_1.setSelected(false);
		tvSum100_1.setSelected(false);
	}

	/**
	 * Dismisses a dialog that is still showing so that it does not outlive the screen.
	 */
	public void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * In landscape, llSponsorAll is hidden, the landscape row is shown and the commit button gets
	 * a fixed width from resources. Portrait reverses this and lets the button span its parent.
	 * Other orientations change nothing. The cast requires the commit button to sit inside a
	 * LinearLayout.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			llSponsorAll.setVisibility(View.GONE);
			llSponsorLineLand.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvAlipayCommit.getLayoutParams();
			lp.width = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("alipay_commit_btn_width"));
			tvAlipayCommit.setLayoutParams(lp);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			llSponsorAll.setVisibility(View.VISIBLE);
			llSponsorLineLand.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvAlipayCommit.getLayoutParams();
			lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
			tvAlipayCommit.setLayoutParams(lp);
		}
	}
	
	/**
	 * 通过最大支付金额，判断支付的额度
	 * 
	 * @param btnLimited
	 * @return
	 */
	private int maxLimited(int btnLimited) {
		// Caps an amount at 200000; for example, 350000 becomes 200000 and 500 stays 500.
		int maxLimited = 200000;
		if (btnLimited > maxLimited) {
			return maxLimited;
		} else {
			return btnLimited;
		}
	}
}
