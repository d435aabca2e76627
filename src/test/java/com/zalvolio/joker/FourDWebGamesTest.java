/*
 * Checks the two web-game screens, Wv4DJokerWebActivity and WvGrandTigerWebActivity. It covers
 * which activity a game-menu tap or a quitGameFlag replay starts, the session that WebGameApi
 * records for the member, the URL the WebView loads, and that leaving the game stores the member's
 * wallet balance in UserPrefs. setUp gives the logged-in member the extra password, security code
 * and Grand Tiger access fields and saves that profile before any screen starts. session() is null
 * until an enter call opens a session, and it must be null again once the game is left.
 */
package com.zalvolio.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvolio.joker.controller.Wv4DJokerWebActivity;
import com.zalvolio.joker.controller.WvGrandTigerWebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.model.Member;
import app.session.UserPrefs;
import app.stub.WebGameApi;

/** The 4D Joker and Grand Tiger web games, opened from the game menu or replayed by the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FourDWebGamesTest {
    private AppRun run;
    /**
     * Kept as a field so that tests can change WalletCash or IsGrandTigerAccess on it during a
     * test. The assertions expect the app to pick up the new values.
     */
    private JSONObject member;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        member = run.loggedIn("60123000008", 100);
        member.put("MemberExtPwd", "pw8").put("MemberExtSecCode", "sec8").put("IsGrandTigerAccess", true);
        // Saving the profile first lets the game screens read the password, security code and
        // access flag that were just added.
        new UserPrefs(run.app).saveProfile(new Member(member));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private JSONObject session() {
        // Looks the session up by member id. It is null when no session is open.
        return WebGameApi.of(run.server).sessions.get(member.optInt("Id"));
    }

    @Test
    public void jokerWebEntersLoadsAndQuitsStoringBalance() throws Exception {
        MainActivity2 main = GameMenuTest.gameTab(run);
        MainScreenTest.tap(main, R.id.img_4d_bet);
        Intent next = AppRun.nextStarted(main, 5000);
        assertEquals(Wv4DJokerWebActivity.class.getName(), next.getComponent().getClassName());
        Activity web = AppRun.start(next);
        assertTrue("no /4dWeb/Enter", AppRun.idleUntil(() -> session() != null, 5000));
        assertEquals("4D_WEB", session().getString("webType"));
        String url = shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl();
        // The query carries the member code as a, the password as b, the security code as c, and
        // lang=0.
        assertTrue(url, url.contains("a=" + member.getString("MemberCode") + "&b=pw8&c=sec8&lang=0"));

        member.put("WalletCash", 73.5); // what the member won or spent in the game
        // Pressing the back key on the web activity is what ends the game here.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("not left", AppRun.idleUntil(web::isFinishing, 5000));
        // The 73.5 set above must end up in the stored profile, so leaving the game refreshes the
        // balance. It is compared as a float.
        assertEquals(73.5f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);
        assertEquals(null, session());
    }

    @Test
    public void lastPageReplayReopensJokerWeb() throws Exception {
        // The quitGameFlag "WEB_VIEW|4D_WEB" must make MainActivity2 start the 4D web screen at
        // once and mark it with isFromLastPageFlag.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class,
                new Intent(run.app, MainActivity2.class).putExtra("quitGameFlag", "WEB_VIEW|4D_WEB")).setup().get();
        Intent next = AppRun.nextStarted(main, 3000);
        assertEquals(Wv4DJokerWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromLastPageFlag", false));
    }

    @Test
    public void grandTigerPageBackQuitsStoringBalance() throws Exception {
        MainActivity2 main = GameMenuTest.gameTab(run);
        MainScreenTest.tap(main, R.id.img_gt_bet);
        Intent next = AppRun.nextStarted(main, 5000);
        assertEquals(WvGrandTigerWebActivity.class.getName(), next.getComponent().getClassName());
        Activity web = AppRun.start(next);
        assertTrue("no /4dWeb/Enter", AppRun.idleUntil(() -> session() != null, 5000));
        assertEquals("GRAND_TIGER", session().getString("webType"));

        member.put("WalletCash", 12.25);
        // the page calls Android.back() (on the WebView's bridge thread)
        Object bridge = shadowOf((WebView) web.findViewById(R.id.wv)).getJavascriptInterface("Android");
        Thread page = new Thread(() -> {
            try {
                bridge.getClass().getMethod("back").invoke(bridge);
            } catch (Exception e) {
                // An exception here ends only this thread. The test then fails on the isFinishing
                // poll below.
                throw new IllegalStateException(e);
            }
        });
        page.start();
        page.join();
        assertTrue("not left", AppRun.idleUntil(web::isFinishing, 5000));
        assertEquals(12.25f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);
    }

    @Test
    public void grandTigerRefusedOnReplayAlertsAndExits() throws Exception {
        // With access withdrawn, the replay still starts the web screen, which must alert, lead to
        // ExitActivity on OK, and leave no session behind.
        member.put("IsGrandTigerAccess", false); // the server withdrew the access
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class,
                new Intent(run.app, MainActivity2.class).putExtra("quitGameFlag", "WEB_VIEW|GRAND_TIGER")).setup().get();
        Activity web = AppRun.start(AppRun.nextStarted(main, 3000));
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This game is not open to your account.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent exit = AppRun.nextStarted(web, 2000);
        assertNotNull(exit);
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertEquals(null, session());
    }
}
