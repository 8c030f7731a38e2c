/*
 * Base for Q&A list views that turns coded messages carrying a List<RtQaMsg> into adapter updates
 * and list UI changes, with the adapter supplied by subclasses. The message, cancel, refresh and
 * load-more codes also read a QALATEST flag from the bundle to update the list UI.
 */
package com.gensee.view;

import android.os.Bundle;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.entity.qa.RtQaMsg;

import java.util.List;

/**
 * 问答
 */
public abstract class QaLvView extends BaseLvView {
	public static final String QALATEST = "QALATEST";
	/**
	 * 新消息
	 */
	public static final int NEW_QA_MSG = 20000;
	/**
	 * 新取消消息
	 */
	public static final int QA_CANCEL_PUB = 20001;
	/**
	 * 自己的新消息
	 */
	public static final int NEW_QA_SELF_MSG = 20002;
	/**
	 * 新消息，加载最后一条消息
	 */
	public static final int NEW_QA_LAST_MSG = 20003;
	/**
	 * 刷新加载
	 */
	public static final int NEW_QA_REFRESH = 20004;
	/**
	 * 加载更多
	 */
	public static final int NEW_QA_LOADMORE = 20005;
	/**
	 * 刷新加载
	 */
	public static final int NEW_QA_SELF_REFRESH = 20006;
	/**
	 * 加载更多
	 */
	public static final int NEW_QA_SELF_LOADMORE = 20007;
	/**
	 * 自己取消消息
	 */
	public static final int QA_CANCEL_SELF_PUB = 20008;
	/**
	 * 加载失败
	 */
	public static final int NEW_QA_FAILURE = 20009;

	protected AbstractAdapter adapter;

	@Override
	public void onMessage(int code, Object msg, Bundle bundle) {
		super.onMessage(code, msg, bundle);
		switch (code) {
		case NEW_QA_MSG:
		case NEW_QA_SELF_MSG:
			// For these codes, msg must be a List<RtQaMsg> and the bundle must be non-null, or the
			// cast or getBoolean fails.
			boolean bLast = bundle.getBoolean(QALATEST);
			notifyData((List<RtQaMsg>) msg);
			updateXListViewUi(bLast);
			break;

		case QA_CANCEL_PUB:
		case QA_CANCEL_SELF_PUB:
			notifyData((List<RtQaMsg>) msg);
			updateXListViewUi(bundle.getBoolean(QALATEST));
			break;
		case NEW_QA_LAST_MSG:
			break;
		case NEW_QA_REFRESH:
		case NEW_QA_SELF_REFRESH:
			updateXListViewUi(bundle.getBoolean(QALATEST));
			notifyData((List<RtQaMsg>) msg);
			onLvReLoad();
			// Refresh and load-more results both clear bRefreshing at the end. Load-more also
			// calls stopLoadMore on the list first.
			bRefreshing = false;
			break;
		case NEW_QA_LOADMORE:
		case NEW_QA_SELF_LOADMORE:
			lvChat.stopLoadMore();
			notifyData((List<RtQaMsg>) msg);
			updateXListViewUi(bundle.getBoolean(QALATEST));
			bRefreshing = false;
			break;
		case NEW_QA_FAILURE:

			break;
		}
	}


	/**
	 * Does nothing without an adapter. After 500 ms the list jumps to position msgList.size(), but
	 * only if getLvBottom() returns true at that moment.
	 */
	protected void notifyData(final List<RtQaMsg> msgList) {
		if (adapter != null) {
			adapter.notifyData(msgList);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getLvBottom()) {
						lvChat.setSelection(msgList.size());// 跳到最后一行
					}
				}
			},500);
		}
	}
}
