/*
 * Tests the student's camera once a teacher sends a camera invitation. The LiveCamera shadow
 * replaces Camera.open so a test can make the camera refuse to open. Tests answer the invitation
 * through its dialog, push made-up YV12 frames through the shadow camera's preview callback, and
 * compare what NativePlayer received with the expected turn, crop or size. Two tests check hard
 * encoding: one registers a scripted MediaCodec encoder, the other feeds the encoder's output
 * callback directly. setUp resets the shared static state (denied flag, camera list, codecs), and
 * tearDown releases an engine left in a room.
 */
package com.gensee.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gensee.AppStart;
import com.gensee.LiveRoom;
import com.gensee.core.PlayerLive;
import com.gensee.media.ViEncoder;
import com.gensee.player.NativePlayer;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.MainActivity;
import com.gensee.utils.ResManager;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.LocalTextureVideoView;
import com.gensee.view.VideoHardEncoded;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraInviteTest.LiveCamera.class)
public class CameraInviteTest {
    /**
     * Y = 320 × 240 = 76800 luma bytes and C = 19200 bytes per chroma plane, so one YV12 frame is
     * Y * 3 / 2 = 115200 bytes.
     */
    static final int W = 320, H = 240, Y = W * H, C = Y / 4;

    /** The device camera: opens with a native handle as a granted camera does, or fails when denied. */
    @Implements(Camera.class)
    public static class LiveCamera extends ShadowCamera {
        /**
         * Static, so it outlives a test; setUp sets it back to false.
         */
        static boolean denied;

        @Implementation
        protected static Camera open(int id) {
            // With the flag set, open fails with the exception the platform raises when the camera
            // service refuses, which the app must turn into its permission message.
            if (denied) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            Camera c = ShadowCamera.open(id);
            // The handle is set on the Camera that ShadowCamera.open returned, before the app gets
            // it.
            ReflectionHelpers.setField(c, "mNativeContext", 1L);
            return c;
        }
    }

    @Before
    public void setUp() {
        LiveCamera.denied = false;
        // ShadowCamera keeps its camera list statically, so it is cleared before the two cameras
        // are added again.
        ShadowCamera.clearCameraInfo();
        // Camera 0 faces front, mounted at 270°; camera 1 faces back at 0°. Switching cameras
        // moves between these two.
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_BACK, 0));
        // Leaves no encoder registered unless a test adds one, as the hard-encoding test does.
        ShadowMediaCodec.clearCodecs();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Release is needed only while the engine is still in a room; settle lets the looper run
        // the release work before the next test.
        if (NativePlayer.current() != null && NativePlayer.current().isInRoom()) {
            PlayerLive.getIns().release();
            AppStart.settle(200);
        }
    }

    /** Accepted invitation, the portrait back camera's frame reaches the room turned 180°; the teacher closes it. */
    @Test
    public void acceptedInvitationSendsThePreviewUntilTheTeacherClosesIt() throws Exception {
        LiveActivity activity = LiveRoom.join();
        LocalTextureVideoView view = answerInvite(activity, true);
        NativePlayer engine = NativePlayer.current();
        // Key 2 is the invitation id that answerInvite sends; TRUE records an accept.
        assertEquals(Boolean.TRUE, engine.getInviteAcks().get(2));
        // WRAP_CONTENT is the width of the local-video container while it is open. After the
        // teacher closes the camera it becomes 1 (checked below).
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, LiveRoom.view(activity, "receiver_mode_localvideo_rl").getLayoutParams().width);

        byte[] frame = frame();
        shadowOf(view.getCamera()).invokePreviewCallback(frame);
        // waitFor polls for up to 150 × 20 ms = 3 s instead of settling the looper once.
        waitFor(() -> engine.getFramesSent() == 1);
        // The back camera is mounted at 0° and the screen is in portrait, so the frame arrives
        // with every plane reversed.
        assertArrayEquals(turned180(frame), engine.getLastFrame());

        // The teacher closing invitation 2 must release the camera and shrink the container.
        NativePlayer.teacher().cameraNotify(2);
        AppStart.settle(300);
        assertNull(view.getCamera());
        assertEquals(1, LiveRoom.view(activity, "receiver_mode_localvideo_rl").getLayoutParams().width);
    }

    /** Refusing answers the invitation with no; a camera that will not open shows the permission message and sends nothing. */
    @Test
    public void refusedOrUnavailableCameraSendsNothing() throws Exception {
        LiveActivity activity = LiveRoom.join();
        LocalTextureVideoView view = answerInvite(activity, false);
        assertEquals(Boolean.FALSE, NativePlayer.current().getInviteAcks().get(2));
        assertFalse(NativePlayer.current().isCameraOpen());
        assertNull(view.getCamera());

        LiveCamera.denied = true;
        // With denied set, accepting still tries to open the camera. That fails, so no camera is
        // kept and a dialog shows the permission text.
        answerInvite(activity, true);
        assertNull(view.getCamera());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(ResManager.getStringId("package_no_camera_perssmion")),
                ((TextView) d.findViewById(ResManager.getId("gs_message"))).getText().toString());
        assertEquals(0, NativePlayer.current().getFramesSent());
    }

    /** Hard encoding chosen on the start screen; encoded units reach the room tagged config, key, then P. */
    @Test
    public void hardEncodingChosenOnTheStartScreenSendsTaggedUnits() throws Exception {
        // Input buffers fit one YV12 frame and output buffers hold 64 bytes. The first process
        // call emits SPS (0x67), PPS (0x68) and IDR (0x65) units with 4-byte start codes. Each
        // later call emits one P slice (0x41) whose last byte is the call counter.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(Y * 3 / 2, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            int n;

            @Override
            public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                out.put(n++ == 0 ? new byte[]{0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2, 0, 0, 0, 1, 0x65, 3}
                        : new byte[]{0, 0, 0, 1, 0x41, (byte) n});
            }
        }));
        // The hard-encode choice is made on MainActivity and must reach the LiveActivity that
        // LiveRoom.join opens next; isVideoHardEncode below checks that it did.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((CheckBox) LiveRoom.view(main, "cbHardEncode")).setChecked(true);
        LiveRoom.view(main, "gs_bnt_room_join").performClick();

        LiveActivity activity = LiveRoom.join();
        LocalTextureVideoView view = (LocalTextureVideoView) LiveRoom.view(activity, "receiverlocalvideoview");
        // A CopyOnWriteArrayList lets the callback add tags while the test thread reads them,
        // whichever thread the encoder calls back on.
        List<Integer> tags = new CopyOnWriteArrayList<>();
        view.setHardEncodeDataCallback((data, param) -> tags.add(param.fmt));
        answerInvite(activity, true);
        assertTrue(view.isVideoHardEncode());
        NativePlayer engine = NativePlayer.current();
        // Up to 20 frames, 200 ms apart. The first encoder output splits into config and IDR and
        // the second gives a P, so three sent units normally need two frames.
        for (int i = 0; i < 20 && engine.getFramesSent() < 3; i++) {
            shadowOf(view.getCamera()).invokePreviewCallback(frame());
            Thread.sleep(200);
        }
        assertEquals(Arrays.asList(2000, 2001, 2002), tags.subList(0, 3));
        // Byte 4 follows the 4-byte start code, so it is the NAL header of the last unit: 0x41, a
        // P slice.
        assertEquals(0x41, engine.getLastFrame()[4]);
    }

    /** Rule: the capture turns and crops by screen orientation and camera; the crop keeps the room's size. */
    @Test
    public void rotationAndCropFollowOrientationAndCamera() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalTextureVideoView view = new LocalTextureVideoView(activity);
        activity.setContentView(view);
        BlockingQueue<Object[]> sent = new LinkedBlockingQueue<>();
        // Set before open so the first frame already uses it. These tests show 2 with the back
        // camera leaving the frame untouched and 1 turning it 180°.
        view.setOrientation(2);
        view.open(new VideoParam(W, H, 15, 1), core((data, p) -> sent.add(new Object[]{data, p.width + "x" + p.height})));
        AppStart.settle(100);
        // Called by hand so the view gets its surface and opens the camera, as a drawn TextureView
        // would.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), W, H);
        AppStart.settle(100);
        byte[] frame = frame();

        Object[] landscapeBack = push(view, frame, sent);
        assertEquals("320x240", landscapeBack[1]);
        // Landscape with a 0° back camera needs no turn and no crop, so the bytes pass through
        // unchanged.
        assertArrayEquals(frame, (byte[]) landscapeBack[0]);

        view.setOrientation(1);
        assertArrayEquals(turned180(frame), (byte[]) push(view, frame, sent)[0]);

        view.doCameraSwitch();
        Object[] front = push(view, frame, sent);
        byte[] f = (byte[]) front[0];
        assertEquals("320x240", front[1]);
        // turned 90°: source rows run along the output's x; crop keeps the middle 180 of 320 source columns
        assertEquals(239, f[0] & 0xff);
        assertEquals(0, f[W - 1] & 0xff);
        // The first plane after Y is V, which holds chroma columns 0–159. The middle 90 of them
        // run from (160 − 90) / 2 = 35 to 124, matching the 180-column luma crop.
        assertEquals(35, f[Y] & 0xff);
        assertEquals(124, f[Y + C - 1] & 0xff);

        // In these orientations the output becomes portrait: 240x320 for 12, and 180x320 for 11
        // with the front camera.
        view.setOrientation(12);
        assertEquals("240x320", push(view, frame, sent)[1]);
        view.setOrientation(11);
        assertEquals("180x320", push(view, frame, sent)[1]);
        view.close();
    }

    /** Rule: encoder output split and tagged 2000 config / 2001 IDR / 2002 P; broken or unknown units wait for a key frame. */
    @Test
    public void encoderUnitsAreTaggedByNalType() {
        List<Integer> tags = new ArrayList<>();
        List<byte[]> units = new ArrayList<>();
        VideoHardEncoded encoded = new VideoHardEncoded(W, H, core((data, p) -> {
            tags.add(p.fmt);
            units.add(data);
        }));
        // The private encoder is reached by reflection so its onEncode can be fed chosen byte
        // arrays without a MediaCodec.
        ViEncoder encoder = ReflectionHelpers.getField(encoded, "viEncoder");
        byte[][] out = {
                {0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2},          // config alone
                {0, 0, 1, 0x67, 1, 0, 0, 1, 0x68, 2, 0, 0, 1, 0x65, 3}, // config + IDR, 3-byte start codes
                {0, 0, 0, 1, 0x41, 4},                              // P
                {1, 2, 3, 4},                                       // not H.264
                {0, 0, 0, 1, 0x41, 5},                              // P dropped: waiting for IDR
                {0, 0, 0, 1, 0x65, 6},                              // IDR
                {0, 0, 0, 1, 0x06, 7},                              // SEI: unknown
                {0, 0, 0, 1, 0x41, 8},                              // P dropped
                {0, 0, 0, 1, 0x65, 9}};                             // IDR
        for (byte[] b : out) {
            encoder.onEncode(b, 0, b.length, 0, W, H);
        }
        // Trace: out[0] gives one 2000. out[1] splits into 2000 (SPS+PPS) and 2001 (IDR). out[2]
        // gives 2002. out[3] starts a wait that drops out[4] until the IDR out[5] gives 2001. The
        // SEI out[6] starts another wait that drops out[7] until out[8] gives 2001.
        assertEquals(Arrays.asList(2000, 2000, 2001, 2002, 2001, 2001), tags);
        assertEquals(12, units.get(0).length);
        // The split cuts at the third start code, so the config unit is the first 10 bytes of
        // out[1], and the IDR keeps its own 3-byte start code.
        assertArrayEquals(Arrays.copyOf(out[1], 10), units.get(1));
        assertArrayEquals(new byte[]{0, 0, 1, 0x65, 3}, units.get(2));
        // The sixth unit is out[8] unchanged; byte 5 is its payload, 9.
        assertEquals(9, units.get(5)[5]);
    }

    /** Opens the teacher's camera invitation, answers it, and gives the preview its surface. */
    private static LocalTextureVideoView answerInvite(LiveActivity activity, boolean accept) throws Exception {
        // Invitation id 2 is the key the tests read back from getInviteAcks.
        NativePlayer.teacher().invite(2, true);
        AppStart.settle(300);
        // In this dialog the negative button accepts and the positive button refuses.
        ShadowDialog.getLatestDialog().findViewById(ResManager.getId(accept ? "gs_negativeButton" : "gs_positiveButton")).performClick();
        AppStart.settle(300);
        LocalTextureVideoView view = (LocalTextureVideoView) LiveRoom.view(activity, "receiverlocalvideoview");
        // The surface callback is invoked directly; after an accept this is what opens the camera
        // for the preview.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), W, H);
        AppStart.settle(300);
        return view;
    }

    /** A video core that hands each sent frame to sink and keeps no camera id. */
    private static IVideoCoreInterface core(BiConsumer<byte[], VideoParam> sink) {
        return new IVideoCoreInterface() {
            public void setVideoSize(Context context, int width, int height) {
            }

            public int sendVideoData(byte[] data, VideoParam p) {
                sink.accept(data, p);
                // Every frame is reported as sent (0), and saveCameraId is ignored, so getCameraId
                // always returns -1.
                return 0;
            }

            public void saveCameraId(int id) {
            }

            public int getCameraId() {
                return -1;
            }
        };
    }

    private static Object[] push(LocalTextureVideoView view, byte[] frame, BlockingQueue<Object[]> sent) throws Exception {
        shadowOf(view.getCamera()).invokePreviewCallback(frame);
        // Waits up to 3 s for the sink to add an entry; a null result fails with "no frame sent".
        Object[] got = sent.poll(3, TimeUnit.SECONDS);
        assertTrue("no frame sent", got != null);
        return got;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 150 checks, 20 ms apart, and the final check decides the assertion.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo i = new Camera.CameraInfo();
        i.facing = facing;
        i.orientation = orientation;
        return i;
    }

    /** YV12 320x240: Y = source row, V = chroma column, U = 200. */
    static byte[] frame() {
        // Luma byte i holds its row i / 320, so f[5 * 320 + 7] = 5. V byte i holds chroma column i
        // % 160, and every U byte is 200.
        byte[] f = new byte[Y * 3 / 2];
        for (int i = 0; i < Y; i++) {
            f[i] = (byte) (i / W);
        }
        for (int i = 0; i < C; i++) {
            f[Y + i] = (byte) (i % (W / 2));
            f[Y + C + i] = (byte) 200;
        }
        return f;
    }

    /** Each plane reversed: the picture turned half a turn. */
    static byte[] turned180(byte[] f) {
        byte[] r = new byte[f.length];
        // Each entry is {offset, length}: Y at 0 for 76800 bytes, V at 76800 for 19200 bytes, U at
        // 96000 for 19200 bytes.
        int[][] planes = {{0, Y}, {Y, C}, {Y + C, C}};
        for (int[] p : planes) {
            for (int i = 0; i < p[1]; i++) {
                // Reversing a whole plane reverses rows and columns together, which is a half
                // turn. For example r[0] = f[Y − 1] = 239, the last row's value.
                r[p[0] + i] = f[p[0] + p[1] - 1 - i];
            }
        }
        return r;
    }
}
