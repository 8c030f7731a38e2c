/*
 * Adds horizontal-drag seeking on top of the generic video touch holder. The first horizontal
 * scroll of a touch shows a seek overlay and calls onVodSeekTouchBegin. Each further move reports
 * a signed rate of finger travel over view width. Lifting or cancelling in scroll state 2 hides
 * the overlay and calls onVodSeekTouchEnd. The inherited listener is cast, so it must implement
 * OnVodVideoViewTouchListener. The public overlay methods match OnVodVideoPlayTouchListener's, so
 * seek-bar drags can use the same overlay.
 */
package com.gensee.ui.holder.video.vod;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.ui.holder.video.VideoViewTouchHolder;
import com.gensee.wentao.R;

public class VodVideoViewTouchHolder extends VideoViewTouchHolder {
  private LinearLayout seekTouchLy;
  private ImageView seekDirectionIv;
  private TextView haveTimeTv;
  private TextView allTimeTv;

  public VodVideoViewTouchHolder(View rootView, Object object) {
    super(rootView, object);
  }

  @Override
  protected void initComp(Object object) {
    super.initComp(object);
    seekTouchLy = (LinearLayout) findViewById(R.id.seek_pop_ly);
    seekDirectionIv = (ImageView) findViewById(R.id.seek_pop_iv);
    haveTimeTv = (TextView) findViewById(R.id.seek_have_time_pop_tv);
    allTimeTv = (TextView) findViewById(R.id.seek_all_time_pop_tv);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    final int action = event.getAction();
    final int evCode = action & MotionEvent.ACTION_MASK;
    // scroll state 2: horizontal seek in progress
    if ((evCode == MotionEvent.ACTION_UP || evCode == MotionEvent.ACTION_CANCEL)
        && nScrollState == 2) {
      // End is sent before super.onTouch runs, while nScrollState still reads as a seek.
      seekTouchLy.setVisibility(View.GONE);
      if (null != mOnVideoViewTouchListener) {
        ((OnVodVideoViewTouchListener) mOnVideoViewTouchListener)
            .onVodSeekTouchEnd();
      }
    }
    super.onTouch(v, event);
    // The event is consumed only when the listener reports an active touch.
    return null == mOnVideoViewTouchListener ? false : mOnVideoViewTouchListener
        .isTouch();
  }

  @Override
  protected void horizonralScroll(MotionEvent event) {
    if (null == mOnVideoViewTouchListener) {
      return;
    }
    if (!mOnVideoViewTouchListener.isTouch()) {
      return;
    }
    // The overlay's visibility marks whether this drag has started, so begin fires once per drag.
    if (seekTouchLy.getVisibility() != View.VISIBLE) {
      seekTouchLy.setVisibility(View.VISIBLE);
      if (null != mOnVideoViewTouchListener) {
        ((OnVodVideoViewTouchListener) mOnVideoViewTouchListener)
            .onVodSeekTouchBegin();
      }
    }
    if (null != mOnVideoViewTouchListener) {
      // Travel is measured from the down event. Example: 270 px right on a 1080 px view gives rate
      // 0.25; moving left gives a negative rate.
      seekDirectionIv.setSelected(event.getRawX() > downEvent.getRawX());
      ((OnVodVideoViewTouchListener) mOnVideoViewTouchListener)
          .onVodSeekTouchRate((double) (event.getRawX() - downEvent.getRawX())
              / rootView.getWidth());
    }
  }

  public void onVodVideoPlayTime(String haveTime, String allTime) {
    haveTimeTv.setText(haveTime);
    allTimeTv.setText(allTime);
  }

  public void onStartTrackingTouch() {
    if (seekTouchLy.getVisibility() != View.VISIBLE) {
      seekTouchLy.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hides the overlay when a seek-bar drag ends.
   */
  public void onStopTrackingTouch() {
    seekTouchLy.setVisibility(View.GONE);
  }

  public void onStartTrackingDirection(boolean bIsRight) {
    seekDirectionIv.setSelected(bIsRight);
  }

  public interface OnVodVideoViewTouchListener extends
      OnVideoViewTouchListener {
    void onVodSeekTouchBegin();

    void onVodSeekTouchEnd();

    void onVodSeekTouchRate(double rate);
  }

}
