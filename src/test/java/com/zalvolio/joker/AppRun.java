package com.zalvolio.joker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.session.AppPrefs;
import app.stub.StubServer;

/** Test helper: starts the stand-in server, points the app at it, and runs screens as a user would. */
public class AppRun {
    public final StubServer server;
    public final Application app;

    public AppRun() throws Exception {
        server = new StubServer().start();
        app = RuntimeEnvironment.getApplication();
        // the host's part: on a device FirebaseInitProvider starts Firebase before the app runs
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app);
        // the app's own setting, read by LandingActivity
        new AppPrefs(app).setNewDomainUrlPath(server.baseUrl());
        // the user taps "allow" on the permission requests
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** The manifest's launcher intent. */
    public Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long until = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Waits for the activity to start another one and returns that intent (null if none). */
    public static Intent nextStarted(Activity activity, long timeoutMs) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    public void stop() {
        server.stop();
    }
}
