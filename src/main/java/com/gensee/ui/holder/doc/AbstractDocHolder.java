/*
 * Wraps a GSDocViewGx document view for a holder. initComp keeps the root's starting
 * RelativeLayout params in a field and in the root's tag, finds the doc view and sets its fit
 * mode, click listener, texture limit, background and annotation drawables. Subclasses supply the
 * screen-mode and float-button behaviour through the abstract methods. Double clicks are throttled
 * through nLastTime and either reset a zoomed page to its fit or ask the subclass to go full
 * screen. release ends the doc view's life, so docViewGx must not be used after it.
 */
package com.gensee.ui.holder.doc;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.pdu.AnnoFreepenEx;
import com.gensee.pdu.AnnoPointerEx;
import com.gensee.pdu.IGSDocView;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.utils.ResManager;
import com.gensee.view.GSDocViewGx;

import java.util.Calendar;

public abstract class AbstractDocHolder extends BaseHolder implements
        OnDocViewEventListener {
    /**
     * Params the root had when initComp ran. They are also stored in the root's tag so they can be
     * recovered after layout() installs different params.
     */
    private RelativeLayout.LayoutParams bottomParam;
    protected GSDocViewGx docViewGx;
    protected IVDClickListener listener;
    /**
     * Time in ms of the last accepted double click. It starts at construction, so a double click
     * within 500 ms of creating the holder is ignored.
     */
    public long nLastTime = (Calendar.getInstance()).getTimeInMillis();
    public final int DOUBLE_CLICK_TIME_INTERVAL = 500;
    public AbstractDocHolder(View view, Object obj) {
        super(view, obj);
    }

    public void layout(RelativeLayout.LayoutParams layoutParams) {
        rootView.setLayoutParams(layoutParams);
    }

    /**
     * Returns the cached original params, reloading them from the root's tag when the field is
     * null.
     */
    public RelativeLayout.LayoutParams getLayoutParam() {
        if (bottomParam == null) {
            bottomParam = (RelativeLayout.LayoutParams) rootView.getTag();
        }
        return bottomParam;
    }

    public GSDocViewGx getDocView() {
        return docViewGx;
    }

    public void setVDLisener(IVDClickListener iVDClickListener) {
        this.listener = iVDClickListener;
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow);
    }

    protected void initComp(Object obj) {
        // The field and the tag are both filled here, and the tag copy survives later calls to
        // layout().
        bottomParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        rootView.setTag(bottomParam);

        docViewGx = (GSDocViewGx) findViewById(ResManager.getId("docView"));
        docViewGx.showAdaptViewWidthAlignTop();
        docViewGx.setOnDocViewClickedListener(this);
        docViewGx.setLimitTextureCount(1700);
        docViewGx.setBackgroundColor(getContext().getResources().getColor(ResManager.getColorId("doc_default_bg")));
        // These setters are called on the annotation classes rather than on the doc view, so each
        // holder's initComp installs the drawables again.
        AnnoPointerEx.setPointerCircleDrawable((BitmapDrawable) getContext()
                .getResources().getDrawable(
                        ResManager.getDrawableId("anno_pointer")));
        AnnoPointerEx.setPointerCrossDrawable((BitmapDrawable) getContext()
                .getResources().getDrawable(
                        ResManager.getDrawableId("anno_pointer_cross")));

        AnnoFreepenEx.setFreepenExDrawable((BitmapDrawable) getContext()
                .getResources().getDrawable(
                        ResManager.getDrawableId("freepen_ex")));
    }

    public abstract void showNormalScreen();

    /**
     * 手机全屏(横或竖屏)
     */
    public abstract void showFullScreen();

    public abstract void showPortraitDocNorScreen();

    public abstract void showPortraitDocFullScreen();

    public abstract void showLandScapeDocFullScreen();

    public abstract void delayDismissFloatBtns();

    public abstract void continueShowBtn();

    public abstract void dismisssFloatBtns();

    public abstract void dismissVideoFloatButtons();

    public abstract void dismissOwnBtn();

    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean onDoubleClicked(IGSDocView arg0) {
        processDocDoubleClicked(arg0);
        return true;
    }

    /**
     * The interval is measured from the last accepted double click, because nLastTime only changes
     * at the end. Example: with the last accepted at 1000 ms, a click at 1300 (300 < 500) is
     * dropped, and one at 1600 is accepted.
     */
    private void processDocDoubleClicked(IGSDocView arg0) {
        long now = Calendar.getInstance().getTimeInMillis();
        if (now - nLastTime < DOUBLE_CLICK_TIME_INTERVAL) {
            return;
        }

        // A zoomed page is reset to fit: width-fit aligned top in portrait, height-fit aligned
        // left otherwise. An unzoomed page triggers the subclass's full-screen switch.
        if (arg0.isDragScale()) {// 已经放大了

            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                arg0.showAdaptViewWidthAlignTop();
            } else {
                arg0.showAdaptViewHeightAlignLeft();
            }

        } else {
            onSwitchToFullScreen();
        }
        nLastTime = now;
    }

    @Override
    public boolean onEndHDirection(IGSDocView arg0, int arg1, int arg2) {
        return false;
    }

    /**
     * 获取全屏按钮操作
     */
    public abstract void onSwitchToFullScreen();

    @Override
    public boolean onSingleClicked(IGSDocView arg0) {
        dismissVideoFloatButtons();
        return true;
    }

    /**
     * Pauses, closes and destroys in that order. It requires initComp to have set docViewGx.
     */
    public void release() {
        docViewGx.onPause();
        docViewGx.closeDoc();
        docViewGx.destroy();
    }

    @Override
    public void onClick(View v) {

    }

    public void showDocFloatBtn(int type){
    }
}
