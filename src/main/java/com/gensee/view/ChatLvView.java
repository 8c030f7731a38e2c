/*
 * Abstract chat list that receives message actions through onMessage and pushes each new message
 * list to its adapter. After every update it scrolls to the end only if the list is already at the
 * bottom. Refresh and load-more actions also end the list's pending state and clear bRefreshing,
 * so another request can start.
 */
package com.gensee.view;

import android.os.Bundle;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.entity.chat.AbsChatMessage;

import java.util.List;

public abstract class ChatLvView extends BaseLvView {

    protected String TAG = getClass().getSimpleName();

    protected AbstractAdapter adapter;

    /**
     * Action codes handled by onMessage. Each one except the two cancel codes... every action here
     * carries the message list as obj, and every one except the load-more pair reads the "LATEST"
     * flag from the bundle.
     */
    public static final int NEW_MSG = 10000;
    public static final int CHAT_CANCEL_PUB = 10001;
    public static final int NEW_REFRESH = 10002;
    public static final int NEW_LOADMORE = 10003;
    public static final int NEW_SELF_MSG = 10004;
    public static final int NEW_SELF_REFRESH = 10005;
    public static final int NEW_SELF_LOADMORE = 10006;
    public static final int CHAT_CANCEL_SELF_PUB = 10007;

    /**
     * 通知adapter更新显示的数据.
     *
     * @param showData 当前要显示的数据
     */
    protected void notifyData(final List<AbsChatMessage> showData) {
        if (null != adapter) {
            adapter.notifyData(showData);

            // 延时后若列表在底部则滚动到最后一条
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getLvBottom()) {

                        lvChat.setSelection(showData.size());
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onMessage(int action, Object obj, Bundle bundle) {
        // The superclass handles the action first. Codes it doesn't know fall through this switch
        // untouched.
        super.onMessage(action, obj, bundle);
        boolean b;
        switch (action) {
            case NEW_MSG:// 有新消息
            {
                // The bundle must be non-null for every action listed here, because getBoolean is
                // called on it directly.
                b = bundle.getBoolean("LATEST");
                notifyData((List<AbsChatMessage>) obj);
                updateXListViewUi(b);
            }
            break;

            case NEW_SELF_MSG:
                b = bundle.getBoolean("LATEST");
                notifyData((List<AbsChatMessage>) obj);
                updateXListViewUi(b);
                break;
            case NEW_SELF_REFRESH:
            case NEW_REFRESH: {
                // For refresh, the list UI is updated before the data is swapped. onLvReLoad then
                // finishes the refresh, and clearing bRefreshing allows the next request.
                b = bundle.getBoolean("LATEST");
                updateXListViewUi(b);
                notifyData((List<AbsChatMessage>) obj);
                onLvReLoad();
                bRefreshing = false;
            }
            break;
            case CHAT_CANCEL_PUB:
            case CHAT_CANCEL_SELF_PUB:
                notifyData((List<AbsChatMessage>) obj);
                updateXListViewUi(bundle.getBoolean("LATEST"));
                break;
            case NEW_LOADMORE:
            case NEW_SELF_LOADMORE:
                // The load-more footer is stopped before the new data arrives.
                lvChat.stopLoadMore();
                notifyData((List<AbsChatMessage>) obj);
                updateXListViewUi(bundle.getBoolean("LATEST"));
                bRefreshing = false;
                break;

        }
    }

}
