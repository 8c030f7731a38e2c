/*
 * Shows a roll-call countdown and sends the viewer's answer back through PlayerLive. The
 * constructor registers this holder as the roll-call listener, and onRollcall posts rollCall,
 * which shows the going panel, draws the starting time and starts a one-second Timer. Each tick
 * posts a decrement and a redraw, so nTotalTime changes only inside posted runnables. At zero the
 * holder sends a negative ack and switches to the finished panel; pressing the roll button instead
 * sends a positive ack, stops the timer and hides the view.
 */
package com.gensee.ui.holder;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.utils.ResManager;

import java.util.Timer;
import java.util.TimerTask;

public class RollcallHolder extends BaseHolder  implements
		PlayerLive.OnRollcallListener {

	private TextView tvRollcallTitle;
	private ImageView ivRollcallClose;
	// going
	private RelativeLayout rlRollcallGoing;
	private TextView tvRollcallGoingTime;
	private Button btnRollcallGoingtime;
	// finish
	private RelativeLayout rlRollcallFinish;

	/**
	 * Peak scale of the pulse played on the countdown text in its last ten seconds.
	 */
	private static final float SCALE = 1.2f;

	/**
	 * At most one timer is kept: rollCall, roll and rollCallClose each cancel it and null the
	 * field before replacing it or finishing. nTotalTime holds the seconds left.
	 */
	private Timer rollcallTimer;
	private TimerTask rollcallTask;
	private int nTotalTime;

	public RollcallHolder(View rootView, Object obj) {
		super(rootView, obj);
		PlayerLive.getIns().setOnRollcallListener(this);
	}

	@Override
	protected void initData(Object obj) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResManager.getId("rollcall_close_iv")) {
			// The close icon only hides the view; the timer keeps running, so the countdown still
			// reaches zero and sends the negative ack.
			close();
		} else if (v.getId() == ResManager.getId("rollcall_poging_roll_btn")) {
			roll();
		}
	}

	private void roll() {
		PlayerLive.getIns().roomRollcallAck(true);
		if (null != rollcallTimer) {
			rollcallTimer.cancel();
			rollcallTimer = null;
		}
		close();
	}

	private void close() {
		if (rootView.getVisibility() != View.GONE) {
			rootView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initComp(Object obj) {
		tvRollcallTitle = (TextView) findViewById(ResManager.getId("rollcall_title_tv"));
		ivRollcallClose = (ImageView) findViewById(ResManager
				.getId("rollcall_close_iv"));
		ivRollcallClose.setOnClickListener(this);

		rlRollcallGoing = (RelativeLayout) findViewById(ResManager
				.getId("rollcall_going_rl"));
		tvRollcallGoingTime = (TextView) findViewById(ResManager
				.getId("rollcall_goint_time_tv"));
		btnRollcallGoingtime = (Button) findViewById(ResManager
				.getId("rollcall_poging_roll_btn"));
		btnRollcallGoingtime.setOnClickListener(this);

		rlRollcallFinish = (RelativeLayout) findViewById(ResManager
				.getId("rollcall_finish_ly"));
	}

	/**
	 * Runs once when a roll call starts and then once per tick. At 10 seconds or less it pulses
	 * the text, scaling toward SCALE over 100 ms and back over 900 ms, with the text faked bold
	 * while the set plays. It then redraws the time and, at 0 or below, stops the pulse and
	 * finishes.
	 */
	private void rollCallTimeOut() {

		if (nTotalTime <= 10) {
			AnimationSet set = new AnimationSet(true);
			Animation.AnimationListener listener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					tvRollcallGoingTime.getPaint().setFakeBoldText(true);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tvRollcallGoingTime.getPaint().setFakeBoldText(false);
				}
			};
			set.setAnimationListener(listener);
			ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, SCALE, 1,
					SCALE, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation1.setInterpolator(new AccelerateInterpolator());
			scaleAnimation1.setDuration(100);

			ScaleAnimation scaleAnimation2 = new ScaleAnimation(SCALE, 1.0f,
					SCALE, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation2.setInterpolator(new DecelerateInterpolator());

			set.addAnimation(scaleAnimation1);
			set.addAnimation(scaleAnimation2);
			scaleAnimation2.setDuration(900);

			tvRollcallGoingTime.startAnimation(set);
		}
		tvRollcallGoingTime.setText(getTimerStr());
		if (nTotalTime <= 0) {// 时间到
			tvRollcallGoingTime.clearAnimation();
			rollCallClose();
		}
	}

	private void rollCallClose() {
		if (null != rollcallTimer) {
			rollcallTimer.cancel();
			rollcallTimer = null;
		}
		PlayerLive.getIns().roomRollcallAck(false);
		tvRollcallTitle.setText(getString(ResManager
				.getStringId("rollcall_finish")));
		rlRollcallFinish.setVisibility(View.VISIBLE);
		rlRollcallGoing.setVisibility(View.GONE);
	}

	/**
	 * A new roll call cancels any running countdown, so repeated events restart from the new
	 * timeout instead of stacking timers.
	 */
	private void rollCall(int timeOut) {
		if (null != rollcallTimer) {
			rollcallTimer.cancel();
			rollcallTimer = null;
		}
		tvRollcallTitle.setText(getString(ResManager
				.getStringId("rollcall_going")));

		rootView.setVisibility(View.VISIBLE);
		rlRollcallFinish.setVisibility(View.GONE);
		rlRollcallGoing.setVisibility(View.VISIBLE);
		nTotalTime = timeOut;
		tvRollcallGoingTime.clearAnimation();
		// Draws the starting time right away, because the first tick only comes after a 1000 ms
		// delay.
		rollCallTimeOut();

		rollcallTimer = new Timer();

		rollcallTask = new TimerTask() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						nTotalTime--;
						rollCallTimeOut();
					}
				});
			}
		};
		// First tick after 1000 ms, then every 1000 ms. A timeout of 3 shows 3, 2 and 1, then 0
		// ends the roll call.
		rollcallTimer.schedule(rollcallTask, 1000, 1000);
	}

	/**
	 * Formats zero-padded minutes and seconds; for example, 75 gives "01 : 15" and 600 gives "10 :
	 * 00".
	 */
	private String getTimerStr() {
		int minute = nTotalTime / 60;
		int second = nTotalTime % 60;
		String timeStr = "";
		if (minute < 10) {
			timeStr += "0";
		}
		timeStr = timeStr + minute;
		timeStr = timeStr + " : ";

		if (second < 10) {
			timeStr += "0";
		}
		timeStr += second;
		return timeStr;
	}

	@Override
	public void onRollcall(final int timeout) {
		post(new Runnable() {
			@Override
			public void run() {
				rollCall(timeout);
			}
		});
	}
}
