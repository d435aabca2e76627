package com.zalvolio.joker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import butterknife.internal.DebouncingOnClickListener;

import app.click.DebouncedClickListener;
import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.ApiConfig;
import app.stub.StubServer;

/** Test helper: starts the stand-in server, points the app at it, and runs screens as a user would. */
public class AppRun {
    public final StubServer server;
    public final Application app;

    public AppRun() throws Exception {
        server = new StubServer().start();
        // a fresh process: ButterKnife's one-click-per-looper-turn switch (left shut by a turn that an
        // earlier test did not run) starts open, and so does the app's own debounce flag
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        DebouncedClickListener.enabled = true;
        // and FileProvider holds no roots of an earlier test's files directory
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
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
        // answers come later on a loaded or 2-core machine: wait up to three times as long
        long until = System.currentTimeMillis() + 3 * timeoutMs;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** A user's step, which may throw as the tests' helpers do. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * A slow network: the user's steps run, the main looper idling after each, while the stand-in
     * holds its answers; then the answers arrive, when the screens that asked may be gone.
     */
    public void withAnswersHeld(Step... steps) throws Exception {
        synchronized (server.state) {
            for (Step step : steps) {
                step.run();
                idleUntil(() -> false, 300);
            }
        }
        idleUntil(() -> false, 1000);
    }

    /** Runs the call on another thread, as a WebView calls a page's bridge, and fails with what it threw. */
    public static void onBridgeThread(Runnable call) throws Exception {
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        bridge.start();
        bridge.join();
        if (thrown[0] != null) throw new AssertionError("the bridge call threw", thrown[0]);
    }

    /** Waits for the activity to start another one and returns that intent (null if none). */
    public static Intent nextStarted(Activity activity, long timeoutMs) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /**
     * A member known to the stand-in, logged in as the app leaves one after a login (profile saved,
     * API base URL from the landing answer). Returns the stand-in's JSON of the member.
     */
    public JSONObject loggedIn(String phone, double walletCash) throws Exception {
        JSONObject member = server.state.addMember(phone, "Member " + phone);
        member.put("WalletCash", walletCash);
        new UserPrefs(app).saveProfile(new Member(member));
        new AppPrefs(app).setLastLoginPhoneNumber(phone);
        ApiConfig.baseUrl = server.baseUrl();
        return member;
    }

    /** The main screen, as a login opens it. */
    public MainActivity2 main() throws Exception {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, new Intent(app, MainActivity2.class).putExtra("quitGameFlag", "")).setup().get();
        idleUntil(() -> false, 300);
        return main;
    }

    public void stop() {
        server.stop();
    }
}
