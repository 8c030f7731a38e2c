package com.gensee;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.gensee.entity.BaseEntity;
import com.gensee.eschool.api.GSEClassApi;
import com.gensee.net.NetManager;
import com.gensee.permission.PermissionFail;
import com.gensee.permission.PermissionSucceed;
import com.gensee.permission.PermissionsHelper;
import com.gensee.stub.StubServer;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.WelcomeActivity;
import com.gensee.utils.ResManager;
import com.gensee.wentao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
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
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appStartsAndShowsTheSchoolPagesFromTheStandIn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        AppStart.settle(1500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), next.getComponent().getClassName());

        PagesActivity pages = Robolectric.buildActivity(PagesActivity.class, next).setup().get();
        AppStart.settle(300);
        String url = shadowOf(pages.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url("/pages/")));
        assertTrue(shadowOf(pages.getWebView()).getJavascriptInterface("GSEClassApi") instanceof GSEClassApi);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("GSEClassApi.invoke"));
        }
    }

    /** An activity whose annotated methods record which one the helper routed to. */
    public static class Routed extends Activity {
        final List<String> calls = new ArrayList<>();

        @PermissionSucceed(requestCode = 7)
        void ok() {
            calls.add("ok");
        }

        @PermissionFail(requestCode = 7)
        void fail() {
            calls.add("fail");
        }
    }

    @Test
    public void permissionResultsAreRoutedByGrantAndRequestCode() {
        Routed activity = Robolectric.buildActivity(Routed.class).setup().get();
        PermissionsHelper.with(activity).requestCode(7).requestPermission(Manifest.permission.CAMERA).request();
        assertTrue(activity.calls.isEmpty());
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] perms = {Manifest.permission.CAMERA};
        PermissionsHelper.requestPermissionResult(activity, 8, perms);
        assertTrue(activity.calls.isEmpty());
        PermissionsHelper.requestPermissionResult(activity, 7, perms);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionsHelper.requestPermissionResult(activity, 7, perms);
        PermissionsHelper.with(activity).requestCode(7).requestPermission(Manifest.permission.CAMERA).request();
        assertEquals(java.util.Arrays.asList("fail", "ok", "ok"), activity.calls);
    }

    @Test
    public void resourcesAreFoundByName() {
        assertEquals(R.string.gs_sure, ResManager.getStringId("gs_sure"));
        assertEquals(R.layout.activity_pages, ResManager.getLayoutId("activity_pages"));
        assertEquals(0, ResManager.getId("no_such_view"));
        assertNull(ResManager.getDrawable("no_such_picture"));
    }

    @Test
    public void unknownSchoolAnswers404WithTheServerMessage() throws Exception {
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
        for (int i = 0; i < 100 && got.get() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(got.get());
        assertEquals(404, got.get().getHttpResultcode());
        assertEquals(404, got.get().getCode());
        assertEquals("学校不存在", got.get().getMessage());
    }
}
