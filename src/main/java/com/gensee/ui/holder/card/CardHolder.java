/*
 * Drives a card-style quiz panel in a live player. CardImpl calls back when a question group is
 * published, ended or has its results published, and each callback is posted to cardPublish,
 * cardEnd or cardResultPublish. cardPublish builds tappable options from the first question's
 * answers and records taps as 1-based IDs in selectItemList. commit copies those IDs onto the
 * answers' choose flags and submits the group through PlayerLive. cardResultPublish reads
 * per-answer totals and correct flags from the group it receives, compares them with the same
 * selection list, and fills the result layout; picks that were never submitted are dropped first.
 */
package com.gensee.ui.holder.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.card.impl.CardImpl;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;
import com.gensee.view.VoteProgressBar;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the CardImpl listener in the constructor, so every card event for this panel
 * arrives through the three on* callbacks below.
 */
public class CardHolder extends BaseHolder implements CardImpl.OnCardHolderListener {
    private static final String TAG = "CardHolder";
    /**
     * Selected options as 1-based IDs (answer index + 1), kept in tap order; that order is also
     * the order of letters shown under "my answer" on the result page.
     */
    private List<Integer> selectItemList;
    /**
     * Set by commit and reset by each cardPublish; when still false at result time,
     * cardResultPublish discards the selection so no personal result is shown.
     */
    private boolean bHaveCommited = false;
    /**
     * Set from the first question's type string in cardPublish; cardOptionsSelect reads it to
     * choose between replacing and toggling the selection.
     */
    private boolean isSingleType;//题目类型，单选或多选
    /**
     * Last group received from either a publish or a result callback; commit writes choices into
     * its first question and submits this same object.
     */
    private VotePlayerGroup votePlayerGroup;
    private Button btnCardCommit;//答题按钮
    private LinearLayout lyCardPublish;
    private LinearLayout lyCardPublishOption;
    private TextView tvCardAllSubmitted;//已提交总人数
    private CardImpl cardImpl;
    private ImageView ivClose, ivSojin;
    private TextView tvCardExpand;
    private ImageView ivCardResultTeach, ivCardResultMy, ivCardResultCount;
    private TextView tvCardResultTeach, tvCardResultMy, tvCardResultTip;
    private LinearLayout lyCardResultOptions;
    private LinearLayout lyCardResult;
    private LinearLayout lyCardResultTeach;
    private LinearLayout lyCareResultTip;

    /**
     * obj must be a CardImpl, because the cast fails otherwise; the selection list is created here
     * so the handlers always have a list to work on.
     */
    public CardHolder(View rootView, Object obj) {
        super(rootView, obj);
        cardImpl = (CardImpl) obj;
        cardImpl.setOnCardHolderListener(this);
        selectItemList = new ArrayList<>();
    }

    /**
     * Optional external expand view: tapping it hides itself and shows the panel again, undoing
     * sojin; when it is null, sojin and cardEnd skip it.
     */
    public void setTvCardExpand(TextView tvCardExpand) {
        this.tvCardExpand = tvCardExpand;
        if (this.tvCardExpand != null) {
            this.tvCardExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvCardExpand.setVisibility(View.GONE);
                    rootView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Resource IDs are resolved through ResManager on each click; only the close, collapse and
        // commit views are routed here, because option views get their own listeners.
        if (v.getId() == ResManager.getId("card_publish_commit_btn")) {
            commit();
        } else if (v.getId() == ResManager.getId("card_page_close_iv")) {
            close();//关闭卡片页
        } else if (v.getId() == ResManager.getId("card_page_suojin_iv")) {
            sojin();//缩进卡片页
        }

    }

    /**
     * Collapse differs from close only in showing the expand view first, so the user can reopen a
     * card that is still in progress.
     */
    private void sojin() {
        if (tvCardExpand != null) tvCardExpand.setVisibility(View.VISIBLE);
        close();
    }

    private void close() {
        if (rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object view) {
        // Looks up every view used by both the publish and result layouts once; the option rows
        // are inflated later, per card.
        ivClose = (ImageView) findViewById(ResManager.getId("card_page_close_iv"));
        ivClose.setOnClickListener(this);
        ivSojin = (ImageView) findViewById(ResManager.getId("card_page_suojin_iv"));
        ivSojin.setOnClickListener(this);


        lyCardPublish = (LinearLayout) findViewById(ResManager.getId("card_publish_ly"));
        lyCardPublishOption = (LinearLayout) findViewById(ResManager.getId("card_publish_option_ly"));
        btnCardCommit = (Button) findViewById(ResManager.getId("card_publish_commit_btn"));
        btnCardCommit.setOnClickListener(this);

        lyCardResult = (LinearLayout) findViewById(ResManager.getId("card_result_publish_ly"));
        lyCardResultOptions = (LinearLayout) findViewById(ResManager.getId("card_result_publish_options_ly"));
        tvCardResultTeach = (TextView) findViewById(ResManager.getId("card_result_publish_teach_tv"));
        ivCardResultTeach = (ImageView) findViewById(ResManager.getId("card_result_publish_teach_iv"));
        lyCardResultTeach = (LinearLayout) findViewById(ResManager.getId("card_result_publish_teach_ly"));

        tvCardResultMy = (TextView) findViewById(ResManager.getId("card_result_publish_my_tv"));
        ivCardResultMy = (ImageView) findViewById(ResManager.getId("card_result_publish_my_iv"));

        tvCardAllSubmitted = (TextView) findViewById(ResManager.getId("card_result_publish_total_tv"));
        ivCardResultCount = (ImageView) findViewById(ResManager.getId("card_result_publish_bottom_iv"));
        tvCardResultTip = (TextView) findViewById(ResManager.getId("card_result_publish_bottom_tv"));
        lyCareResultTip = (LinearLayout) findViewById(ResManager.getId("card_result_publish_bottom_tip_ly"));

    }

    /**
     * Marks answers by position: answer i is chosen when i+1 is in the selection. For example,
     * with four answers and selection [3,1], answers 0 and 2 become chosen and 1 and 3 do not.
     * Only the first question is considered.
     */
    private void commit() {
        List<VotePlayerAnswer> answers = votePlayerGroup.getM_questions().get(0).getM_answers();
        for (int i = 0; i < answers.size(); i++) {
            boolean isCorrect = false;
            for (int j = 0; j < selectItemList.size(); j++) {
                // The Integer from the list is unboxed because the other operand is an int, so
                // this compares values rather than references.
                if (selectItemList.get(j) == i + 1) {
                    isCorrect = true;
                    break;
                }
            }
            answers.get(i).setM_bChoose(isCorrect);
        }
        // The flag is set before submitting, so a later result callback keeps the user's picks for
        // the "my answer" and right/wrong display.
        bHaveCommited = true;
        PlayerLive.getIns().voteSubmit(votePlayerGroup);
        close();
    }

    /**
     * Single mode replaces the selection and multi mode toggles it; for example, in multi mode
     * [1,3] becomes [1] when 3 is tapped, then [1,2] when 2 is tapped. Every option view's
     * selected state is then rebuilt from the list through its Integer tag.
     */
    private void cardOptionsSelect(int data) {
        final int nCount = lyCardPublishOption.getChildCount();
        if (isSingleType) {
            selectItemList.clear();
            selectItemList.add(data);
        } else {//多选模式
            if (selectItemList.contains(data)) {//已选中该选项，移除
                // Casting to Integer calls remove(Object), which deletes the value; with a plain
                // int it would remove the element at that index instead.
                selectItemList.remove((Integer) data);
            } else {//添加新选项
                selectItemList.add(data);
            }
        }
        for (int i = 0; i < nCount; i++) {
            TextView tvOption = (TextView) lyCardPublishOption.getChildAt(i);
            if (selectItemList.contains(tvOption.getTag())) {// 选中
                tvOption.setSelected(true);
            } else {
                tvOption.setSelected(false);
            }
        }
        checkCommitStatus();
    }

    /**
     * Unlike sojin, this also hides the expand view, leaving nothing to reopen once the card is
     * over.
     */
    private void cardEnd() {
        close();
        if (tvCardExpand != null) tvCardExpand.setVisibility(View.GONE);
    }

    //检查提交按钮状态
    private void checkCommitStatus() {
        // An alpha of 100 out of 255 dims the button while it is disabled, and the commit path is
        // reachable only when at least one option is picked.
        if (selectItemList.isEmpty()) {//未点击选项情况下，禁用按钮
            btnCardCommit.getBackground().setAlpha(100);
            btnCardCommit.setEnabled(false);
        } else {
            btnCardCommit.getBackground().setAlpha(255);
            btnCardCommit.setEnabled(true);
        }
    }

    //处理UI界面更新
    private void cardPublish(final VotePlayerGroup data) {
        // Only the first question of the group is used, so the group must hold at least one
        // question.
        votePlayerGroup = data;
        isSingleType = "single".equals(data.getM_questions().get(0).getM_strType());

        int nSize = data.getM_questions().get(0).getM_answers().size();  //题目选项总数
        GenseeLog.i("cardPublish isSingleType:" + isSingleType + ",nSize:" + nSize);


        List<VotePlayerAnswer> answers = data.getM_questions().get(0).getM_answers();
        // 选项index
        int[] itemIds = new int[answers.size()];

        //对选项ID进行初始化
        for (int i = 0; i < answers.size(); i++) {
            // IDs are 1-based, so four answers give {1,2,3,4}; zero is never used as an ID.
            itemIds[i] = i + 1;
        }

        // A new card discards the previous submission state and picks, and the commit button
        // starts disabled before any options are drawn.
        bHaveCommited = false;
        selectItemList.clear();//清除已点击选项

        checkCommitStatus();

        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        // Shows the answering layout and hides the results; during answering only the collapse
        // icon is offered, not close.
        lyCardPublish.setVisibility(View.VISIBLE);
        lyCardResult.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        ivSojin.setVisibility(View.VISIBLE);

        //创建选项layout


        lyCardPublishOption.removeAllViews();

        //判断推送的卡片是否为判断题


        if (isSingleType && nSize == 2) {//判断题形式(单选且只有两个选项，才能按判断题处理)
            // The true/false form applies only to single type with exactly two answers: the first
            // answer maps to the "sure" view with ID 1 and the second to the "error" view with ID
            // 2. Selection is handled in these two listeners rather than in cardOptionsSelect.
            View judgmentLayout = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_single_judgment_layout"), null);

            final TextView tvSuccess = (TextView) judgmentLayout.findViewById(ResManager.getId("card_judgment_sure_tv"));
            final TextView tvError = (TextView) judgmentLayout.findViewById(ResManager.getId("card_judgment_error_tv"));
            final int itemId1 = itemIds[0];
            final int itemId2 = itemIds[1];
            tvSuccess.setTag(itemId1);
            tvError.setTag(itemId2);
            tvSuccess.setOnClickListener(new View.OnClickListener() {//判断题正确选项点击事件
                @Override
                public void onClick(View v) {
                    // Clicking again toggles the visual state, and the ID is kept in
                    // selectItemList only while the option is selected.
                    tvSuccess.setSelected(!tvSuccess.isSelected());
                    // Tapping one choice clears the other, so the list holds at most one ID;
                    // tapping a selected choice again leaves the list empty and disables commit.
                    tvError.setSelected(false);
                    selectItemList.clear();
                    if (tvSuccess.isSelected()) {
                        selectItemList.add(itemId1);
                    }
                    checkCommitStatus();
                }
            });
            tvError.setOnClickListener(new View.OnClickListener() {//判断题错误选项点击事件
                @Override
                public void onClick(View v) {
                    selectItemList.clear();
                    // This handler tests before toggling, so "not yet selected" here means "about
                    // to be selected", the mirror of the sure handler, which toggles first.
                    if (!tvError.isSelected()) {
                        selectItemList.add(itemId2);
                    }
                    tvError.setSelected(!tvError.isSelected());
                    tvSuccess.setSelected(false);
                    checkCommitStatus();
                }
            });


            LinearLayout.LayoutParams lyPublish = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lyCardPublishOption.addView(judgmentLayout, lyPublish);
        } else {
            // Otherwise one TextView per answer is built, labelled by position: 'A' + 2 gives "C"
            // for the third answer. Single and multi types use different background selectors.
            int i = 0;
            for (final int id : itemIds) {
                TextView tvOption = (TextView) LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_publish_tv"), null);
                tvOption.setBackgroundResource(isSingleType ? ResManager.getDrawableId("selector_card_single_iv") : ResManager.getDrawableId("selector_card_multi_iv"));
                tvOption.setTag(id);
                LinearLayout.LayoutParams lyPublish = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                tvOption.setText((char) ('A' + i) + "");
                // Left margin only from the second option on, so spacing appears only between
                // options.
                if (i > 0) {
                    lyPublish.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("card_page_publish_option_item"));
                }
                lyCardPublishOption.addView(tvOption, lyPublish);
                tvOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cardOptionsSelect(id);//更新选项状态
                    }
                });
                i++;
            }
        }
    }

    @Override
    public void onCardPublish(final VotePlayerGroup data) {
        // Work is queued through post instead of running directly in the CardImpl callback; the
        // other two callbacks follow the same pattern.
        post(new Runnable() {
            @Override
            public void run() {
                cardPublish(data);
            }
        });

    }

    @Override
    public void onCardEnd() {
        post(new Runnable() {
            @Override
            public void run() {
                cardEnd();
            }
        });

    }

    @Override
    public void onCardResultPublish(final VotePlayerGroup data) {
        post(new Runnable() {
            @Override
            public void run() {
                cardResultPublish(data);
            }
        });

    }

    private void cardResultPublish(final VotePlayerGroup data) {
        // Reads the statistics from the first question: the participant total, each answer's
        // total, and each answer's correct flag stored as 1 or 0.
        votePlayerGroup = data;
        boolean isSingle = "single".equals(data.getM_questions().get(0).getM_strType());
        int totalSubmitted = data.getM_questions().get(0).getTotal();
        int optionSize = data.getM_questions().get(0).getM_answers().size();
        int[] itemSubmitted = new int[optionSize];
        int[] itemOptions = new int[optionSize];
        for (int i = 0; i < optionSize; i++) {
            List<VotePlayerAnswer> answers = data.getM_questions().get(0).getM_answers();
            itemSubmitted[i] = answers.get(i).getTotal();
            itemOptions[i] = answers.get(i).isM_bCorrect() ? 1 : 0;
        }

        GenseeLog.i(TAG, "isSingle:" + isSingle + ",totalSubmitted:" + totalSubmitted + ",selectItemList:" + selectItemList);
        for (int i = 0; i < itemSubmitted.length; i++) {
            GenseeLog.i(TAG, "itemSubmitted[" + i + "]:" + itemSubmitted[i]);
        }
        for (int i = 0; i < itemOptions.length; i++) {
            GenseeLog.i(TAG, "itemOptions[" + i + "]:" + itemOptions[i]);
        }

        // If the user never submitted, stale taps are discarded, so the "my answer" line and the
        // right/wrong tip stay hidden.
        if (!bHaveCommited) {
            selectItemList.clear();//清除已点击选项
        }

        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        // The result page offers only close: collapse and the expand view are hidden.
        lyCardPublish.setVisibility(View.GONE);
        lyCardResult.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        ivSojin.setVisibility(View.GONE);
        if (tvCardExpand != null) {
            tvCardExpand.setVisibility(View.GONE);
        }

        int nSize = itemOptions.length;

        tvCardAllSubmitted.setText(String.format(getString(ResManager.getStringId("card_attent_count")), totalSubmitted));//提交总数
        //是否回答过选项
        boolean haveCommit = selectItemList.size() > 0;

        //我的答案Tip处理
        if (haveCommit) {//已点击选项
            tvCardResultMy.setVisibility(View.VISIBLE);
            // A single question with at most two answers is shown as an icon that is selected when
            // the pick is ID 1. Otherwise picks become letters in tap order, so [3,1] gives "CA".
            if (isSingle && nSize <= 2) {
                ivCardResultMy.setVisibility(View.VISIBLE);
                tvCardResultMy.setText(getString(ResManager.getStringId("card_result_publish_my")) + " ");
                ivCardResultMy.setSelected(selectItemList.get(0) == 1);
            } else {
                ivCardResultMy.setVisibility(View.GONE);
                String title = "";
                for (int index : selectItemList) {
                    title += (char) ('A' + index - 1);
                }
                tvCardResultMy.setText(getString(ResManager.getStringId("card_result_publish_my")) + " " + title);
            }

        } else {
            tvCardResultMy.setVisibility(View.GONE);
            ivCardResultMy.setVisibility(View.GONE);
        }

        //正确答案是否存在
        boolean hasAnswer = false;
        for (int item : itemOptions) {
            if (item > 0) {
                hasAnswer = true;
                break;
            }
        }
        // hasAnswer is true when at least one answer is flagged correct; only then are the
        // teacher's answer and the check marks shown.
        if (hasAnswer) {
            lyCardResultTeach.setVisibility(View.VISIBLE);
            tvCardResultTeach.setVisibility(View.VISIBLE);
            if (isSingle && nSize <= 2) {
                ivCardResultTeach.setVisibility(View.VISIBLE);
                tvCardResultTeach.setText(getString(ResManager.getStringId("card_result_publish_teach")) + " ");
                // If both answers are flagged correct, the second test runs last and leaves the
                // icon unselected.
                if (itemOptions[0] > 0) {//第一个选项为正确答案
                    ivCardResultTeach.setSelected(true);
                }
                if (nSize > 1 && itemOptions[1] > 0) {//第二个选项为正确答案
                    ivCardResultTeach.setSelected(false);
                }
            } else {
                ivCardResultTeach.setVisibility(View.GONE);
                String title = "";
                // Correct letters are listed in answer order; flags {1,0,1} give "AC".
                for (int i = 0; i < nSize; i++) {
                    if (itemOptions[i] > 0) {
                        title += (char) ('A' + i);
                    }
                }
                tvCardResultTeach.setText(getString(ResManager.getStringId("card_result_publish_teach")) + " " + title);
            }
        } else {
            lyCardResultTeach.setVisibility(View.GONE);
            tvCardResultTeach.setVisibility(View.GONE);
            ivCardResultTeach.setVisibility(View.GONE);
        }


        //答对Tip处理，当点击答案且选项存在正确答案的时候，显示答题结果
        lyCareResultTip.setVisibility(hasAnswer && haveCommit ? View.VISIBLE : View.GONE);

        // The answer counts as right only when the two sets match exactly. With correct {A,C}, the
        // pick [1] fails the second loop and the pick [1,2,3] fails the first loop at ID 2.
        if (hasAnswer && haveCommit) {

            boolean rightResult = false;

            if (selectItemList.size() > 0) {
                rightResult = true;
                for (int i : selectItemList) {
                    // Subtracting 1 turns a 1-based ID back into an array index.
                    if (itemOptions[i - 1] < 1) {//选项为错误选项
                        rightResult = false;
                        break;
                    }
                }
                if (rightResult) {
                    for (int i = 0; i < nSize; i++) {
                        if (itemOptions[i] > 0) {//选项为正确选项并且用户未点击
                            if (!selectItemList.contains(i + 1)) {
                                rightResult = false;
                                break;
                            }
                        }
                    }
                }
            }

            ivCardResultCount.setSelected(rightResult);
            tvCardResultTip.setText(rightResult ? getString(ResManager.getStringId("card_result_success")) : getString(ResManager.getStringId("vote_count_failure")));

            tvCardResultTip.setTextColor(rightResult ? getContext().getResources().getColor(ResManager.getColorId("card_page_result_success")) : getContext().getResources().getColor(ResManager.getColorId("card_page_result_failure")));
        }


        // Result rows are rebuilt on every call, one per answer, with a top margin only from the
        // second row on.
        lyCardResultOptions.removeAllViews();
        for (int i = 0; i < nSize; i++) {
            View itemLayout = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("card_result_publish_item_layout"), null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.topMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("card_page_result_publish_item_top"));
            }
            lyCardResultOptions.addView(itemLayout, params);
            ImageView ivIsTrue = (ImageView) itemLayout.findViewById(ResManager.getId("card_result_success_iv"));
            /**
             * 如果存在正确答案
             * 1、正确选项加勾显示
             * 2、其他选项不显示勾（INVISIBLE）
             */
            if (hasAnswer) {
                // INVISIBLE keeps a blank slot so the rows stay aligned, while GONE removes the
                // column when no answer is marked correct.
                ivIsTrue.setVisibility(itemOptions[i] > 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                ivIsTrue.setVisibility(View.GONE);
            }
            TextView tvIndex = (TextView) itemLayout.findViewById(ResManager.getId("card_result_options_tv"));
            ImageView ivIndex = (ImageView) itemLayout.findViewById(ResManager.getId("card_result_options_iv"));
            if (isSingle && nSize <= 2) {
                ivIndex.setVisibility(View.VISIBLE);
                tvIndex.setVisibility(View.GONE);
                // In the true/false form the first row gets the selected icon and the second the
                // unselected one, matching the icon states used above.
                ivIndex.setSelected(i < 1);
            } else {
                ivIndex.setVisibility(View.GONE);
                tvIndex.setVisibility(View.VISIBLE);
                tvIndex.setText((char) ('A' + i) + "");
            }
            VoteProgressBar pb = (VoteProgressBar) itemLayout.findViewById(ResManager.getId("card_result_pb"));
            // A total of zero or less falls back to a maximum of 100, so the bar never has a zero
            // maximum; progress is still the raw per-answer count.
            pb.setMax(totalSubmitted <= 0 ? 100 : totalSubmitted);
            pb.setProgress(itemSubmitted[i]);

            TextView tvIndexCount = (TextView) itemLayout.findViewById(ResManager.getId("card_result_count_tv"));
            // Integer division truncates, so 7 of 30 gives 700/30 = 23%; a total of zero shows 0%.
            int percent = totalSubmitted <= 0 ? 0 : itemSubmitted[i] * 100 / totalSubmitted;
            tvIndexCount.setText(itemSubmitted[i] + " (" + percent + "%)");
        }
    }
}
