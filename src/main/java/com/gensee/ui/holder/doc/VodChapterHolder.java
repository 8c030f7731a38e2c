/*
 * Shows the chapters of a recorded playback as a list built from the document pages the player
 * reports. onVodChapterData turns each page of each document into a ChapterInfo in chapterList,
 * sorts that list in place and copies it into the adapter, so a list index and an adapter index
 * name the same chapter. Clicking a row asks the player to seek to that chapter's page time stamp,
 * and onVodChapterPosition highlights the row whose time stamp equals the reported position. Both
 * player callbacks do their work inside post(...).
 */
package com.gensee.ui.holder.doc;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.VodPlayerImp;
import com.gensee.entity.DocInfo;
import com.gensee.entity.PageInfo;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.view.xlistview.XListView;
import com.gensee.utils.GenseeUtils;
import com.gensee.wentao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 点播章节列表
 * 
 */
public class VodChapterHolder extends BaseHolder implements
		VodPlayerImp.OnVodChapterListener {
	private ChapterListAdapter chapterListAdapter;
	private VodPlayerImp mVodPlayerImp;
	private XListView lvChapterList;
	private List<ChapterInfo> chapterList;
	private LinearLayout lyChapterTitle, lyChapterList, lyChapterNo;

	public VodChapterHolder(View rootView, Object obj) {
		super(rootView, obj);
	}

	@Override
	protected void initComp(Object obj) {
		// The list and adapter must exist before setAdapter below and before any player callback,
		// because every other method reads them.
		chapterList = new ArrayList<ChapterInfo>();
		chapterListAdapter = new ChapterListAdapter();
		if (obj != null) {
			// When obj is null, mVodPlayerImp stays null and row clicks are ignored.
			mVodPlayerImp = (VodPlayerImp) obj;
		}
		lvChapterList = (XListView) findViewById(R.id.vod_chapter_xlv);
		// Pull-to-refresh and load-more are turned off, so the list behaves as a plain scrolling
		// list.
		lvChapterList.setPullLoadEnable(false);
		lvChapterList.setPullRefreshEnable(false);
		lvChapterList.setHeaderDividersEnabled(false);
		lvChapterList.setFooterDividersEnabled(false);
		lvChapterList.setAdapter(chapterListAdapter);
		lyChapterTitle = (LinearLayout) findViewById(R.id.chapter_title_ly);
		lvChapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (mVodPlayerImp != null) {
					// the list has a header row, so item positions start at 1
					int nIndex = position - 1;
					// Clamping makes a click on the header row (position 0) act like a click on
					// the first chapter; position 3 maps to index 2.
					if (nIndex < 0) {
						nIndex = 0;
					}
					setSelectedPosition(nIndex);
					// This index into chapterList matches the adapter row because
					// notifyChapterList sorts chapterList itself before the adapter copies it.
					mVodPlayerImp.selectVodChapter(chapterList.get(nIndex)
							.getPageTimeStamp());
				}
			}
		});
		// The "no chapters" layout starts visible and the list starts hidden; onVodChapterData
		// swaps them once a non-empty document list arrives.
		lyChapterNo = (LinearLayout) findViewById(R.id.chapter_no_ly);
		lyChapterNo.setVisibility(View.VISIBLE);
		lyChapterList = (LinearLayout) findViewById(R.id.chapt_list_ly);
		lyChapterList.setVisibility(View.GONE);
	}

	@Override
	protected void initData(Object obj) {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Keeps its own copy of the chapters; selectedPosition is the highlighted row, and -1
	 * highlights none.
	 */
	private class ChapterListAdapter extends BaseAdapter {
		private List<ChapterInfo> pageList;
		private int selectedPosition = 0;

		public ChapterListAdapter() {
			super();
			pageList = new ArrayList<ChapterInfo>();
		}

		public void setSelectedPosition(int nPosition) {
			selectedPosition = nPosition;
		}

		/**
		 * Replaces the contents but does not redraw, so the caller must call notifyDataSetChanged
		 * afterwards.
		 */
		public void notifyData(List<ChapterInfo> list) {
			pageList.clear();
			pageList.addAll(list);
		}

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public Object getItem(int position) {
			return pageList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row view is inflated only when there is none to reuse; its ViewHolder travels
			// in the tag so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						GenseeUtils.getActivityFromView(parent)).inflate(
						R.layout.chapter_item_ly, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.init((ChapterInfo) getItem(position), position);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			private TextView tvChapterIndex, tvChapterTitle, tvChapterTime;
			private LinearLayout lyChapter;

			// formats a millisecond time stamp as HH:mm:ss
			private String getChapterTime(long nTimeStamp) {
				// Example: 3725000 ms gives 1 hour, 125000 ms left giving 2 minutes, and 5000 ms
				// giving 5 seconds, so "01:02:05"; hours are not wrapped at 24.
				String strChapterTime = "";
				strChapterTime += String.format("%02d", nTimeStamp / 3600000L)
						+ ":";
				strChapterTime += String
						.format("%02d",
								(nTimeStamp % 3600000L) / 60000L) + ":";
				strChapterTime += String.format("%02d", ((nTimeStamp % 60000L)
						/ 1000L));
				return strChapterTime;
			}

			public ViewHolder(View rootView) {
				tvChapterIndex = (TextView) rootView.findViewById(R.id.chapter_index);
				tvChapterTitle = (TextView) rootView.findViewById(R.id.chapter_title);
				tvChapterTime = (TextView) rootView.findViewById(R.id.chapter_time);
				lyChapter = (LinearLayout) rootView.findViewById(R.id.chapter_ly);
			}

			public void init(ChapterInfo pageInfo, int nPosition) {
				// Rows are shown numbered from 1 while positions count from 0.
				tvChapterIndex.setText((nPosition + 1) + "");
				tvChapterTime.setText(getChapterTime(pageInfo.getPageTimeStamp()));
				tvChapterTitle.setText(pageInfo.getPageTitle());
				// Default colours are set on every bind, because a recycled view may still carry
				// the highlight of the row it showed before.
				tvChapterIndex.setTextColor(getContext().getResources()
						.getColor(R.color.chapter_color));
				tvChapterTitle.setTextColor(getContext().getResources()
						.getColor(R.color.chapter_color));
				tvChapterTime.setTextColor(getContext().getResources()
						.getColor(R.color.chapter_time_default));
				if (selectedPosition == nPosition) {
					tvChapterIndex.setTextColor(getContext().getResources()
							.getColor(R.color.chapter_cur_color));
					tvChapterTitle.setTextColor(getContext().getResources()
							.getColor(R.color.chapter_cur_color));
					tvChapterTime.setTextColor(getContext().getResources()
							.getColor(R.color.chapter_cur_color));
				}
			}
		}

	}

	public interface IVodChapter {
		void selectVodChapter(int nPosition);
	}

	/**
	 * Updates the highlight, redraws the rows and scrolls the list to that index.
	 */
	public void setSelectedPosition(int nSelectedPosition) {
		if (chapterListAdapter != null) {
			chapterListAdapter.setSelectedPosition(nSelectedPosition);
			chapterListAdapter.notifyDataSetChanged();
			lvChapterList.setSelection(nSelectedPosition);
		}
	}

	/**
	 * Shows the title bar once any chapter exists, and nothing here hides it again. Sorting uses
	 * ChapterInfo's own ordering. The selection is reset to -1, so no row is highlighted until a
	 * position callback matches.
	 */
	public void notifyChapterList(List<ChapterInfo> list) {
		if (list.size() > 0) {
			if (lyChapterTitle.getVisibility() != View.VISIBLE) {
				lyChapterTitle.setVisibility(View.VISIBLE);
			}
		}
		if (chapterListAdapter != null) {
			Collections.sort(list);
			chapterListAdapter.notifyData(list);
			chapterListAdapter.setSelectedPosition(-1);
			chapterListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null or empty list leaves the layouts as they are but still reaches updateChapter, which
	 * clears the chapters.
	 */
	@Override
	public void onVodChapterData(final List<DocInfo> docs) {
		post(new Runnable() {
			@Override
			public void run() {
				if ((null != docs) && (docs.size() > 0)) {
					lyChapterNo.setVisibility(View.GONE);
					lyChapterList.setVisibility(View.VISIBLE);
				}

				updateChapter(docs);
			}
		});
	}

	/**
	 * Only an exact time stamp match moves the highlight. For chapters at 0, 60000 and 120000, a
	 * position of 60000 selects index 1, and 90000 leaves the selection unchanged.
	 */
	@Override
	public void onVodChapterPosition(final int nCurPosition) {
		post(new Runnable() {
			@Override
			public void run() {
				int position = nCurPosition;
				int nSize = chapterList.size();
				for (int i = 0; i < nSize; i++) {
					if (chapterList.get(i).getPageTimeStamp() == position) {
						setSelectedPosition(i);
						break;
					}
				}
			}
		});
	}

	/**
	 * Clears first, so each call replaces the chapters rather than adding to them. Documents with
	 * null or empty page lists add nothing, and each page's entry copies its document's id, name,
	 * page count and type.
	 */
	private void updateChapter(List<DocInfo> docs) {
		this.chapterList.clear();
		if (null != docs) {
			for (DocInfo doc : docs) {
				List<PageInfo> pages = doc.getPages();
				if ((null == pages) || (pages.size() <= 0))
					continue;
				for (PageInfo pageInfo : pages) {
					ChapterInfo chapterInfo = new ChapterInfo();
					chapterInfo.setDocId(doc.getDocId());
					chapterInfo.setDocName(doc.getDocName());
					chapterInfo.setDocPageNum(doc.getPageNum());
					chapterInfo.setDocType(doc.getType());
					chapterInfo.setPageTimeStamp(pageInfo.getTimeStamp());
					chapterInfo.setPageTitle(pageInfo.getTitle());
					chapterList.add(chapterInfo);
				}
			}
		}
		notifyChapterList(chapterList);
	}
}
