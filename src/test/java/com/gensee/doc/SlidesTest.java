/*
 * Robolectric tests, with native graphics so drawn pixels can be read, of the document view. Two
 * tests join a live room or start a replay and read pixels of the room's doc view after pages and
 * annotations arrive; the rest drive a standalone 400x300 Doc through onDocReceivePage,
 * onDocReceiveAnno and synthetic touch and pinch events, checking reported page bounds, annotation
 * classes per type code, per-page annotations and undo and redo. Helpers build single-colour PNG
 * pages, render a view to a bitmap and build multi-pointer MotionEvents.
 */
package com.gensee.doc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.AppStart;
import com.gensee.LiveRoom;
import com.gensee.core.GSLive;
import com.gensee.core.PlayerLive;
import com.gensee.entity.PlayParams;
import com.gensee.pdu.AbsAnno;
import com.gensee.pdu.AnnoAction;
import com.gensee.pdu.AnnoCircle;
import com.gensee.pdu.AnnoFreepen;
import com.gensee.pdu.AnnoFreepenEx;
import com.gensee.pdu.AnnoLine;
import com.gensee.pdu.AnnoLineEx;
import com.gensee.pdu.AnnoPointer;
import com.gensee.pdu.AnnoPointerEx;
import com.gensee.pdu.AnnoRect;
import com.gensee.pdu.AnnoText;
import com.gensee.pdu.IGSDocView;
import com.gensee.player.NativePlayer;
import com.gensee.taskret.OnTaskRet;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.VodActivity;
import com.gensee.utils.ResManager;
import com.gensee.view.GSDocViewGx;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlidesTest {
    /**
     * Corner points (20,20) and (100,80) in page coordinates; the left side x=20 crosses y=50,
     * where the pixel checks sample.
     */
    private static final float[] RECT = {20, 20, 100, 80};
    /**
     * Set only by tests that join a room, so leave releases the player just for them.
     */
    private LiveActivity room;

    /** A doc view laid out at 400x300 that keeps the page bounds it reports. */
    static class Doc extends GSDocViewGx {
        /**
         * A copy of the last reported page bounds, so the test reads the value as it was at report
         * time.
         */
        RectF bound;

        Doc() {
            super(RuntimeEnvironment.getApplication());
            setBackgroundColor(Color.GRAY);
            // Measured and laid out by hand, so the view has its 400x300 size without being
            // attached to a window.
            measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            layout(0, 0, 400, 300);
        }

        @Override
        public void onDocBound(RectF rect, int w, int h) {
            bound = new RectF(rect);
        }
    }

    /**
     * A 200x100 page of one colour, matching the page size passed with it.
     */
    static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Draws the view into a bitmap of its own size; getPixel then reflects what the view would
     * show.
     */
    static Bitmap pixels(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * xy holds one x,y pair per pointer, with ids 0 to n-1; the trailing obtain arguments are meta
     * state, button state, x and y precision 1, device 0, edge flags, touchscreen source and
     * flags.
     */
    static MotionEvent ev(long down, long t, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = 1;
            pc[i].size = 1;
        }
        return MotionEvent.obtain(down, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** One finger down at the first point, moved through the others, up at the last; after is added to the clock. */
    static void touch(View v, long after, float... xy) {
        long t = SystemClock.uptimeMillis() + after;
        int n = xy.length / 2;
        // Makes n+1 events 20 ms apart: DOWN at the first point, MOVE through the rest, and UP
        // repeating the last point via Math.min. Example: (40,40, 100,60, 160,80) gives DOWN,
        // MOVE, MOVE, UP at (160,80); a single point gives DOWN and UP, a tap.
        for (int i = 0; i <= n; i++) {
            int k = Math.min(i, n - 1) * 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares downTime t; after shifts the whole gesture, so two taps with
            // after 0 and 100 start 100 ms apart and can read as a double tap.
            v.dispatchTouchEvent(ev(t, t + 20 * i, action, xy[k], xy[k + 1]));
        }
    }

    /** Two fingers spread on a horizontal line around (cx, cy) from span to span * factor. */
    static void pinch(View v, float cx, float cy, float span, float factor) {
        long t = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action, marking the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        float h = span / 2;
        v.dispatchTouchEvent(ev(t, t, MotionEvent.ACTION_DOWN, cx - h, cy));
        v.dispatchTouchEvent(ev(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, cx - h, cy, cx + h, cy));
        for (int i = 1; i <= 5; i++) {
            // The half distance grows linearly: span 200 and factor 2 give 120, 140, 160, 180 and
            // 200 for i = 1 to 5, ending at a 400-pixel span.
            h = span * (1 + (factor - 1) * i / 5) / 2;
            v.dispatchTouchEvent(ev(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx - h, cy, cx + h, cy));
        }
        // The second finger lifts first, then the first finger ends the gesture at its last
        // position.
        v.dispatchTouchEvent(ev(t, t + 130, MotionEvent.ACTION_POINTER_UP | second, cx - h, cy, cx + h, cy));
        v.dispatchTouchEvent(ev(t, t + 140, MotionEvent.ACTION_UP, cx - h, cy));
    }

    @After
    public void leave() {
        if (room != null) {
            PlayerLive.getIns().release();
        }
    }

    /** The teacher's page and annotation reach the room's doc view and show at the page's scale. */
    @Test
    public void teachersPageAndAnnotationShowInTheRoom() throws Exception {
        room = LiveRoom.join();
        GSDocViewGx doc = (GSDocViewGx) LiveRoom.view(room, "docView");
        View placeholder = LiveRoom.view(room, "relDef");
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        // The placeholder must hide once the teacher's page arrives.
        NativePlayer.teacher().showDoc(1, "课件", 1, 200, 100, png(Color.BLUE));
        AppStart.settle(200);
        assertEquals(View.GONE, placeholder.getVisibility());
        // s scales page coordinates to view pixels with the page filling the view width; edge, mid
        // and y are the page points x=20, x=60 and y=50.
        float s = doc.getWidth() / 200f;
        int edge = (int) (20 * s), mid = (int) (60 * s), y = (int) (50 * s);
        assertEquals(Color.BLUE, pixels(doc).getPixel(mid, y));
        // Just below the page's bottom edge the view shows the doc background colour from
        // resources.
        assertEquals(room.getResources().getColor(ResManager.getColorId("doc_default_bg")),
                pixels(doc).getPixel(mid, (int) (100 * s) + 10));

        // Type 6 makes a rectangle; its outline covers (edge, y) while the inside at (mid, y)
        // stays blue.
        NativePlayer.teacher().annotate(1, 1, 6, 11, Color.RED, 4, RECT, null);
        AppStart.settle(100);
        assertEquals(Color.RED, pixels(doc).getPixel(edge, y));
        assertEquals(Color.BLUE, pixels(doc).getPixel(mid, y));
        NativePlayer.teacher().removeAnno(1, 1, 11);
        AppStart.settle(100);
        assertEquals(Color.BLUE, pixels(doc).getPixel(edge, y));
        NativePlayer.teacher().annotate(1, 1, 6, 12, Color.RED, 4, RECT, null);
        AppStart.settle(100);
        assertEquals(Color.RED, pixels(doc).getPixel(edge, y));
        // A type 3 record with id 0 clears all annotations of the page, including the rectangle
        // re-added as id 12.
        NativePlayer.teacher().annotate(1, 1, 3, 0, 0, 0, null, null);
        AppStart.settle(100);
        assertEquals(Color.BLUE, pixels(doc).getPixel(edge, y));
        // A type 1 pointer at page point (60,50) covers (mid, y) with its dot.
        NativePlayer.teacher().annotate(1, 1, 1, 13, Color.RED, 4, new float[]{60, 50}, null);
        AppStart.settle(100);
        assertEquals(Color.RED, pixels(doc).getPixel(mid, y)); // the pointer's dot sits on its point
    }

    /** Replay: the replay room's doc view shows the recording's page of the current time. */
    @Test
    public void replayShowsThePageOfThePlayedTime() throws Exception {
        PlayParams p = LiveRoom.params("20240601");
        p.setPlay_type("vod");
        p.setJoinPwd("888888");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startLive starts the replay screen from the host; its Intent builds VodActivity below.
        GSLive.getIns().startLive(host, p);
        VodActivity replay = Robolectric.buildActivity(VodActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        AppStart.settle(1000);
        GSDocViewGx doc = (GSDocViewGx) LiveRoom.view(replay, "docView");
        assertEquals(View.GONE, ((View) doc.getParent()).findViewById(ResManager.getId("relDef")).getVisibility());
        // The corner pixel differs after 61 s of main-looper time, showing that the view follows
        // the page for the played time.
        assertEquals(0xFFFFF3D6, pixels(doc).getPixel(2, 2));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(0xFFDCEFFF, pixels(doc).getPixel(2, 2));
    }

    /** A double tap goes full screen; there a tap shows the bars for 3 s; after a pinch a double tap fits again. */
    @Test
    public void tapsShowTheBarsAndDoubleTapsGoFullScreenOrBackToFit() throws Exception {
        room = LiveRoom.join();
        GSDocViewGx doc = (GSDocViewGx) LiveRoom.view(room, "docView");
        View rightBar = ((View) doc.getParent()).findViewById(ResManager.getId("ll_float_right_bar"));
        View title = LiveRoom.view(room, "titleLayout");
        NativePlayer.teacher().showDoc(1, "课件", 1, 200, 100, png(Color.BLUE));
        // A double tap asks for landscape.
        touch(doc, 0, 100, 100);
        touch(doc, 100, 100, 100);
        AppStart.settle(400);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());

        // Robolectric does not rotate on its own, so the landscape qualifier is set and the
        // configuration change delivered by hand.
        RuntimeEnvironment.setQualifiers("+land");
        room.onConfigurationChanged(room.getResources().getConfiguration());
        // Waiting past 3 s lets any shown bars hide again.
        AppStart.settle(3500);
        int fullMode = room.getUIMode();
        // Full screen shows the page at height fit, aligned left.
        assertEquals(IGSDocView.SHOW_ADPT_HEIGHT_ALIGN_LEFT, doc.getShowMode());
        assertEquals(View.GONE, rightBar.getVisibility());
        touch(doc, 0, 100, 100);
        AppStart.settle(400);
        assertEquals(View.VISIBLE, rightBar.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
        AppStart.settle(3500);
        assertEquals(View.GONE, rightBar.getVisibility());
        assertEquals(View.GONE, title.getVisibility());

        // Spreading two fingers to twice their span enters drag-scale; the following double tap
        // only refits, keeping the show mode and the full-screen UI mode.
        pinch(doc, doc.getWidth() / 2f, doc.getHeight() / 2f, 200, 2);
        assertTrue(doc.isDragScale());
        touch(doc, 0, 100, 100);
        touch(doc, 100, 100, 100);
        AppStart.settle(400);
        assertFalse(doc.isDragScale());
        assertEquals(IGSDocView.SHOW_ADPT_HEIGHT_ALIGN_LEFT, doc.getShowMode());
        assertEquals(fullMode, room.getUIMode());
    }

    /** Each show mode places a 200x100 page in a 400x300 view; a pinch zooms about the fingers up to 4x the fit and back. */
    @Test
    public void showModesFitThePageAndPinchZoomStaysInBounds() {
        Doc doc = new Doc();
        doc.onDocReceivePage(1, 1, 200, 100, png(Color.BLUE));
        Runnable[] show = {doc::showAdaptView, doc::showFillView, doc::showSourceScall, doc::showAdaptViewWidth,
                doc::showAdaptViewHeight, doc::showAdaptViewWidthAlignTop, doc::showAdaptViewHeightAlignLeft};
        // Expected bounds per show-mode index for a 200x100 page in 400x300: fit scale min(2, 3) =
        // 2 gives 400x200 centred, top (300-200)/2 = 50; fill scale 3 gives 600x300, left -100;
        // source size is centred at (100,100); width fit equals fit, height fit equals fill; the
        // aligned modes pin the page to 0,0.
        RectF[] bounds = {new RectF(0, 50, 400, 250), new RectF(-100, 0, 500, 300), new RectF(100, 100, 300, 200),
                new RectF(0, 50, 400, 250), new RectF(-100, 0, 500, 300), new RectF(0, 0, 400, 200), new RectF(0, 0, 600, 300)};
        for (int mode = 0; mode < show.length; mode++) {
            show[mode].run();
            // Each show method sets the mode equal to its index in show.
            assertEquals(mode, doc.getShowMode());
            assertEquals("mode " + mode, bounds[mode], doc.bound);
        }
        doc.showAdaptViewWidthAlignTop();
        assertFalse(doc.isDragScale());

        // Asks for 20x about the page centre, but the width stops at 1600, four times the
        // 400-pixel fit.
        pinch(doc, 200, 100, 200, 20);
        assertTrue(doc.isDragScale());
        assertEquals(1600, doc.bound.width(), 0.5);
        // After zooming, the page still spans the whole view width and starts at or above the top.
        assertTrue(doc.bound.toString(), doc.bound.left <= 0 && doc.bound.right >= 400 && doc.bound.top <= 0);
        // Dragging right and down by 1000 is clamped so left and top stay at 0.
        touch(doc, 0, 200, 150, 1200, 1150);
        assertEquals(new RectF(0, 0, 1600, 800), doc.bound);
        // Pinching in by 0.1 from a 2000 span returns to the 400x200 width fit at the top.
        pinch(doc, 200, 100, 2000, 0.1f);
        assertEquals(new RectF(0, 0, 400, 200), doc.bound);
    }

    /** The record type codes make their annotation classes; pens continue by id; cleaners and removals act; each page keeps its own. */
    @Test
    public void annotationRecordsMakeTheirTypesPerPage() {
        Doc doc = new Doc();
        doc.onDocReceivePage(1, 1, 200, 100, png(Color.BLUE));
        // Type codes pair with the expected classes by index; codes 0 and 10 create nothing; each
        // record uses id 100 + code.
        int[] codes = {1, 2, 4, 19, 5, 22, 6, 20, 7, 8, 21, 9, 17, 16, 18, 0, 10};
        Class<?>[] classes = {AnnoPointer.class, AnnoFreepen.class, AnnoText.class, AnnoText.class, AnnoCircle.class,
                AnnoCircle.class, AnnoRect.class, AnnoRect.class, AnnoLine.class, AnnoLineEx.class, AnnoLineEx.class,
                AnnoPointerEx.class, AnnoPointerEx.class, AnnoFreepenEx.class, AnnoFreepenEx.class, null, null};
        for (int code : codes) {
            doc.onDocReceiveAnno(1, 1, code, 100 + code, 5, Color.RED, 4, RECT, "A");
        }
        for (int i = 0; i < codes.length; i++) {
            AbsAnno a = doc.getDocPage().findAnno(100 + codes[i]);
            assertEquals("type " + codes[i], classes[i], a == null ? null : a.getClass());
            // Each created annotation keeps the type code it came with.
            assertTrue(a == null || a.getType() == codes[i]);
        }
        assertTrue(((AnnoFreepenEx) doc.getDocPage().findAnno(118)).isHighLight());
        assertFalse(((AnnoFreepenEx) doc.getDocPage().findAnno(116)).isHighLight());

        // RECT gave the pen two points; a record with the same id and one point appends it, giving
        // 3, and a record with null points adds none and sets step type 3.
        doc.onDocReceiveAnno(1, 1, 16, 116, 5, Color.RED, 4, new float[]{120, 90}, null);
        doc.onDocReceiveAnno(1, 1, 16, 116, 5, Color.RED, 4, null, null);
        AnnoFreepenEx pen = (AnnoFreepenEx) doc.getDocPage().findAnno(116);
        assertEquals(3, pen.getPoints().length);
        assertEquals(3, pen.getStepType());
        // A removal by id and a type 3 record with id 107 each drop one annotation, so 15 created
        // become 13.
        doc.onDocRemoveAnno(1, 1, 106);
        doc.onDocReceiveAnno(1, 1, 3, 107, 5, 0, 0, null, null);
        assertNull(doc.getDocPage().findAnno(106));
        assertNull(doc.getDocPage().findAnno(107));
        assertEquals(13, doc.getDocPage().getAnnos().size());

        // A record for page 2 while page 1 shows does not reach page 1 but is held until page 2
        // arrives.
        doc.onDocReceiveAnno(1, 2, 6, 11, 5, Color.RED, 4, RECT, null);
        assertNull(doc.getDocPage().findAnno(11));
        doc.onDocReceivePage(1, 2, 200, 100, png(Color.BLUE));
        assertEquals(1, doc.getDocPage().getAnnos().size());
        // View point (40,100) lies on the rectangle's left edge once page coordinates are scaled
        // by 2 and shifted down 50, as in the fit bounds.
        assertEquals(Color.RED, pixels(doc).getPixel(40, 100));
        doc.onDocReceiveAnno(1, 2, 3, 0, 5, 0, 0, null, null);
        assertEquals(Color.BLUE, pixels(doc).getPixel(40, 100));
        // Returning to page 1 brings back its own 13 annotations.
        doc.onDocReceivePage(1, 1, 200, 100, png(Color.BLUE));
        assertEquals(13, doc.getDocPage().getAnnos().size());
    }

    /** Strokes drawn in ANNO mode are sent and can be undone and redone (resent step by step); a page switch clears the steps. */
    @Test
    public void undoAndRedoStepsArePerPage() {
        final Doc doc = new Doc();
        final List<String> sent = new ArrayList<>();
        // Records each send and delete, gives sent annotations ids from 501 up, reports success at
        // once, and feeds receive and remove callbacks back into the same view.
        doc.setAnnoAction(new AnnoAction() {
            long nextId = 500;

            @Override
            public void sendAnno(AbsAnno anno, OnTaskRet ret) {
                sent.add("send" + (anno instanceof AnnoFreepenEx ? ((AnnoFreepenEx) anno).getStepType() : ""));
                anno.setId(++nextId);
                if (ret != null) {
                    ret.onTaskRet(true, 0, "");
                }
            }

            @Override
            public void deleteAnno(AbsAnno anno, boolean notify) {
                sent.add("delete");
            }

            @Override
            public void onDocReceiveAnno(int docId, int pageId, AbsAnno anno) {
                doc.onDocReceiveAnno(docId, pageId, anno);
            }

            @Override
            public void onDocRemoveAnno(int docId, int pageId, long annoId) {
                doc.onDocRemoveAnno(docId, pageId, annoId);
            }
        });
        doc.onDocReceivePage(1, 1, 200, 100, png(Color.BLUE));
        // ANNO mode makes touches draw strokes instead of panning.
        doc.setCtrlMode(CtrlMode.ANNO);
        touch(doc, 0, 40, 40, 100, 60, 160, 80);
        assertEquals(1, doc.getDocPage().getAnnos().size());
        assertEquals(3, ((AnnoFreepenEx) doc.getDocPage().getAnnos().get(0)).getPoints().length);
        assertEquals(Color.RED, pixels(doc).getPixel(100, 60));
        assertEquals(1, doc.getUndoStackSize());

        doc.undoStep();
        assertTrue(doc.getDocPage().getAnnos().isEmpty());
        assertEquals(Color.BLUE, pixels(doc).getPixel(100, 60));
        doc.redoStep();
        assertEquals(1, doc.getDocPage().getAnnos().size());
        assertEquals(Color.RED, pixels(doc).getPixel(100, 60));
        // The first stroke is sent as step 0; undo deletes it; redo sends it again in steps 1, 2
        // and 3.
        assertEquals("[send0, delete, send1, send2, send3]", sent.toString());
        doc.undoStep();
        assertEquals(1, doc.getRedoStackSize());

        // Switching page empties the redo stack, so the next redo does nothing and page 1 comes
        // back without annotations.
        doc.onDocReceivePage(1, 2, 200, 100, png(Color.BLUE));
        assertEquals(0, doc.getRedoStackSize());
        doc.redoStep();
        doc.onDocReceivePage(1, 1, 200, 100, png(Color.BLUE));
        assertTrue(doc.getDocPage().getAnnos().isEmpty());
    }
}
