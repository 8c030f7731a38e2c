/*
 * Robolectric tests of joining, watching and leaving a live room, plus the static helpers that
 * LiveControlsTest imports. Errors and network prompts are read through dialogText as the
 * gs_message text of the latest dialog, and press answers them by button name. open and awaitJoin
 * record NativePlayer.current() first and wait until a different engine is in the room, so an
 * engine left from an earlier join cannot end the wait. The stub site records each login, and
 * lastLogin reads the newest to check what the room sent.
 */
package com.gensee.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gensee.AppStart;
import com.gensee.LiveRoom;
import com.gensee.core.PlayerLive;
import com.gensee.entity.PlayParams;
import com.gensee.player.NativePlayer;
import com.gensee.stub.RoomSite;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.MainActivity;
import com.gensee.utils.ResManager;
import com.gensee.view.GSVideoViewEx;
import com.gensee.wentao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Join a live class, watch and listen, reconnect and leave. */
@RunWith(RobolectricTestRunner.class)
public class LiveJoinTest {

    @Before
    public void setUp() {
        RoomSite.reset();
        // PlayerLive is a singleton, so its live status is set back to idle before each test.
        PlayerLive.getIns().setLiveStatus(PlayerLive.S_IDLE);
    }

    static String dialogText() {
        // Returns null when there is no dialog or the latest has closed, so assertNull means no
        // prompt is pending; an older dialog still showing is not seen.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null
                : ((TextView) d.findViewById(ResManager.getId("gs_message"))).getText().toString();
    }

    static void press(String button) {
        // Clicks a button by resource name in the latest dialog, without checking that it is
        // showing.
        ShadowDialog.getLatestDialog().findViewById(ResManager.getId(button)).performClick();
    }

    static String str(String name) {
        // Resolves a string resource by name through ResManager, for comparison with shown text.
        return RuntimeEnvironment.getApplication().getString(ResManager.getStringId(name));
    }

    static View video(Activity a, String name) {
        return LiveRoom.view(a, "videoLayout").findViewById(ResManager.getId(name));
    }

    static boolean shown(Activity a, String name) {
        return video(a, name).getVisibility() == View.VISIBLE;
    }

    /** The live-state icon at the end of the title is the one named. */
    static void assertStateIcon(Activity a, String name) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; constant states are compared
        // because drawables loaded from the same resource share one even when the objects differ.
        TextView title = (TextView) LiveRoom.view(a, "gs_tv_title");
        assertEquals(name, ResManager.getDrawable(name).getConstantState(),
                title.getCompoundDrawables()[2].getConstantState());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times with 100 ms settles, about 10 s, and returns quietly if the
        // condition never holds; callers follow it with their own asserts.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppStart.settle(100);
        }
    }

    /** Waits until an engine other than the one given has joined. */
    static void awaitJoin(NativePlayer before) throws InterruptedException {
        // The extra 300 ms lets the room handle the join before the caller checks it.
        await(() -> NativePlayer.current() != before && NativePlayer.current().isInRoom());
        AppStart.settle(300);
    }

    /** Opens the room as the app does and waits until it has joined or shows a dialog. */
    static ActivityController<LiveActivity> open(PlayParams p) throws InterruptedException {
        // Recorded before opening, so only a newly created engine counts as joined.
        NativePlayer before = NativePlayer.current();
        ActivityController<LiveActivity> c = LiveRoom.open(p);
        // Stops at a showing dialog or a new engine in the room; && binds tighter than ||, so both
        // engine checks must hold together.
        await(() -> dialogText() != null || NativePlayer.current() != before && NativePlayer.current().isInRoom());
        AppStart.settle(300);
        return c;
    }

    static Map<String, String> lastLogin() {
        // The newest login the stub site received; fails if there has been none.
        return RoomSite.logins().get(RoomSite.logins().size() - 1);
    }

    /** The join form, left at its stored defaults but for the room and an empty user ID, opens the live room and shows the teacher's picture. */
    @Test
    public void joinFormSavesItsFieldsAndOpensTheLiveRoom() throws Exception {
        PlayParams room = LiveRoom.params(RoomSite.DEFAULT_NUMBER);
        // A password-protected room is added; the form's stored defaults are kept except for the
        // fields set here.
        RoomSite.add("31000001", "secret", "物理课", RoomSite.STATE_LIVE);
        MainActivity form = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.gs_numble)).setText("");
        // With the room number cleared, joining is refused with a toast and nothing starts.
        form.findViewById(R.id.gs_bnt_room_join).performClick();
        assertEquals("域名和编号都不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.gs_domin)).setText(room.getDomain());
        ((EditText) form.findViewById(R.id.gs_numble)).setText("31000001");
        ((EditText) form.findViewById(R.id.gs_nickroom)).setText("小刚");
        ((EditText) form.findViewById(R.id.gs_nickname_psw)).setText("secret");
        ((Spinner) form.findViewById(R.id.Spinner01)).setSelection(1);
        AppStart.settle(100);
        ((EditText) form.findViewById(R.id.gs_userId)).setText("小刚");
        // A non-numeric user ID is refused; clearing it lets the join go ahead, and the login then
        // reports uid 0.
        form.findViewById(R.id.gs_bnt_room_join).performClick();
        assertEquals("用户ID必须为数字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.gs_userId)).setText("");
        form.findViewById(R.id.gs_bnt_room_join).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());

        // A new form shows the number, nickname and spinner position of the last join, so these
        // fields are saved on join.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("31000001", ((EditText) again.findViewById(R.id.gs_numble)).getText().toString());
        assertEquals("小刚", ((EditText) again.findViewById(R.id.gs_nickroom)).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.Spinner01)).getSelectedItemPosition());

        NativePlayer before = NativePlayer.current();
        // The room is built from the very intent the form started.
        LiveActivity a = Robolectric.buildActivity(LiveActivity.class, started).setup().get();
        awaitJoin(before);
        assertEquals("31000001", lastLogin().get("number"));
        assertEquals("小刚", lastLogin().get("nickName"));
        assertEquals("secret", lastLogin().get("joinPwd"));
        // Spinner position 1 sends serviceType training.
        assertEquals("training", lastLogin().get("serviceType"));
        assertEquals("0", lastLogin().get("uid"));
        assertTrue(NativePlayer.current().isInRoom());
        assertTeachersPicture(a);
    }

    /** The room's video view holds a whole frame of the teacher's picture, not a black one. */
    static void assertTeachersPicture(Activity a) {
        byte[] frame = ((GSVideoViewEx) video(a, "videoView")).getData();
        // Expects FRAME_W times FRAME_H times 2 bytes; OR-ing every byte leaves lit at zero only
        // when every byte is zero, so any nonzero byte passes.
        assertEquals(NativePlayer.FRAME_W * NativePlayer.FRAME_H * 2, frame.length);
        int lit = 0;
        for (byte b : frame) {
            lit |= b;
        }
        assertTrue(lit != 0);
    }

    @Test
    public void joinedRoomShowsTheSubjectLiveStateAndTeachersVideo() throws Exception {
        LiveActivity a = LiveRoom.join();
        assertEquals(RoomSite.DEFAULT_NUMBER, lastLogin().get("number"));
        // The title shows the room's subject, and the icon after it shows the class is live.
        assertEquals("高一数学直播课", ((TextView) LiveRoom.view(a, "gs_tv_title")).getText().toString());
        assertStateIcon(a, "eschool_class_ing");
        assertEquals(PlayerLive.S_JOINED, PlayerLive.getIns().getLiveStatus());
        assertFalse(shown(a, "linLoadView"));
        assertFalse(shown(a, "live_pause_ly"));
        GSVideoViewEx view = (GSVideoViewEx) video(a, "videoView");
        assertEquals(NativePlayer.FRAME_W, view.getVideoWidth());
        assertEquals(NativePlayer.FRAME_H, view.getVideoHeight());
        assertTeachersPicture(a);
        assertNull(dialogText());
    }

    /** Confirms the error dialog, which closes the room, and lets it be destroyed as Android would. */
    static void confirmClose(ActivityController<LiveActivity> c) {
        press("gs_negativeButton");
        assertTrue(c.get().isFinishing());
        // Finishing does not run the lifecycle here, so the controller drives pause, stop and
        // destroy before the next open.
        c.pause().stop().destroy();
    }

    @Test
    public void joinErrorsShowTheSitesReason() throws Exception {
        // An unknown number shows the site's not-found reason.
        ActivityController<LiveActivity> c = open(LiveRoom.params("99999999"));
        assertEquals(str("gs_error_number_unexist"), dialogText());
        confirmClose(c);

        RoomSite.add("20000001", "secret", "有密码的课", RoomSite.STATE_LIVE);
        PlayParams p = LiveRoom.params("20000001");
        // A wrong password gives gs_error_login; the right one joins with no dialog.
        p.setJoinPwd("wrong");
        c = open(p);
        assertEquals(str("gs_error_login"), dialogText());
        confirmClose(c);
        p.setJoinPwd("secret");
        c = open(p);
        assertNull(dialogText());
        assertTrue(NativePlayer.current().isInRoom());
        c.pause().stop().destroy();

        // A room that has not started shows the too-early message and the not-started icon.
        RoomSite.add("20000002", "", "还没开始的课", RoomSite.STATE_NOT_STARTED);
        c = open(LiveRoom.params("20000002"));
        assertEquals(str("gs_join_webcast_err_too_early"), dialogText());
        assertStateIcon(c.get(), "eschool_class_unstart");
        confirmClose(c);
    }

    @Test
    public void mobileNetworkAsksFirstAndNoNetworkDoesNotJoin() throws Exception {
        PlayParams p = LiveRoom.params(RoomSite.DEFAULT_NUMBER);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network, joining shows gs_net_no_network and no login reaches the site.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(p);
        assertEquals(str("gs_net_no_network"), dialogText());
        assertTrue(RoomSite.logins().isEmpty());

        // On an LTE mobile network the room asks first and logs in only after the negative button.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        open(p);
        assertEquals(str("gs_net_4g"), dialogText());
        assertTrue(RoomSite.logins().isEmpty());
        NativePlayer before = NativePlayer.current();
        press("gs_negativeButton");
        awaitJoin(before);
        assertEquals(1, RoomSite.logins().size());
        assertTrue(NativePlayer.current().isInRoom());
    }

    @Test
    public void videoAudioAndPauseDriveTheOverlays() throws Exception {
        ActivityController<LiveActivity> c = open(LiveRoom.params(RoomSite.DEFAULT_NUMBER));
        LiveActivity a = c.get();
        NativePlayer engine = NativePlayer.current();
        GSVideoViewEx view = (GSVideoViewEx) video(a, "videoView");

        // Turning video off closes it in the engine, shows the no-video placeholder and empties
        // the view; turning it on reverses all three.
        video(a, "imgVideoSwitch").performClick();
        AppStart.settle(200);
        assertTrue(engine.isVideoClosed());
        assertTrue(shown(a, "ll_have_no_video"));
        assertNull(view.getData());
        video(a, "imgVideoSwitch").performClick();
        AppStart.settle(200);
        assertFalse(engine.isVideoClosed());
        assertFalse(shown(a, "ll_have_no_video"));
        assertNotNull(view.getData());

        // The teacher pausing the stream swaps in the pause icon and overlay; publishing again
        // restores the live icon.
        NativePlayer.teacher().publish(false);
        AppStart.settle(200);
        assertStateIcon(a, "eschool_class_pause");
        assertTrue(shown(a, "live_pause_ly"));
        NativePlayer.teacher().publish(true);
        AppStart.settle(200);
        assertStateIcon(a, "eschool_class_ing");
        assertFalse(shown(a, "live_pause_ly"));

        // Teacher-side caching shows the loading view until caching stops.
        NativePlayer.teacher().caching(true);
        AppStart.settle(200);
        assertTrue(shown(a, "linLoadView"));
        NativePlayer.teacher().caching(false);
        AppStart.settle(200);
        assertFalse(shown(a, "linLoadView"));

        // Pausing the activity closes the engine's audio and resuming reopens it.
        c.pause();
        assertTrue(engine.isAudioClosed());
        c.resume();
        assertFalse(engine.isAudioClosed());
    }

    @Test
    public void reconnectShowsLoadingAndBackLeavesAfterConfirming() throws Exception {
        ActivityController<LiveActivity> c = open(LiveRoom.params(RoomSite.DEFAULT_NUMBER));
        LiveActivity a = c.get();
        NativePlayer engine = NativePlayer.current();
        NativePlayer.teacher().reconnect();
        AppStart.settle(300);
        assertEquals(PlayerLive.S_RECONNECTING, PlayerLive.getIns().getLiveStatus());
        assertTrue(shown(a, "linLoadView"));
        assertTrue(shown(a, "lyProgressBar"));
        // While reconnecting, the video switch leaves the engine's video open; after 1.2 s the
        // room is joined again and loading hides.
        video(a, "imgVideoSwitch").performClick();
        assertFalse(engine.isVideoClosed());
        AppStart.settle(1200);
        assertEquals(PlayerLive.S_JOINED, PlayerLive.getIns().getLiveStatus());
        assertFalse(shown(a, "linLoadView"));

        // Back asks gs_exit_webcast; the positive button keeps the room open and the negative one
        // closes it.
        a.onBackPressed();
        assertEquals(str("gs_exit_webcast"), dialogText());
        press("gs_positiveButton");
        assertFalse(a.isFinishing());
        a.onBackPressed();
        press("gs_negativeButton");
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // Once the activity is destroyed the engine is no longer in the room.
        AppStart.settle(200);
        assertFalse(engine.isInRoom());
    }

    @Test
    public void leaveReasonsShowTheirDialogAndCloseTheRoom() throws Exception {
        // Leave reason codes paired with the string each must show; every code gets a freshly
        // joined room.
        String[][] reasons = {{"2", "gs_leave_err_eject_tip"}, {"4", "gs_leave_err_close_tip"},
                {"14", "gs_leave_other_place_login"}};
        for (String[] r : reasons) {
            LiveActivity a = LiveRoom.join();
            NativePlayer.teacher().leave(Integer.parseInt(r[0]));
            AppStart.settle(200);
            assertEquals(str(r[1]), dialogText());
            // Only code 4 also switches the title icon to the ended one.
            if (r[0].equals("4")) {
                assertStateIcon(a, "eschool_class_end");
            }
            press("gs_negativeButton");
            assertTrue(a.isFinishing());
        }
    }
}
