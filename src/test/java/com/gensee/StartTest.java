/*
 * Robolectric tests of app start and school lookup against a local StubServer started before each
 * test. One test runs the splash through denied and then granted permissions and checks that
 * PagesActivity loads a server page with the GSEClassApi JavaScript bridge; the other checks
 * NetManager's 404 result for an unknown school and HttpProxy's callback for a 302 answer.
 */
package com.gensee;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.gensee.entity.BaseEntity;
import com.gensee.eschool.api.GSEClassApi;
import com.gensee.net.HttpProxy;
import com.gensee.net.HttpResult;
import com.gensee.net.NetManager;
import com.gensee.stub.StubServer;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        // A new server per test, so contexts added in one test do not carry into another.
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The splash opens the school pages whether the user grants or denies the permissions it asks for. */
    @Test
    public void appStartsAndShowsTheSchoolPagesFromTheStandIn() throws Exception {
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO};
        WelcomeActivity denied = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppStart.settle(1500);
        // After settling, the splash has asked for permissions with request code 1000 and has
        // started no screen yet.
        assertEquals(1000, shadowOf(denied).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedActivity().getComponent()); // the permission dialog, no screen yet
        // -1 is PackageManager.PERMISSION_DENIED for all three; denial alone must still lead on to
        // PagesActivity.
        denied.onRequestPermissionsResult(1000, asked, new int[]{-1, -1, -1});
        assertEquals(PagesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Second run with the permissions already granted, so no result callback is needed before
        // PagesActivity starts.
        shadowOf(app).grantPermissions(asked);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppStart.settle(1500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), next.getComponent().getClassName());

        // The splash's Intent is passed on so PagesActivity gets the same extras it would at run
        // time.
        PagesActivity pages = Robolectric.buildActivity(PagesActivity.class, next).setup().get();
        AppStart.settle(300);
        String url = shadowOf(pages.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url("/pages/")));
        assertTrue(shadowOf(pages.getWebView()).getJavascriptInterface("GSEClassApi") instanceof GSEClassApi);
    }

    @Test
    public void unknownSchoolAnswers404WithTheServerMessage() throws Exception {
        // An AtomicReference carries the entity out of the callback, which may run on another
        // thread.
        AtomicReference<BaseEntity> got = new AtomicReference<>();
        NetManager.getIns().getServerSchoolInfo("no-such-school", new NetManager.IHttpCallback() {
            @Override
            public void onHttpCallback(BaseEntity entity) {
                got.set(entity);
            }

            @Override
            public void onConnectErr(int resId) {
            }
        });
        // Polls at most 100 times 50 ms, about 5 s, and stops as soon as a result arrives.
        for (int i = 0; i < 100 && got.get() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(got.get());
        // Both the HTTP status and the code in the parsed entity are expected to be 404, with the
        // server's message text.
        assertEquals(404, got.get().getHttpResultcode());
        assertEquals(404, got.get().getCode());
        assertEquals("学校不存在", got.get().getMessage());

        // A redirect without a Location is a connect error, and only that.
        server.context("/moved", ex -> StubServer.reply(ex, 302, ""));
        StringBuilder calls = new StringBuilder();
        // run() is called directly, so both callbacks have happened by the time the assertion
        // checks the log.
        new HttpProxy(server.url("/moved"), new HttpProxy.IHttpResp() {
            @Override
            public void onResp(HttpResult result) {
                calls.append("resp ");
            }

            @Override
            public void onConnectErr(int errCode) {
                calls.append("err ");
            }
        }).run();
        assertEquals("err ", calls.toString());
    }
}
