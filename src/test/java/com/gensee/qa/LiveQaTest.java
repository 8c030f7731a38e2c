/*
 * Robolectric tests for live Q&A. The UI tests join a room, open the Q&A tab and ask through the
 * shared edit box and send button. The teacher side of NativePlayer then answers, adds classmate
 * questions, deletes, reconnects, mutes or closes Q&A. Rows are read from the lists inside the
 * "qa_ly" and "public_qa_my_ly" holders, and the polling await covers the Q&A worker's real-time
 * batching. The store tests drive the QaMsgQueue singleton directly over SQLite. A proxy listener
 * records the latest arguments of every callback in heard and answers self id and boolean queries.
 * setUp resets the singleton, because it outlives each test.
 */
package com.gensee.qa;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.AppStart;
import com.gensee.LiveRoom;
import com.gensee.core.PlayerLive;
import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.player.NativePlayer;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.DateUtil;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LiveQaTest {
    /**
     * Set by openQa. tearDown releases the PlayerLive singleton only when a room was joined; the
     * store tests never set it.
     */
    private LiveActivity activity;

    @Before
    public void setUp() {
        QaMsgQueue q = QaMsgQueue.getIns();
        // Drops any listener a previous test's proxy or room left on the singleton queue, then
        // clears its messages, unread count and own-question list.
        q.setOnQaHolderListener(null);
        q.clear();
        q.setMsgCount(0);
        q.resetSelfList();
    }

    @After
    public void tearDown() {
        if (activity != null) {
            PlayerLive.getIns().release();
        }
    }

    /** The Q&A tab, opened from the chat tab, hides the chat; its input bar asks; the row shows at once and the room gets the question. */
    @Test
    public void askShowsTheQuestionAtOnceAndSendsItToTheRoom() throws Exception {
        openQa();
        // Chat tab first, then Q&A, so switching from chat is what must hide the chat panel.
        click("lyTab2");
        click("lyTab3");
        assertFalse(LiveRoom.view(activity, "public_chat_ly").isShown());
        // Whole seconds, the unit assertRecent steps through.
        long since = System.currentTimeMillis() / 1000;
        ask("为什么天是蓝的?");
        await(() -> count("qa_ly") == 1);
        // The sent map goes from question id to text; exactly one question reached the room.
        assertEquals(Collections.singletonList("为什么天是蓝的?"),
                new ArrayList<>(NativePlayer.current().getQuestionsSent().values()));
        View row = row("qa_ly", 0);
        assertEquals("我", text(row, "qa_only_question_tip_tv"));
        assertEquals("为什么天是蓝的?", text(row, "qa_only_question_content_tv"));
        assertRecent(text(row, "qa_only_question_time_tv"), since);
        // The "same question" button is disabled on my own question.
        assertFalse(row.findViewById(ResManager.getId("btnSameQuestion")).isEnabled());
    }

    /** The answer shows with answerer and time, my echo is dropped, a tip tells me, a deleted question leaves. */
    @Test
    public void answersShowTellMeAndDeletedQuestionsLeave() throws Exception {
        openQa();
        ask("一加一?");
        await(() -> count("qa_ly") == 1);
        // The key of the only question sent is its id, needed to answer it.
        String id = NativePlayer.current().getQuestionsSent().keySet().iterator().next();
        // The answer arrives while the chat tab is in front. Returning to the Q&A tab afterwards
        // must show the tip.
        click("lyTab2");
        long since = System.currentTimeMillis() / 1000;
        assertTrue(NativePlayer.teacher().answer(id, "等于二"));
        // Waits for a second row whose answer is filled. The assertion below then expects exactly
        // 2 rows: my question and the answered row, with no third row for the room's echo of my
        // question.
        await(() -> count("qa_ly") >= 2 && !text(row("qa_ly", count("qa_ly") - 1), "tvAnsweredContent").isEmpty());
        assertEquals(2, count("qa_ly"));
        View answered = row("qa_ly", 1);
        assertEquals("我", text(answered, "qa_question_tip_tv"));
        assertEquals("一加一?", text(answered, "qa_question_content_tv"));
        assertEquals(NativePlayer.TEACHER_NAME, text(answered, "tvAnswerName"));
        assertEquals("等于二", text(answered, "tvAnsweredContent"));
        assertRecent(text(answered, "tvAnsweredTime"), since);

        click("lyTab3");
        TextView tip = (TextView) LiveRoom.view(activity, "chat_bottom_msg_tip_tv");
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(NativePlayer.TEACHER_NAME + " 回答了您的问题", tip.getText().toString());

        // A classmate's question adds a third row, and deleting it must bring the list back to 2
        // with the answered row unchanged.
        String other = NativePlayer.teacher().classmateAsks("小红", "老师好");
        await(() -> count("qa_ly") == 3);
        NativePlayer.teacher().deleteQuestion(other);
        await(() -> count("qa_ly") == 2);
        assertEquals("等于二", text(row("qa_ly", 1), "tvAnsweredContent"));
    }

    /** "same question" on a classmate's row reaches the room and stays pressed when the list is rebuilt. */
    @Test
    public void sameQuestionIsSentAndStaysPressed() throws Exception {
        openQa();
        String other = NativePlayer.teacher().classmateAsks("小红", "作业是什么?");
        await(() -> count("qa_ly") == 1);
        // Read from the list on screen, because the click and the later enabled check act on that
        // real view.
        View button = shownRow(0).findViewById(ResManager.getId("btnSameQuestion"));
        assertTrue(button.isEnabled());
        button.performClick();
        AppStart.settle(300);
        assertEquals(Collections.singletonList(other), NativePlayer.current().getSameQuestionsSent());
        assertFalse(button.isEnabled());
        // The pressed state is saved as live id or number, then my user id, then the question id
        // joined into one key. That saved key is what keeps the button pressed after a rebuild.
        assertEquals(Collections.singleton(PlayerLive.getIns().getLiveIdOrNumber() + PlayerLive.getIns().getSelf().getId() + other),
                GenseeUtils.getSavedQuestionList(activity, null));

        // A new question rebuilds the list. Row 0 must stay disabled from the saved key, and the
        // new row 1 starts enabled.
        NativePlayer.teacher().classmateAsks("小刚", "几点下课?");
        await(() -> count("qa_ly") == 2);
        assertFalse(shownRow(0).findViewById(ResManager.getId("btnSameQuestion")).isEnabled());
        assertTrue(shownRow(1).findViewById(ResManager.getId("btnSameQuestion")).isEnabled());
    }

    /** The "only me" toggle shows my questions only, or the empty hint. */
    @Test
    public void onlyMineShowsMyQuestionsOrTheHint() throws Exception {
        openQa();
        NativePlayer.teacher().classmateAsks("小红", "老师好");
        await(() -> count("qa_ly") == 1);
        // The self icon toggles the "only me" list.
        click("chat_bottom_self_iv");
        assertEquals(View.VISIBLE, LiveRoom.view(activity, "public_qa_my_ly").getVisibility());
        TextView tip = (TextView) LiveRoom.view(activity, "chat_bottom_msg_tip_tv");
        // With no questions of mine yet, the list is empty and the tip shows the empty hint.
        await(() -> "你还没有提问".equals(tip.getText().toString()));
        assertEquals(0, count("public_qa_my_ly"));

        ask("我的问题");
        await(() -> count("public_qa_my_ly") == 1);
        assertEquals("我的问题", text(row("public_qa_my_ly", 0), "qa_only_question_content_tv"));
        // The full list keeps both the classmate's question and mine.
        assertEquals(2, count("qa_ly"));
        click("chat_bottom_self_iv");
        assertEquals(View.GONE, LiveRoom.view(activity, "public_qa_my_ly").getVisibility());
    }

    /** After a reconnect the room's Q&A comes again, and asking and "only me" still work. */
    @Test
    public void afterReconnectTheQaComesAgainAndAskingWorks() throws Exception {
        openQa();
        ask("第一问");
        await(() -> count("qa_ly") == 1);
        String id = NativePlayer.current().getQuestionsSent().keySet().iterator().next();
        NativePlayer.teacher().answer(id, "第一答");
        NativePlayer.teacher().classmateAsks("小红", "老师好");
        // Three rows: my question, its answered row, and the classmate's question.
        await(() -> count("qa_ly") == 3);

        NativePlayer.teacher().reconnect();
        // After reconnect the room sends its Q&A again as 2 rows: the answered row first, then the
        // classmate's question.
        await(() -> count("qa_ly") == 2);
        assertEquals("第一答", text(row("qa_ly", 0), "tvAnsweredContent"));
        assertEquals("老师好", text(row("qa_ly", 1), "qa_only_question_content_tv"));
        ask("第二问");
        await(() -> count("qa_ly") == 3);
        assertTrue(NativePlayer.current().getQuestionsSent().containsValue("第二问"));
        click("chat_bottom_self_iv");
        // "Only me" holds both my questions, the answered first one and the new second one.
        await(() -> count("public_qa_my_ly") == 2);
        assertEquals("第二问", text(row("public_qa_my_ly", 1), "qa_only_question_content_tv"));
    }

    /** Muted: the question stays local; Q&A closed: the tab says so and nothing is asked. */
    @Test
    public void mutedAsksLocallyAndClosedQaAsksNothing() throws Exception {
        openQa();
        NativePlayer.teacher().mute(true);
        AppStart.settle(200);
        long since = System.currentTimeMillis() / 1000;
        ask("悄悄问");
        await(() -> count("qa_ly") == 1);
        // While muted, the row appears locally but nothing reaches the room.
        assertTrue(NativePlayer.current().getQuestionsSent().isEmpty());
        View row = row("qa_ly", 0);
        assertEquals("我", text(row, "qa_only_question_tip_tv"));
        assertRecent(text(row, "qa_only_question_time_tv"), since);

        NativePlayer.teacher().mute(false);
        // With Q&A closed, the tip replaces the edit box. The ask helper still sets the hidden
        // box's text and clicks send, yet nothing is sent and the row count stays 1.
        NativePlayer.teacher().qaEnable(false);
        AppStart.settle(200);
        TextView tip = (TextView) LiveRoom.view(activity, "gs_chat_tip_tv");
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("问答已关闭", tip.getText().toString());
        assertEquals(View.GONE, LiveRoom.view(activity, "gs_chat_edt").getVisibility());
        ask("还能问吗");
        LiveRoom.flush();
        assertTrue(NativePlayer.current().getQuestionsSent().isEmpty());
        assertEquals(1, count("qa_ly"));
    }

    /**
     * Latest arguments per listener method name; each call overwrites the previous entry.
     */
    private final Map<String, Object[]> heard = new HashMap<>();
    /**
     * Returned by the proxy for every listener method that returns boolean.
     */
    private boolean atBottom;

    /** Queue paging over the real SQLite store: the whole list and one owner's list, older and newer pages. */
    @Test
    public void queuePagesThroughTheStoreForAllAndForOneOwner() {
        QaMsgQueue q = queue();
        List<RtQaMsg> msgs = new ArrayList<>();
        for (int ts = 1; ts <= 800; ts++) {
            // Odd timestamps belong to owner 7, who is the self user per the proxy; even ones to
            // owner 8. That gives 400 own rows, at 1, 3, ..., 799.
            msgs.add(msg("q" + ts, ts % 2 == 1 ? 7 : 8, ts, ""));
        }
        q.addQaMsgList(msgs);
        // Pages hold 200 rows. The first refresh gives timestamps 1 to 200, not the latest page.
        assertPage("refreshMsg", 1, 200, 1, false);
        // With atBottom false, all 800 count as new.
        assertEquals(800, heard.get("onNewMsgCount")[0]);
        q.onMessageLoadMore();
        assertPage("onLoadMsg", 201, 400, 1, false);
        q.onMessageLoadMore();
        q.onMessageLoadMore();
        // Two more loads reach 601 to 800, the latest page, so the flag is true.
        assertPage("onLoadMsg", 601, 800, 1, true);
        q.onMessageFresh();
        // Pulling from there gives the older page, 401 to 600.
        assertPage("onPullMsg", 401, 600, 1, false);

        q.getSelfQaLatestMsg(7);
        // The latest own page holds 200 rows of step 2: (799 - 401) / 2 + 1 = 200.
        assertPage("refreshSelfMsg", 401, 799, 2, true);
        q.onSelfMessageFresh(7);
        assertPage("onPullSelfMsg", 1, 399, 2, false);
        q.onSelfMessageLoadMore(7);
        assertPage("onLoadSelfMsg", 401, 799, 2, true);
    }

    /** Unread count and read flag in the store; deleting my own question removes only its answered rows. */
    @Test
    public void unreadCountFollowsTheReadFlagAndOwnDeletesKeepTheQuestion() {
        QaMsgQueue q = queue();
        // "mine" appears twice: the question at 3 and its answered row at 4.
        q.addQaMsgList(new ArrayList<>(Arrays.asList(msg("a", 8, 1, ""), msg("b", 8, 2, ""),
                msg("mine", 7, 3, ""), msg("mine", 7, 4, "答"))));
        assertEquals(4, heard.get("onNewMsgCount")[0]);
        // Deleting someone else's unread question lowers the count from 4 to 3.
        q.cancelQaMsg("a", false);
        assertEquals(3, heard.get("onNewMsgCount")[0]);
        q.updateRtQaMsgReadFlag(System.currentTimeMillis());
        q.cancelQaMsg("b", false);
        // Once rows are flagged read, deleting b leaves the last reported count at 3.
        assertEquals(3, heard.get("onNewMsgCount")[0]);
        // Deleting my own question removes only its answered row. After a and b are gone, only the
        // row at 3 remains.
        q.cancelQaMsg("mine", true);
        q.getLatestQaMsgsList();
        List<?> left = (List<?>) heard.get("refreshMsg")[0];
        assertEquals(1, left.size());
        assertEquals(3, ((RtQaMsg) left.get(0)).getTimestamp());

        atBottom = true;
        q.addQaMsgList(new ArrayList<>(Collections.singletonList(msg("c", 8, 5, ""))));
        // With the list at the bottom, a new message is reported as 0 unread and the stored count
        // stays 0.
        assertEquals(0, heard.get("onNewMsgCount")[0]);
        assertEquals(0, q.getMsgCount());
    }

    private QaMsgQueue queue() {
        QaMsgQueue q = QaMsgQueue.getIns();
        // A real SQLite helper on the Robolectric application, so paging runs against the actual
        // store.
        q.initMsgDbHelper(new PlayerQaDataBaseManager(RuntimeEnvironment.getApplication()));
        q.setOnQaHolderListener((QaMsgQueue.OnQaHolderListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QaMsgQueue.OnQaHolderListener.class}, (p, m, args) -> {
                    heard.put(m.getName(), args);
                    // getSelfUserId answers 7, boolean methods answer atBottom, and all others
                    // answer null.
                    return m.getName().equals("getSelfUserId") ? (Object) 7L
                            : m.getReturnType() == boolean.class ? (Object) atBottom : null;
                }));
        return q;
    }

    private static RtQaMsg msg(String id, long owner, long ts, String answer) {
        RtQaMsg m = new RtQaMsg();
        m.setQuestId(id);
        // The question text is the id with a fixed prefix, so rows stay distinct.
        m.setQuestion("问" + id);
        m.setQuestOwnerId(owner);
        m.setAnswer(answer);
        m.setTimestamp(ts);
        return m;
    }

    private void assertPage(String call, long first, long last, int step, boolean latest) {
        Object[] args = heard.get(call);
        assertNotNull(call, args);
        List<?> list = (List<?>) args[0];
        // Expected size from the range: first 1, last 200, step 1 gives 200.
        assertEquals(call, (last - first) / step + 1, list.size());
        for (int i = 0; i < list.size(); i++) {
            assertEquals(call, first + (long) i * step, ((RtQaMsg) list.get(i)).getTimestamp());
        }
        // The second callback argument must match the expected flag.
        assertEquals(call, latest, args[1]);
    }

    private void openQa() throws Exception {
        activity = LiveRoom.join();
        // lyTab3 is the Q&A tab.
        click("lyTab3");
    }

    private void click(String id) throws InterruptedException {
        LiveRoom.view(activity, id).performClick();
        // 200 ms after every click lets the UI handle it.
        AppStart.settle(200);
    }

    private void ask(String question) throws InterruptedException {
        ((TextView) LiveRoom.view(activity, "gs_chat_edt")).setText(question);
        click("gs_chat_send_tv");
    }

    /** The Q&A worker hands on at most one batch a second of real time. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 60 rounds of 100 ms settle plus a 30 ms sleep, about 7.8 s. The sleep lets real
        // time pass for the worker. It fails if the condition is still false.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            AppStart.settle(100);
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    private ListView list(String holder) {
        return (ListView) LiveRoom.view(activity, holder).findViewById(ResManager.getId("gs_chat_lv"));
    }

    private int count(String holder) {
        // Subtracts the pull-down header, so the result is rows only.
        return list(holder).getCount() - 1;
    }

    /** Row i (after the pull-down header) as the adapter draws it. */
    private View row(String holder, int i) {
        ListView lv = list(holder);
        // Draws a fresh row with no recycled view, index shifted past the header, independent of
        // what is on screen.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    /** Row i of the Q&A list as it is on screen. */
    private View shownRow(int i) throws InterruptedException {
        ListView lv = list("qa_ly");
        AppStart.settle(300);
        // getChildAt counts only on-screen children, so the index is shifted by the first visible
        // position.
        return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
    }

    private static String text(View row, String id) {
        return ((TextView) row.findViewById(ResManager.getId(id))).getText().toString();
    }

    private static void assertRecent(String shown, long since) {
        // Tries each second from since up to now, because the row may have been stamped in any of
        // them.
        for (long t = since; t <= System.currentTimeMillis() / 1000; t++) {
            // Compares the formatted date from index 11 on, the part the row shows.
            if (DateUtil.getStringDateShort(t).substring(11).equals(shown)) {
                return;
            }
        }
        fail(shown);
    }
}
