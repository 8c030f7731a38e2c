/*
 * Turns the root view into a button that can be dragged up and down inside the parent view passed
 * as data. When it is tapped rather than dragged, it asks for confirmation, then opens
 * JoinSelectActivity and closes the current PagesActivity. The touch listener records the press
 * point on ACTION_DOWN, shifts the view by each vertical change on ACTION_MOVE, clamped between 0
 * and the parent's bottom, and on ACTION_UP sets clickormove by whether the finger stayed within 5
 * px. Because the listener returns false, the click listener still fires after ACTION_UP and reads
 * the flag that the touch handler has just set.
 */
package com.gensee.ui.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.ui.BaseActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.wentao.R;

public class ChangeSchoolHolder extends BaseHolder {

    // 记录当前的坐标位置
    private boolean clickormove = true;
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    private int screenWidth;
    private int screenHeight;

    public ChangeSchoolHolder(View rootView, Object data) {
        super(rootView, data);

    }

    @Override
    protected void initData(Object data) {
    }

    @Override
    protected void initComp(Object data) {
        // data must be a View; its bottom edge is the lower limit for dragging.
        final View parent = (View) data;
        rootView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 手指按下动作，记录当前手指位置
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Example: press at (100, 300) and release at (103, 304) gives moves of 3
                        // and 4, both at most 5, so the gesture counts as a click.
                        int moveX = (int) (event.getRawX() - downX);
                        int moveY = (int) (event.getRawY() - downY);
                        if ((Math.abs(moveX) <= 5) && (Math.abs(moveY) <= 5)) {
                            clickormove = true;
                        } else {
                            clickormove = false;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:// 手指移动动作
                        // Read again on every move, so the limit follows the parent's current
                        // layout.
                        screenHeight = parent.getBottom();
                        int left = 0;
                        int right = 0;
                        int top = 0;
                        int bottom = 0;
                        // Only dy shifts the view; left and right keep their current values.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;
                        left = v.getLeft();
                        right = v.getRight();
                        top = v.getTop() + dy;
                        bottom = v.getBottom() + dy;
                        // Example: top 40 with dy -60 gives -20, which is clamped to 0, and bottom
                        // becomes the view's height.
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }
                        // Sets the position directly instead of through layout params, so a later
                        // layout pass of the parent may place the view again.
                        v.layout(left, top, right, bottom);
                        // Updated each move so the next dy is measured from this event, not from
                        // the press point.
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                }

                return false;
            }
        });
        rootView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A drag ends here without opening the dialog.
        if (clickormove) {
            ((BaseActivity) getContext()).showDialog("",
                    getString(R.string.sure_change_school),
                    getString(R.string.gs_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.gs_sure_1),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The join screen starts first, then the current activity is finished
                            // and its web view data is cleared; getContext() must be a
                            // PagesActivity.
                            Intent intent = new Intent(getContext(), JoinSelectActivity.class);
                            getContext().startActivity(intent);
                            ((PagesActivity) getContext()).finish();
                            ((PagesActivity) getContext()).cleanWebViewData();
                        }
                    }, null);
        }
    }


}
