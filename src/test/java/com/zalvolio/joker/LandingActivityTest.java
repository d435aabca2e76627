/*
 * Starts the app from its launcher intent and checks that LandingActivity leads on to
 * LoginActivity. Before doing so it stores the server's Telegram and WhatsApp contacts in AppPrefs
 * and points ApiConfig.baseUrl at the server. The second test refuses the storage and camera
 * permissions once, marking them as ones that warrant a rationale. It expects the landing page to
 * ask again and then move on to login once they are granted.
 */
package com.zalvolio.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.zalvolio.joker.controller.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.AppPrefs;
import app.util.ApiConfig;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void launcherPassesLandingAndShowsLogin() throws Exception {
        Activity landing = AppRun.start(run.launcher());
        assertEquals(LandingActivity.class, landing.getClass());

        // Allows up to 10 s for the landing page to finish its startup calls and start the next
        // screen.
        Intent next = AppRun.nextStarted(landing, 10000);
        assertNotNull("the landing page started no screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        AppPrefs prefs = new AppPrefs(run.app);
        assertEquals(run.server.state.contactTelegram, prefs.getTelegramContact());
        assertEquals(run.server.state.contactWhatsApp, prefs.getWhatsAppContact());
        // The landing page must have set the API base URL to this server.
        assertEquals(run.server.baseUrl(), ApiConfig.baseUrl);

        Activity login = AppRun.start(next);
        assertEquals(LoginActivity.class, login.getClass());
    }

    @Test
    public void permissionsRefusedOnceAreAskedAgain() throws Exception {
        shadowOf(run.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity landing = AppRun.start(run.launcher());
        // Waits up to 2 s for the landing page's first permission request.
        AppRun.idleUntil(() -> shadowOf(landing).getLastRequestedPermission() != null, 2000);
        for (String permission : shadowOf(landing).getLastRequestedPermission().requestedPermissions) {
            // Marking each asked permission as one that warrants a rationale is the case where a
            // refusal is not final.
            shadowOf(run.app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // The first answer refuses. The second call then asserts that a fresh request was started,
        // and grants it.
        CustomerServiceChatTest.answerPermissions(landing, false);
        CustomerServiceChatTest.answerPermissions(landing, true);
        // Only after the grant does the landing page go on to the login screen.
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(landing, 10000).getComponent().getClassName());
    }
}
