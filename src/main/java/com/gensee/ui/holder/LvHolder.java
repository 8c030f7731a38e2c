/*
 * Base class for a list part of a screen built around the XListView gs_chat_lv. It tracks whether
 * the list rests at its bottom and forwards pull-to-refresh and load-more to the abstract refresh
 * and loadMore. bLvBottom is updated from the scroll callbacks and exposed through getLvBottom and
 * the onScrollToBottom hook. bRefreshing lets only one refresh or load run at a time until a
 * subclass clears it. updateXListViewUi switches load-more on or off from an end flag, and a
 * long-press helper shows a copy popup.
 */
package com.gensee.ui.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.view.xlistview.XListView;
import com.gensee.utils.ResManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 带下拉刷新/上拉加载列表（id gs_chat_lv）的界面片段，记录列表是否停在底部
 */
public abstract class LvHolder extends BaseHolder implements XListView.IXListViewListener,
        AbsListView.OnScrollListener {

    protected XListView lvChat;
    /**
     * Set when a refresh or load starts; subclasses clear it when results arrive, and until then
     * further pulls are refused.
     */
    protected boolean bRefreshing;
    // 构造中 initComp 先于字段初始化执行，这两个在 initComp 里创建
    private AtomicBoolean bLvBottom;
    private AtomicBoolean bLvIdle;
    private PopupWindow popupWindow;

    public LvHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        // Starts true, so new messages follow the end of the list before any scroll happens.
        bLvBottom = new AtomicBoolean(true);
        bLvIdle = new AtomicBoolean(true);
        lvChat = (XListView) findViewById(ResManager.getId("gs_chat_lv"));
        lvChat.setXListViewListener(this);
        lvChat.setOnScrollListener(this);
        // Load-more stays off until updateXListViewUi reports that more data exists.
        lvChat.setPullLoadEnable(false);
        lvChat.setHeaderDividersEnabled(false);
        lvChat.setFooterDividersEnabled(false);
    }

    /**
     * endFlag 为 false（不是最新）时显示底部“查看更多”
     */
    public void updateXListViewUi(boolean endFlag) {
        if (!endFlag) {
            lvChat.addFootView();
            lvChat.setPullLoadEnable(true);
        } else {
            lvChat.removeFootView();
            lvChat.setPullLoadEnable(false);
        }
    }

    public void onLvReLoad() {
        lvChat.stopRefresh();
        // Shown as the last refresh time in yyyy-MM-dd HH:mm:ss, using English-locale digits.
        lvChat.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            bLvIdle.set(true);
            // When scrolling stops, the list counts as at the bottom only if the last visible
            // position is the final item; for example, 30 items with last visible position 29.
            setLvBottom(lvChat.getLastVisiblePosition() == lvChat.getCount() - 1);
        } else {
            // 手指滑动或惯性滚动中不算在底部
            bLvIdle.set(false);
            setLvBottom(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 空闲时的回调来自数据刷新，不改变底部状态
        if (bLvIdle.get()) {
            return;
        }
        // Example: first visible 20 plus 10 visible out of 30 total counts as bottom; first
        // visible 19 does not.
        setLvBottom(firstVisibleItem + visibleItemCount == totalItemCount);
    }

    protected void onScrollToBottom(boolean bottom) {
    }

    public boolean getLvBottom() {
        return bLvBottom.get();
    }

    protected void setLvBottom(boolean bottom) {
        bLvBottom.set(bottom);
        onScrollToBottom(bottom);
    }

    @Override
    public void onRefresh() {
        // 同时只做一次刷新或加载，子类完成后清掉 bRefreshing
        if (bRefreshing) {
            // A second pull while busy only ends its header animation; no second refresh starts.
            onLvReLoad();
            return;
        }
        bRefreshing = true;
        refresh();
    }

    @Override
    public void onLoadMore() {
        if (bRefreshing) {
            // A load-more while busy is stopped at once; no second load starts.
            lvChat.stopLoadMore();
            return;
        }
        bRefreshing = true;
        loadMore();
    }

    protected abstract void refresh();

    protected abstract void loadMore();

    /**
     * 长按消息时在按下处弹出“复制”
     */
    public void showCopyPopupWindow(View anchor, boolean isRed, int rawX, int rawY, final String text) {
        if (anchor == null) {
            return;
        }
        // Only one copy popup shows at a time.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View content = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("gs_copy_pop_layout"), null);
        TextView tvCopy = (TextView) content.findViewById(ResManager.getId("gs_copy_tv"));
        tvCopy.setTextColor(getContext().getResources().getColor(ResManager.getColorId(
                isRed ? "gs_copy_text_red" : "gs_copy_text")));
        // Focusable, so a back press or an outside tap reaches the popup.
        popupWindow = new PopupWindow(content, AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT, true);
        // A background must be set for outside touches to dismiss the popup on older Android
        // releases.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("chat", text));
                popupWindow.dismiss();
            }
        });
        // Measured first, because the offset below needs its size before it is shown.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centered on the touch point and placed just above it: rawX 500 with width 120 gives x
        // 440, and rawY 800 with height 60 gives y 740.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, rawX - content.getMeasuredWidth() / 2,
                rawY - content.getMeasuredHeight());
    }
}
