/*
 * Tests chat in the live room, with NativePlayer.teacher() sending from the teacher's side. Each
 * room test joins through LiveRoom.join and opens the chat tab. It sends through the input bar or
 * has the teacher send. It then runs LiveRoom.flush so the one-batch-per-second workers deliver,
 * and reads lists back as text through rows(). Assertions compare what the engine received
 * (sent()) with what the rows show. MsgQueue is a singleton that outlives a test, so setUp empties
 * it, and tearDown destroys the room so its chat worker stops.
 */
package com.gensee.chat;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.AppStart;
import com.gensee.LiveRoom;
import com.gensee.chat.gif.SpanResource;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.SendText;
import com.gensee.holder.chat.ExpressionResource;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.player.NativePlayer;
import com.gensee.stub.RoomSite;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.chat.PublicChatHolder;
import com.gensee.utils.ResManager;
import com.gensee.view.ChatEditText;
import com.gensee.view.MyTextViewEx;
import com.gensee.wentao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat in the live room, the stand-in engine playing the teacher's side. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {
    private static final String PUB = "public_chat_ly";
    /**
     * The rich-text form the smile emoticon takes in sent messages.
     */
    private static final String SMILE = "<IMG src=\"emotion/smile.gif\" custom=\"false\">";
    /**
     * Text views read from each row, in this order. time_tv is not in the list, so rows() leaves
     * times out.
     */
    private static final String[] TEXTS = {"sys_content_tv", "title_tv", "content_tv", "privat_chat_to_name_tv",
            "private_chat_to_content_tv", "privat_chat_me_name_tv", "private_chat_me_content_tv", "gs_tv_msg_content"};
    /**
     * Set by join and used by v() and tearDown. It stays null in tests that build views without a
     * room, and tearDown then does nothing.
     */
    private LiveActivity room;

    @Before
    public void setUp() {
        // Removes queued messages and both per-user lists left by an earlier test in the same JVM.
        MsgQueue.getIns().clear();
        MsgQueue.getIns().resetSelfList();
        MsgQueue.getIns().resetToUserList();
    }

    @After
    public void tearDown() {
        if (room != null) {
            LiveRoom.leave(room);
        }
    }

    private void join(LiveActivity activity) throws InterruptedException {
        room = activity;
        // lyTab2 is the chat tab; the mute test below clicks it to come back to chat from lyTab3.
        v("lyTab2").performClick();
        AppStart.settle(200);
    }

    private View v(String id) {
        return LiveRoom.view(room, id);
    }

    private String text(String id) {
        // Returns null for a hidden view, so a test can assert "not shown" and a text in one
        // comparison.
        return v(id).isShown() ? ((TextView) v(id)).getText().toString() : null;
    }

    private void send(String text) {
        ((ChatEditText) v("gs_chat_edt")).setText(text);
        // Nothing is settled here; callers run LiveRoom.flush or AppStart.settle before reading
        // results.
        v("gs_chat_send_tv").performClick();
    }

    private List<ChatMsg> sent() {
        // The engine's record of chat messages the app handed it, in send order.
        return NativePlayer.current().getChatsSent();
    }

    private ListView list(String panel) {
        return (ListView) v(panel).findViewById(ResManager.getId("gs_chat_lv"));
    }

    private View row(String panel, int i) {
        // Builds a new row view from the adapter with no convertView, so the result does not
        // depend on which rows the ListView has laid out. Positions count the list's header:
        // position 3 is rows() index 2.
        return list(panel).getAdapter().getView(i, null, list(panel));
    }

    /** The message rows of a list as they read on screen (shown texts, times left out). */
    private List<String> rows(String panel) {
        ListView lv = list(panel);
        List<String> rows = new ArrayList<>();
        // Header and footer views are skipped, so index 0 is the first message row.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            View row = row(panel, i);
            StringBuilder sb = new StringBuilder();
            for (String id : TEXTS) {
                View t = row.findViewById(ResManager.getId(id));
                boolean shown = t != null;
                // A text counts only if it and every parent up to the row are VISIBLE. A view
                // hidden through a parent layout is then left out, though its own visibility says
                // VISIBLE.
                for (View p = t; shown && p != row; p = (View) p.getParent()) {
                    shown = p.getVisibility() == View.VISIBLE;
                }
                sb.append(shown ? " " + ((TextView) t).getText() : "");
            }
            // Joins the shown texts and collapses whitespace, so a private line reads as one
            // string such as "王老师 对 我 说 下课来找我".
            rows.add(sb.toString().trim().replaceAll("\\s+", " "));
        }
        return rows;
    }

    private CharSequence content(int i) {
        return ((TextView) row(PUB, i).findViewById(R.id.content_tv)).getText();
    }

    private void tap(int position) throws InterruptedException {
        // Clicks through the ListView so its item-click listener runs with the same position and
        // id a real tap would give.
        list(PUB).performItemClick(null, position, list(PUB).getItemIdAtPosition(position));
        AppStart.settle(500);
    }

    private static List<String> pictures(CharSequence text) {
        List<String> sources = new ArrayList<>();
        for (ImageSpan span : ((Spanned) text).getSpans(0, text.length(), ImageSpan.class)) {
            sources.add(span.getSource());
        }
        return sources;
    }

    private static String rep(int n, String s) {
        return String.join("", Collections.nCopies(n, s));
    }

    /** Own message sent once (echo dropped), others' with name and time, blank not sent, unread tip. */
    @Test
    public void publicChatIsSentShownAndCounted() throws Exception {
        join(LiveRoom.join());
        send("大家好");
        // Whitespace only: the assertion below finds a single sent message, so this is not sent.
        send("   ");
        NativePlayer.teacher().chat("同学们好");
        LiveRoom.flush();
        assertEquals(1, sent().size());
        assertEquals(asList("大家好", 0L), asList(sent().get(0).getContent(), sent().get(0).getReceiverId()));
        // The own message appears once, so the engine's echo of it is not added again.
        assertEquals(asList("系统消息 直播开始了", "我 大家好", "王老师 同学们好"), rows(PUB));
        CharSequence time = ((TextView) row(PUB, 3).findViewById(R.id.time_tv)).getText();
        assertTrue(time.toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        PublicChatHolder holder = room.getmChatHolder();
        ListView lv = list(PUB);
        // A fling marks the user as scrolled away, so the next message raises the unread tip
        // instead of being followed.
        holder.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        NativePlayer.teacher().chat("看黑板");
        LiveRoom.flush();
        assertEquals("1条新消息", text("new_msg_tv"));
        lv.setSelection(lv.getCount() - 1);
        AppStart.settle(200);
        // Scrolling to the end and going idle hides the tip and sets the queue's unread count back
        // to 0.
        holder.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppStart.settle(200);
        assertFalse(v("new_msg_ly").isShown());
        assertEquals(0, MsgQueue.getIns().getMsgCount());

        // Censoring the teacher's user id removes that user's lines from the list.
        NativePlayer.teacher().censor("user", String.valueOf(NativePlayer.TEACHER_ID));
        AppStart.settle(500);
        assertEquals(asList("系统消息 直播开始了", "我 大家好"), rows(PUB));
    }

    /** An emoticon from the panel goes out as plain and rich text; rich text shows as pictures. */
    @Test
    public void emoticonIsSentAsPlainAndRichTextAndShownAsPicture() throws Exception {
        join(LiveRoom.join());
        v("gs_chat_avatar_iv").performClick();
        AppStart.settle(200);
        assertTrue(v("gs_viewpageexpressionlinear").isShown());
        GridView grid = (GridView) v("gs_allexpressionGrid");
        // The first page of the emoticon panel holds 12 items; item 0 is the smile.
        assertEquals(12, grid.getCount());
        grid.getChildAt(0).performClick();
        ((ChatEditText) v("gs_chat_edt")).append("好");
        v("gs_chat_send_tv").performClick();
        NativePlayer.teacher().chat("[鼓掌]", "<SPAN><IMG src=\"emotion/clap.gif\" custom=\"false\"></SPAN>");
        LiveRoom.flush();
        // Plain text writes the emoticon as its bracketed name; the rich text below carries it as
        // an IMG tag.
        assertEquals("[微笑]好", sent().get(0).getContent());
        assertEquals("<SPAN>" + SMILE + "好</SPAN>", sent().get(0).getRichText());
        assertFalse(v("gs_viewpageexpressionlinear").isShown());
        // Position 2 is the own message. Its emoticon is one U+FFFC character carrying an
        // ImageSpan, followed by the text.
        assertEquals("\uFFFC好", content(2).toString());
        assertEquals(asList("emotion/smile.gif"), pictures(content(2)));
        assertEquals(asList("emotion/clap.gif"), pictures(content(3)));
    }

    /** Rich-text round trip: text is HTML-escaped, at most 20 emoticons go in, and it reads back the same. */
    @Test
    public void richTextRoundTripEscapesTextAndCapsEmoticons() {
        Application app = RuntimeEnvironment.getApplication();
        ExpressionResource.initExpressionResource(app);
        ChatEditText edt = new ChatEditText(app);
        edt.setText("a<b>&");
        // Puts the cursor at the end of the five characters, so the emoticons follow the text.
        edt.setSelection(5);
        // 21 inserts, of which only 20 go in, as the count below shows.
        for (int i = 0; i < 21; i++) {
            edt.insertAvatar("[smile.gif]", 0);
        }
        assertEquals(20, SpanResource.getAvatarCount(edt.getText().toString())[0]);
        SendText st = edt.getSendText();
        assertEquals("a<b>&" + rep(20, "[微笑]"), st.getChatText());
        // Only the rich text escapes <, > and &; the plain text keeps them as typed.
        assertEquals("<SPAN>a&lt;b&gt;&amp;" + rep(20, SMILE) + "</SPAN>", st.getRichText());

        MyTextViewEx tv = new MyTextViewEx(app);
        tv.setChatContent(st.getChatText(), st.getRichText());
        assertEquals("a<b>&" + rep(20, "\uFFFC"), tv.getText().toString());
        assertEquals(20, pictures(tv.getText()).size());
        tv.setChatContent("<span>hi</span>", "<span>hi</span>");
        // Markup in the chat content is dropped, leaving only its text.
        assertEquals("hi", tv.getText().toString());
    }

    /** The teacher's row opens the private chat; it sends to their chat id and keeps its history. */
    @Test
    public void privateChatWithTheTeacherSendsAndKeepsItsHistory() throws Exception {
        join(LiveRoom.join());
        NativePlayer.teacher().privateChat("下课来找我");
        LiveRoom.flush();
        // A private message to the student also shows in the public list, written with "对 我 说".
        assertEquals(asList("系统消息 直播开始了", "王老师 对 我 说 下课来找我"), rows(PUB));
        // Position 2 is the teacher's line, and tapping it opens a private chat with the teacher.
        tap(2);
        send("好的");
        LiveRoom.flush();
        assertEquals("与 王老师 私聊中", text("private_chat_to_title_tv"));
        ChatMsg msg = sent().get(0);
        assertEquals(asList("好的", NativePlayer.TEACHER_ID, ChatMsg.CHAT_MSG_TYPE_PRIVATE),
                asList(msg.getContent(), msg.getReceiverId(), msg.getChatMsgType()));
        List<String> talk = asList("王老师 下课来找我", "我 好的");
        assertEquals(talk, rows("private_chat_ly"));

        // Closing hides the panel only; reopening shows the same conversation.
        v("private_chat_close").performClick();
        assertFalse(v("private_chat_ly").isShown());
        tap(2);
        assertEquals(talk, rows("private_chat_ly"));
    }

    /** Private messages go to their own conversation; one from someone else raises the input bar's tip. */
    @Test
    public void privateMessagesAreRoutedByOwner() throws Exception {
        join(LiveRoom.join());
        NativePlayer.teacher().classmateChat("小红", "有人吗");
        LiveRoom.flush();
        // Position 2 is 小红's line, so the private chat opens with 小红.
        tap(2);
        NativePlayer.teacher().privateChat("交作业");
        send("我在");
        LiveRoom.flush();
        assertEquals("与 小红 私聊中", text("private_chat_to_title_tv"));
        assertEquals(NativePlayer.CLASSMATE_ID, sent().get(0).getReceiverId());
        // The teacher's private message is not put into the conversation with 小红. It raises the
        // bottom tip instead.
        assertEquals(asList("我 我在"), rows("private_chat_ly"));
        assertEquals("王老师 给您发来私聊", text("chat_bottom_msg_tip_tv"));
    }

    /** On a site without student private chat only the teacher can be chatted to privately. */
    @Test
    public void siteWithoutStudentPrivateChatAllowsOnlyTheTeacher() throws Exception {
        RoomSite.reset();
        // Changed after reset and joined with joinAsSetUp, which does not reset RoomSite again, so
        // the setting holds for this room.
        RoomSite.room(RoomSite.DEFAULT_NUMBER).stuChatEnable = false;
        join(LiveRoom.joinAsSetUp());
        NativePlayer.teacher().classmateChat("小红", "有人吗");
        NativePlayer.teacher().chat("上课");
        LiveRoom.flush();
        // The classmate's row does not open a private chat here; the teacher's row at position 3
        // still does.
        tap(2);
        assertFalse(v("private_chat_ly").isShown());
        tap(3);
        assertEquals("与 王老师 私聊中", text("private_chat_to_title_tv"));
    }

    /** "only me" shows the student's own messages, or the hint while there are none. */
    @Test
    public void onlyMeShowsOwnMessagesOrTheHint() throws Exception {
        join(LiveRoom.join());
        // Toggles the "only me" list, which hides the full list until it is toggled again.
        v("chat_bottom_self_iv").performClick();
        NativePlayer.teacher().chat("上课");
        LiveRoom.flush();
        assertTrue(v("public_chat_my_ly").isShown());
        assertEquals("你还没有发言", text("chat_bottom_msg_tip_tv"));
        send("我来了");
        LiveRoom.flush();
        assertEquals(asList("我 我来了"), rows("public_chat_my_ly"));
        v("chat_bottom_self_iv").performClick();
        AppStart.settle(300);
        assertFalse(v("public_chat_my_ly").isShown());
        // The full list also has the teacher's message that arrived while "only me" was showing.
        assertEquals(asList("系统消息 直播开始了", "王老师 上课", "我 我来了"), rows(PUB));
    }

    private void assertInput(String why) {
        // why == null means the input is shown and no tip text is visible; otherwise the input is
        // hidden and the tip shows why.
        assertEquals(why == null, v("gs_chat_edt").isShown());
        assertEquals(why, text("gs_chat_tip_tv"));
    }

    /** Own or room mute hides the chat input with the reason (not Q&A's); system lines show and delete. */
    @Test
    public void muteHidesTheInputAndSystemLinesShow() throws Exception {
        join(LiveRoom.join());
        NativePlayer.teacher().mute(true);
        AppStart.settle(200);
        assertInput("你已被禁言");
        // The other tab's input stays shown while muted; the reason applies to chat only.
        v("lyTab3").performClick();
        AppStart.settle(200);
        assertTrue(v("gs_chat_edt").isShown());
        v("lyTab2").performClick();
        AppStart.settle(200);
        assertInput("你已被禁言");
        NativePlayer.teacher().chatEnable(false);
        // Room mute is turned on before the personal mute is lifted, so the tip moves straight to
        // the room reason.
        NativePlayer.teacher().mute(false);
        AppStart.settle(200);
        assertInput("全体禁言中");
        NativePlayer.teacher().chatEnable(true);
        NativePlayer.teacher().broadcast("明天放假");
        LiveRoom.flush();
        assertInput(null);
        // Each change of mute state adds its own system line, in the order it happened.
        assertEquals(asList("系统消息 直播开始了", "系统消息 你已被禁言", "系统消息 你已被解除禁言",
                "系统消息 全体禁言已解除", "系统消息 明天放假"), rows(PUB));

        // Position 2 is the second system line ("你已被禁言"); its delete button removes only that
        // line.
        row(PUB, 2).findViewById(R.id.sys_msg_delete).performClick();
        NativePlayer.teacher().chat("好");
        LiveRoom.flush();
        assertEquals(asList("系统消息 直播开始了", "系统消息 你已被解除禁言", "系统消息 全体禁言已解除",
                "系统消息 明天放假", "王老师 好"), rows(PUB));
    }

    private void sendFullScreen(String text) {
        v("iv_start_chat").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ChatEditText) dialog.findViewById(R.id.gs_input_edt)).setText(text);
        dialog.findViewById(R.id.gs_input_send).performClick();
        // The dialog closes after a send even while muted, which is why the muted send below still
        // returns.
        assertFalse(dialog.isShowing());
    }

    /** The full-screen chat shows and sends the same messages; muted, nothing goes out from it. */
    @Test
    public void fullScreenChatSharesTheListAndObeysMute() throws Exception {
        join(LiveRoom.join());
        RuntimeEnvironment.setQualifiers("+land");
        // Setting the qualifiers does not notify the activity, so onConfigurationChanged is called
        // by hand to switch it to the landscape layout.
        room.onConfigurationChanged(room.getResources().getConfiguration());
        NativePlayer.teacher().chat("横屏了");
        AppStart.settle(200);
        sendFullScreen("看得见");
        LiveRoom.flush();
        List<String> lines = asList("系统消息 直播开始了", "王老师 横屏了", "我 看得见");
        assertEquals(lines, rows("full_screen_chat_all"));
        assertEquals(lines, rows(PUB));

        NativePlayer.teacher().mute(true);
        AppStart.settle(200);
        sendFullScreen("禁言了还发");
        v("iv_close_chat").performClick();
        NativePlayer.teacher().chat("收起时");
        LiveRoom.flush();
        // The count stays 1: the message typed while muted was not sent.
        assertEquals(1, sent().size());
        assertEquals("王老师 收起时", rows("full_screen_chat_all").get(4));
        // After a message arrives while the chat is collapsed, the open button shows
        // ic_open_chat_red.
        assertEquals(R.drawable.ic_open_chat_red,
                shadowOf(((ImageView) v("iv_close_chat")).getDrawable()).getCreatedFromResId());
    }

    /** Public messages fly as danmaku only while toggled on; the student's own are marked. */
    @Test
    public void danmakuShowsPublicMessagesWhileToggledOn() throws Exception {
        join(LiveRoom.join());
        DanmakuView danmaku = (DanmakuView) v("gs_danmukuView");
        NativePlayer.teacher().chat("关着");
        AppStart.settle(200);
        // Turns danmaku on; the "关着" line sent before this does not fly.
        v("imgDanmaku").performClick();
        NativePlayer.teacher().chat("开了");
        send("我也来");
        AppStart.settle(300);
        assertTrue(danmaku.isShown());
        List<String> flying = new ArrayList<>();
        for (BaseDanmaku d : danmaku.getDanmakus()) {
            // A green border marks the student's own line.
            flying.add(d.text + "/" + (d.borderColor == Color.GREEN));
        }
        assertEquals(asList("开了/false", "我也来/true"), flying);
        v("imgDanmaku").performClick();
        AppStart.settle(200);
        assertFalse(danmaku.isShown());
    }

    /** The queue keeps pages of 200: pull-down pages back, new messages then only count, load-more returns. */
    @Test
    public void queuePagesBackAndForthBy200() throws Exception {
        join(LiveRoom.join());
        for (int i = 1; i <= 250; i++) {
            NativePlayer.teacher().chat("m" + i);
        }
        LiveRoom.flush();
        List<String> rows = rows(PUB);
        // 250 messages arrive, but only the newest 200 are kept on screen. The system line and
        // m1–m50 drop out, so the rows run from m51 to m250.
        assertEquals(asList(200, "王老师 m51", "王老师 m250"), asList(rows.size(), rows.get(0), rows.get(199)));

        room.getmChatHolder().onRefresh();
        LiveRoom.flush();
        rows = rows(PUB);
        // Paging back shows the oldest 200: the system line plus m1–m199. A footer stays to show
        // that newer messages follow.
        assertEquals(asList(200, "系统消息 直播开始了", "王老师 m199"), asList(rows.size(), rows.get(0), rows.get(199)));
        assertEquals(1, list(PUB).getFooterViewsCount());

        NativePlayer.teacher().chat("新的");
        LiveRoom.flush();
        // While paged back a new message does not join the list; it only raises the unread tip.
        assertEquals("王老师 m199", rows(PUB).get(199));
        assertEquals("1条新消息", text("new_msg_tv"));

        room.getmChatHolder().onLoadMore();
        LiveRoom.flush();
        rows = rows(PUB);
        // Load-more returns to the newest 200: m52–m250 (199 rows) plus "新的". The footer and the
        // tip are gone.
        assertEquals(asList(200, "王老师 m52", "王老师 新的"), asList(rows.size(), rows.get(0), rows.get(199)));
        assertEquals(0, list(PUB).getFooterViewsCount());
        assertFalse(v("new_msg_ly").isShown());
    }
}
