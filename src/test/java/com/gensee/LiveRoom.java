package com.gensee;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.gensee.app.APPAplication;
import com.gensee.common.ServiceType;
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

import static org.robolectric.Shadows.shadowOf;

/** Test support: the live room as the app opens it, joined to the stand-in room site and engine. */
public final class LiveRoom {
    private LiveRoom() {
    }

    /** Wifi, a normal app start, and PlayParams for the stand-in's room. */
    public static PlayParams params(String number) {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        APPAplication.appStatus = 0;
        PlayParams p = new PlayParams();
        p.setDomain(server.host());
        p.setNumber(number);
        p.setServiceType(ServiceType.WEBCAST);
        p.setNickName("小明");
        p.setPlay_type("live");
        return p;
    }

    public static ActivityController<LiveActivity> open(PlayParams p) throws InterruptedException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("GS_INIT_PARAM", p);
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, i).setup();
        AppStart.settle(1500);
        return controller;
    }

    /** Opens the default room and waits until the engine has joined. */
    public static LiveActivity join() throws InterruptedException {
        RoomSite.reset();
        NativePlayer before = NativePlayer.current();
        LiveActivity activity = open(params(RoomSite.DEFAULT_NUMBER)).get();
        for (int i = 0; i < 50 && (NativePlayer.current() == before || !NativePlayer.current().isInRoom()); i++) {
            AppStart.settle(100);
        }
        AppStart.settle(500);
        return activity;
    }

    public static View view(android.app.Activity activity, String name) {
        return activity.findViewById(ResManager.getId(name));
    }
}
