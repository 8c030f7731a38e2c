/*
 * Drives the school-choosing and login screens under Robolectric, end to end, against the server
 * started before each test. Each test clicks views found by resource name through LiveRoom.view,
 * then asserts on the activity started next, the dialog shown and what landed in PreferUtil.
 * Lookups and logins finish off the main thread, so results are polled with waitForStart,
 * waitForDialog or lookUp rather than read at once. SchoolSite is static and records each lookup
 * and login, so it is reset in setUp along with the preferences. ScanActivity is fed camera frames
 * and gallery pictures that carry QR codes drawn with ZXing.
 */
package com.gensee.join;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.AppStart;
import com.gensee.LiveRoom;
import com.gensee.app.APPAplication;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.SchoolInfoEntity;
import com.gensee.net.NetManager;
import com.gensee.stub.SchoolSite;
import com.gensee.stub.StubServer;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.join.LoginActivity;
import com.gensee.ui.join.NumberJoinActivity;
import com.gensee.ui.join.ScanActivity;
import com.gensee.ui.join.SchoolJoinActivity;
import com.gensee.ui.view.CustomProgressDialog;
import com.gensee.utils.PreferUtil;
import com.gensee.utils.ResManager;
import com.gensee.wentao.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a school by number or QR code, the joined school, logging in (all ScanActivity tests stay here). */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {
    private Application app;
    /**
     * Restarted for every test; its url() gives the page address the PagesActivity web view must
     * load.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // SchoolSite state is static and outlives a test, and assertions such as LOOKUPS holding
        // exactly one code depend on it starting from the same state each time.
        SchoolSite.reset();
        APPAplication.appStatus = 0;
        app = RuntimeEnvironment.getApplication();
        // Stored school and login info would leak between tests otherwise, breaking the null
        // checks on KEY_SCHOOL_INFO and KEY_LOGIN_INFO and the NumberJoin prefill check.
        PreferUtil.getIns().clear();
    }

    /** JoinSelect → input code → NumberJoin; a known code is looked up, stored and opens SchoolJoin. */
    @Test
    public void joinByNumberOpensSchoolJoin() throws Exception {
        JoinSelectActivity select = Robolectric.buildActivity(JoinSelectActivity.class).setup().get();
        LiveRoom.view(select, "tv_input_code").performClick();
        // open also asserts that the tapped view really started NumberJoinActivity before building
        // it.
        NumberJoinActivity join = open(NumberJoinActivity.class, shadowOf(app).getNextStartedActivity());
        View btn = LiveRoom.view(join, "tv_num_join");
        // The join button stays disabled until a code has been typed.
        assertFalse(btn.isEnabled());
        ((EditText) LiveRoom.view(join, "et_school_code")).setText("10002");
        btn.performClick();
        // The lookup answers asynchronously, so the next activity is polled for rather than read
        // directly.
        Intent next = waitForStart();
        assertEquals(SchoolJoinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10002", next.getStringExtra("school_domain"));
        // Exactly one lookup was made, and it was for the typed code.
        assertEquals(Arrays.asList("10002"), SchoolSite.LOOKUPS);
        assertEquals("艺术云校", ((SchoolInfoEntity) PreferUtil.getIns().getObject("KEY_SCHOOL_INFO")).getName());
        assertTrue(join.isFinishing());
    }

    /** An unknown code shows "invalid school", a server that does not answer the connection message; the screen stays. */
    @Test
    public void numberJoinShowsWhyNoSchoolWasJoined() throws Exception {
        NumberJoinActivity join = Robolectric.buildActivity(NumberJoinActivity.class).setup().get();
        ((EditText) LiveRoom.view(join, "et_school_code")).setText("99999");
        LiveRoom.view(join, "tv_num_join").performClick();
        String invalid = join.getString(R.string.gs_invalide_school);
        assertEquals(invalid, waitForDialog(invalid));
        // With the site down, the next lookup fails to connect, so a different message from the
        // unknown-code case is expected.
        SchoolSite.down = true;
        LiveRoom.view(join, "tv_num_join").performClick();
        String failure = join.getString(R.string.connect_req_connect_failure);
        assertEquals(failure, waitForDialog(failure));
        // Neither failure started any activity, and neither stored a school.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(join.isFinishing());
        assertNull(PreferUtil.getIns().getObject("KEY_SCHOOL_INFO"));
    }

    /** JoinSelect → QR icon → ScanActivity: the torch toggles, a preview frame's QR code is looked up and opens SchoolJoin. */
    @Test
    public void qrCodeInAPreviewFrameJoinsTheSchool() throws Exception {
        JoinSelectActivity select = Robolectric.buildActivity(JoinSelectActivity.class).setup().get();
        LiveRoom.view(select, "iv_qr").performClick();
        ScanActivity scan = open(ScanActivity.class, shadowOf(app).getNextStartedActivity());
        // The preview has to be running before the torch can be toggled or frames can be
        // delivered.
        Camera camera = startPreview(scan);
        LiveRoom.view(scan, "scan_flash_iv").performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        LiveRoom.view(scan, "scan_flash_iv").performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // A frame without a code is ignored. Only the second frame is looked up, which LOOKUPS
        // holding a single entry confirms.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        shadowOf(camera).invokePreviewCallback(frame(camera, "art-school"));
        Intent next = waitForStart();
        assertEquals(SchoolJoinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("art-school", next.getStringExtra("school_domain"));
        assertEquals(Arrays.asList("art-school"), SchoolSite.LOOKUPS);
        // Finishing can lag behind starting SchoolJoin, so this waits up to 100 × 20 ms = 2 s
        // before asserting.
        for (int i = 0; i < 100 && !scan.isFinishing(); i++) {
            Thread.sleep(20);
        }
        assertTrue(scan.isFinishing());
    }

    /** An unknown school's QR code shows "invalid school"; frames are skipped until it is dismissed, then scanning resumes. */
    @Test
    public void unknownSchoolCodeShowsInvalidSchoolThenScanningResumes() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Camera camera = startPreview(scan);
        shadowOf(camera).invokePreviewCallback(frame(camera, "no-such-school"));
        String invalid = scan.getString(R.string.gs_invalide_school);
        assertEquals(invalid, waitForDialog(invalid));
        // While the invalid-school dialog is up, this frame's code is not looked up: LOOKUPS still
        // holds only the first code.
        shadowOf(camera).invokePreviewCallback(frame(camera, "10001"));
        assertEquals(Arrays.asList("no-such-school"), SchoolSite.LOOKUPS);

        // Dismissing with the gs_sure_1 button resumes scanning, so the same code in the next
        // frame is looked up and joins.
        clickOn(scan.getString(R.string.gs_sure_1));
        shadowOf(camera).invokePreviewCallback(frame(camera, "10001"));
        assertEquals("10001", waitForStart().getStringExtra("school_domain"));
    }

    /** The gallery button picks a picture: one without a code gives the format error, one with a code joins. */
    @Test
    public void galleryPictureIsDecodedTheSameWay() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // A picture with no code gives the format error, and no lookup is made for it.
        pick(scan, null);
        String formatError = scan.getString(R.string.scan_tip_error);
        assertEquals(formatError, waitForDialog(formatError));
        assertTrue(SchoolSite.LOOKUPS.isEmpty());
        // The error dialog is dismissed first so that the next picture is handled.
        clickOn(scan.getString(R.string.gs_i_known));

        pick(scan, "10002");
        Intent next = waitForStart();
        assertEquals(SchoolJoinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10002", next.getStringExtra("school_domain"));
    }

    /** SchoolJoin keeps the chosen code (NumberJoin is prefilled with it next time) and leads to Login. */
    @Test
    public void schoolJoinKeepsTheCodeAndOpensLogin() {
        Intent i = new Intent(app, SchoolJoinActivity.class).putExtra("school_domain", "art-school");
        // SchoolJoin finishes during setup and starts Login. The code it was given is kept for
        // NumberJoin to prefill.
        assertTrue(Robolectric.buildActivity(SchoolJoinActivity.class, i).setup().get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NumberJoinActivity join = Robolectric.buildActivity(NumberJoinActivity.class).setup().get();
        assertEquals("art-school", ((EditText) LiveRoom.view(join, "et_school_code")).getText().toString());
        // A prefilled code enables the join button straight away.
        assertTrue(LiveRoom.view(join, "tv_num_join").isEnabled());
    }

    /** The login form logs the stand-in's user in and opens PagesActivity showing the school's tabs. */
    @Test
    public void loginOpensTheSchoolPages() throws Exception {
        // The school must already be stored before LoginActivity opens.
        lookUp("10002");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View btn = LiveRoom.view(login, "btn_login");
        assertFalse(btn.isEnabled());
        // While disabled, the button is drawn at half opacity.
        assertEquals(0.5f, btn.getAlpha(), 0);
        ((EditText) LiveRoom.view(login, "et_login_account")).setText("student");
        // An account alone is not enough; the button is enabled only once a password is also
        // typed.
        assertFalse(btn.isEnabled());
        ((EditText) LiveRoom.view(login, "et_login_psw")).setText("123456");
        assertTrue(btn.isEnabled());
        btn.performClick();
        Intent next = waitForStart();
        // One login request reached the server, carrying the typed password.
        assertEquals(1, SchoolSite.LOGINS.size());
        assertEquals("123456", SchoolSite.LOGINS.get(0).get("password"));
        assertEquals("student", ((LoginInfoEntity) PreferUtil.getIns().getObject("KEY_LOGIN_INFO")).getUsername());

        PagesActivity pages = open(PagesActivity.class, next);
        LinearLayout tabs = (LinearLayout) LiveRoom.view(pages, "pages_tabs");
        // The school's pages show three tabs, and the web view loads that school's index page from
        // the test server.
        assertEquals(3, tabs.getChildCount());
        assertEquals("首页", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(server.url("/pages/10002/index.html"), shadowOf(pages.getWebView()).getLastLoadedUrl());
        assertEquals("student", pages.getLoginInfoEntity().getUsername());
    }

    /** A wrong password shows the server's message and opens nothing; "change school" goes back to JoinSelect. */
    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        lookUp("10001");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) LiveRoom.view(login, "et_login_account")).setText("student");
        ((EditText) LiveRoom.view(login, "et_login_psw")).setText("654321");
        LiveRoom.view(login, "btn_login").performClick();
        // The dialog text comes from the server's reply to the wrong password.
        assertEquals("账号或密码错误", waitForDialog("账号或密码错误"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A failed login stores no login info.
        assertNull(PreferUtil.getIns().getObject("KEY_LOGIN_INFO"));

        // Changing school goes back to JoinSelect and finishes the login screen.
        LiveRoom.view(login, "tv_change_school_code").performClick();
        assertEquals(JoinSelectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** An expired stored school keeps the login form behind a spinner that cannot be dismissed; a fresh one does not. */
    @Test
    public void expiredSchoolDoesNotLogIn() throws Exception {
        lookUp("10001");
        // A freshly looked-up school shows no dialog at all.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // The server copy is dated two update intervals back. The stored copy is then dropped and
        // looked up again, so the stored entity carries the old update time.
        SchoolSite.find("10001").updateTime = System.currentTimeMillis() - 2 * SchoolInfoEntity.SCHOOL_INFO_UPDATE_INTERVAL;
        PreferUtil.getIns().removeKey("KEY_SCHOOL_INFO");
        lookUp("10001");
        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof CustomProgressDialog);
        assertTrue(spinner.isShowing());
        // The spinner cannot be cancelled, so the login form stays blocked behind it.
        assertFalse(shadowOf(spinner).isCancelable());
    }

    /**
     * Starts a lookup with no callback and polls up to 50 × 50 ms = 2.5 s for the school to appear
     * in preferences. On timeout it returns silently, and the caller's later assertions fail
     * instead.
     */
    private static void lookUp(String code) throws InterruptedException {
        NetManager.getIns().getServerSchoolInfo(code, null);
        for (int i = 0; i < 50 && PreferUtil.getIns().getObject("KEY_SCHOOL_INFO") == null; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Checks that the intent targets cls before building the activity from it, so a wrong screen
     * fails with a clear message.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Calls AppStart.settle(100) and then checks for a started activity, up to 50 rounds. It
     * returns null if nothing started, which makes the caller's next access fail.
     */
    private static Intent waitForStart() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            AppStart.settle(100);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /** Waits for a message dialog showing the expected text; returns the text shown last. */
    private static String waitForDialog(String expected) throws InterruptedException {
        // The loop stops as soon as the expected text is shown. Otherwise it returns what was
        // showing last, or null, so assertEquals reports the actual text.
        String shown = null;
        for (int i = 0; i < 50 && !expected.equals(shown); i++) {
            AppStart.settle(100);
            Dialog d = ShadowDialog.getLatestDialog();
            // A latest dialog that is no longer showing counts as no dialog.
            View msg = d == null || !d.isShowing() ? null : d.findViewById(ResManager.getId("gs_message"));
            shown = msg == null ? null : ((TextView) msg).getText().toString();
        }
        return shown;
    }

    /**
     * Looks at both buttons of the latest dialog and clicks whichever one's label matches. If
     * neither matches, nothing is clicked. contentEquals is used because getText returns a
     * CharSequence.
     */
    private static void clickOn(String button) {
        for (String id : new String[] {"gs_positiveButton", "gs_negativeButton"}) {
            TextView b = ShadowDialog.getLatestDialog().findViewById(ResManager.getId(id));
            if (button.contentEquals(b.getText())) {
                b.performClick();
            }
        }
    }

    private void pick(ScanActivity scan, String text) throws Exception {
        LiveRoom.view(scan, "scan_photo_iv").performClick();
        // The photo button must start a pick from external images; that intent is answered below
        // as the gallery would answer it.
        Intent pickIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pickIntent.getData());
        // The 300×300 luma picture is copied into grey RGB by repeating each value in R, G and B.
        // For example, 235 becomes 0xEBEBEB.
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        byte[] luma = qr(300, 300, text);
        for (int i = 0; i < luma.length; i++) {
            int v = luma[i] & 0xff;
            img.setRGB(i % 300, i / 300, v << 16 | v << 8 | v);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // Each picture gets its own URI, so a second pick in the same test is not served the first
        // picture's bytes.
        Uri uri = Uri.parse("content://media/external/images/media/" + (text == null ? 1 : 2));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK carrying the URI, as if the user had chosen that picture.
        shadowOf(scan).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Robolectric never calls the surface callbacks, so the test does, as the system would. */
    private static Camera startPreview(ScanActivity scan) throws Exception {
        // The camera is reached by reflection through the scanHolder field, since the test needs
        // the instance ScanActivity opened.
        Camera camera = (Camera) field(field(scan, "scanHolder"), "mCamera");
        SurfaceView preview = (SurfaceView) ((ViewGroup) LiveRoom.view(scan, "cameraPreview")).getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
            // Calling surfaceCreated and then surfaceChanged for every registered callback lets
            // ScanActivity start the preview, which is asserted next.
            cb.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 320, 470);
        }
        assertTrue(shadowOf(camera).isPreviewing());
        return camera;
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so a field declared in a
     * superclass is not found and throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** An NV21 preview frame of the camera's preview size with the code (if any) in the middle. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] luma = qr(size.width, size.height, text);
        // NV21 is w×h luma followed by w×h/2 chroma bytes, so copyOf pads the luma with zero
        // chroma. For example, 640×480 gives 307200 luma bytes and 460800 in all.
        return Arrays.copyOf(luma, luma.length * 3 / 2);
    }

    /** A w×h luma picture (white, black modules) with a 120-pixel QR code of the text in the middle. */
    private static byte[] qr(int w, int h, String text) throws Exception {
        byte[] y = new byte[w * h];
        // Light background 235, with dark modules set to 16 below.
        Arrays.fill(y, (byte) 235);
        if (text != null) {
            // The 120×120 matrix is centred. For example, w = 300 gives left = (300 − 120) / 2 =
            // 90. w and h must be at least 120, or the index goes out of range.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
            int left = (w - 120) / 2;
            int top = (h - 120) / 2;
            for (int r = 0; r < 120; r++) {
                for (int c = 0; c < 120; c++) {
                    // BitMatrix.get takes column then row.
                    if (m.get(c, r)) {
                        y[(top + r) * w + left + c] = 16;
                    }
                }
            }
        }
        return y;
    }
}
