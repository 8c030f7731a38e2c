package com.gensee;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gensee.stub.StubServer;
import com.gensee.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the stand-in servers, then the launcher activity with the real
 * Application; lets the clock run, follows each activity that is started and saves a PNG of each
 * screen under target/screens/. Run: mvn -B test -Dtest=AppStart; the system property app.activity names
 * another launcher activity (-Dapp.activity=com.gensee.ui.MainActivity), WelcomeActivity when none is given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the splash starts, so it goes on without stopping at the permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(Class.forName(System.getProperty("app.activity",
                WelcomeActivity.class.getName())).asSubclass(Activity.class)).setup().get();
        // Follows at most 8 screens. Stops when a screen starts nothing, because
        // getNextStartedActivity() then gives null.
        for (int screen = 1; activity != null && screen <= 8; screen++) {
            settle(3000);
            save(activity, screen);
            // Each started intent is handed out once, so the next call sees only starts made after
            // it.
            Intent next = shadowOf(app).getNextStartedActivity();
            System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName()
                    + (next == null ? "" : " -> " + next.getComponent()));
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Lets the main looper's clock run while background threads (HTTP) finish. */
    public static void settle(long millis) throws InterruptedException {
        // Each step advances the looper 100 ms and sleeps 20 ms of real time. settle(3000) is 30
        // steps, about 600 ms of wall clock.
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static void save(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has width 0, and a bitmap 0 pixels wide cannot be created.
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir,
                screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
