/*
 * Base class for a view-wrapping part of a screen. The constructors store the root view and then
 * call initData, then initDatas (varargs form only), then initComp, in that order; the helpers all
 * delegate to that root. Messages sent from any thread pass through a main-looper Handler to
 * onMessage. The layout and instance-state hooks are empty for subclasses to override.
 */
package com.gensee.ui.holder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 界面片段的基类：持有根视图，构造时先接收数据再初始化控件
 */
public abstract class BaseHolder implements View.OnClickListener {
    protected View rootView;
    /** 任意线程发来的消息在主线程交给 onMessage */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg.what, msg.obj, msg.getData());
        }
    };

    /**
     * Subclass field initializers have not run yet when initData and initComp are called from
     * here, so those methods must create any fields they need themselves.
     */
    public BaseHolder(View rootView, Object data) {
        this.rootView = rootView;
        initData(data);
        initComp(data);
    }

    public BaseHolder(View rootView, Object data, Object... params) {
        this.rootView = rootView;
        initData(data);
        initDatas(params);
        initComp(data);
    }

    public BaseHolder(LayoutInflater inflater, int layoutId, Object data) {
        // Inflated without a parent, so the layout root's layout_ parameters are not applied until
        // the view is added to a parent.
        this(inflater.inflate(layoutId, null), data);
    }

    protected abstract void initComp(Object data);

    protected abstract void initData(Object data);

    protected void initDatas(Object... params) {
    }

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return rootView.getContext();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void show(boolean isShow) {
        // Uses GONE, not INVISIBLE, so a hidden part takes up no space.
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public boolean isShow() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void post(Runnable action) {
        rootView.post(action);
    }

    public void postDelayed(Runnable action, long delayMillis) {
        rootView.postDelayed(action, delayMillis);
    }

    public void removeCallbacks(Runnable action) {
        rootView.removeCallbacks(action);
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void sendMessage(int what, Object obj) {
        // obtainMessage reuses pooled Message objects; what and obj arrive unchanged in onMessage.
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void onMessage(int what, Object obj, Bundle data) {
    }

    /** 按保存的状态（或首次启动时null）布局 */
    public void layout(Bundle savedInstance) {
    }

    public void onSaveInstence(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
