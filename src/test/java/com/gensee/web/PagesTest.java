/*
 * Checks PagesActivity as the school's web pages drive it: JSON commands are sent to the
 * GSEClassApi JavaScript interface, and the test checks what was stored, which activity was
 * started and what the web view loaded. setUp starts StubServer, resets the school and log sites,
 * clears the stored preferences and waits until school 10001's info has been fetched before it
 * builds the activity, because the pages depend on that info. Each bridge call runs on a separate
 * thread, the way JavaScript calls arrive, and AppStart.settle then lets the UI thread handle the
 * results. Started activities are taken from the application shadow, which removes each intent as
 * it is read.
 */
package com.gensee.web;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.AppStart;
import com.gensee.LiveRoom;
import com.gensee.app.APPAplication;
import com.gensee.common.ServiceType;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.PlayParams;
import com.gensee.eschool.api.GSEClassApi;
import com.gensee.net.HttpDownloadProxy;
import com.gensee.net.NetManager;
import com.gensee.stub.LogSite;
import com.gensee.stub.SchoolSite;
import com.gensee.stub.StubServer;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.VodActivity;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;
import com.gensee.wentao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school pages' bridge (GSEClassApi) as a page calls it, the change-school button and the tab icon. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private StubServer server;
    private Application app;
    private PagesActivity pages;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        SchoolSite.reset();
        LogSite.LOGS.clear();
        APPAplication.appStatus = 0;
        app = RuntimeEnvironment.getApplication();
        PreferUtil.getIns().clear();
        // Polls up to 50 times at 50 ms intervals, about 2.5 s in all, for KEY_SCHOOL_INFO, since
        // the school info is saved asynchronously.
        NetManager.getIns().getServerSchoolInfo("10001", null);
        for (int i = 0; i < 50 && PreferUtil.getIns().getObject("KEY_SCHOOL_INFO") == null; i++) {
            Thread.sleep(50);
        }
        pages = Robolectric.buildActivity(PagesActivity.class).setup().get();
    }

    /** Calls the bridge on a thread of its own, as the web view's JavaScript does, then lets the UI run. */
    private void page(String json) throws Exception {
        // The bridge object is the one the activity registered on its web view under the name
        // GSEClassApi.
        GSEClassApi bridge = (GSEClassApi) shadowOf(pages.getWebView()).getJavascriptInterface("GSEClassApi");
        // Every command tested here is expected to return "0" from invoke, even a body that is not
        // JSON.
        Thread js = new Thread(() -> assertEquals("0", bridge.invoke(json)));
        js.start();
        js.join();
        AppStart.settle(100);
    }

    /** A login result "1" is stored under KEY_LOGIN_INFO and given to the activity; any other result is ignored. */
    @Test
    public void pageLogsIn() throws Exception {
        page("{\"cmd\":1,\"result\":\"0\",\"username\":\"student\"}");
        // With result "0" nothing is stored and the activity has no login.
        assertNull(PreferUtil.getIns().getObject("KEY_LOGIN_INFO"));
        assertNull(pages.getLoginInfoEntity());

        page("{\"cmd\":1,\"result\":\"1\",\"username\":\"student\",\"userId\":\"1001\",\"token\":\"t\"}");
        assertEquals("student", ((LoginInfoEntity) PreferUtil.getIns().getObject("KEY_LOGIN_INFO")).getUsername());
        assertEquals("student", pages.getLoginInfoEntity().getUsername());
    }

    /** Logging out forgets the user and loads the page's exitTo address. */
    @Test
    public void pageLogsOut() throws Exception {
        page("{\"cmd\":1,\"result\":\"1\",\"username\":\"student\"}");
        String exitTo = server.url("/pages/10001/login.html");
        page("{\"cmd\":2,\"exitTo\":\"" + exitTo + "\"}");
        assertNull(pages.getLoginInfoEntity());
        assertNull(PreferUtil.getIns().getObject("KEY_LOGIN_INFO"));
        // After logout the web view's last loaded URL must be exactly the exitTo value given in
        // the command.
        assertEquals(exitTo, shadowOf(pages.getWebView()).getLastLoadedUrl());
    }

    /** Play live / replay open LiveActivity / VodActivity with the page's parameters; the nickname falls back to the user. */
    @Test
    public void pagePlaysLiveAndReplay() throws Exception {
        page("{\"cmd\":3,\"serviceType\":\"webcast\",\"domain\":\"" + server.host() + "\",\"number\":\"11112222\","
                + "\"nickname\":\"小明\",\"password\":\"\",\"k\":\"kk\",\"userId\":1001,\"loginAccout\":\"acc\",\"loginPwd\":\"pw\"}");
        PlayParams live = started(LiveActivity.class);
        assertEquals("live", live.getPlay_type());
        assertEquals(server.host(), live.getDomain());
        assertEquals("11112222", live.getNumber());
        assertEquals(ServiceType.WEBCAST, live.getServiceType());
        assertEquals("小明", live.getNickName());
        assertEquals("kk", live.getK());
        assertEquals(1001L, live.getUserId());
        assertEquals("acc", live.getLoginAccount());
        assertEquals("pw", live.getLoginPwd());

        // The replay command carries no nickname, so after this login the nickname must come from
        // the username, student.
        page("{\"cmd\":1,\"result\":\"1\",\"username\":\"student\"}");
        page("{\"cmd\":4,\"serviceType\":\"training\",\"domain\":\"" + server.host() + "\",\"number\":\"20240601\",\"password\":\"888888\"}");
        PlayParams vod = started(VodActivity.class);
        assertEquals("vod", vod.getPlay_type());
        assertEquals(ServiceType.TRAINING, vod.getServiceType());
        assertEquals("student", vod.getNickName());
        assertEquals("888888", vod.getJoinPwd());
    }

    /** Without a user a nickname is made up; an unknown command or a body that is not JSON opens nothing. */
    @Test
    public void playRulesWithoutUserAndBadCommands() throws Exception {
        page("{\"cmd\":3,\"domain\":\"d\",\"number\":\"1\"}");
        PlayParams p = started(LiveActivity.class);
        // Without a stored user the nickname is eSchool_ followed by six digits. A missing
        // serviceType falls back to TRAINING and a missing password to "".
        assertTrue(p.getNickName(), p.getNickName().matches("eSchool_[0-9]{6}"));
        assertEquals(ServiceType.TRAINING, p.getServiceType());
        assertEquals("", p.getJoinPwd());

        page("{\"cmd\":9,\"domain\":\"d\",\"number\":\"1\"}");
        page("cmd:3");
        // getNextStartedActivity returns null here because started() already took the only intent,
        // and neither cmd 9 nor the body that is not JSON started another.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The page's send-log command uploads the app's log to the log server. */
    @Test
    public void pageSendsTheLog() throws Exception {
        page("{\"cmd\":6}");
        // The upload is asynchronous, so the test polls up to 50 times with 100 ms settles.
        for (int i = 0; i < 50 && LogSite.LOGS.isEmpty(); i++) {
            AppStart.settle(100);
        }
        assertEquals(1, LogSite.LOGS.size());
        // The description is expected to start with "eschool page,"; the log content only has to
        // be present.
        assertTrue(LogSite.LOGS.get(0).get("desc"), LogSite.LOGS.get(0).get("desc").startsWith("eschool page,"));
        assertNotNull(LogSite.LOGS.get(0).get("log"));
    }

    /** Tap (not drag) → confirm → JoinSelect, the pages close and the web view's data is cleared; cancel keeps them. */
    @Test
    public void changeSchoolGoesBackToTheChoice() throws Exception {
        String url = server.url("/pages/10001/index.html");
        CookieManager.getInstance().setCookie(url, "token=t1");
        assertNotNull(CookieManager.getInstance().getCookie(url));
        View button = LiveRoom.view(pages, "pages_change_school");
        // A 50-pixel move between press and release counts as a drag and must not open the confirm
        // dialog.
        touch(button, 50);
        assertNull(ShadowDialog.getLatestDialog());

        touch(button, 0);
        click(pages.getString(R.string.gs_cancel));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(pages.isFinishing());

        // A 3-pixel move still counts as a tap, so small finger jitter opens the dialog.
        touch(button, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(pages.getString(R.string.sure_change_school),
                ((TextView) dialog.findViewById(ResManager.getId("gs_message"))).getText().toString());
        click(pages.getString(R.string.gs_sure_1));
        assertEquals(JoinSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pages.isFinishing());
        assertTrue(shadowOf(pages.getWebView()).didClearCacheIncludeDiskFiles());
        assertTrue(shadowOf(pages.getWebView()).wasClearHistoryCalled());
        // Confirming also removes the cookies for the school's pages, along with the web view's
        // cache and history.
        assertNull(CookieManager.getInstance().getCookie(url));
    }

    /** The school's tab icon is fetched into filesDir/tabIcon.png (replacing an old one) and shown on the tabs. */
    @Test
    public void tabIconIsFetchedAndShown() throws Exception {
        File icon = new File(app.getFilesDir(), HttpDownloadProxy.TAB_ICON_FILE_NAME);
        waitForIcon(pages);
        byte[] png = Files.readAllBytes(icon.toPath());
        // Bytes 1 to 3 of a PNG file's signature spell "PNG", which proves the downloaded file is
        // a real image and not an error body.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        // Leaving an old icon in place checks that a new activity replaces it instead of keeping
        // the stale file.
        try (FileOutputStream old = new FileOutputStream(icon)) {
            old.write("old".getBytes());
        }
        PagesActivity again = Robolectric.buildActivity(PagesActivity.class).setup().get();
        waitForIcon(again);
        assertEquals(png.length, icon.length());
        // The download is written under a Temp-prefixed name first; that name must be gone once
        // the icon is in place.
        assertFalse(new File(app.getFilesDir(), "Temp" + HttpDownloadProxy.TAB_ICON_FILE_NAME).exists());
    }

    private static void waitForIcon(PagesActivity activity) throws InterruptedException {
        LinearLayout tabs = (LinearLayout) LiveRoom.view(activity, "pages_tabs");
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon above
        // each tab's text; the loop waits up to 50 settles for the first tab's icon.
        for (int i = 0; i < 50 && ((TextView) tabs.getChildAt(0)).getCompoundDrawables()[1] == null; i++) {
            AppStart.settle(100);
        }
        assertEquals(3, tabs.getChildCount());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertNotNull(((TextView) tabs.getChildAt(i)).getCompoundDrawables()[1]);
        }
    }

    /** A finger pressed on the view and lifted dy pixels lower. */
    private static void touch(View v, int dy) throws InterruptedException {
        // The press is at (10, 10) at time 0, and the release 50 ms later at the same x, dy pixels
        // lower.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        AppStart.settle(100);
    }

    private PlayParams started(Class<?> room) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(room.getName(), intent.getComponent().getClassName());
        // The room reads its parameters from the GS_INIT_PARAM extra, so the test reads them from
        // there as well.
        return (PlayParams) intent.getSerializableExtra("GS_INIT_PARAM");
    }

    private static void click(String button) {
        Dialog d = ShadowDialog.getLatestDialog();
        for (String id : new String[] {"gs_positiveButton", "gs_negativeButton"}) {
            TextView b = d.findViewById(ResManager.getId(id));
            // The dialog button whose text equals the label is clicked; if no button matches,
            // nothing happens.
            if (button.contentEquals(b.getText())) {
                b.performClick();
            }
        }
    }
}
