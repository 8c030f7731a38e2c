/*
 * Exercises the live classroom's interactive panels on a LiveActivity that is joined before each
 * test and left after it: hand raising, roll call, votes, answer cards, mic invitations and
 * broadcasts. Teacher-side events are injected through NativePlayer.teacher(), and what the
 * student side sent back is read from NativePlayer.current(). The activity reacts by posting to
 * the main looper, so each event is followed by idle(...) before views, found by resource name,
 * are checked. Small helpers build vote questions and reach answer rows inside the vote panel.
 */
package com.gensee.live;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.LiveRoom;
import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.player.NativePlayer;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.ResManager;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InteractionsTest {
    private LiveActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a freshly joined room, and tearDown leaves it again.
        activity = LiveRoom.join();
    }

    @After
    public void tearDown() {
        LiveRoom.leave(activity);
    }

    private View v(String name) {
        return LiveRoom.view(activity, name);
    }

    /**
     * Searches only inside parent, which is needed where the same id repeats in every vote row.
     */
    private static View in(View parent, String name) {
        return parent.findViewById(ResManager.getId(name));
    }

    private String str(String name) {
        return activity.getString(ResManager.getStringId(name));
    }

    /** Runs the main looper's clock a second at a time. */
    private static void idle(int seconds) {
        // Runs whatever is already due, then advances the clock one second per step. idle(0)
        // therefore only flushes pending work.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * Builds one answer per flag, labelled by its index, with the flag as its correctness.
     * q("text") has no answers.
     */
    private static VotePlayerQuestion q(String type, boolean... correct) {
        List<VotePlayerAnswer> answers = new ArrayList<>();
        for (int i = 0; i < correct.length; i++) {
            answers.add(new VotePlayerAnswer("选项" + i, correct[i]));
        }
        return new VotePlayerQuestion(type, type + "题", answers);
    }

    /** answer row j of question i in the vote panel (row 0 is the question title) */
    private View row(int question, int answer) {
        // Questions are children of vote_options_ly in order, and answers are offset by one
        // because child 0 is the title.
        return ((ViewGroup) ((ViewGroup) v("vote_options_ly")).getChildAt(question)).getChildAt(answer + 1);
    }

    /** Hand up: the bottom-bar hand reaches the engine, counts 60 s down and is lowered by itself. */
    @Test
    public void handUpCountsDownAndDropsItself() throws Exception {
        View hand = in(v("ll_float_bottom_bar"), "linHand");
        TextView time = (TextView) in(hand, "txtHandTime");
        assertEquals(View.VISIBLE, hand.getVisibility());
        // Raising the hand reaches the engine, and the countdown starts at 60.
        hand.performClick();
        idle(0);
        assertTrue(NativePlayer.current().isHandUp());
        assertEquals("60", time.getText().toString());
        idle(20);
        assertEquals("40", time.getText().toString());
        // 20 + 41 = 61 seconds passes the 60-second limit, so the hand is lowered and the timer is
        // hidden by themselves.
        idle(41);
        assertFalse(NativePlayer.current().isHandUp());
        assertEquals(View.GONE, time.getVisibility());

        // A second tap a second after raising lowers the hand at once, without waiting for the
        // countdown.
        hand.performClick();
        idle(1);
        hand.performClick();
        idle(0);
        assertFalse(NativePlayer.current().isHandUp());
    }

    /** Roll call: the teacher's call counts down; "roll" answers yes and closes the panel. */
    @Test
    public void rollCallAnswered() throws Exception {
        // A 30-second call is shown as 00 : 30.
        NativePlayer.teacher().rollCall(30);
        idle(0);
        assertEquals(View.VISIBLE, v("rollcall_ly").getVisibility());
        assertEquals("00 : 30", ((TextView) v("rollcall_goint_time_tv")).getText().toString());
        v("rollcall_poging_roll_btn").performClick();
        assertEquals(Boolean.TRUE, NativePlayer.current().getRollCallAck());
        assertEquals(View.GONE, v("rollcall_ly").getVisibility());
    }

    /** Roll call left to run out sends "no" and shows the finished state. */
    @Test
    public void rollCallTimeoutSendsNo() throws Exception {
        // A one-second call runs out. The loop waits in real time, up to 50 × 100 ms, flushing the
        // main looper each pass, until an answer is recorded.
        NativePlayer.teacher().rollCall(1);
        for (int i = 0; i < 50 && NativePlayer.current().getRollCallAck() == null; i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertEquals(Boolean.FALSE, NativePlayer.current().getRollCallAck());
        assertEquals(View.VISIBLE, v("rollcall_finish_ly").getVisibility());
        assertEquals(str("rollcall_finish"), ((TextView) v("rollcall_title_tv")).getText().toString());
    }

    /** Vote: answer single, multiple and text questions, submit, see the score, then the results. */
    @Test
    public void voteAnsweredSubmittedAndResultShown() throws Exception {
        // The flag is false here; the forced group below passes true and hides the close icon.
        VotePlayerGroup vote = new VotePlayerGroup("v1", "课堂调查", "publish", false,
                Arrays.asList(q("single", true, false), q("multi", true, true, false), q("text")));
        NativePlayer.teacher().publishVote(vote);
        idle(0);
        assertEquals(View.VISIBLE, v("vote_ly").getVisibility());
        // Submit stays disabled before anything is answered.
        assertFalse(v("vote_commit_btn").isEnabled());
        in(row(0, 0), "vote_answer_single_iv").performClick();
        in(row(1, 0), "vote_answer_multi_iv").performClick();
        // Both correct answers of the multiple question are chosen, so every question is answered
        // correctly.
        in(row(1, 1), "vote_answer_multi_iv").performClick();
        ((EditText) in(row(2, 0), "vote_text_edt")).setText("很好");
        v("vote_commit_btn").performClick();
        idle(0);

        List<VotePlayerGroup> sent = NativePlayer.current().getVotesSubmitted();
        assertEquals(1, sent.size());
        assertEquals("1", sent.get(0).getSiteId());
        assertEquals("很好", sent.get(0).getM_questions().get(2).getM_strAnwser());
        assertEquals(View.VISIBLE, v("vote_bottom_count_ly").getVisibility());
        // All answers were right, so the count shows the good-score text.
        assertEquals(str("vote_count_good"), ((TextView) v("vote_count_tv")).getText().toString());

        NativePlayer.teacher().publishVoteResult("v1");
        idle(0);
        // After the results are published, closing and reopening shows per-answer counts: 1 for
        // the chosen first answer and 0 for the other.
        v("vote_close_iv").performClick();
        idle(0);
        assertEquals(View.VISIBLE, v("vote_ly").getVisibility());
        assertEquals(View.VISIBLE, in(row(0, 0), "vote_progress_ly").getVisibility());
        assertEquals("1", ((TextView) in(row(0, 0), "vote_progree_count_tv")).getText().toString());
        assertEquals("0", ((TextView) in(row(0, 1), "vote_progree_count_tv")).getText().toString());
    }

    /** Single choice keeps one answer, multiple keeps all; Player refuses incomplete votes (1, 2). */
    @Test
    public void voteChoiceAndCompletenessRules() throws Exception {
        VotePlayerGroup forced = new VotePlayerGroup("v2", "必答", "publish", true,
                Arrays.asList(q("single", false, false), q("multi", false, false)));
        NativePlayer.teacher().publishVote(forced);
        idle(0);
        in(row(0, 0), "vote_answer_single_iv").performClick();
        // Choosing the second single answer clears the first.
        in(row(0, 1), "vote_answer_single_iv").performClick();
        assertFalse(forced.getM_questions().get(0).getM_answers().get(0).isM_bChoose());
        assertTrue(forced.getM_questions().get(0).getM_answers().get(1).isM_bChoose());
        assertEquals(View.GONE, v("vote_close_iv").getVisibility());
        // The multiple question is still unanswered, so nothing is sent and the please-answer-all
        // dialog is shown.
        v("vote_commit_btn").performClick();
        idle(0);
        assertTrue(NativePlayer.current().getVotesSubmitted().isEmpty());
        assertEquals(str("vote_please_dawan_all"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(ResManager.getId("gs_message"))).getText().toString());

        final List<Integer> rets = new ArrayList<>();
        // Records the return code of each direct voteSubmit call.
        PlayerLive.getIns().setOnVoteListener(new OnVoteListener() {
            public void onVotePublish(VotePlayerGroup g) { }
            public void onVotePublishResult(VotePlayerGroup g) { }
            public void onVotePostUrl(String s, long l) { }
            public void onVoteSubmitRet(int r) { rets.add(r); }
        });
        // The forced group is still incomplete and yields 1. The optional group with nothing
        // chosen yields 2. Neither is sent.
        PlayerLive.getIns().voteSubmit(forced);
        VotePlayerGroup optional = new VotePlayerGroup("v3", "选答", "publish", false,
                Arrays.asList(q("multi", false, false), q("text")));
        PlayerLive.getIns().voteSubmit(optional);
        assertEquals(Arrays.asList(1, 2), rets);
        assertTrue(NativePlayer.current().getVotesSubmitted().isEmpty());

        in(row(1, 0), "vote_answer_multi_iv").performClick();
        in(row(1, 1), "vote_answer_multi_iv").performClick();
        assertTrue(forced.getM_questions().get(1).getM_answers().get(0).isM_bChoose());
        assertTrue(forced.getM_questions().get(1).getM_answers().get(1).isM_bChoose());
        // Once both questions are answered, the forced group is sent: no new code is added and one
        // vote is recorded.
        PlayerLive.getIns().voteSubmit(forced);
        assertEquals(Arrays.asList(1, 2), rets);
        assertEquals(1, NativePlayer.current().getVotesSubmitted().size());
    }

    /** Answer card: choose, submit, see a right result; collapse and expand. */
    @Test
    public void cardAnsweredRight() throws Exception {
        // The card has four options. Option 2, picked below, is scored right.
        NativePlayer.teacher().publishCard("c1", true, 4, 2);
        idle(0);
        ViewGroup options = (ViewGroup) v("card_publish_option_ly");
        assertEquals(View.VISIBLE, v("card_ly").getVisibility());
        assertEquals(4, options.getChildCount());
        assertFalse(v("card_publish_commit_btn").isEnabled());
        // Collapsing hides the card and shows the expand link, which brings the card back.
        v("card_page_suojin_iv").performClick();
        assertEquals(View.GONE, v("card_ly").getVisibility());
        assertEquals(View.VISIBLE, v("card_expand_tv").getVisibility());
        v("card_expand_tv").performClick();
        assertEquals(View.VISIBLE, v("card_ly").getVisibility());
        options.getChildAt(2).performClick();
        v("card_publish_commit_btn").performClick();
        idle(0);
        VotePlayerGroup sent = NativePlayer.current().getVotesSubmitted().get(0);
        // The submitted group marks the picked option as chosen, and the card closes.
        assertTrue(sent.getM_questions().get(0).getM_answers().get(2).isM_bChoose());
        assertEquals(View.GONE, v("card_ly").getVisibility());

        NativePlayer.teacher().publishVoteResult("c1");
        idle(0);
        assertEquals(View.VISIBLE, v("card_result_publish_ly").getVisibility());
        TextView tip = (TextView) v("card_result_publish_bottom_tv");
        assertEquals(str("card_result_success"), tip.getText().toString());
        assertEquals(activity.getResources().getColor(ResManager.getColorId("card_page_result_success")), tip.getCurrentTextColor());
    }

    /** A multiple-choice card missing one right option is scored wrong. */
    @Test
    public void cardPartlyRightIsWrong() throws Exception {
        // Picking only option 0 leaves out option 2, so the result shows the failure text and
        // colour.
        NativePlayer.teacher().publishCard("c2", false, 3, 0, 2);
        idle(0);
        ((ViewGroup) v("card_publish_option_ly")).getChildAt(0).performClick();
        v("card_publish_commit_btn").performClick();
        NativePlayer.teacher().publishVoteResult("c2");
        idle(0);
        TextView tip = (TextView) v("card_result_publish_bottom_tv");
        assertEquals(str("vote_count_failure"), tip.getText().toString());
        assertEquals(activity.getResources().getColor(ResManager.getColorId("card_page_result_failure")), tip.getCurrentTextColor());
    }

    /** A true/false card: tapping the chosen answer again takes it back; a one-option card's result shows. */
    @Test
    public void trueFalseCardTakesATapBackAndOneOptionResultShows() throws Exception {
        // A two-option card uses the true/false views. Each one, tapped twice, enables submit and
        // then disables it again.
        NativePlayer.teacher().publishCard("c3", true, 2, 0);
        idle(0);
        for (String answer : new String[]{"card_judgment_sure_tv", "card_judgment_error_tv"}) {
            v(answer).performClick();
            assertTrue(v("card_publish_commit_btn").isEnabled());
            v(answer).performClick();
            assertFalse(v("card_publish_commit_btn").isEnabled());
        }

        // A card with a single option still produces a result.
        NativePlayer.teacher().publishCard("c4", true, 1, 0);
        idle(0);
        ((ViewGroup) v("card_publish_option_ly")).getChildAt(0).performClick();
        v("card_publish_commit_btn").performClick();
        NativePlayer.teacher().publishVoteResult("c4");
        idle(0);
        assertEquals(str("card_result_success"), ((TextView) v("card_result_publish_bottom_tv")).getText().toString());
    }

    /** Mic invitation: accept opens the mic and its level bar, a failure notice leaves it, tapping the bar closes it. */
    @Test
    public void micInvitationAccepted() throws Exception {
        NativePlayer.teacher().invite(1, true);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is the one that accepts: the answer recorded for invitation 1 is
        // TRUE.
        dialog.findViewById(ResManager.getId("gs_negativeButton")).performClick();
        idle(0);
        assertEquals(Boolean.TRUE, NativePlayer.current().getInviteAcks().get(1));
        assertTrue(NativePlayer.current().isMicOpen());
        assertEquals(str("gs_audio_opened"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, v("pad_mic_rel").getVisibility());
        assertEquals(View.VISIBLE, v("pad_mic_view_rel").getVisibility());
        // A micNotify(3) notice leaves the mic bar in place.
        NativePlayer.teacher().micNotify(3);
        idle(0);
        assertEquals(View.VISIBLE, v("pad_mic_rel").getVisibility());

        // Tapping the bar closes the mic and hides the bar.
        v("pad_mic_rel").performClick();
        idle(0);
        assertFalse(NativePlayer.current().isMicOpen());
        assertEquals(View.GONE, v("pad_mic_rel").getVisibility());
        assertEquals(str("gs_audio_closed"), ShadowToast.getTextOfLatestToast());
    }

    /** Refusing answers no and opens nothing; a withdrawn invitation closes the dialog. */
    @Test
    public void micInvitationRefusedFailedWithdrawn() throws Exception {
        NativePlayer.teacher().invite(1, true);
        idle(0);
        // The positive button refuses, answering FALSE and leaving the mic closed.
        ShadowDialog.getLatestDialog().findViewById(ResManager.getId("gs_positiveButton")).performClick();
        idle(0);
        assertEquals(Boolean.FALSE, NativePlayer.current().getInviteAcks().get(1));
        assertFalse(NativePlayer.current().isMicOpen());
        assertEquals(View.GONE, v("pad_mic_rel").getVisibility());

        NativePlayer.teacher().invite(1, true);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Withdrawing the same invitation closes the dialog that is still open.
        NativePlayer.teacher().invite(1, false);
        idle(0);
        assertFalse(dialog.isShowing());
    }

    /** A broadcast scrolls in the top notice and adds a system line to chat. */
    @Test
    public void broadcastShowsNoticeAndChatLine() throws Exception {
        NativePlayer.teacher().broadcast("明天放假");
        idle(0);
        assertEquals(View.VISIBLE, v("sys_msg_tip_ly").getVisibility());
        // Chat lines are flushed before reading, and the newest one must be the broadcast as a
        // system message.
        LiveRoom.flush();
        AbsChatMessage last = LiveRoom.chatLines(activity).get(LiveRoom.chatLines(activity).size() - 1);
        assertTrue(last instanceof SysMessage);
        assertEquals("明天放假", last.getText());
    }
}
