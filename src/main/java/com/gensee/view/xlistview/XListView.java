/*
 * Extends ListView with a pull-down header that calls onRefresh and an optional footer that calls
 * onLoadMore, both through IXListViewListener. onTouchEvent tracks the raw Y change between move
 * events. At the top of the list it grows the header by a scaled-down drag; at the bottom it adds
 * up the upward drag. On release, either distance past threshold starts its action. The refreshing
 * and loading flags block a second start until the owner calls stopRefresh or stopLoadMore.
 */
package com.gensee.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.wentao.R;

/**
 * 下拉刷新、上拉加载的列表。第 0 行固定是下拉头，所以数据从第 1 行开始。
 * 底部的“查看更多”只在 addFootView 后出现，点击或在底部上拉时加载。
 */
public class XListView extends ListView {
    /**
     * Divides finger movement when sizing the header: a 90 px drag grows it by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private TextView headerView;
    private TextView footerView;
    private IXListViewListener listener;
    private boolean enablePullRefresh = true;
    private boolean enablePullLoad;
    private boolean refreshing;
    private boolean loading;
    private boolean footerAdded;
    /**
     * -1 means no gesture is being tracked; it is reset when a gesture ends.
     */
    private float lastY = -1;
    /**
     * Upward drag in pixels since ACTION_DOWN, counted only while the list shows its last row.
     */
    private float pullUp;
    /**
     * 48dp in pixels, e.g. 96 px at density 2. It is both the release distance that starts an
     * action and the footer's minimum height.
     */
    private int threshold;
    private String refreshTime;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Truncated to int, so at density 1.5 the threshold is 72 px.
        threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // The header starts at height 0 and can't be selected.
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setMinHeight(threshold);
        footerView.setText(R.string.xlistview_footer_hint_normal);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Turning pull refresh off also collapses a header already showing.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Changes visibility only; the footer is in the list only after addFootView.
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void addFootView() {
        if (!footerAdded) {
            // footerAdded keeps the footer from being added twice or removed when absent.
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
    }

    public void removeFootView() {
        if (footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerView.setText(R.string.xlistview_footer_hint_normal);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    private int getHeaderHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // Negative heights, from dragging back up past zero, are clamped to 0.
        lp.height = Math.max(height, 0);
        headerView.setLayoutParams(lp);
        if (refreshing) {
            headerView.setText(R.string.xlistview_header_hint_loading);
        } else {
            // The hint switches to "ready" once the header is taller than threshold. The last
            // refresh time, when set, goes on a second line.
            String hint = getContext().getString(lp.height > threshold ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
            if (refreshTime != null) {
                hint += "\n" + getContext().getString(R.string.xlistview_header_last_time, refreshTime);
            }
            headerView.setText(hint);
        }
    }

    private void startRefresh() {
        // With a refresh already running or no listener, the header just collapses.
        if (refreshing || listener == null) {
            setHeaderHeight(0);
            return;
        }
        refreshing = true;
        // The header stays open at threshold height until stopRefresh.
        setHeaderHeight(threshold);
        listener.onRefresh();
    }

    private void startLoadMore() {
        // A footer click comes here too, so it does nothing while pull-load is off, a load is
        // running or no listener is set.
        if (!enablePullLoad || loading || listener == null) {
            return;
        }
        loading = true;
        footerView.setText(R.string.xlistview_header_hint_loading);
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE: {
                // A move with no ACTION_DOWN first starts tracking here, so its delta is 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float delta = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header follows the drag while the list is at the top and the header is
                // already open or the finger moves down. A 36 px move down adds 20 px;
                // setSelection(0) keeps the header in view.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || delta > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + delta / OFFSET_RADIO));
                    setSelection(0);
                } else if (enablePullLoad && delta < 0 && getLastVisiblePosition() >= getCount() - 1) {
                    pullUp -= delta;
                }
                break;
            }
            // Any action other than down or move, such as up or cancel, ends the gesture.
            default:
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    // With a 96 px threshold, releasing at 120 px starts a refresh and releasing
                    // at 80 px collapses the header.
                    if (getHeaderHeight() > threshold) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // Load-more still passes through startLoadMore's checks; pullUp is cleared either
                // way.
                if (pullUp > threshold) {
                    startLoadMore();
                }
                pullUp = 0;
                break;
        }
        // Every event still goes to ListView, so normal scrolling continues during pulls.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
