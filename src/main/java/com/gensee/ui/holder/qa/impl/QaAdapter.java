/*
 * Binds RtQaMsg items to list rows in one of two layouts: a question that has no answer yet, or a
 * question with its answer. An unanswered row has a button for seconding someone else's question.
 * It is enabled only when the question has no answer, was not seconded before and is not one's
 * own. The list of seconded questions is loaded in the background into qSet and reloaded after
 * each second. A long answer can be expanded or collapsed. The adapter keeps no state for this: it
 * reads and writes the expanded state through OnQaAdapterListener, and asks the listener for the
 * list width and for scrolling after a toggle.
 */
package com.gensee.ui.holder.qa.impl;

import android.app.Activity;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.DateUtil;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.utils.StringUtil;
import com.gensee.wentao.R;

import java.util.HashSet;
import java.util.Set;

public class QaAdapter extends AbstractAdapter {
	private static final String TAG = QaAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Holds the saved "same question" keys. It is replaced wholesale by each background reload,
	 * not updated in place.
	 */
	Set<String> qSet = new HashSet<>();

	public interface OnQaAdapterListener {

		int getLvWidth();

		boolean isAnswerExpand(String id);

		void setAnswerExpand(String id, boolean b);

		void notifyView(final int position, final int height);
	}

	private OnQaAdapterListener onQaAdapterListener;

	public void setOnQaAdapterListener(OnQaAdapterListener onQaAdapterListener) {
		this.onQaAdapterListener = onQaAdapterListener;
	}

	/**
	 * Every row creation starts a new thread that reloads qSet. A row bound before that load
	 * finishes checks the set as it was before the reload.
	 */
	@Override
	protected View createView(final Context context) {
		this.context = context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				qSet = GenseeUtils.getSavedQuestionList(context, qSet);
			}
		}).start();
		return LayoutInflater.from(context).inflate(ResManager.getLayoutId("qa_item_layout"), null);
	}

	@Override
	protected AbstractViewHolder createViewHolder(View view) {
		return new QaViewHolder(view);
	}

	/**
	 * 是否已经有回答
	 *
	 * @param questionId 问题ID
	 * @return true —— 问题已经被回答/false —— 问题没有被回复
	 */
	public boolean isQuestionAnswered(String questionId) {
		// A null list or an empty id always counts as not answered.
		if (objectList == null || TextUtils.isEmpty(questionId)) {
			return false;
		}

		boolean isAnswered = false;
		// The loop does not stop at the first match: the result is true if any item with this
		// question id has a non-empty answer.
		for (int i = 0; i < objectList.size(); i++) {
			RtQaMsg qaMsg = (RtQaMsg) getItem(i);
			if (qaMsg != null && questionId.equals(qaMsg.getQuestId())) {
				if (!TextUtils.isEmpty(qaMsg.getAnswer())) {
					isAnswered = true;
				}
			}
		}
		return isAnswered;
	}

	/**
	 * 是否已经点击过赞同他人提问
	 *
	 * @param questionId 问题ID
	 * @return true —— 之前已经点击过；false —— 没有点击过
	 */
	private boolean isClickedSameQuestion(String questionId) {
		UserInfo self = PlayerLive.getIns().getSelf();
		if (self == null) {
			return false;
		}
		// The key is a plain concatenation of the live id or number, the user id and the question
		// id. For example, "123", 45 and "q9" give "12345q9".
		String key = PlayerLive.getIns().getLiveIdOrNumber() + self.getId() + questionId;
		System.err.println("isClickedSameQuestion qSet:" + qSet);
		return qSet.contains(key);
	}

	private class QaViewHolder extends AbstractViewHolder {

		public QaViewHolder(View view) {
			super(view);
		}

		private LinearLayout lyOnlyQuestion;
		private TextView tvOnlyQuestionTip;
		private TextView tvOnlyQuestionTime;
		private TextView tvOnlyQuestionContent;

		private LinearLayout lyAnswer;
		private TextView tvQuestionTip;
		private TextView tvQuestionTime;
		private TextView tvQuestionContent;
		private View btnSameQuestion;
		private TextView tvAnswerName;
		private TextView tvAnsweredTime;
		private TextView tvAnsweredContent;
		private ImageView ivAnswerQuestionExpandIv;

		@Override
		public void initView(View view) {
			lyOnlyQuestion = (LinearLayout) view.findViewById(ResManager.getId("qa_only_question_ly"));
			tvOnlyQuestionTip = (TextView) view.findViewById(ResManager.getId("qa_only_question_tip_tv"));
			tvOnlyQuestionTime = (TextView) view.findViewById(ResManager.getId("qa_only_question_time_tv"));
			tvOnlyQuestionContent = (TextView) view.findViewById(ResManager.getId("qa_only_question_content_tv"));

			lyAnswer = (LinearLayout) view.findViewById(ResManager.getId("qa_answer_ly"));
			tvQuestionTip = (TextView) view.findViewById(ResManager.getId("qa_question_tip_tv"));
			tvQuestionTime = (TextView) view.findViewById(ResManager.getId("qa_question_time_tv"));
			tvQuestionContent = (TextView) view.findViewById(ResManager.getId("qa_question_content_tv"));
			ivAnswerQuestionExpandIv = (ImageView) view.findViewById(ResManager.getId("qa_answer_question_expand_iv"));
			btnSameQuestion = view.findViewById(R.id.btnSameQuestion);
			tvAnswerName = (TextView) view.findViewById(R.id.tvAnswerName);
			tvAnsweredTime = (TextView) view.findViewById(R.id.tvAnsweredTime);
			tvAnsweredContent = (TextView) view.findViewById(R.id.tvAnsweredContent);
		}

		private String getString(int id) {
			return lyOnlyQuestion.getContext().getResources().getString(id);
		}

		@Override
		public void initValue(final int position) {
			// Without a listener the row is not bound at all, because the answer layout needs the
			// list width from it.
			if (onQaAdapterListener == null) {
				return;
			}
			final RtQaMsg rtQaMsg = (RtQaMsg) getItem(position);
			final String answerContent = rtQaMsg.getAnswer();
			UserInfo selfInfo = PlayerLive.getIns().getSelf();
			// Ownership is decided by comparing the question owner id with the current user's id.
			// With no current user, no row counts as one's own.
			boolean isSelf = selfInfo != null && rtQaMsg.getQuestOwnerId() == selfInfo.getId();

			long questTime = rtQaMsg.getQuestTimgstamp();

			Activity activity = GenseeUtils.getActivityFromView(tvQuestionContent);
			// do not have answer
			if (StringUtil.isEmpty(answerContent)) {
				// Only one of the two layouts is visible per row, because recycled views may have
				// shown the other one before.
				lyOnlyQuestion.setVisibility(View.VISIBLE);
				lyAnswer.setVisibility(View.GONE);

				tvOnlyQuestionTip.setText(isSelf ? getString(ResManager.getStringId("gs_chat_me")) : GenseeUtils.filterNickName(rtQaMsg.getQuestOwnerName()));
				// The click disables the button at once. The saved set is reloaded only when the
				// request task reports back.
				btnSameQuestion.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						PlayerLive.getIns().sameQuestion(context, rtQaMsg.getQuestId(), new OnTaskRet() {
							@Override
							public void onTaskRet(boolean isSuccess, int nRequestID, String errMsg) {
								// This runs whatever isSuccess says, so a failed request still
								// marks the question as seconded locally.
								GenseeUtils.saveQuestionId(context, rtQaMsg.getQuestId());
								qSet = GenseeUtils.getSavedQuestionList(context, qSet);
							}
						});
						btnSameQuestion.setEnabled(false);
					}
				});

				// The button is enabled only if the question is unanswered, not already seconded
				// by this user and not asked by this user.
				btnSameQuestion.setEnabled(!isQuestionAnswered(rtQaMsg.getQuestId()) && !isClickedSameQuestion(rtQaMsg.getQuestId()) && !isSelf);

				if (questTime > 0) {
					// Shows the formatted date minus its first 11 characters. A timestamp of 0 or
					// below shows an empty time.
					tvOnlyQuestionTime.setText(DateUtil.getStringDateShort(questTime).substring(11));
				} else {
					tvOnlyQuestionTime.setText("");
				}
				tvOnlyQuestionContent.setText(rtQaMsg.getQuestion());
			} else {
				lyOnlyQuestion.setVisibility(View.GONE);
				lyAnswer.setVisibility(View.VISIBLE);

				tvQuestionTip.setText(isSelf ? getString(ResManager.getStringId("gs_chat_me")) : GenseeUtils.filterNickName(rtQaMsg.getQuestOwnerName()));
				if (questTime > 0) {
					tvQuestionTime.setText(DateUtil.getStringDateShort(questTime).substring(11));
				} else {
					tvQuestionTime.setText("");
				}
				tvQuestionContent.setText(rtQaMsg.getQuestion());

				tvAnswerName.setText(GenseeUtils.filterNickName(rtQaMsg.getAnswerOwner()));
				long answerTime = rtQaMsg.getAnswerTimestamp();
				if (answerTime > 0) {
					tvAnsweredTime.setText(DateUtil.getStringDateShort(answerTime).substring(11));
				} else {
					tvAnsweredTime.setText("");
				}
				final String content = rtQaMsg.getAnswer();
				// 计算回答内容（文本）宽度
				float contentWidth = tvAnsweredContent.getPaint().measureText(content);

				// Space taken up beside the answer text: twice the item margin, plus 13 dp, plus
				// the expand icon's width, plus 24 px. For example, margins of 10 px, 26 px for 13
				// dp, and a 40 px icon give 110. On a 720 px list this leaves 610 px, and any
				// wider text shows the expand icon.
				int left = activity.getResources().getDimensionPixelSize(ResManager.getDimenId("qa_item_margin")) * 2 + GenseeUtils.dp2px(activity, 13) + ivAnswerQuestionExpandIv.getWidth() + 24;

				int maxWidth = onQaAdapterListener.getLvWidth() - left;
				// 判断回答内容宽度是否超过可显示宽度
				if (contentWidth > maxWidth) {
					ivAnswerQuestionExpandIv.setVisibility(View.VISIBLE);
				} else {
					ivAnswerQuestionExpandIv.setVisibility(View.GONE);
				}

				// Expanded state is looked up by the answer timestamp, so answers sharing a
				// timestamp share one state.
				boolean expand = QaAdapter.this.onQaAdapterListener.isAnswerExpand(rtQaMsg.getAnswerTimestamp() + "");

				String showConent;
				if (expand) {
					// An expanded answer gets two full-width spaces appended; a collapsed one
					// shows the bare text on a single line.
					showConent = content + "　　";
				} else {
					showConent = content;
				}
				tvAnsweredContent.setText(showConent);
				// 根据当前的展开收起变量行号设置是否展开
				tvAnsweredContent.setSingleLine(!expand);

				changeAnswerContentMargin(activity, expand, tvAnsweredContent);

				ivAnswerQuestionExpandIv.setSelected(expand);

				ivAnswerQuestionExpandIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The current state is read from the listener at click time, not captured
						// at bind time, so repeated clicks toggle correctly. The new state is
						// stored before the scroll request.
						boolean temp = onQaAdapterListener.isAnswerExpand(rtQaMsg.getAnswerTimestamp() + "");
						// 点击切换设置是否展开
						if (!temp) {
							tvAnsweredContent.setText(content + "　　");
						} else {
							tvAnsweredContent.setText(content);
						}
						ivAnswerQuestionExpandIv.setSelected(!temp);
						tvAnsweredContent.setSingleLine(temp);
						onQaAdapterListener.setAnswerExpand(rtQaMsg.getAnswerTimestamp() + "", !temp);

						changeAnswerContentMargin(activity, !temp, tvAnsweredContent);
						// 如果item可见，或者item上面可见

						onQaAdapterListener.notifyView(position, tvAnsweredContent.getHeight());
					}
				});

			}


		}

	}

	/**
	 * 更新回答内容布局参数
	 * @param activity Activity
	 * @param expand 是否展开
	 * @param view TextView
	 */
	private void changeAnswerContentMargin(Activity activity, boolean expand, TextView view) {
		// Requires the answer TextView to sit directly in a ConstraintLayout, otherwise this cast
		// fails. An expanded answer uses the qa_item_hor margin and a collapsed one uses
		// qa_answer_content_margin.
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
		int packUpMargin = activity.getResources().getDimensionPixelSize(R.dimen.qa_answer_content_margin);
		int expendMargin = activity.getResources().getDimensionPixelSize(R.dimen.qa_item_hor);
		if (expand) {
			layoutParams.rightMargin = expendMargin;
		} else {
			layoutParams.rightMargin = packUpMargin;
		}
		view.setLayoutParams(layoutParams);
	}
}
