/*
 * Base class for Q&A list holders. After LvHolder has handled a message, it reads numeric actions
 * whose info1 is a List<RtQaMsg> and whose para carries a "QALATEST" flag. It pushes the list to
 * the adapter and updates the list's load-more state. Subclasses supply the adapter, and
 * notifyData does nothing while it is null.
 */
package com.gensee.ui.holder.qa;

import android.os.Bundle;
import android.view.View;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.ui.holder.LvHolder;
import com.gensee.ui.holder.qa.impl.QaAdapter;

import java.util.List;

public abstract class BaseQaHolder extends LvHolder {

    protected QaAdapter adapter;

    public BaseQaHolder( View rootView, Object info) {
        super(rootView, info);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(int action, Object info1, Bundle para) {
        super.onMessage(action, info1, para);

        switch (action) {
        case 20000:
        case 20002:
        {
           // para must not be null for any of the handled actions, or getBoolean throws.
           boolean bAll = para.getBoolean("QALATEST");
            List<RtQaMsg> list = (List<RtQaMsg>) info1;
            notifyData(list);
            updateXListViewUi(bAll);
            break;
        }
        case 20001:
        case 20008:
        {
            List<RtQaMsg> list = (List<RtQaMsg>) info1;
            notifyData(list);
            // Only for 20001: after 200 ms, if the last row is visible, the list is marked as
            // pinned to the bottom and onScrollToBottom is notified.
            if(action == 20001){
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lvChat.getFirstVisiblePosition()
                                + lvChat.getChildCount() == lvChat.getCount()){
                            setLvBottom(true);
                            onScrollToBottom(true);
                        }
                    }
                }, 200);
            }
            boolean isLatest = para.getBoolean("QALATEST");
            updateXListViewUi(isLatest);
            break;
        }
        case 20004:
        // For a reload, the footer state is updated before the data, then onLvReLoad runs and
        // bRefreshing is cleared.
        case 20006: {
            boolean isLatest = para.getBoolean("QALATEST");
            updateXListViewUi(isLatest);
            List<RtQaMsg> list = (List<RtQaMsg>) info1;
            notifyData(list);
            onLvReLoad();
            bRefreshing = false;
            break;
        }
        case 20005:
        case 20007:
            // Ends the load-more spinner before the new page is shown.
            lvChat.stopLoadMore();
            List<RtQaMsg> list = (List<RtQaMsg>) info1;
            notifyData(list);
            boolean isLatest = para.getBoolean("QALATEST");
            updateXListViewUi(isLatest);
            bRefreshing = false;
            break;
        }
    }

    protected void notifyData(final List<RtQaMsg> msgList) {
        if (adapter != null) {
            adapter.notifyData(msgList);
            // After 200 ms, if the list is pinned to the bottom, it selects position
            // msgList.size() to jump to the end, so for 30 messages it selects position 30.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLvBottom()) {
                        lvChat.setSelection(msgList.size());
                    }
                }
            }, 200);

        }
    }
}
