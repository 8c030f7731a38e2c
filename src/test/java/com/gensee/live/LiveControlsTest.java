/*
 * Robolectric tests that join a live room and then drive its controls: the quality popup, the line
 * list, full screen with its small window, the float bars that hide by themselves, problem
 * diagnosis, server log requests and connectivity broadcasts. Each test stores the activity it
 * opens in the field a, and the view and touch helpers read that field, so a test must set it
 * before calling them. setUp resets the shared stub site, the uploaded-log list and the PlayerLive
 * singleton, so one test's state does not reach the next. Waiting is done with AppStart.settle and
 * the await, dialogText, press and str helpers of LiveJoinTest.
 */
package com.gensee.live;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.AppStart;
import com.gensee.LiveRoom;
import com.gensee.core.PlayerLive;
import com.gensee.player.NativePlayer;
import com.gensee.player.VideoRate;
import com.gensee.receiver.ConnectionReceiver;
import com.gensee.stub.LogSite;
import com.gensee.stub.RoomSite;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.ResManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.gensee.live.LiveJoinTest.await;
import static com.gensee.live.LiveJoinTest.dialogText;
import static com.gensee.live.LiveJoinTest.press;
import static com.gensee.live.LiveJoinTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quality, line, full screen and small window, diagnosis, network change. */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsTest {
    private Application app;
    /**
     * The room under test; video, doc, touch, tap, showBars, rotate and tapOn's callers all read
     * from it, so each test sets it before using them.
     */
    private LiveActivity a;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The line test adds a line to the default room after this reset, so the reset has to come
        // first in every test.
        RoomSite.reset();
        LogSite.LOGS.clear();
        // PlayerLive is reached through getIns, so its live status outlives a test; forcing S_IDLE
        // keeps an earlier joined or reconnecting state from leaking in.
        PlayerLive.getIns().setLiveStatus(PlayerLive.S_IDLE);
    }

    /**
     * Looks a view up inside videoLayout only, so names present in both containers, such as
     * full_screen_small_rl, resolve to the video copy; doc does the same inside docLayout.
     */
    private View video(String name) {
        return LiveRoom.view(a, "videoLayout").findViewById(ResManager.getId(name));
    }

    private View doc(String name) {
        return LiveRoom.view(a, "docLayout").findViewById(ResManager.getId(name));
    }

    private static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    private static void touch(View area, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0; the event goes straight to the
        // view's dispatchTouchEvent.
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void touch(int action, float x, float y) {
        touch(video("rlVideoView"), action, x, y);
    }

    /** A single tap on the video, confirmed once the double-tap time has passed. */
    private void tap() throws InterruptedException {
        tapAt(video("rlVideoView"), 100, 100);
    }

    private static void tapAt(View area, float x, float y) throws InterruptedException {
        touch(area, MotionEvent.ACTION_DOWN, x, y);
        touch(area, MotionEvent.ACTION_UP, x, y);
        // The 400 ms settle comes after every tapAt, so tapOn's taps wait out the double-tap time
        // too.
        AppStart.settle(400);
    }

    /** Shows the title bar and float buttons (they hide 3 s after showing; a tap toggles them). */
    private void showBars() throws InterruptedException {
        // A tap toggles the bars, so tapping while they already show would hide them; the tap only
        // happens when the title bar is hidden.
        if (!shown(LiveRoom.view(a, "titleLayout"))) {
            tap();
        }
    }

    /** Taps the small window's area where the target button is drawn. */
    private static void tapOn(View area, View target) throws InterruptedException {
        // Taps at the target's on-screen centre, dispatched to area rather than to the button; a
        // 40 by 40 button at (500, 300) is tapped at (520, 320).
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        tapAt(area, at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f);
    }

    private View popup(String item) {
        // Reads the latest popup the application recorded and fails unless it is showing, so call
        // it only after the click that opens the menu.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(ResManager.getId(item));
    }

    private void rotate(String qualifier) throws InterruptedException {
        // The new qualifier is applied, then the activity is handed the resulting configuration
        // through onConfigurationChanged, and 500 ms are waited out before the test checks the
        // layout.
        RuntimeEnvironment.setQualifiers(qualifier);
        a.onConfigurationChanged(a.getResources().getConfiguration());
        AppStart.settle(500);
    }

    private static List<TextView> lines(View panel) {
        // Only TextView children of the content list count as lines, kept in display order.
        ViewGroup list = panel.findViewById(ResManager.getId("gs_idc_content_ly"));
        List<TextView> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView) {
                lines.add((TextView) list.getChildAt(i));
            }
        }
        return lines;
    }

    @Test
    public void qualityPopupSwitchesTheEngineRate() throws Exception {
        a = LiveRoom.join();
        // HD starts in the selected colour; choosing SD sets the engine to RATE_LOW and marks the
        // quality icon selected, choosing HD returns it to RATE_NORMAL and clears the mark.
        int selected = a.getResources().getColor(ResManager.getColorId("pop_quality_text_select"));
        showBars();
        LiveRoom.view(a, "imgQuality").performClick();
        assertEquals(selected, ((TextView) popup("tv_hd")).getCurrentTextColor());
        popup("ll_sd").performClick();
        assertEquals(VideoRate.RATE_LOW.getValue(), NativePlayer.current().getRate());
        assertTrue(LiveRoom.view(a, "imgQuality").isSelected());

        LiveRoom.view(a, "imgQuality").performClick();
        assertEquals(selected, ((TextView) popup("tv_sd")).getCurrentTextColor());
        popup("ll_hd").performClick();
        assertEquals(VideoRate.RATE_NORMAL.getValue(), NativePlayer.current().getRate());
        assertFalse(LiveRoom.view(a, "imgQuality").isSelected());

        // Asking for the rate already in use returns false, and even after 100 ms the callback has
        // not run.
        boolean[] answered = {false};
        assertFalse(a.getmPlayer().switchRate(VideoRate.RATE_NORMAL, (ok, i, s) -> answered[0] = true));
        AppStart.settle(100);
        assertFalse(answered[0]);
    }

    @Test
    public void lineSwitchListsTheLoginsLinesAndMarksTheCurrentOne() throws Exception {
        // A third line is added to the default room before joining, so the login offers three
        // lines with the added one last.
        RoomSite.room(RoomSite.DEFAULT_NUMBER).idcs.add(new String[]{"gz", "广州线路"});
        a = LiveRoom.joinAsSetUp();
        showBars();
        LiveRoom.view(a, "imgMore").performClick();
        popup("txtNetSwitch").performClick();
        View white = LiveRoom.view(a, "gs_ly_idc");
        assertTrue(shown(white));
        List<TextView> lines = lines(white);
        assertEquals(3, lines.size());
        assertEquals("北京线路", lines.get(0).getText().toString());
        assertEquals("广州线路", lines.get(2).getText().toString());
        assertEquals(Color.parseColor("#28b28b"), lines.get(0).getCurrentTextColor());
        assertEquals(a.getResources().getColor(ResManager.getColorId("gs_idc_white_text")),
                lines.get(2).getCurrentTextColor());
        lines.get(2).performClick();
        assertEquals("gz", NativePlayer.current().getIdcId());
        assertFalse(shown(white));

        // In landscape the same menu opens the black panel instead, which now marks gz as current
        // and draws the others white; tapping its blank area closes it and keeps the line.
        video("imgSwitchFull").performClick();
        rotate("+land");
        showBars();
        LiveRoom.view(a, "imgMore").performClick();
        popup("txtNetSwitch").performClick();
        View black = LiveRoom.view(a, "gs_black_idc_ly");
        assertTrue(shown(black));
        assertFalse(shown(white));
        lines = lines(black);
        assertEquals(Color.parseColor("#28b28b"), lines.get(2).getCurrentTextColor());
        assertEquals(Color.WHITE, lines.get(0).getCurrentTextColor());
        black.findViewById(ResManager.getId("gs_idc_blank_area")).performClick();
        assertFalse(shown(black));
        assertEquals("gz", NativePlayer.current().getIdcId());
    }

    @Test
    public void fullScreenSmallWindowSwipesAndBack() throws Exception {
        ActivityController<LiveActivity> c = LiveJoinTest.open(LiveRoom.params(RoomSite.DEFAULT_NUMBER));
        a = c.get();
        showBars();
        video("imgSwitchFull").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        rotate("+land");
        // UI mode values as the activity reports them: 15 in full screen with the doc small window
        // shown, 7 once it is closed, 13 after the swap.
        assertEquals(15, a.getUIMode());
        assertFalse(shown(video("ll_float_bottom_bar")));
        assertTrue(shown(doc("full_screen_small_rl")));

        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A vertical swipe 20 px inside the right edge, from y 300 up to 120 in 10 px steps, must
        // raise the music stream volume.
        float right = video("rlVideoView").getWidth() - 20;
        touch(MotionEvent.ACTION_DOWN, right, 300);
        for (int y = 290; y >= 120; y -= 10) {
            touch(MotionEvent.ACTION_MOVE, right, y);
        }
        touch(MotionEvent.ACTION_UP, right, 120);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        View docSmall = doc("doc_full_screen_small_rl");
        // Closing the small window leaves an openSmall button on the video; clicking it brings the
        // window and mode 15 back.
        tapOn(docSmall, doc("fullscreen_small_close"));
        assertEquals(7, a.getUIMode());
        assertFalse(shown(doc("full_screen_small_rl")));
        assertTrue(shown(video("openSmall")));
        video("openSmall").performClick();
        assertEquals(15, a.getUIMode());
        assertTrue(shown(doc("full_screen_small_rl")));

        // After the swap the video sits in the small window; a drag of (-40, -30) on it must
        // change videoLayout's margins, and the message prints the old and new pair.
        tapOn(docSmall, doc("fullscreen_small_switch"));
        assertEquals(13, a.getUIMode());
        assertTrue(shown(video("full_screen_small_rl")));
        ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) LiveRoom.view(a, "videoLayout").getLayoutParams();
        int left = at.leftMargin, top = at.topMargin;
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        touch(MotionEvent.ACTION_MOVE, 260, 170);
        touch(MotionEvent.ACTION_UP, 260, 170);
        at = (ViewGroup.MarginLayoutParams) LiveRoom.view(a, "videoLayout").getLayoutParams();
        assertTrue(left + "," + top + " -> " + at.leftMargin + "," + at.topMargin, at.leftMargin != left || at.topMargin != top);

        // State is saved while in mode 13, before going back, so a new activity built from the
        // same intent and bundle can be checked to restore 13.
        Bundle saved = new Bundle();
        c.saveInstanceState(saved);
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        rotate("+port");
        // Back requests portrait; after rotating, the mode's lowest bit is clear and the bottom
        // bar returns.
        assertEquals(0, a.getUIMode() & 1);
        assertTrue(shown(video("ll_float_bottom_bar")));
        assertFalse(shown(video("full_screen_small_rl")));

        LiveActivity restored = Robolectric.buildActivity(LiveActivity.class, a.getIntent()).setup(saved).get();
        assertEquals(13, restored.getUIMode());
    }

    @Test
    public void floatBarsHideThreeSecondsAfterATapAndMenusWaitForThem() throws Exception {
        a = LiveRoom.join();
        // Three seconds after joining the bars are hidden, and clicks on More and Quality open no
        // popup.
        AppStart.settle(3000);
        View title = LiveRoom.view(a, "titleLayout");
        assertFalse(shown(title));
        LiveRoom.view(a, "imgMore").performClick();
        LiveRoom.view(a, "imgQuality").performClick();
        assertNull(shadowOf(app).getLatestPopupWindow());

        tap();
        assertTrue(shown(title));
        assertTrue(shown(video("ll_float_bottom_bar")));
        // The tap already settled 0.4 s, so the bars still show at 2.8 s and are gone at 3.2 s.
        AppStart.settle(2400);
        assertTrue(shown(title));
        AppStart.settle(400);
        assertFalse(shown(title));
        assertFalse(shown(video("ll_float_bottom_bar")));

        // Two confirmed taps in a row show the bars and then hide them again.
        tap();
        tap();
        assertFalse(shown(title));
    }

    @Test
    public void diagnosisUploadsTheChosenProblem() throws Exception {
        a = LiveRoom.join();
        showBars();
        LiveRoom.view(a, "imgMore").performClick();
        popup("txtDiagnose").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View commit = d.findViewById(ResManager.getId("gs_btn_diagnose_commit"));
        // Commit stays disabled until a problem is picked.
        assertFalse(commit.isEnabled());
        d.findViewById(ResManager.getId("iv_diagnose_no_voice")).performClick();
        assertTrue(commit.isEnabled());
        commit.performClick();
        // Waits until a log has reached the stub site and the dialog has closed.
        await(() -> !LogSite.LOGS.isEmpty() && !d.isShowing());
        assertEquals(1, LogSite.LOGS.size());
        Map<String, String> log = LogSite.LOGS.get(0);
        // The description starts with the client tag and the chosen problem's text, each in
        // brackets; serverreq is false for a report the user started.
        assertTrue(log.get("desc"), log.get("desc").startsWith("[ExampleClientAndroid][" + str("diagnose_no_voice") + "]"));
        assertEquals("false", log.get("serverreq"));
        assertFalse(d.isShowing());
    }

    @Test
    public void serverLogRequestIsAnsweredOnlyForThisStudent() throws Exception {
        a = LiveRoom.join();
        // A request naming someone else is ignored; the one carrying this user's ID gets an
        // answer, and the extra second shows no second upload follows.
        NativePlayer.teacher().requestLog("别的同学");
        NativePlayer.teacher().requestLog(String.valueOf(PlayerLive.getIns().getSelf().getId()));
        await(() -> !LogSite.LOGS.isEmpty());
        AppStart.settle(1000);
        assertEquals(1, LogSite.LOGS.size());
        // A request naming 小明 is answered as well, with serverreq true and the join domain.
        NativePlayer.teacher().requestLog("小明");
        await(() -> LogSite.LOGS.size() == 2);
        assertEquals("true", LogSite.LOGS.get(1).get("serverreq"));
        assertEquals(PlayerLive.getIns().getInitParam().getDomain(), LogSite.LOGS.get(1).get("domain"));
    }

    @Test
    public void networkChangesReachTheRoom() throws Exception {
        a = LiveRoom.join();
        BroadcastReceiver receiver = null;
        // Finds the ConnectionReceiver the room registered; if there are several, the last one
        // wins.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof ConnectionReceiver) {
                receiver = w.getBroadcastReceiver();
            }
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The network active at join time is kept so it can be restored later.
        NetworkInfo wifi = cm.getActiveNetworkInfo();

        // With no active network the loading view shows its disconnected state; restoring the
        // network hides it.
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(a, change);
        assertTrue(shown(video("linLoadView")));
        assertTrue(shown(video("linLoadNetDisconnected")));

        shadowOf(cm).setActiveNetworkInfo(wifi);
        receiver.onReceive(a, change);
        assertFalse(shown(video("linLoadView")));

        // An LTE mobile network shows the gs_net_4g prompt; after the negative button, another
        // broadcast brings no new dialog and the room stays joined.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(a, change);
        assertEquals(str("gs_net_4g"), dialogText());
        Dialog asked = ShadowDialog.getLatestDialog();
        press("gs_negativeButton");
        receiver.onReceive(a, change);
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertNull(dialogText());
        assertFalse(a.isFinishing());
        assertTrue(NativePlayer.current().isInRoom());
    }
}
