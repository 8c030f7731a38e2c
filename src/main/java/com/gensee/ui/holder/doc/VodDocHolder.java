/*
 * Hosts the document view of a recorded playback together with a side bar of float buttons run by
 * VodDocVdBarHolder. The bar reports full-screen requests and title clicks back through this
 * holder to listener, passing the value 2. The player's page-size callback hides the "no document"
 * tip. Full-screen mode picks a fit for the document view from the screen orientation, and the
 * float-button methods pass straight through to the bar holder.
 */
package com.gensee.ui.holder.doc;

import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.VodPlayerImp;
import com.gensee.pdu.IGSDocView;
import com.gensee.ui.VodActivity;
import com.gensee.ui.holder.vdbar.vod.VodDocVdBarHolder;
import com.gensee.view.GSDocViewGx;
import com.gensee.wentao.R;

public class VodDocHolder extends AbstractDocHolder implements
		VodDocVdBarHolder.OnVodVdBarListener, VodPlayerImp.OnVodDocListener {

	private VodDocVdBarHolder mVodDocVdBarHolder;

	private View rlNoDocTip;

	public VodDocHolder(View rootView, Object obj) {
		super(rootView, obj);
	}

	/**
	 * The tip is hidden as soon as the player reports any page size, and the change runs inside
	 * post(...).
	 */
	@Override
	public void onVodDocPageSize(int width, int height, int pageCount) {
		post(new Runnable() {
			@Override
			public void run() {
				rlNoDocTip.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void initComp(Object obj) {
		// The parent sets up first; docViewGx is then taken from this layout, and the bar holder
		// is built with a null obj.
		super.initComp(obj);
		docViewGx = (GSDocViewGx) findViewById(R.id.docView);
		mVodDocVdBarHolder = new VodDocVdBarHolder(findViewById(R.id.rightRl),
				null);
		mVodDocVdBarHolder.setOnVodVdBarListener(this);

		rlNoDocTip = findViewById(R.id.relDef);
	}

	@Override
	public void onSwitchToFullScreen() {
		if (null != listener) {
			// Passes the same constant 2 that onShowFloatTitle passes.
			listener.onSwitchToFull(2);
		}
	}

	@Override
	public void showFullScreen() {
		// The root view is stretched to fill its parent before the orientation-specific layout is
		// applied.
		rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Portrait fits the document to the view width, aligned to the top; landscape fits it to
		// the height, aligned to the left. Both mark the full-screen button selected and hide it.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			showPortraitDocFullScreen();
		} else {
			showLandScapeDocFullScreen();
		}
	}

	@Override
	public void showPortraitDocFullScreen() {
		docViewGx.showAdaptViewWidthAlignTop();
		mVodDocVdBarHolder.setImageFullScreenSelect(true);
		mVodDocVdBarHolder.setImageFullScreenVisibility(false);
	}

	@Override
	public void showLandScapeDocFullScreen() {
		docViewGx.showAdaptViewHeightAlignLeft();
		mVodDocVdBarHolder.setImageFullScreenSelect(true);
		mVodDocVdBarHolder.setImageFullScreenVisibility(false);
	}

	@Override
	public void showPortraitDocNorScreen() {
		// Uses the same fit as portrait full screen, but the full-screen button is shown and not
		// selected, so it can be pressed again.
		docViewGx.showAdaptViewWidthAlignTop();
		mVodDocVdBarHolder.setImageFullScreenSelect(false);
		mVodDocVdBarHolder.setImageFullScreenVisibility(true);
	}

	@Override
	public void showNormalScreen() {

	}

	@Override
	protected void initData(Object obj) {

	}

	@Override
	public void dismisssFloatBtns() {
		mVodDocVdBarHolder.dismisssFloatBtns();
	}

	@Override
	public void delayDismissFloatBtns() {
		mVodDocVdBarHolder.delayDismissFloatBtns();
	}

	@Override
	public void continueShowBtn() {
		mVodDocVdBarHolder.continueShowBtn();
	}

	@Override
	public void dismissOwnBtn() {
		mVodDocVdBarHolder.dismissOwnBtn();
	}

	@Override
	public void show(boolean flag) {
		// The document view's visibility is switched before the parent applies its own show logic.
		docViewGx.setVisibility(flag ? View.VISIBLE : View.GONE);
		super.show(flag);
	}

	@Override
	public void dismissVideoFloatButtons() {
		((VodActivity) getContext()).dismissVideoFloatButtons();
	}

	@Override
	public boolean onSingleClicked(IGSDocView docView) {
		// A single tap on the document brings back the float buttons; the parent still decides the
		// return value.
		mVodDocVdBarHolder.showFloatBtns();
		return super.onSingleClicked(docView);
	}

	@Override
	public void onShowFloatTitle(int nTitleId) {
		if (null != listener) {
			listener.onFloatBtnShow(2, nTitleId);
		}
	}
}
