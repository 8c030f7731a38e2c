package com.gensee;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.gensee.app.APPAplication;
import com.gensee.common.ServiceType;
import com.gensee.core.PlayerLive;
import com.gensee.entity.PlayParams;
import com.gensee.player.NativePlayer;
import com.gensee.stub.RoomSite;
import com.gensee.stub.StubServer;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.ResManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the live room as the app opens it, joined to the stand-in room site and engine. */
public final class LiveRoom {
    private LiveRoom() {
    }

    /** Wifi, a normal app start, and PlayParams for the stand-in's room. */
    public static PlayParams params(String number) {
        // Returns the running server whose host becomes the room's domain below.
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Bugly's crash handler (set by APPAplication) ends the JVM on a background thread's exception:
        // print it instead, so one test's stray thread can't take the whole run down.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        APPAplication.appStatus = 0;
        // 400 MB free on external storage, above BaseLiveActivity's 300 MB check
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200_000, 100_000, 100_000);
        PlayParams p = new PlayParams();
        p.setDomain(server.host());
        p.setNumber(number);
        p.setServiceType(ServiceType.WEBCAST);
        p.setNickName("小明");
        p.setPlay_type("live");
        return p;
    }

    /**
     * Starts LiveActivity with the params under "GS_INIT_PARAM", then runs 1.5 s of looper time
     * before returning.
     */
    public static ActivityController<LiveActivity> open(PlayParams p) throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("GS_INIT_PARAM", p);
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, i).setup();
        AppStart.settle(1500);
        return controller;
    }

    /** Opens the default room and waits until the engine has joined. */
    public static LiveActivity join() throws InterruptedException {
        // Puts the default room back, so settings an earlier test changed do not carry over.
        RoomSite.reset();
        return joinAsSetUp();
    }

    /** join() into the default room as the test has set it up in RoomSite (after RoomSite.reset()). */
    public static LiveActivity joinAsSetUp() throws InterruptedException {
        if (PlayerLive.getIns().getLiveStatus() != PlayerLive.S_IDLE) {
            PlayerLive.getIns().release(); // a room an earlier test left open would refuse the join
        }
        // The engine current before opening. The join counts only once a different engine is
        // current and in the room.
        NativePlayer before = NativePlayer.current();
        LiveActivity activity = open(params(RoomSite.DEFAULT_NUMBER)).get();
        // Up to 100 rounds of 100 ms looper time. Returns without failing if the room is never
        // joined.
        for (int i = 0; i < 100 && (NativePlayer.current() == before || !NativePlayer.current().isInRoom()); i++) {
            AppStart.settle(100);
        }
        // Lets the looper run another 500 ms after the join, before the test touches the room.
        AppStart.settle(500);
        return activity;
    }

    /** Runs the looper, then waits out the chat/Q&A workers' one batch per second of real time. */
    public static void flush() throws InterruptedException {
        // The 1.3 s real sleep covers one batch of a once-a-second worker, which looper time alone
        // does not move.
        AppStart.settle(200);
        Thread.sleep(1300);
        AppStart.settle(300);
    }

    public static View view(android.app.Activity activity, String name) {
        return activity.findViewById(ResManager.getId(name));
    }

    /** Destroys a room as leaving it does, so its chat worker and engine stop before the next test. */
    public static void leave(android.app.Activity activity) {
        // Runs onDestroy directly, without going through the activity's controller.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** The messages in the room's public chat list, oldest first. */
    public static java.util.List<com.gensee.entity.chat.AbsChatMessage> chatLines(android.app.Activity activity) {
        android.widget.Adapter a = ((android.widget.ListView) view(activity, "public_chat_ly")
                .findViewById(ResManager.getId("gs_chat_lv"))).getAdapter();
        java.util.List<com.gensee.entity.chat.AbsChatMessage> lines = new java.util.ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // Adapter items that are not chat messages are skipped.
            if (a.getItem(i) instanceof com.gensee.entity.chat.AbsChatMessage) {
                lines.add((com.gensee.entity.chat.AbsChatMessage) a.getItem(i));
            }
        }
        return lines;
    }
}
