/*
 * Drives the play bar of a video-on-demand player. Callbacks from the VodPlayerImp given to the
 * constructor update the pause button, seek bar, time labels and speed icon. User actions go back
 * to that player: pause, seek, speed choice, and full-screen requests to the click listener. Each
 * player callback is wrapped in post before it touches views. The isTouch flag is shared by
 * seek-bar drags and the gesture-seek methods, and it keeps position reports from moving the bar
 * mid-drag. Pause, speed and seek-bar seeks do nothing until onVodPlayInit has set bInitPlayer.
 */
package com.gensee.ui.holder.video.vod;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.core.VodPlayerImp;
import com.gensee.media.PlaySpeed;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.VodActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.view.popwindow.VodSpeedPopMore;
import com.gensee.utils.AnimationUtils;
import com.gensee.wentao.R;

/**
 * 点播视频相关PlayBar
 */
public class VodVideoPlayBarHolder extends BaseHolder implements
    SeekBar.OnSeekBarChangeListener, VodPlayerImp.OnVodPlayerBarListener,
    VodSpeedPopMore.OnMoreItemClick {
  private ImageView ivPause;
  private SeekBar mSeekBarPlayViedo;
  private TextView tvPlayerAllTime;
  private TextView tvPlayerHaveTime;
  private ImageView ivFullScreen;
  private ImageView ivSullScreenTmp;
  private ImageView ivSpeedRateSelect;
  private VodSpeedPopMore mPopMore;

  private IVDClickListener listener;
  private OnVodVideoPlayBarListener mOnVodVideoPlayBarListener;
  private OnVodVideoPlayTouchListener mOnVodVideoPlayTouchListener;
  /**
   * True from any touch-begin (seek-bar drag or gesture seek) until its end; while set,
   * onVodPlayPosition drops positions and onProgressChanged refreshes the elapsed-time label.
   */
  private boolean isTouch = false;
  /**
   * Set only for seek-bar drags, so onStartTrackingDirection is reported just for them; gesture
   * seeks set their own direction arrow.
   */
  private boolean isSeekBarTouch = false;
  /**
   * Popup index: 0, 1 and 2 map to PlaySpeed SPEED_NORMAL, SPEED_150 and SPEED_200 in both
   * onVodSpeedSelect and onVodPlayerSpeedRate.
   */
  private int nCurSelectSpeedRate = 0;// 0：10 1:15 2:20
  /**
   * Progress when a touch began; gesture seeks add their offset to it, and drag direction is
   * judged against it.
   */
  private int nBeginSeekTouchProgress = 0;
  // 是否已经初始化完成
  private boolean bInitPlayer = false;

  private VodPlayerImp mVodPlayerImp;

  /**
   * Set in onVodPlayInit when the duration is at least 3,600,000 ms; it switches getTime from
   * mm:ss to hh:mm:ss for both labels.
   */
  private boolean bThreeSelection = false; // 时间是否为三级

  public VodVideoPlayBarHolder(View rootView, Object object) {
    super(rootView, object);
    // The object must be a VodPlayerImp; registering here routes all player callbacks into this
    // holder.
    mVodPlayerImp = (VodPlayerImp) object;
    mVodPlayerImp.setOnVodPlayerBarListener(this);
  }

  /**
   * Cleared while onVodPlayBarShow(false) hides the bar, so a tap on the speed button during the
   * hide animation opens no popup.
   */
  private boolean bPlayBarClick = true;

  public void setOnVodVideoPlayBarListener(
      OnVodVideoPlayBarListener mOnVodVideoPlayBarListener) {
    this.mOnVodVideoPlayBarListener = mOnVodVideoPlayBarListener;
  }

  public void setOnVodVideoPlayTouchListener(
      OnVodVideoPlayTouchListener mOnVodVideoPlayTouchListener) {
    this.mOnVodVideoPlayTouchListener = mOnVodVideoPlayTouchListener;
  }

  public void setVDListener(IVDClickListener listener) {
    this.listener = listener;
  }

  @Override
  protected void initComp(Object object) {
    ivPause = (ImageView) findViewById(R.id.pause_play_iv);
    ivPause.setOnClickListener(this);

    mSeekBarPlayViedo = (SeekBar) findViewById(R.id.player_seekbar_sk);
    mSeekBarPlayViedo.setOnSeekBarChangeListener(this);
    tvPlayerAllTime = (TextView) findViewById(R.id.player_all_time_tv);
    tvPlayerHaveTime = (TextView) findViewById(R.id.player_have_time_tv);
    ivFullScreen = (ImageView) findViewById(R.id.full_screen_play_iv);
    ivFullScreen.setOnClickListener(this);

    ivSpeedRateSelect = (ImageView) findViewById(R.id.speed_rate_iv);
    ivSpeedRateSelect.setOnClickListener(this);

    ivSullScreenTmp = (ImageView) findViewById(R.id.full_screen_tmp_iv);
  }

  @Override
  protected void initData(Object object) {
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.full_screen_play_iv) {
      if (null != listener) {
        listener.onSwitchToFull(1);
      }
    } else if (id == R.id.pause_play_iv) {
      // Clicks before onVodPlayInit are ignored.
      if (!bInitPlayer) {
        return;
      }
      mVodPlayerImp.pause();
    } else if (id == R.id.speed_rate_iv) {
      if (!bInitPlayer) {
        return;
      }
      if (!bPlayBarClick) {
        return;
      }
      speedRate();
    }
  }

  public void dismissSpeedPopMore() {
    if (null != mPopMore && mPopMore.isShowing()) {
      mPopMore.dismiss();
    }
  }

  /**
   * 播放速率
   */
  private void speedRate() {
    // A new popup is built on each open; mPopMore keeps only the latest so dismissSpeedPopMore can
    // close it.
    mPopMore = new VodSpeedPopMore(getContext(), this);
    mPopMore.showWindow(rootView, ivSpeedRateSelect, nCurSelectSpeedRate);
    mPopMore.setOnDismissListener(new PopupWindow.OnDismissListener() {

      @Override
      public void onDismiss() {
        if (null != mOnVodVideoPlayBarListener) {
          mOnVodVideoPlayBarListener.onDelayDismissShowBtns();
        }
      }
    });
    // Keeps the owner's buttons on screen while the popup is open; the dismiss listener above
    // hands them back to delayed hiding.
    if (null != mOnVodVideoPlayBarListener) {
      mOnVodVideoPlayBarListener.onContinueShowBtns();
    }
  }

  @Override
  public void onVodSpeedSelect(int nSel) {
    // Re-picking the current speed makes no player call.
    if (nSel == nCurSelectSpeedRate) {
      return;
    }
    if (0 == nSel) {
      ivSpeedRateSelect
          .setBackgroundResource(R.drawable.play_bar_speed_rate_10);
      mVodPlayerImp.setSpeedRate(PlaySpeed.SPEED_NORMAL);
    } else if (1 == nSel) {
      ivSpeedRateSelect
          .setBackgroundResource(R.drawable.play_bar_speed_rate_15);
      mVodPlayerImp.setSpeedRate(PlaySpeed.SPEED_150);
    } else if (2 == nSel) {
      ivSpeedRateSelect
          .setBackgroundResource(R.drawable.play_bar_speed_rate_20);
      mVodPlayerImp.setSpeedRate(PlaySpeed.SPEED_200);
    }
    nCurSelectSpeedRate = nSel;
  }

  /**
   * Gesture seek start: snapshot progress so onVodSeekTouchRate offsets from a fixed base instead
   * of compounding.
   */
  public void onVodSeekTouchBegin() {
    nBeginSeekTouchProgress = mSeekBarPlayViedo.getProgress();
    isTouch = true;
  }

  public void onVodSeekTouchEnd() {
    isTouch = false;
    // Commits whatever progress the rate updates produced.
    mVodPlayerImp.seekTo(mSeekBarPlayViedo.getProgress());
  }

  public void onVodSeekTouchRate(double rate) {
    // rate is horizontal finger travel over view width. Example: max 600000 ms, start 100000, rate
    // 0.25 gives 100000 + 150000 = 250000. SeekBar clamps results outside 0..max.
    mSeekBarPlayViedo.setProgress(nBeginSeekTouchProgress
        + (int) (rate * mSeekBarPlayViedo.getMax()));
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    // Programmatic setProgress also lands here, so the label follows gesture seeks as well as
    // seek-bar drags.
    if (isTouch) {
      onTime(progress);
      if (isSeekBarTouch) {
        if (null != mOnVodVideoPlayTouchListener) {
          mOnVodVideoPlayTouchListener
              .onStartTrackingDirection(progress > nBeginSeekTouchProgress);
        }
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    nBeginSeekTouchProgress = seekBar.getProgress();
    isTouch = true;
    isSeekBarTouch = true;
    // Keep the buttons visible during the drag; onStopTrackingTouch asks for delayed hiding again.
    if (null != mOnVodVideoPlayBarListener) {
      mOnVodVideoPlayBarListener.onContinueShowBtns();
    }
    if (null != mOnVodVideoPlayTouchListener) {
      mOnVodVideoPlayTouchListener.onStartTrackingTouch();
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    isTouch = false;
    isSeekBarTouch = false;
    // Before init the release only clears the touch flags and the overlay.
    if (bInitPlayer) {
      mVodPlayerImp.seekTo(seekBar.getProgress());
    }

    if (null != mOnVodVideoPlayBarListener) {
      mOnVodVideoPlayBarListener.onDelayDismissShowBtns();
    }
    if (null != mOnVodVideoPlayTouchListener) {
      mOnVodVideoPlayTouchListener.onStopTrackingTouch();
    }
  }

  @Override
  public void onVodPlayInit(final int duration) {
    post(new Runnable() {

      @Override
      public void run() {
        // Must be set before getTime formats the total, so both labels share one format.
        bThreeSelection = duration >= (60 * 60 * 1000) ? true : false;
        ivPause.setSelected(false);
        // Duration is in milliseconds, so every progress value is a millisecond position.
        mSeekBarPlayViedo.setMax(duration);// 以毫秒为单位 一分钟还是60000
        int time = duration / 1000;
        tvPlayerAllTime.setText(getTime(time));
        ivPause.setSelected(false);
        bInitPlayer = true;
      }
    });
  }

  @Override
  public void onVodPlayStop() {
    post(new Runnable() {

      @Override
      public void run() {
        ivPause.setSelected(true);
        // On stop, the bar and elapsed label jump to the full duration.
        onTime(mSeekBarPlayViedo.getMax());
        mSeekBarPlayViedo.setProgress(mSeekBarPlayViedo.getMax());
      }
    });
  }

  @Override
  public void onVodPlayPause() {
    post(new Runnable() {

      @Override
      public void run() {
        ivPause.setSelected(true);
      }
    });
  }

  @Override
  public void onVodPlayResume() {
    post(new Runnable() {

      @Override
      public void run() {
        ivPause.setSelected(false);
      }
    });
  }

  @Override
  public void onVodPlayPosition(final int position) {
    post(new Runnable() {

      @Override
      public void run() {
        // Ignore reports while the user drags, so the thumb doesn't snap back under the finger.
        if (isTouch) {
          return;
        }
        // Passes the latest reported position back to the player.
        mVodPlayerImp.setPrePosition(position);
        mSeekBarPlayViedo.setProgress(position);// 以毫秒为单位 一分钟还是60000
        onTime(position);
        isTouch = false;
      }
    });
  }

  @Override
  public void onVodPlayerSpeedRate(final PlaySpeed mPlaySpeed) {
    post(new Runnable() {

      @Override
      public void run() {
        // Unrecognised speeds fall back to index 0 and the normal-speed icon.
        int nSelSpeedRate = 0;
        ivSpeedRateSelect
            .setBackgroundResource(R.drawable.play_bar_speed_rate_10);
        if (mPlaySpeed == PlaySpeed.SPEED_NORMAL) {
          nSelSpeedRate = 0;
          ivSpeedRateSelect
              .setBackgroundResource(R.drawable.play_bar_speed_rate_10);
        } else if (mPlaySpeed == PlaySpeed.SPEED_150) {
          nSelSpeedRate = 1;
          ivSpeedRateSelect
              .setBackgroundResource(R.drawable.play_bar_speed_rate_15);
        } else if (mPlaySpeed == PlaySpeed.SPEED_200) {
          nSelSpeedRate = 2;
          ivSpeedRateSelect
              .setBackgroundResource(R.drawable.play_bar_speed_rate_20);
        }
        nCurSelectSpeedRate = nSelSpeedRate;
      }
    });
  }

  @Override
  public void onVodPlayerSeek(final int position) {
    post(new Runnable() {

      @Override
      public void run() {
        mSeekBarPlayViedo.setProgress(position);// 以毫秒为单位 一分钟还是60000
        onTime(position);
        // A finished seek clears isTouch, so position reports move the bar again.
        isTouch = false;
      }
    });
  }

  @Override
  public void onVodPlayerError(final int errCode) {
    post(new Runnable() {

      @Override
      public void run() {
        msgOnError(errCode);
      }
    });

  }

  private void onTime(int position) {
    // Milliseconds to whole seconds, truncated. Both label texts then go to the touch listener for
    // its overlay.
    int time = position / 1000;
    tvPlayerHaveTime.setText(getTime(time));
    if (mOnVodVideoPlayTouchListener != null) {
      mOnVodVideoPlayTouchListener.onVodVideoPlayTime(
          tvPlayerHaveTime.getText().toString(), tvPlayerAllTime.getText()
              .toString());
    }
  }

  /**
   * 获取具体时间格式
   */
  private String getTime(int nTm) {
    // Example: 3725 s gives 01:02:05. In mm:ss form, 125 s gives 02:05; minutes wrap every hour,
    // which is why durations of an hour or more take the three-part form.
    if (bThreeSelection) {
      StringBuilder sb = new StringBuilder();
      int hours = nTm / 3600;
      int h = (nTm % 3600) / 60;
      int s = (nTm % 3600) % 60;
      sb.append(String.format("%02d", hours));
      sb.append(":");
      sb.append(String.format("%02d", h));
      sb.append(":");
      sb.append(String.format("%02d", s));
      return sb.toString();
    } else {
      StringBuilder sb = new StringBuilder();
      int h = (nTm % 3600) / 60;
      int s = (nTm % 3600) % 60;
      sb.append(String.format("%02d", h));
      sb.append(":");
      sb.append(String.format("%02d", s));
      return sb.toString();
    }
  }

  /**
   * VOD状态反馈处理
   * 
   * @param errCode
   *          错误码
   */
  private void msgOnError(int errCode) {

    // Codes 1–4 show a toast. Codes 7 and 12 show a dialog that exits the activity, so the context
    // must be a VodActivity. Other codes are ignored.
    switch (errCode) {
    case 1:
      Toast.makeText(getContext(), R.string.vod_play_failure,
          Toast.LENGTH_SHORT).show();
      break;
    case 2:
      Toast.makeText(getContext(), R.string.vod_pause_failure,
          Toast.LENGTH_SHORT).show();
      break;
    case 3:
      Toast.makeText(getContext(), R.string.vod_resume_failure,
          Toast.LENGTH_SHORT).show();
      break;
    case 4:
      Toast.makeText(getContext(), R.string.vod_stop_failure, Toast.LENGTH_SHORT)
          .show();
      break;
    case 7:
      ((BaseActivity) getContext()).showDialog("",
          getString(R.string.vod_play_init_failure),
          getString(R.string.gs_i_known),
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              ((VodActivity) getContext()).exit();
            }
          });
      break;
    case 12:
      ((BaseActivity) getContext()).showDialog("",
          getString(R.string.vod_err_lisence), getString(R.string.gs_i_known),
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              ((VodActivity) getContext()).exit();
            }
          });
      break;

    default:
      break;
    }
  }

  public void setIvFullScreenVisibility(boolean bVisibility) {
    // The full-screen button and its placeholder always show opposite visibility.
    ivFullScreen.setVisibility(bVisibility ? View.VISIBLE : View.GONE);
    ivSullScreenTmp.setVisibility(bVisibility ? View.GONE : View.VISIBLE);
  }

  public void setIvFullScreenSelected(boolean bSelected) {
    ivFullScreen.setSelected(bSelected);
  }

  public void onVodPlayBarShow(boolean bShow) {
    // Hiding only runs the animation and blocks the speed button; visibility is not changed here.
    if (bShow) {
      bPlayBarClick = true;
      rootView.setVisibility(View.VISIBLE);
      AnimationUtils.fromBottomToUp(rootView);
    } else {
      bPlayBarClick = false;
      AnimationUtils.fromUpToBottom(rootView);
    }
  }

  public void onResume() {
  }

  /**
   * Lets the owner hold its auto-hiding buttons during interaction and restart the hide delay
   * afterwards.
   */
  public interface OnVodVideoPlayBarListener {
    void onContinueShowBtns();

    void onDelayDismissShowBtns();
  }

  /**
   * 拖动滚动回调
   */
  public interface OnVodVideoPlayTouchListener {
    /**
     * Both texts come already formatted by getTime.
     */
    void onVodVideoPlayTime(String haveTime, String allTime);

    void onStartTrackingTouch();

    void onStopTrackingTouch();

    /**
     * bIsRight is true when progress is past the drag's starting value.
     */
    void onStartTrackingDirection(boolean bIsRight);
  }
}
