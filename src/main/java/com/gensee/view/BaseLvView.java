/*
 * Base controller for a pull-to-refresh XListView that is also a Handler: sendMessage posts to the
 * handler's looper, and handleMessage passes each message on to onMessage. It tracks whether the
 * list sits at the bottom and reports every evaluation through onScrollToBottom. bRefreshing lets
 * only one refresh or load-more start; it is only set here, never cleared. Subclasses supply
 * getLvId, refresh and loadMore, and initView must run before any scroll callback, because it
 * finds the list and creates bLvBottom.
 */
package com.gensee.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;

import com.gensee.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseLvView extends Handler implements XListView.IXListViewListener, AbsListView.OnScrollListener
{
    protected String TAG = getClass().getSimpleName();

    public static final int NOTIFY_DATA = 500;

    public static final String LATEST = "LATEST";
    
    protected XListView lvChat;

    protected boolean bRefreshing = false;

    /**
     * onScroll skips its bottom check while this is true.
     */
    private AtomicBoolean bLvIdle = new AtomicBoolean(true);

    /**
     * Stays null until initView, so getLvBottom and the scroll callbacks fail if called earlier.
     */
    private AtomicBoolean bLvBottom;
    
    private PopupWindow popupWindow;

    protected abstract int getLvId();

    protected void initView(View rootView)
    {
        lvChat = (XListView) rootView.findViewById(getLvId());
        lvChat.setXListViewListener(this);
        lvChat.setOnScrollListener(this);
        // Load-more starts disabled; updateXListViewUi turns it on when more data remains.
        lvChat.setPullLoadEnable(false);
        lvChat.setHeaderDividersEnabled(false);
        lvChat.setFooterDividersEnabled(false);
        bLvBottom = new AtomicBoolean(true);
    }

    public void sendMessage(int what, Object obj)
    {
        sendMessage(obtainMessage(what, obj));
    }

    /**
     * Final, so subclasses receive messages only through onMessage, with what, obj and the
     * message's Bundle.
     */
    public final void handleMessage(Message msg)
    {
        onMessage(msg.what, msg.obj, msg.getData());
    }

    public void onMessage(int what, Object obj, Bundle bundle)
    {

    }

    /**
     * 保证foottview调用
     * 
     * @param endFlag
     */
    public void updateXListViewUi(boolean endFlag)
    {
        // endFlag false means more pages remain: the footer is added and pulling up then reaches
        // onLoadMore.
        if (!endFlag)
        {
            lvChat.addFootView();
            lvChat.setPullLoadEnable(true);
        }
        else
        {
            unEnableFootView();
        }
    }

    private void unEnableFootView()
    {
        lvChat.removeFootView();
        lvChat.setPullLoadEnable(false);
    }

    public void onLvReLoad()
    {
        lvChat.stopRefresh();
        onRefreshTime();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // The list's count includes any header and footer rows, so this is true only when the last
        // of those rows is visible.
        if (lvChat.getLastVisiblePosition() == (lvChat.getCount() - 1))
        {
            bLvBottom.set(true);
            onScrollToBottom(true);
        }
        else
        {
            bLvBottom.set(false);
            onScrollToBottom(false);
        }
        // Touch scrolling and flinging override the result just computed and report not-at-bottom,
        // so only the idle state keeps a true bottom value.
        switch (scrollState)
        {
        //when the scrollers stops
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            bLvIdle.set(true);
            break;
        //when user touch screen and scroll
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 正在滚动
            bLvBottom.set(false);
            onScrollToBottom(false);
            break;
        //when user scroll lv and toss away
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滚动
            bLvBottom.set(false);
            onScrollToBottom(false);
            break;

        default:
            break;
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (bLvIdle.get())
        {
            return;
        }

        // For example, first item 10 with 5 visible out of 15 total counts as being at the bottom.
        if (firstVisibleItem + visibleItemCount == totalItemCount)
        {
            bLvBottom.set(true);
            onScrollToBottom(true);
        }
        else
        {
            bLvBottom.set(false);
            onScrollToBottom(false);
        }
    }

    protected void onScrollToBottom(boolean bottom)
    {

    }

    protected void onRefreshTime()
    {
        lvChat.setRefreshTime(getStringDate());
    }

    public static String getStringDate()
    {
        Date date = new Date();
        // Builds a new formatter on each call and prints a 24-hour year-month-day
        // hours:minutes:seconds stamp using English locale rules.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        return sdf.format(date);
    }

    public boolean getLvBottom()
    {
        return bLvBottom.get();
    }
    
    protected void setLvBottom(boolean bottom){
        this.bLvBottom.set(bottom);
        onScrollToBottom(bottom);
    }
    
    @Override
    public void onRefresh()
    {
        // A second pull while a load is pending only stops the header and updates its time,
        // without starting another refresh.
        if (bRefreshing)
        {
            onLvReLoad();
            return;
        }
        bRefreshing = true;
        refresh();
    }

    @Override
    public void onLoadMore()
    {
        // Likewise, a pending load makes a new load-more request just stop the footer.
        if (bRefreshing)
        {
            lvChat.stopLoadMore();
            return;
        }
        bRefreshing = true;
        loadMore();
    }

    protected abstract void refresh();

    protected abstract void loadMore();
    
    public String replaceGifToText(String word)
    {
        // 6 and 7 are the lengths of "<SPAN>" and "</SPAN>"; this strip repeats on every recursive
        // pass.
        if(word.startsWith("<SPAN>") && word.endsWith("</SPAN>")){
            word=word.substring(6, word.length()-7);
        }
        // Each pass replaces the first IMG tag closed by custom="false"> with " [Emoji] " and
        // recurses until none remain, so "a<IMG src=x custom="false">b" becomes "a [Emoji] b";
        // tags with any other custom value are kept.
        if (word.indexOf("<IMG src=") != -1 && word.indexOf("custom=\"false\""+">", word.indexOf("<IMG src=")) != -1)
        {
            return replaceGifToText(word.substring(0, word.indexOf("<IMG src=")) + " [Emoji] " + 
                    word.substring(word.indexOf("custom=\"false\""+">", word.indexOf("<IMG src="))
                    + ("custom=\"false\""+">").length(), word.length()));
        }
        return word;
    }
}
