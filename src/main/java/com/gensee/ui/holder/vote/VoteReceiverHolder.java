/*
 * Shows one received vote group to the viewer, takes their answers, submits them through
 * PlayerLive, then grades the choices against the answers flagged correct. VoteImpl pushes groups
 * in through onPopVoteGroup, which posts popVoteGroup. That stores the group in mVoteGroup, sets
 * up the bottom bars and close button, clears bVoteSubmmit and rebuilds the question rows. Each
 * row holder reads mVoteGroup and bVoteSubmmit every time it binds, so notifyData re-binds all
 * rows after any change of state. Closing hides the root view and asks VoteImpl for the next
 * group.
 */
package com.gensee.ui.holder.vote;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.vote.impl.VoteImpl;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.VoteProgressBar;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.List;

public class VoteReceiverHolder extends BaseHolder implements VoteImpl.OnVoteReceiverHolderListener {

    private TextView tvVoteName;
    private ImageView ivVoteClose;
    private Button btnVoteCommit;
    private LinearLayout lyVoteCommit;
    private LinearLayout lyVoteOptions;

    /**
     * Banner shown only while a forced group is still open, meaning no deadline and no published
     * result.
     */
    private LinearLayout lyVoteForce;

    /**
     * Score bar shown after grading; popVoteGroup and summitSuccess swap it with lyVoteCommit.
     */
    private LinearLayout lyVoteCount;
    private ImageView ivVoteCount;
    private TextView tvVoteCount;

    /**
     * Scrolled to the first unanswered question when an incomplete forced vote is submitted.
     */
    private ScrollView mVoteScrollView;

    /**
     * The same object as the constructor's actor, cast to VoteImpl.
     */
    private VoteImpl voteImpl;

    /**
     * Set once grading produces a score; row holders read it to lock inputs and show correct
     * marks, and popVoteGroup clears it for each new group.
     */
    private boolean bVoteSubmmit = false;

    /**
     * The group on screen, holding both the questions and the viewer's current choices; null until
     * the first popVoteGroup, hence the guards in commit and processVoteOptions.
     */
    private VotePlayerGroup mVoteGroup;

    /**
     * The actor must be a VoteImpl or the cast throws; registering as its listener is what lets
     * VoteImpl deliver groups to this holder.
     */
    public VoteReceiverHolder(View holderView, Object actor) {
        super(holderView, actor);

        voteImpl = (VoteImpl) actor;
        voteImpl.setOnVoteReceiverHolderListener(this);
    }

    /**
     * Ignores a null group; otherwise enables commit when the group reports any answer.
     */
    private void check(VotePlayerGroup vote) {
        if (vote == null)
            return;

        checkCommitStatus(vote.haveAnswer());
    }

    /**
     * A disabled commit button keeps its background at alpha 100 of 255 so it looks dimmed; an
     * enabled one is fully opaque.
     */
    private void checkCommitStatus(boolean haveAnswer) {
        if (!haveAnswer){
            btnVoteCommit.getBackground().setAlpha(100);
            btnVoteCommit.setEnabled(false);
        } else {
            btnVoteCommit.getBackground().setAlpha(255);
            btnVoteCommit.setEnabled(true);
        }
    }

    @Override
    protected void initComp(Object dataModel) {
        tvVoteName = (TextView) findViewById(ResManager.getId("vote_name_tv"));
        ivVoteClose = (ImageView) findViewById(ResManager.getId("vote_close_iv"));
        btnVoteCommit = (Button) findViewById(ResManager.getId("vote_commit_btn"));
        lyVoteCommit = (LinearLayout) findViewById(ResManager.getId("vote_bottom_commit_ly"));

        ivVoteClose.setOnClickListener(this);
        btnVoteCommit.setOnClickListener(this);

        lyVoteOptions = (LinearLayout) findViewById(ResManager.getId("vote_options_ly"));
        lyVoteForce = (LinearLayout) findViewById(ResManager.getId("vote_force_ly"));


        lyVoteCount = (LinearLayout) findViewById(ResManager.getId("vote_bottom_count_ly"));
        ivVoteCount = (ImageView) findViewById(ResManager.getId("vote_count_iv"));
        tvVoteCount = (TextView) findViewById(ResManager.getId("vote_count_tv"));
        mVoteScrollView = (ScrollView) findViewById(ResManager.getId("vote_scrollview_sc"));
    }

    @Override
    protected void initData(Object dataModel) {

    }

    /**
     * Dispatches by comparing the clicked view's id with the resolved ids of the commit button and
     * the close icon.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("vote_commit_btn")){
            commit();
        } else if (v.getId() == ResManager.getId("vote_close_iv")){
            close();
        }
    }

    /**
     * 是否有正确答案
     */
    private boolean  isHaveCorrected(){
        boolean bAnwser = false;

        for (VotePlayerQuestion question : mVoteGroup.getM_questions() ){
            if ("text".equals(question.getM_strType())){
                continue ;
            }

            for (VotePlayerAnswer answer : question.getM_answers()){
                if (answer.isM_bCorrect()){
                    bAnwser = true;
                    break;
                }
            }

            if (bAnwser){
                break;
            }
        }

        return bAnwser;
    }

    /**
     * Order matters: check the network, guard nulls, hide the keyboard, enforce forced answering,
     * then submit and grade.
     */
    private void commit(){
        if (!GenseeUtils.isNetEnable(getContext())){
            ((BaseActivity)getContext()).showCancelErrMsg(getString(ResManager.getStringId("gs_net_disconnect")),
                    getString(ResManager.getStringId("gs_i_known")));
            return ;
        }

        if (mVoteGroup == null || voteImpl == null)
            return ;

        GenseeUtils.hideSoftInputmethod(getContext());

        // For a forced group every question must have an answer. iPosition adds up the heights of
        // the rows above, so if rows 0 and 1 are 200 and 150 px tall and question 2 is unanswered,
        // the view scrolls to 350. This works because lyVoteOptions holds one container per
        // question, in order.
        if (mVoteGroup.isM_bForce()){
            List<VotePlayerQuestion> questions = mVoteGroup.getM_questions();
            int iPosition = 0;

            for(int i = 0; i < questions.size(); i++){
                if (!questions.get(i).haveAnswer()){
                    ((BaseActivity)getContext()).showCancelErrMsg(getString(ResManager.getStringId("vote_please_dawan_all")),
                            getString(ResManager.getStringId("gs_i_known")));

                    mVoteScrollView.scrollTo(0, iPosition);
                    return ;
                }

                View item = lyVoteOptions.getChildAt(i);
                if (item != null){
                    iPosition += item.getHeight();
                }
            }

        }

        // When VoteImpl reports this group as finished, nothing is sent again; the answers are
        // only graded on the device.
        if (voteImpl.isVoteFinish(mVoteGroup.getM_strId())){
            summitSuccess();
        } else {
            PlayerLive.getIns().voteSubmit(mVoteGroup);
            summitSuccess();
        }
    }

    /**
     * Grades the answers. A question counts toward iSum only if it has at least one correct
     * answer. It scores only when the chosen set matches the correct set exactly: missing a
     * correct answer fails, and so does choosing a wrong one.
     */
    private void summitSuccess(){

        ivVoteClose.setVisibility(View.VISIBLE);
        lyVoteForce.setVisibility(View.GONE);

        //计算成绩
        int iSum = 0, iScore = 0;
        for (VotePlayerQuestion question : mVoteGroup.getM_questions() ){
            if ("text".equals(question.getM_strType())){
                continue ;
            }

            boolean bAnwser = false;
            List<VotePlayerAnswer> answers = question.getM_answers();

            for (VotePlayerAnswer answer : answers){
                if (answer.isM_bCorrect()){
                    bAnwser = true;
                    break;
                }
            }

            if (bAnwser){
                iSum += 1;

                boolean correctAnwser = true;

                for (VotePlayerAnswer answer : answers){
                    if (answer.isM_bCorrect() && !answer.isM_bChoose()){
                        correctAnwser = false;
                        break;
                    } else if (!answer.isM_bCorrect() && answer.isM_bChoose()){
                        correctAnwser = false;
                        break;
                    }
                }

                if (correctAnwser){
                    iScore +=1;
                }
            }

        }

        // The percentage uses integer division, so 2 right out of 3 gives 66, which falls in the
        // middle band (60 to 84). Below 60 fails, and 85 or more is the top band.
        if (iSum > 0){
            int iFinal = iScore * 100 / iSum;
            String strDesc = "";

            if (iFinal < 60){
                strDesc = getString(ResManager.getStringId("vote_count_failure"));
                ivVoteCount.setSelected(false);
            } else if (iFinal < 85){
                strDesc = getString(ResManager.getStringId("vote_count_success"));
                ivVoteCount.setSelected(true);
            } else {
                strDesc = getString(ResManager.getStringId("vote_count_good"));
                ivVoteCount.setSelected(true);
            }

            lyVoteCommit.setVisibility(View.GONE);
            lyVoteCount.setVisibility(View.VISIBLE);
            tvVoteCount.setText(strDesc);

            // Set before notifyData so that the re-bound rows lock their inputs and show correct
            // marks.
            bVoteSubmmit = true;

            notifyData();
        } else {
            // With nothing to grade, because every question is text or none has a correct answer,
            // no score is shown and the holder closes straight away.
            close();
        }



    }

    /**
     * Hides the whole vote view and asks voteImpl to pop the next group, passing true.
     */
    private void close(){
        GenseeUtils.hideSoftInputmethod(getContext());
        rootView.setVisibility(View.GONE);

        if (voteImpl != null){
            voteImpl.popNextVoteGroup(true);
        }
    }

    @Override
    public void onPopVoteGroup(final VotePlayerGroup group) {
        post(new Runnable() {
            @Override
            public void run() {
                popVoteGroup(group);
            }
        });
    }

    private void popVoteGroup(final VotePlayerGroup group){
        if (rootView.getVisibility() != View.VISIBLE){
            rootView.setVisibility(View.VISIBLE);
        }

        // Commit starts disabled until a choice click or a text change runs check again.
        checkCommitStatus(false);

        mVoteGroup = group;

        // An open group shows the commit bar. A group with a published result or a passed deadline
        // shows neither bar, because it is displayed only as results.
        if (!group.isM_bPublishResult() && !group.isM_bDeadline()){
            lyVoteCount.setVisibility(View.GONE);
            lyVoteCommit.setVisibility(View.VISIBLE);
        } else {
            lyVoteCount.setVisibility(View.GONE);
            lyVoteCommit.setVisibility(View.GONE);
        }

        ivVoteClose.setVisibility(View.VISIBLE);
        // The forced banner appears only for a forced, open group. That case also hides the close
        // icon, so the viewer can leave only by submitting.
        lyVoteForce.setVisibility(group.isM_bDeadline() || group.isM_bPublishResult() || !group.isM_bForce() ? View.GONE : View.VISIBLE);
        if (!group.isM_bDeadline() && !group.isM_bPublishResult()) {
            if (group.isM_bForce()) {
                ivVoteClose.setVisibility(View.GONE);
            }
        }

        // Reset before the rows are built so that the new group's rows bind as editable.
        bVoteSubmmit = false;

        tvVoteName.setText(group.getM_strText());

        processVoteOptions();
    }


    /**
     * Rebuilds the rows. Each question gets one vertical container, added to lyVoteOptions in
     * question order, holding a header row followed by its answer rows. commit's scroll position
     * and notifyData's position counting both depend on this layout.
     */
    private void processVoteOptions(){
        if (mVoteGroup == null)
            return ;

        int iGroupCount = mVoteGroup.getM_questions().size();
        lyVoteOptions.removeAllViews();

        for (int i = 0; i < iGroupCount; i ++){
            LinearLayout lyCon = new LinearLayout(getContext());
            lyCon.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lyVoteOptions.addView(lyCon, lp);

            //group item
            View groupItem = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("vote_group_item_layout"), null);
            VoteGroupHolder groupHolder = new VoteGroupHolder(groupItem);
            VotePlayerQuestion group = mVoteGroup.getM_questions().get(i);
            groupHolder.initValue(i);
            int iChildCount = group.getM_answers().size();
            groupItem.setTag(groupHolder);
            LinearLayout.LayoutParams groupLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The top margin is applied only from the second question on, to space out questions.
            if (i > 0)
                groupLp.topMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("vote_group_item_padding_top"));
            lyCon.addView(groupItem, groupLp);

            //child item
            if ("text".equals(group.getM_strType())){
                View child = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("vote_child_item_layout"), null);
                VoteChildHolder childHolder = new VoteChildHolder(child);
                childHolder.initValue(i, 0);
                child.setTag(childHolder);
                lyCon.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                for (int iChild = 0; iChild < iChildCount; iChild++){
                    View child = LayoutInflater.from(getContext()).inflate(ResManager.getLayoutId("vote_child_item_layout"), null);
                    VoteChildHolder childHolder = new VoteChildHolder(child);
                    childHolder.initValue(i, iChild);
                    child.setTag(childHolder);
                    lyCon.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                }
            }
        }
    }

    /**
     * Header row for one question, showing its number, its type label and its text.
     */
    private class VoteGroupHolder extends AbstractViewHolder{
        private TextView tvQuestionName;

        public VoteGroupHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View rootView) {
            tvQuestionName = (TextView) rootView.findViewById(ResManager.getId("vote_question_name_tv"));

        }

        @Override
        public void initValue(int pos) {
            VotePlayerQuestion question = mVoteGroup.getM_questions().get(pos);

            String strType = "";
            if ("single".equals(question.getM_strType())){
                strType = VoteReceiverHolder.this.getString(ResManager.getStringId("single_choice"));
            } else if ("multi".equals(question.getM_strType())){
                strType = VoteReceiverHolder.this.getString(ResManager.getStringId("multi_choice"));
            } else if ("text".equals(question.getM_strType())){
                strType = VoteReceiverHolder.this.getString(ResManager.getStringId("text_choice"));
            }

            // For example, pos 0 of a single-choice question "Color?" gives "1.  " plus the
            // single-choice label plus "  Color?". An unknown type leaves the label empty.
            String strGroup = (pos +1) + ".  " + strType + "  " + question.getM_strText();
            tvQuestionName.setText(strGroup);
        }
    }

    /**
     * One answer row. It holds a choice section (letter, single or multi icon, correct mark), a
     * text-input section and a result progress section, and initValue shows the ones that fit.
     */
    private class VoteChildHolder extends AbstractViewHolder{

        private LinearLayout lyQuestionNotText;
        private ImageView ivAnswerSuccess;
        private ImageView ivAnswerSingle;
        private ImageView ivAnswerMulti;
        private TextView tvAnswer;

        private LinearLayout lyQuesionText;
        private EditText edtAnswerText;
        private TextView tvVoteText;

        private LinearLayout lyProgressBar;
        private VoteProgressBar mVoteProgressBar;
        private TextView tvAnswerCount;

        /**
         * Kept so that a rebind can remove the previous watcher first; otherwise each notifyData
         * would stack another watcher on the same field.
         */
        private TextWatcher textWatcher;

        public VoteChildHolder(View view) {
            super(view);
        }

        @Override
        public void initView(View rootView) {

            lyQuestionNotText = (LinearLayout) rootView.findViewById(ResManager.getId("vote_not_text_ly"));
            ivAnswerSuccess = (ImageView) rootView.findViewById(ResManager.getId("vote_answer_success_iv"));
            ivAnswerSingle = (ImageView) rootView.findViewById(ResManager.getId("vote_answer_single_iv"));
            ivAnswerMulti = (ImageView) rootView.findViewById(ResManager.getId("vote_answer_multi_iv"));
            tvAnswer = (TextView) rootView.findViewById(ResManager.getId("vote_answer_tv"));

            lyQuesionText = (LinearLayout) rootView.findViewById(ResManager.getId("vote_text_ly"));
            edtAnswerText = (EditText) rootView.findViewById(ResManager.getId("vote_text_edt"));
            tvVoteText = (TextView) rootView.findViewById(ResManager.getId("vote_text_tv"));

            lyProgressBar = (LinearLayout) rootView.findViewById(ResManager.getId("vote_progress_ly"));
            mVoteProgressBar = (VoteProgressBar) rootView.findViewById(ResManager.getId("vote_progress_bar_pb"));
            tvAnswerCount = (TextView) rootView.findViewById(ResManager.getId("vote_progree_count_tv"));

        }

        /**
         * Every visibility and enabled state is reset on each bind, because notifyData rebinds the
         * same row views in place.
         */
        public void initValue(int groupPostion, final int childPosition) {
            final VotePlayerQuestion voteQuestion = getGroup(groupPostion);

            if ("single".equals(voteQuestion.getM_strType())){
                lyQuestionNotText.setVisibility(View.VISIBLE);
                lyQuesionText.setVisibility(View.GONE);
                ivAnswerSingle.setVisibility(View.VISIBLE);
                ivAnswerMulti.setVisibility(View.GONE);
            } else if ("multi".equals(voteQuestion.getM_strType())){
                lyQuestionNotText.setVisibility(View.VISIBLE);
                lyQuesionText.setVisibility(View.GONE);
                ivAnswerSingle.setVisibility(View.GONE);
                ivAnswerMulti.setVisibility(View.VISIBLE);
            } else if ("text".equals(voteQuestion.getM_strType())){
                lyQuestionNotText.setVisibility(View.GONE);
                lyQuesionText.setVisibility(View.VISIBLE);
            }

            lyProgressBar.setVisibility(View.GONE);
            ivAnswerSuccess.setVisibility(View.GONE);
            ivAnswerSingle.setEnabled(true);
            ivAnswerMulti.setEnabled(true);
            edtAnswerText.setEnabled(true);

            // Inputs are locked after grading, and also whenever results are published or the
            // deadline has passed.
            if (bVoteSubmmit || mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()){
                ivAnswerMulti.setEnabled(false);
                ivAnswerSingle.setEnabled(false);
                edtAnswerText.setEnabled(false);

            }

            if ( !"text".equals(voteQuestion.getM_strType())){
                final VotePlayerAnswer voteAnswer = getChild(groupPostion, childPosition);

                if (mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()){
                    // Results mode shows only the letter. The letter is 'A' plus the child index,
                    // so index 2 gives 'C'.
                    tvAnswer.setText("" + (char) ('A' + childPosition ));

                    lyProgressBar.setVisibility(View.VISIBLE);

                    int iAnswerCount = voteAnswer.getTotal();
                    int iQuestionCount = voteQuestion.getTotal();

                    tvAnswerCount.setText("" + iAnswerCount);

                    // The bar's maximum is the question's total, or 100 when that total is zero or
                    // less. For example, an answer total of 3 with a question total of 12 fills
                    // the bar to 3 of 12.
                    iQuestionCount = iQuestionCount <= 0 ? 100 : iQuestionCount;
                    mVoteProgressBar.setMax(iQuestionCount);
                    mVoteProgressBar.setProgress(iAnswerCount);
                } else {
                    tvAnswer.setText("" + (char) ('A' + childPosition ) + ".  "+voteAnswer.getM_strText() );
                }

                // After grading or in results mode, if any answer in the group is flagged correct,
                // correct rows show the mark and other rows keep its space as INVISIBLE while the
                // viewer's choice icon stays visible. If none is flagged, the mark space collapses
                // and the choice icon is hidden. Results mode then hides the choice icons either
                // way.
                if (bVoteSubmmit || mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()){
                    if (isHaveCorrected()){
                        ivAnswerSuccess.setVisibility(voteAnswer.isM_bCorrect() ? View.VISIBLE : View.INVISIBLE);

                        if ("single".equals(voteQuestion.getM_strType())){
                            ivAnswerSingle.setVisibility(View.VISIBLE);
                        } else {
                            ivAnswerMulti.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ivAnswerSuccess.setVisibility(voteAnswer.isM_bCorrect() ? View.VISIBLE : View.GONE);

                        if ("single".equals(voteQuestion.getM_strType())){
                            ivAnswerSingle.setVisibility(View.GONE);
                        } else {
                            ivAnswerMulti.setVisibility(View.GONE);
                        }
                    }

                    if (mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()){
                        ivAnswerSingle.setVisibility(View.GONE);
                        ivAnswerMulti.setVisibility(View.GONE);
                    }
                }

                // The icon's selected state mirrors the model's chosen flag, so a rebind shows the
                // current choices.
                if ("single".equals(voteQuestion.getM_strType())){
                    ivAnswerSingle.setSelected(voteAnswer.isM_bChoose());
                } else {
                    ivAnswerMulti.setSelected(voteAnswer.isM_bChoose());
                }


                // A single-choice click first clears every choice in the question, then toggles
                // this row. Because that clear also reset this answer, tapping a selected row
                // leaves it unchosen. notifyData then rebinds the other rows so their icons drop
                // the old selection.
                ivAnswerSingle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        List<VotePlayerAnswer> answers = voteQuestion.getM_answers();
                        for (VotePlayerAnswer answer : answers){
                            if (answer.isM_bChoose()){
                                answer.setM_bChoose(false);
                            }
                        }

                        ivAnswerSingle.setSelected(!ivAnswerSingle.isSelected());
                        voteAnswer.setM_bChoose(ivAnswerSingle.isSelected());

                        notifyData();

                        check(mVoteGroup);

                        // Moves focus to the vote's root view after a choice.
                        VoteReceiverHolder.this.rootView.requestFocus();
                    }
                });

                // A multi-choice click toggles only this answer, so the other rows need no rebind;
                // check then updates the commit button.
                ivAnswerMulti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ivAnswerMulti.setSelected(!ivAnswerMulti.isSelected());
                        voteAnswer.setM_bChoose(ivAnswerMulti.isSelected());

                        check(mVoteGroup);
                    }
                });

            } else {
                // The old watcher must be removed before adding a new one, or earlier watchers
                // would keep writing into questions from older binds.
                if (textWatcher != null){
                    edtAnswerText.removeTextChangedListener(textWatcher);
                }

                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every edit stores the full text as the question's answer and re-checks
                        // whether commit may be enabled.
                        String strText = s.toString();
                        voteQuestion.setM_strAnwser(strText);

                        check(mVoteGroup);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                edtAnswerText.addTextChangedListener(textWatcher);

                // Runs after the watcher is attached, so filling in the stored answer passes
                // through onTextChanged and check as well.
                edtAnswerText.setText(voteQuestion.getM_strAnwser());


                // Results mode swaps the editor for a label that formats the question's total into
                // the vote_text_join_count string.
                if (mVoteGroup.isM_bPublishResult() || mVoteGroup.isM_bDeadline()){
                    edtAnswerText.setVisibility(View.GONE);
                    tvVoteText.setVisibility(View.VISIBLE);
                    tvVoteText.setText(String.format(VoteReceiverHolder.this.getString(ResManager.getStringId("vote_text_join_count")), voteQuestion.getTotal()));
                } else {
                    edtAnswerText.setVisibility(View.VISIBLE);
                    tvVoteText.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Not used for answer rows; they bind through the two-argument initValue.
         */
        @Override
        public void initValue(int pos) {

        }
    }

    /**
     * 刷新各选项视图数据
     */
    private void notifyData(){
        int iLastGroupPosition = -1, iChildPosition = -1;

        int iGroups = lyVoteOptions.getChildCount();
        for (int i=0; i < iGroups; i++){
            LinearLayout lyGroupChild = (LinearLayout) lyVoteOptions.getChildAt(i);
            int iCount = lyGroupChild.getChildCount();

            for (int j = 0; j < iCount; j ++){
                Object obj = lyGroupChild.getChildAt(j).getTag();

                if (obj instanceof VoteGroupHolder){
                    iLastGroupPosition++;
                    iChildPosition = -1;
                    VoteGroupHolder holder = (VoteGroupHolder) obj;
                    holder.initValue(iLastGroupPosition);
                }

                if(obj instanceof VoteChildHolder){
                    iChildPosition++;
                    VoteChildHolder holder = (VoteChildHolder) obj;
                    holder.initValue(iLastGroupPosition, iChildPosition);
                }
            }
        }
    }

    /**
     * Looks the answer up in the current group's list, so the positions must be valid indexes
     * there.
     */
    private VotePlayerAnswer getChild(int groupPosition, int childPosition){
        VotePlayerAnswer vote = mVoteGroup.getM_questions().get(groupPosition).getM_answers().get(childPosition);

        return vote;
    }

    /**
     * Returns the question at that index in the current group.
     */
    private VotePlayerQuestion getGroup(int groupPosition){
        VotePlayerQuestion vote = mVoteGroup.getM_questions().get(groupPosition);

        return vote;
    }
}
