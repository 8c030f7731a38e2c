/*
 * Backs the question-and-answer list of a recorded-session player: it fetches history pages from
 * VodPlayerImp, converts them into RtQaMsg items and hands them to the shared QaMsgQueue. The
 * queue reports back through the OnQaHolderListener callbacks. Those callbacks are packed into
 * Messages with a numeric what code, and onMessage applies each code to the list view and its
 * adapter. Paging progress is kept in PreferUtil under two keys, so refresh, loadMore and
 * onMessage all read the same loaded flag and page index. release resets that state for the next
 * session.
 */
package com.gensee.ui.holder.qa;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gensee.core.VodPlayerImp;
import com.gensee.entity.QAMsg;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.offline.OnHistoryErrCodeListener;
import com.gensee.ui.holder.qa.impl.QaAdapter;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ThreadPool;
import com.gensee.wentao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VodQaHolder extends BaseQaHolder implements QaAdapter.OnQaAdapterListener, VodPlayerImp.OnVodQaHistoryListener,
		QaMsgQueue.OnQaHolderListener {
	/**
	 * Preference key for whether the last page has been fetched. onVodQaHistory writes it as
	 * !hasMore, and release sets it back to false.
	 */
	private static final String QA_VOD_LOADED = "VOD_QA_LOADED";
	/**
	 * Preference key for the last fetched history page. A value below 1, such as the -1 written by
	 * release, means no page is held yet and forces a request for page 1.
	 */
	private static final String QA_VOD_PAGE_INDEX = "VOD_QA_PAGE_INDEX";

	/**
	 * Local time base for history items. It increases by one per converted message, so every item
	 * from every page gets a distinct timestamp.
	 */
	private long nTempTime = Calendar.getInstance().getTimeInMillis();

	private VodPlayerImp mVodPlayerImp;
	/**
	 * Expanded state of long answers, keyed by the answer timestamp as a string. A missing key
	 * counts as collapsed.
	 */
	private Map<String, Boolean> answerExpandMap;

	public VodQaHolder(View root, Object inObj) {
		super(root, inObj);

		// Registers with the process-wide queue, so queue callbacks reach the most recently
		// constructed holder.
		QaMsgQueue.getIns().setOnQaHolderListener(this);
		answerExpandMap = new HashMap<String, Boolean>();
		mVodPlayerImp = (VodPlayerImp) inObj;
	}

	@Override
	protected void initComp(Object inObj) {
		super.initComp(inObj);
		View emptyView = findViewById(R.id.ly_qa_empty);
		emptyView.setVisibility(View.VISIBLE);
		lvChat.setEmptyView(emptyView);

		adapter = new QaAdapter();
		lvChat.setAdapter(adapter);
		adapter.setOnQaAdapterListener(this);
	}

	/**
	 * With no page stored yet, this requests page 1. Otherwise it asks the queue for the messages
	 * it already holds.
	 */
	public void refreshQaHistory() {
		int nCurIndex = PreferUtil.getIns().getInt(QA_VOD_PAGE_INDEX);
		if (nCurIndex < 1) {
			qaHistory(1);
		} else {
			QaMsgQueue.getIns().getMsgList();
		}
	}

	private void qaHistory(int nPageIndex) {
		// Only the failure path is handled here: it posts code 20009 so that onMessage can stop
		// the loading UI. Page data comes back through onVodQaHistory.
		mVodPlayerImp.getQatHistory(nPageIndex, new OnHistoryErrCodeListener() {
			@Override
			public void onErrCode(int i) {
				refreshMsg(20009, null, QaMsgQueue.getIns().isQaLatest());
			}
		});
	}

	@Override
	protected void refresh() {
		// Runs on the thread pool, because the queue and history calls may do storage work.
		// Results return only through sendMessage.
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				int nCurIndex = PreferUtil.getIns().getInt(QA_VOD_PAGE_INDEX);
				if (nCurIndex < 1) {
					refreshQaHistory();
				} else {
					QaMsgQueue.getIns().onMessageFresh();
				}
			}
		});
	}

	@Override
	protected void loadMore() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// While the queue is at its latest item, older data has to come from the server,
				// so the next page (stored index + 1) is requested unless the loaded flag says
				// nothing is left. Otherwise the queue pages through the messages it already
				// holds.
				if (QaMsgQueue.getIns().isQaLatest()) {
					if (mVodPlayerImp != null) {
						boolean bIsLoaded = PreferUtil.getIns().getBoolean(QA_VOD_LOADED);
						if (!bIsLoaded) {
							int nPageIndex = PreferUtil.getIns().getInt(QA_VOD_PAGE_INDEX);
							qaHistory(nPageIndex + 1);
						}

					}
				} else {
					QaMsgQueue.getIns().onMessageLoadMore();
				}
			}
		});
	}

	@Override
	public int getLvWidth() {
		return lvChat.getWidth();
	}

	@Override
	public boolean isAnswerExpand(String key) {
		// The double lookup avoids unboxing null when the key has never been set.
		return answerExpandMap.get(key) == null ? false : answerExpandMap.get(key);
	}

	@Override
	public void setAnswerExpand(String key, boolean expand) {
		answerExpandMap.put(key, expand);
	}

	@Override
	public void notifyView(final int position, final int height) {
		// The list only scrolls when the toggled row sits just above the last visible row, for
		// example position 7 with last visible 8. The scroll waits 200 ms and then moves by the
		// row's height.
		if ((position + 1) == lvChat.getLastVisiblePosition()) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					lvChat.smoothScrollByOffset(height);
				}
			}, 200);
		}
	}

	@Override
	public void onVodQaHistory(List<QAMsg> qaList, int pageIndex, boolean hasMore) {
		// The flags are saved before conversion. Any queue callback triggered by addQaMsgList
		// therefore already sees the new loaded state and page index.
		PreferUtil.getIns().putBoolean(QA_VOD_LOADED, !hasMore);
		PreferUtil.getIns().putInt(QA_VOD_PAGE_INDEX, pageIndex);
		List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
		for (QAMsg qaMsg : qaList) {
			RtQaMsg chatMsg = new RtQaMsg();
			chatMsg.setAnswer(qaMsg.getAnswer());
			chatMsg.setAnswerId(qaMsg.getAnswerId());
			chatMsg.setAnswerOwner(qaMsg.getAnswerOwner());
			chatMsg.setAnswerTimestamp(qaMsg.getAnswerTimestamp());
			chatMsg.setQuestId(qaMsg.getQuestId());
			chatMsg.setQuestion(qaMsg.getQuestion());
			chatMsg.setQuestOwnerId(qaMsg.getQuestOwnerId());
			chatMsg.setQuestOwnerName(qaMsg.getQuestOwnerName());
			chatMsg.setQuestTimgstamp(qaMsg.getQuestTimgstamp());
			// 每条历史消息使用递增的本地时间戳
			chatMsg.setTimestamp(nTempTime);
			// For example, with nTempTime at 1000 and a page of 3 messages, the items get 1000,
			// 1001 and 1002, and the next page starts at 1003.
			nTempTime++;
			msgList.add(chatMsg);
		}
		QaMsgQueue.getIns().addQaMsgList(msgList);

	}

	@Override
	public boolean isLvBottom() {
		return getLvBottom();
	}

	/**
	 * Packs a what code, the message list and the queue's latest flag (under the key "QALATEST")
	 * into a Message that onMessage later unpacks.
	 */
	private void refreshMsg(int what, List<RtQaMsg> list, boolean isLatest) {
		Message msg = new Message();
		msg.obj = list;
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putBoolean("QALATEST", isLatest);
		msg.setData(bundle);
		sendMessage(msg);
	}

	@Override
	public void refreshMsg(List<RtQaMsg> data, boolean isLatest) {
		refreshMsg(20000, data, isLatest);
	}

	/**
	 * These self, cancel and count callbacks from the queue are left empty, so those events do not
	 * change this view.
	 */
	@Override
	public void refreshSelfMsg(List<RtQaMsg> data, boolean isLatest) {

	}

	@Override
	public void onLoadMsg(List<RtQaMsg> data, boolean isLatest) {
		refreshMsg(20005, data, isLatest);
	}

	@Override
	public void onLoadSelfMsg(List<RtQaMsg> data, boolean isLatest) {
	}

	@Override
	public void onPullMsg(List<RtQaMsg> data, boolean isLatest) {
		refreshMsg(20004, data, isLatest);
	}

	@Override
	public void onPullSelfMsg(List<RtQaMsg> data, boolean isLatest) {
	}

	@Override
	public void onCancelMsg(List<RtQaMsg> data, boolean isLatest) {
	}

	@Override
	public void onCancelSelfMsg(List<RtQaMsg> data, boolean isLatest) {
	}

	@Override
	public void onNewMsgCount(int count) {

	}

	@Override
	public void onMessage(int what, Object o, Bundle bundle) {
		// In each case the flag given to updateXListViewUi is true only when the queue reports
		// latest and every history page has been fetched. bRefreshing is cleared in every handled
		// case.
		switch (what) {
			case 20005: {// load msg
				lvChat.stopLoadMore();
				notifyData((List<RtQaMsg>) o);
				updateXListViewUi(bundle.getBoolean("QALATEST") && PreferUtil.getIns().getBoolean(QA_VOD_LOADED));
				bRefreshing = false;
			}
			break;
			case 20000: {// refresh msg
				lvChat.stopLoadMore();
				boolean latest = bundle.getBoolean("QALATEST");
				notifyData((List<RtQaMsg>) o);
				updateXListViewUi(latest && PreferUtil.getIns().getBoolean(QA_VOD_LOADED));
				bRefreshing = false;
			}
			break;
			// In the pull case, the footer state is set before the data changes, and onLvReLoad
			// runs after the adapter update.
			case 20004: {// pull msg
				updateXListViewUi(bundle.getBoolean("QALATEST") && PreferUtil.getIns().getBoolean(QA_VOD_LOADED));
				notifyData((List<RtQaMsg>) o);
				onLvReLoad();
				bRefreshing = false;
			}
			break;
			case 20009: {// history request failed
				lvChat.stopLoadMore();
				onLvReLoad();
				bRefreshing = false;
				updateXListViewUi(bundle.getBoolean("QALATEST") && PreferUtil.getIns().getBoolean(QA_VOD_LOADED));
			}
			break;
			default:
		}
	}

	/**
	 * Clears the shared queue and its database, then writes -1 as the page index so that the next
	 * refreshQaHistory starts again from page 1.
	 */
	public void release() {
		QaMsgQueue.getIns().clear();
		QaMsgQueue.getIns().closedb();
		PreferUtil.getIns().putBoolean(QA_VOD_LOADED, false);
		PreferUtil.getIns().putInt(QA_VOD_PAGE_INDEX, -1);
	}

	@Override
	public void clear() {

	}

	@Override
	public long getSelfUserId() {
		return 0;
	}

	@Override
	public boolean isSelfLvBottom() {
		return false;
	}

	@Override
	protected void notifyData(final List<RtQaMsg> msgList) {
		if (adapter != null) {
			adapter.notifyData(msgList);
			// The bottom check runs 200 ms after the adapter update rather than on the same pass.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getLvBottom()) {
						// Scrolls to the last row of the list so the newest items are shown.
						lvChat.setSelection(lvChat.getCount() - 1);
					}
				}
			}, 200);

		}
	}

	@Override
	public void onClick(View btn) {
	}

	@Override
	protected void initData(Object inObj) {

	}

}
