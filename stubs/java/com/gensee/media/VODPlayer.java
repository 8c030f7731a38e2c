// Stand-in for the native replay engine (see the class comment below).
package com.gensee.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.PageInfo;
import com.gensee.entity.VodObject;
import com.gensee.parse.VodChatParse;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.vod.VodMr;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the native replay engine (not available here). play() fetches the recording that
 * the replay site describes (VodObject.getPlayUrl(), served by stub VodSiteStub) and plays it on
 * the main looper's clock: onInit, then every 500 ms of clock onPosition, the page shown at that
 * time (drawn as a PNG to GSDocViewGx.onDocReceivePage, and onPageSize with the page's time as
 * first value, so the chapter list can match it), the chat recorded up
 * to that time (parsed by VodChatParse) and a video frame (to GSVideoView). pause, resume, seekTo,
 * setSpeed and stop act on that clock; the end of the recording reports onPlayStop.
 */
public class VODPlayer extends GSOLPlayer {
    private static final String TAG = "VODPlayer";
    private static final int TICK = 500;
    private static final int FRAME_W = 160;
    private static final int FRAME_H = 120;
    private static final int IDLE = 0, LOADING = 1, PLAYING = 2, PAUSED = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GSVideoView videoView;
    private GSDocViewGx docView;
    private OnOLPlayListener listener;
    private int state = IDLE;
    private int generation;
    private int percent = 100;

    private int duration;
    private boolean haveVideo;
    private boolean videoStarted;
    private final List<Page> pages = new ArrayList<Page>();
    private List<ChatMsg> chats = new ArrayList<ChatMsg>();
    private int basePos;
    private long baseTime;
    private int curPage;
    private long chatDelivered;

    private static class Page {
        int docId, pageId, time, width, height, color;
        String docName, title;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            report(position());
            if (state == PLAYING) {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public void setGSVideoView(GSVideoView view) {
        videoView = view;
    }

    public void setGSDocViewGx(GSDocViewGx view) {
        docView = view;
    }

    public void play(String vodId, OnOLPlayListener l, String param, boolean isLocal) {
        stopPlay();
        listener = l;
        state = LOADING;
        final int gen = ++generation;
        VodObject vodObject = VodMr.getIns().getVodObjById(vodId);
        final String url = vodObject == null ? null : vodObject.getPlayUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = url == null ? null : fetch(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen == generation) {
                            onLoaded(body);
                        }
                    }
                });
            }
        }).start();
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
            return null;
        }
    }

    private void onLoaded(String body) {
        List<DocInfo> docs = new ArrayList<DocInfo>();
        try {
            JSONObject json = new JSONObject(body);
            if (json.optInt("code", -1) != 0) {
                throw new IllegalStateException("code " + json.optInt("code", -1));
            }
            duration = json.getInt("duration");
            haveVideo = json.optBoolean("video");
            pages.clear();
            JSONArray docArray = json.optJSONArray("docs");
            for (int i = 0; docArray != null && i < docArray.length(); i++) {
                JSONObject doc = docArray.getJSONObject(i);
                JSONArray pageArray = doc.getJSONArray("pages");
                List<PageInfo> pageInfos = new ArrayList<PageInfo>();
                for (int j = 0; j < pageArray.length(); j++) {
                    JSONObject p = pageArray.getJSONObject(j);
                    Page page = new Page();
                    page.docId = doc.getInt("id");
                    page.pageId = j;
                    page.docName = doc.optString("name");
                    page.time = p.getInt("ts");
                    page.title = p.optString("title");
                    page.width = p.optInt("w", 800);
                    page.height = p.optInt("h", 600);
                    page.color = (int) Long.parseLong(p.optString("color", "ffffff"), 16);
                    pages.add(page);
                    pageInfos.add(new PageInfo(page.time, page.title));
                }
                docs.add(new DocInfo(doc.getInt("id"), doc.optString("name"), doc.optInt("type"), pageInfos));
            }
            Collections.sort(pages, new Comparator<Page>() {
                @Override
                public int compare(Page a, Page b) {
                    return a.time - b.time;
                }
            });
            VodChatParse chatParse = new VodChatParse();
            chatParse.parse(json.optString("chat", "<chats/>"));
            chats = chatParse.getChatMsgs() == null ? new ArrayList<ChatMsg>() : chatParse.getChatMsgs();
        } catch (Exception e) {
            GenseeLog.w(TAG, "play failed: " + e);
            state = IDLE;
            if (listener != null) {
                listener.onError(7);
            }
            return;
        }
        basePos = 0;
        baseTime = SystemClock.uptimeMillis();
        curPage = -1;
        chatDelivered = -1;
        videoStarted = false;
        state = PLAYING;
        OnOLPlayListener l = listener;
        l.onInit(0, haveVideo, duration, docs);
        if (state == PLAYING && listener == l) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    private int position() {
        if (state != PLAYING) {
            return basePos;
        }
        long pos = basePos + (SystemClock.uptimeMillis() - baseTime) * percent / 100;
        return (int) Math.min(pos, duration);
    }

    /** Moves the clock's origin to the current position, so a change of speed or state counts from here. */
    private void rebase() {
        basePos = position();
        baseTime = SystemClock.uptimeMillis();
    }

    private void report(int pos) {
        if (listener == null) {
            return;
        }
        int page = -1;
        for (int i = 0; i < pages.size() && pages.get(i).time <= pos; i++) {
            page = i;
        }
        if (page != curPage && page >= 0) {
            curPage = page;
            Page p = pages.get(page);
            showPage(p);
            listener.onPageSize(p.time, p.width, p.height);
        }
        List<ChatMsg> due = new ArrayList<ChatMsg>();
        for (ChatMsg msg : chats) {
            if (msg.getTimeStamp() > chatDelivered && msg.getTimeStamp() <= pos) {
                due.add(msg);
            }
        }
        if (pos > chatDelivered) {
            chatDelivered = pos;
        }
        if (!due.isEmpty()) {
            listener.onChat(due);
        }
        if (haveVideo && videoView != null) {
            videoView.onReceiveFrame(frame(pos), FRAME_W, FRAME_H);
            if (!videoStarted) {
                videoStarted = true;
                listener.onVideoStart();
            }
        }
        listener.onPosition(pos);
        if (state == PLAYING && pos >= duration) {
            state = IDLE;
            handler.removeCallbacks(tick);
            listener.onPlayStop();
        }
    }

    /** Draws the page (its colour, title and number) as a PNG and hands it to the doc view. */
    private void showPage(Page page) {
        if (docView == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xff000000 | page.color);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff333333);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(page.height / 10f);
        canvas.drawText(page.title, page.width / 2f, page.height / 2f, paint);
        paint.setTextSize(page.height / 24f);
        canvas.drawText(page.docName + "  " + (page.pageId + 1), page.width / 2f, page.height * 0.85f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        docView.onDocReceivePage(page.docId, page.pageId, page.width, page.height, out.toByteArray());
    }

    /** An RGB565 frame: dark grey with a blue bar as long as the part played. */
    private byte[] frame(int pos) {
        byte[] data = new byte[FRAME_W * FRAME_H * 2];
        int bar = duration <= 0 ? 0 : (int) ((long) FRAME_W * pos / duration);
        for (int y = 0; y < FRAME_H; y++) {
            for (int x = 0; x < FRAME_W; x++) {
                int c = (y > FRAME_H - 16 && x < bar) ? 0x32DF : 0x2945;
                int i = (y * FRAME_W + x) * 2;
                data[i] = (byte) c;
                data[i + 1] = (byte) (c >> 8);
            }
        }
        return data;
    }

    public void pause() {
        if (state == PLAYING) {
            rebase();
            state = PAUSED;
            handler.removeCallbacks(tick);
            listener.onPlayPause();
        }
    }

    public void resume() {
        if (state == PAUSED) {
            baseTime = SystemClock.uptimeMillis();
            state = PLAYING;
            listener.onPlayResume();
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    public void seekTo(int position) {
        if (state != PLAYING && state != PAUSED) {
            return;
        }
        basePos = Math.max(0, Math.min(position, duration));
        baseTime = SystemClock.uptimeMillis();
        listener.onSeek(basePos);
        report(basePos);
    }

    public void setSpeed(PlaySpeed speed, OnTaskRet ret) {
        rebase();
        percent = speed.percent;
        if (ret != null) {
            ret.onTaskRet(true, 0, null);
        }
    }

    /** Stops without a callback: the app reports its own stop, the end of the recording reports onPlayStop. */
    public void stop() {
        stopPlay();
    }

    private void stopPlay() {
        generation++;
        handler.removeCallbacks(tick);
        state = IDLE;
    }

    public void release() {
        stopPlay();
        listener = null;
        videoView = null;
        docView = null;
    }
}
