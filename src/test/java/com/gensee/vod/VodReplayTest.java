/*
 * Drives the replay room end to end under Robolectric: each test opens a recording from
 * VodSiteStub's site through GSLive.startLive, then moves the main looper's clock to play it and
 * reads the player's views. The helpers share the controller field c, so every view lookup goes to
 * the room opened last. Playback, chat arrival and chapter marking all follow the looper clock, so
 * progress is checked against the milliseconds idled, with a tolerance where delayed tasks may
 * land late. setUp empties the recorded opens and the chat and question queues so that counts
 * start from zero in each test.
 */
package com.gensee.vod;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gensee.AppStart;
import com.gensee.LiveRoom;
import com.gensee.core.GSLive;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.PlayParams;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.parse.RedbagTipParse;
import com.gensee.parse.VodBroadCastParse;
import com.gensee.parse.VodChatParse;
import com.gensee.stub.VodSiteStub;
import com.gensee.ui.VodActivity;
import com.gensee.wentao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VodReplayTest {
    /**
     * Recording number that VodSiteStub's site is expected to serve with password 888888, a
     * ten-minute recording with chat and questions.
     */
    private static final String NUMBER = "20240601";
    /**
     * Controller of the room opened most recently; open replaces it, so a test that opens twice
     * only reaches the second room.
     */
    private ActivityController<VodActivity> c;

    @Before
    public void setUp() {
        VodSiteStub.OPENS.clear();
        MsgQueue.getIns().clear();
        QaMsgQueue.getIns().clear();
    }

    /**
     * The host activity's started intent is replayed into a new VodActivity, so the room receives
     * exactly the PlayParams built by startLive. settle(1000) lets the open request and its first
     * callbacks finish before the caller asserts.
     */
    private VodActivity open(String number, String pwd) throws Exception {
        PlayParams p = LiveRoom.params(number);
        p.setPlay_type("vod");
        p.setJoinPwd(pwd);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GSLive.getIns().startLive(host, p);
        c = Robolectric.buildActivity(VodActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        AppStart.settle(1000);
        return c.get();
    }

    private static void play(long ms) {
        // Advances the main looper clock by ms and runs every task due by then, which is how the
        // recording's time moves forward in these tests.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private String text(String id) {
        return ((TextView) LiveRoom.view(c.get(), id)).getText().toString();
    }

    private SeekBar bar() {
        return (SeekBar) LiveRoom.view(c.get(), "player_seekbar_sk");
    }

    private boolean paused() {
        return LiveRoom.view(c.get(), "pause_play_iv").isSelected();
    }

    private void click(String id) {
        LiveRoom.view(c.get(), id).performClick();
        play(100);
    }

    private void seek(int ms) {
        // Calling start-tracking, then setProgress, then stop-tracking makes the room treat the
        // change as a user drag; a bare setProgress would look like a timer update and would not
        // seek.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar()).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar());
        bar().setProgress(ms);
        l.onStopTrackingTouch(bar());
        play(100);
    }

    private static PopupWindow popup() {
        // The speed menu is a PopupWindow, so it is found through the application shadow rather
        // than through the activity's views.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void speed(int rowId) {
        click("speed_rate_iv");
        popup().getContentView().findViewById(rowId).performClick();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has appeared or when the latest one has been dismissed.
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.gs_message)).getText().toString() : null;
    }

    /** View id of each row of the list in container, once there are n rows (some come from other threads). */
    private List<TextView> rows(String container, int id, int n) throws InterruptedException {
        List<TextView> out = new ArrayList<>();
        // With n set to 0 the loop makes a single pass. Otherwise it retries every 30 ms, at most
        // 100 times, until n rows exist. Each pass rebuilds the list from the adapter, because
        // rows added by other threads can change its count between passes.
        for (int wait = 0; wait < 100 && (wait == 0 || out.size() < n); wait++) {
            Thread.sleep(wait == 0 ? 0 : 30);
            ShadowLooper.idleMainLooper();
            // The chapter container keeps its own list; the chat and question containers both use
            // gs_chat_lv.
            ListView lv = LiveRoom.view(c.get(), container).findViewById(container.equals("vod_chapter_ly")
                    ? R.id.vod_chapter_xlv : R.id.gs_chat_lv);
            // The list wraps its rows in header and footer views, so row views are taken from the
            // wrapped adapter to skip those.
            ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
            out.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                out.add((TextView) adapter.getView(i, null, lv).findViewById(id));
            }
        }
        return out;
    }

    private static String join(List<TextView> rows) {
        return rows.stream().map(t -> t.getText().toString()).collect(Collectors.joining("|"));
    }

    /** startLive with play type vod opens the replay room on the site's recording, which plays. */
    @Test
    public void opensAReplayAndPlaysIt() throws Exception {
        VodActivity a = open(NUMBER, "888888");
        assertEquals(NUMBER + "/888888", VodSiteStub.OPENS.get(0).get("number") + "/" + VodSiteStub.OPENS.get(0).get("pwd"));
        assertEquals("高一物理：牛顿第二定律（回放）", text("gs_tv_title"));
        assertEquals("10:00", text("player_all_time_tv"));
        assertEquals(View.GONE, a.findViewById(R.id.linLoadView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.videoLayout).findViewById(R.id.relDef).getVisibility());
        int start = bar().getProgress();
        play(3000);
        // Three seconds of looper time should add about 3000 ms of progress at normal speed; the
        // 500 ms tolerance allows for timer granularity.
        assertEquals(start + 3000, bar().getProgress(), 500);
        assertFalse(paused());
    }

    /** Branches: unknown number and wrong password show the site's code; audio only keeps "no video". */
    @Test
    public void openingErrorsAndAudioOnly() throws Exception {
        open("404404", "888888");
        assertEquals("回放播放失败，请稍后重试[错误码:-103]", dialogMessage());
        // The negative button of the failure dialog closes the room.
        ShadowDialog.getLatestDialog().findViewById(R.id.gs_negativeButton).performClick();
        assertTrue(c.get().isFinishing());
        open(NUMBER, "123456");
        assertEquals("回放播放失败，请稍后重试[错误码:-107]", dialogMessage());
        // Setting video to false on a recording gives an audio-only replay, and relDef, the "no
        // video" panel, must stay visible.
        VodSiteStub.add("20240603", "1", "音频课", 60000).page(1, "a.ppt", 0, "封面").video = false;
        VodActivity a = open("20240603", "1");
        assertEquals(View.VISIBLE, a.findViewById(R.id.videoLayout).findViewById(R.id.relDef).getVisibility());
    }

    /** Play/pause toggles, the seek bar seeks, 2.0x doubles the pace; the end stops, a tap plays again. */
    @Test
    public void playPauseSeekSpeedAndEnd() throws Exception {
        open(NUMBER, "888888");
        click("pause_play_iv");
        assertTrue(paused());
        int at = bar().getProgress();
        play(5000);
        // While paused, five seconds of looper time must leave the progress exactly where it was.
        assertEquals(at, bar().getProgress());
        click("pause_play_iv");
        assertFalse(paused());
        seek(300000);
        assertEquals("05:00", text("player_have_time_tv"));
        speed(R.id.speed_rate20_ly);
        play(10000);
        // At 2.0x, 10000 ms of looper time should cover about 20000 ms of recording after the seek
        // to 300000, giving 320000 ± 1000.
        assertEquals(320000, bar().getProgress(), 1000);
        seek(598000);
        // At 2.0x, 2000 ms of looper time covers 4000 ms of recording, which carries playback from
        // 598000 past the 600000 end, so the room stops.
        play(2000);
        assertTrue(paused());
        assertEquals("10:00", text("player_have_time_tv"));
        click("pause_play_iv");
        AppStart.settle(1000);
        assertFalse(paused());
        // Tapping play after the end opens the recording a second time, which is what the OPENS
        // size of 2 checks, and playback starts again near the beginning.
        assertTrue(bar().getProgress() < 60000);
        assertEquals(2, VodSiteStub.OPENS.size());
    }

    /** A looping recording starts again at its end instead of stopping. */
    @Test
    public void loopingRecordingRestarts() throws Exception {
        VodSiteStub.add("20240602", "1", "循环", 4000).page(1, "a.ppt", 0, "封面").loop = true;
        open("20240602", "1");
        // After 5000 ms the 4000 ms recording has passed its end, so at least one reopen is
        // expected and progress has wrapped back below 4000.
        AppStart.settle(5000);
        assertTrue(VodSiteStub.OPENS.size() >= 2);
        assertFalse(paused());
        assertTrue(bar().getProgress() < 4000);
    }

    /** All docs' pages by time, the current one marked, a tap seeks there and keeps a pause. */
    @Test
    public void chaptersListByTimeMarkCurrentAndSeek() throws Exception {
        // Pages from two documents are given out of time order, so the expected chapter order (0,
        // 60000, 120000) shows the rows are sorted by time.
        VodSiteStub.add("20240604", "1", "两份文档", 300000)
                .page(1, "a.ppt", 0, "封面").page(1, "a.ppt", 120000, "第二页").page(2, "b.ppt", 60000, "插入页");
        VodActivity a = open("20240604", "1");
        click("lyTab4");
        assertEquals(View.VISIBLE, a.findViewById(R.id.vod_chapter_ly).getVisibility());
        assertEquals("封面|插入页|第二页", join(rows("vod_chapter_ly", R.id.chapter_title, 0)));
        assertEquals("00:00:00|00:01:00|00:02:00", join(rows("vod_chapter_ly", R.id.chapter_time, 0)));
        int cur = a.getResources().getColor(R.color.chapter_cur_color);
        assertEquals(cur, rows("vod_chapter_ly", R.id.chapter_title, 0).get(0).getCurrentTextColor());
        // 61000 falls after the 60000 page of b.ppt and before the 120000 page, so the second row
        // becomes current.
        seek(61000);
        List<TextView> titles = rows("vod_chapter_ly", R.id.chapter_title, 0);
        assertEquals(cur, titles.get(1).getCurrentTextColor());
        assertFalse(cur == titles.get(0).getCurrentTextColor());

        click("pause_play_iv");
        ((ListView) a.findViewById(R.id.vod_chapter_xlv)).performItemClick(null, 3, 3);
        play(2000);
        assertEquals(120000, bar().getProgress());
        // Seeking from a chapter must keep the user's pause in place.
        assertTrue(paused());
        assertEquals(cur, rows("vod_chapter_ly", R.id.chapter_title, 0).get(2).getCurrentTextColor());
    }

    /** Chat records reach the chat tab, with their time in the recording, as playback passes them. */
    @Test
    public void chatArrivesAtItsTimes() throws Exception {
        VodActivity a = open(NUMBER, "888888");
        click("lyTab2");
        assertEquals(View.VISIBLE, a.findViewById(R.id.vod_chat_ly).getVisibility());
        seek(66000);
        // After the seek to 66000, exactly the three records timed at 3 s, 20 s and 65 s are due;
        // their times are shown as hh:mm:ss.
        assertEquals("同学们好，今天讲牛顿第二定律|老师好|F=ma 里的 m 是质量吗？", join(rows("vod_chat_ly", R.id.content_tv, 3)));
        assertEquals("00:00:03|00:00:20|00:01:05", join(rows("vod_chat_ly", R.id.time_tv, 0)));
        play(5000);
        // Five more seconds of playback reach a fourth chat record.
        assertEquals(4, rows("vod_chat_ly", R.id.content_tv, 4).size());
    }

    /** Page 1, the footer loads page 2, an error leaves the footer for a retry. */
    @Test
    public void qaHistoryPagesAndErrors() throws Exception {
        VodActivity a = open(NUMBER, "888888");
        click("lyTab3");
        List<TextView> q = rows("vod_qa_ly", R.id.qa_question_content_tv, 5);
        assertEquals(5, q.size());
        assertEquals("合力为零时物体一定静止吗？", q.get(0).getText());
        ListView lv = a.findViewById(R.id.vod_qa_ly).findViewById(R.id.gs_chat_lv);
        // The footer is the last adapter item, after the question rows.
        TextView footer = (TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);

        // Removing the recording makes the page-2 request fail; it is put back after the attempt
        // so that the retry can succeed.
        VodSiteStub.Recording r = VodSiteStub.RECORDINGS.remove(NUMBER);
        footer.performClick();
        AppStart.settle(800);
        VodSiteStub.RECORDINGS.put(NUMBER, r);
        assertEquals(5, rows("vod_qa_ly", R.id.qa_question_content_tv, 0).size());
        // After a failed load the footer returns to its normal hint, so tapping it again retries.
        assertEquals(a.getString(R.string.xlistview_footer_hint_normal), footer.getText());

        footer.performClick();
        q = rows("vod_qa_ly", R.id.qa_question_content_tv, 6);
        assertEquals("课后作业是哪几题？", q.get(5).getText());
        // Six question rows plus the footer give seven adapter items.
        assertEquals(q.size() + 1, lv.getAdapter().getCount());
    }

    /** Pause-on-stop: leaving pauses, coming back resumes only that pause; rotation keeps playing; back asks to exit. */
    @Test
    public void leavingPausesRotationKeepsPlayingBackAsks() throws Exception {
        VodActivity a = open(NUMBER, "888888");
        // Leaving the activity without a user pause must pause playback, and coming back must
        // resume it.
        c.pause().stop();
        play(100);
        assertTrue(paused());
        c.restart().start().resume();
        play(100);
        assertFalse(paused());
        click("pause_play_iv");
        // When the user paused before leaving, returning must keep that pause instead of resuming.
        c.pause().stop().restart().start().resume();
        play(100);
        assertTrue(paused());
        click("pause_play_iv");

        click("full_screen_play_iv");
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        play(100);
        // Full screen in landscape hides the tab strip, and the progress check after it shows that
        // playback goes on through the configuration change.
        assertEquals(View.GONE, a.findViewById(R.id.midTabs).getVisibility());
        int at = bar().getProgress();
        play(3000);
        assertEquals(at + 3000, bar().getProgress(), 500);
        a.onBackPressed();
        // In landscape, back shows no exit dialog.
        assertNull(dialogMessage());
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        play(100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.midTabs).getVisibility());
        a.onBackPressed();
        assertEquals(a.getString(R.string.vod_play_exit), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.gs_negativeButton).performClick();
        assertTrue(a.isFinishing());
    }

    /** Speed save and restore: a recreated room comes back playing at the saved position and speed, chat not doubled. */
    @Test
    public void speedAndPositionSurviveRecreate() throws Exception {
        open(NUMBER, "888888");
        seek(200000);
        speed(R.id.speed_rate15_ly);
        click("lyTab2");
        // Waiting for five chat rows before recreating gives the later count something to compare
        // against.
        rows("vod_chat_ly", R.id.content_tv, 5);
        c.recreate();
        AppStart.settle(1000);
        int at = bar().getProgress();
        assertTrue(String.valueOf(at), at >= 200000 && at <= 202000);
        assertFalse(paused());
        click("speed_rate_iv");
        assertTrue(popup().getContentView().findViewById(R.id.speed_rate15_iv).isSelected());
        popup().dismiss();
        play(4000);
        // The click that opens the speed menu idles 100 ms after at is read, so at 1.5x the 4100
        // ms of looper time give 6150 ms of recording, checked to within 1000 ms.
        assertEquals(at + 6150, bar().getProgress(), 1000);
        click("lyTab2");
        rows("vod_chat_ly", R.id.content_tv, 5);
        // The extra wait gives any second delivery of the same records time to arrive; the count
        // must stay at five.
        Thread.sleep(300);
        assertEquals(5, rows("vod_chat_ly", R.id.content_tv, 0).size());
    }

    /** The XML parsers on recorded chat, broadcast and tip records. */
    @Test
    public void parsersReadRecordedXml() {
        VodChatParse chat = new VodChatParse();
        // Of these records only m1 is expected to remain, after the join entry and the two
        // chatcensor entries at 8000 (message m4 and user 1001) are taken into account.
        chat.parse("<module name=\"chat\"><chat timestamp=\"3000.6\"><ems type=\"chat\" id=\"m1\" sender=\"王老师\" "
                + "senderId=\"1\" senderRole=\"1\" group=\"1\"> 同学们好 </ems><richtext>&lt;b&gt;同学们好&lt;/b&gt;</richtext></chat>"
                + "<chat timestamp=\"5000\"><ems type=\"chat\" id=\"m2\" sender=\"张三\" senderid=\"1001\">老师好</ems></chat>"
                + "<chat timestamp=\"7000\"><ems type=\"chat\" id=\"m4\" sender=\"李四\" senderId=\"1002\">嗯</ems>"
                + "<ems type=\"join\" id=\"j\" sender=\"x\"/></chat>"
                + "<chat timestamp=\"8000\"><chatcensor type=\"msg\" id=\"m4\"/><chatcensor type=\"user\" id=\"1001\"/></chat></module>");
        List<ChatMsg> msgs = chat.getChatMsgs();
        assertEquals(1, msgs.size());
        ChatMsg m = msgs.get(0);
        // The 3000.6 timestamp comes back as 3001, the ems text is trimmed, and the escaped
        // richtext is unescaped to markup.
        assertEquals(3001, m.getTimeStamp());
        assertEquals("同学们好", m.getContent());
        assertEquals("<b>同学们好</b>", m.getRichText());
        assertTrue(m.isGroup() && m.getSenderRole() == 1);

        VodBroadCastParse broadcast = new VodBroadCastParse();
        broadcast.parseXml("<broadcast timestamp=\"1365499889740.4\"><ems type=\"publicMsg\" sender=\"ABC\" "
                + "time=\"1365499889740\">ABC joined.</ems><ems type=\"privateMsg\" sender=\"x\">y</ems></broadcast>");
        // Only the publicMsg entry is kept, and the fractional timestamp 1365499889740.4 comes
        // back as 1365499889740.
        assertEquals("[BroadCastMsg [timestamp=1365499889740, time=1365499889740, sender=ABC, "
                + "content=ABC joined.]]", String.valueOf(broadcast.getMsgs()));
        // A second getMsgs call returns null, so the messages can be read only once.
        assertNull(broadcast.getMsgs());

        String tip = "<broadmessage type=\"tip\"><tip amount=\"200\" id=\"t1\" touser=\"1\" time=\"1717239700\" total=\"200\" "
                + "userid=\"1002\" type=\"1\" hongbaotype=\"2\" duration=\"0\"><username>李四</username>"
                + "<tousername>王老师</tousername><comment>讲得好</comment></tip></broadmessage>";
        // According to this expected string, the tip's type attribute becomes hongbaoType and its
        // hongbaotype attribute becomes step.
        assertEquals("RewardResult [msgType=tip, id=t1, amount=200, total=200, time=1717239700, userId=1002, name=李四, "
                + "receiverId=1, receiver=王老师, comment=讲得好, hongbaoType=1, step=2, duration=0]",
                String.valueOf(new RedbagTipParse().parseRedbagTipXml(tip)));
        // A broadmessage whose type is not tip yields null.
        assertNull(new RedbagTipParse().parseRedbagTipXml(tip.replace("type=\"tip\"", "type=\"vote\"")));
    }
}
