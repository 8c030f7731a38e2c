/*
 * Drives a loading overlay whose views are looked up by resource name in initComp, plus a separate
 * no-video view passed in as the data object. Each public show method first calls show(true),
 * which makes the container visible and hides the no-video view, then sets which child is visible:
 * the progress bar or the network-disconnected notice. show(false) hides all three and shows the
 * no-video view again only when its selected flag is set.
 */
package com.gensee.ui.holder;

import android.view.View;
import android.view.ViewGroup;

import com.gensee.utils.ResManager;

/**
 * 加载信息ui
 */
public class LoadingViewHolder extends BaseHolder {

    /**
     * loading告知线性布局
     */
    protected View linLoadView;
    /**
     * 加载进度展现线性布局
     */
    protected View linLoadPro;
    /**
     * 加载进度条
     */
    protected View linloadPb;

    /**
     * 网络断开提示布局
     */
    protected View linLoadNetDisconnected;

    private View llHaveNoVideo;


    public LoadingViewHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        linLoadView = findViewById(ResManager.getId("linLoadView"));
        linLoadPro = findViewById(ResManager.getId("linLoadPro"));
        linloadPb = findViewById(ResManager.getId("lyProgressBar"));
        linLoadNetDisconnected = findViewById(ResManager.getId("linLoadNetDisconnected"));
        // The data argument must be a View; any other type throws ClassCastException here, and
        // null makes every later show call throw NullPointerException.
        llHaveNoVideo = (View) data;
    }

    @Override
    protected void initData(Object data) {

    }

    /***
     * 更新视频加载进度布局高宽
     *
     * @param params 新的布局参数
     */
    public void setLinLoadProLayoutParams(ViewGroup.LayoutParams params) {
        // Requires initComp to have found linLoadPro first; otherwise this throws
        // NullPointerException.
        linLoadPro.setLayoutParams(params);
    }


    public void showLinLoadPb() {
        // show(true) runs before the child toggles, so the container is visible and the no-video
        // view is hidden before one of progress or the disconnected notice is chosen.
        show(true);
        linloadPb.setVisibility(View.VISIBLE);// 显示进度
        linLoadNetDisconnected.setVisibility(View.GONE);
        llHaveNoVideo.setVisibility(View.GONE);
    }

    public void showLinLoadNetDisconnected() {
        show(true);
        linloadPb.setVisibility(View.GONE);// 隐藏进度
        linLoadNetDisconnected.setVisibility(View.VISIBLE);
        llHaveNoVideo.setVisibility(View.GONE);
    }

    @Override
    public void show(boolean isShow) {
        if (isShow) {
            // Visibility is compared first so setVisibility is called only when the state actually
            // changes.
            if (View.VISIBLE != linLoadView.getVisibility()) {
                linLoadView.setVisibility(View.VISIBLE);
            }
            llHaveNoVideo.setVisibility(View.GONE);

        } else {
            if (View.GONE != linLoadView.getVisibility()) {
                linLoadView.setVisibility(View.GONE);
            }
            if (View.GONE != linLoadNetDisconnected.getVisibility()) {
                linLoadNetDisconnected.setVisibility(View.GONE);
            }
            if (View.GONE != linloadPb.getVisibility()) {
                linloadPb.setVisibility(View.GONE);
            }
            // Selection decides whether hiding the overlay reveals the no-video view: selected
            // true makes it visible, false leaves it in its current state.
            if (llHaveNoVideo.isSelected()) {
                llHaveNoVideo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void bringToFront() {
        // Moves the root view above its siblings so the overlay draws on top.
        rootView.bringToFront();
    }
}
