/*
 * Robolectric tests of the Game tab menu: which fragment or activity each item opens, the floating
 * menu's lobby and soccer entries, and how the 4D and Grand Tiger web games fetch the member's
 * profile when the saved game login is missing. gameTab is shared with other test classes; opens
 * checks that an in-app screen comes to the front and that back returns to the Game tab, and
 * started reports which activity a click launched. Each test gets its own AppRun and a member
 * logged in through it.
 */
package com.zalvolio.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zalvolio.joker.controller.Result4DActivity;
import com.zalvolio.joker.controller.WebViewActivity;
import com.zalvolio.joker.controller.Wv4DJokerWebActivity;
import com.zalvolio.joker.controller.WvGrandTigerWebActivity;
import com.zalvolio.joker.ui.bethistroy.BetHistoryFragment;
import com.zalvolio.joker.ui.game.GameFragment;
import com.zalvolio.joker.ui.report4D.Report4DFragment;
import com.zalvolio.joker.ui.termcondition.TermConditionFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.football.ui.FootballFragment;
import app.model.Member;
import app.session.UserPrefs;
import app.ui.live.LiveGameFragment;
import app.ui.slot.SlotListFragment;

/** The Game tab's menu: the screens it opens, the floating lobby menu and the 4D web games' profile refresh. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    private AppRun run;
    /**
     * The server's record of the logged-in member; its MemberExt fields are compared with the
     * saved profile after the refresh.
     */
    private JSONObject member;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        member = run.loggedIn("0123456789", 50);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Taps the Game tab on the running main activity and fails at once unless GameFragment is then
     * in front, so callers always start from the menu.
     */
    static MainActivity2 gameTab(AppRun run) throws Exception {
        MainActivity2 main = run.main();
        MainScreenTest.tap(main, R.id.rl_nav_game);
        assertTrue(MainScreenTest.front(main) instanceof GameFragment);
        return main;
    }

    /**
     * Opening and then leaving each screen keeps the Game tab in front for the next menu item.
     */
    private static void opens(MainActivity2 main, int item, Class<?> screen) throws Exception {
        MainScreenTest.tap(main, item);
        assertEquals(screen, MainScreenTest.front(main).getClass());
        main.onBackPressed();
        // The condition never holds; this only gives the back navigation 200 ms to finish before
        // the front fragment is checked.
        AppRun.idleUntil(() -> false, 200);
        assertTrue(MainScreenTest.front(main) instanceof GameFragment);
    }

    private static String started(MainActivity2 main, int item) throws Exception {
        main.findViewById(item).performClick();
        Intent next = AppRun.nextStarted(main, 5000);
        // Null when the click started no activity within five seconds.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void menuOpensItsScreens() throws Exception {
        MainActivity2 main = gameTab(run);
        opens(main, R.id.term_condition, TermConditionFragment.class);
        opens(main, R.id.img_bethistory, BetHistoryFragment.class);
        opens(main, R.id.img_4dd_report, Report4DFragment.class);
        assertEquals(Result4DActivity.class.getName(), started(main, R.id.img_4dd_result));
        main.findViewById(R.id.img_payout).performClick();
        Intent payout = AppRun.nextStarted(main, 1000);
        assertEquals(WebViewActivity.class.getName(), payout.getComponent().getClassName());
        // The payout page is named by an int extra; reading it with a default of 0 makes a missing
        // extra fail the check.
        assertEquals(7, payout.getIntExtra("URL", 0));
    }

    @Test
    public void floatingMenuOpensTheLobbiesAndSoccerAfterItsRules() throws Exception {
        MainActivity2 main = gameTab(run);
        // Each lobby is reached from a freshly opened Game tab, tapping the floating button before
        // the item inside it.
        MainScreenTest.tap(main, R.id.fbtnfloatingActionButton);
        MainScreenTest.tap(main, R.id.fbtnspinseven);
        assertTrue(MainScreenTest.front(main) instanceof SlotListFragment);

        main = gameTab(run);
        MainScreenTest.tap(main, R.id.fbtnfloatingActionButton);
        MainScreenTest.tap(main, R.id.fbtnspin);
        assertTrue(MainScreenTest.front(main) instanceof LiveGameFragment);

        main = gameTab(run);
        MainScreenTest.tap(main, R.id.fbtnfloatingActionButton);
        MainScreenTest.tap(main, R.id.fbtfootball);
        AlertDialog rules = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        // The soccer rules come first, and the Game tab stays in front while they show.
        assertTrue(MainScreenTest.front(main) instanceof GameFragment);
        rules.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Copied into a final local because main is reassigned above and the lambda needs an
        // effectively final variable.
        MainActivity2 shown = main;
        MainScreenTest.stepUntil(() -> MainScreenTest.front(shown) instanceof FootballFragment);
    }

    @Test
    public void webGamesRefreshTheProfileWhenTheGameLoginIsMissing() throws Exception {
        MainActivity2 main = gameTab(run);
        // the saved profile has no 4D web login: the menu fetches the profile, then opens the game
        assertEquals(Wv4DJokerWebActivity.class.getName(), started(main, R.id.img_4d_bet));
        // The profile saved after the fetch must carry the server's game password and security
        // code.
        Member saved = new UserPrefs(run.app).loadProfile();
        assertEquals(member.getString("MemberExtPwd"), saved.getExtPwd());
        assertEquals(member.getString("MemberExtSecCode"), saved.getExtSecCode());

        // Grand Tiger shows only with its access; with the login saved it opens at once
        assertNull(main.findViewById(R.id.rl_gt));
        member.put("IsGrandTigerAccess", true);
        // The access flag only reaches the menu through the saved profile, so the profile is saved
        // and the tab rebuilt.
        new UserPrefs(run.app).saveProfile(new Member(member));
        main = gameTab(run);
        assertEquals(WvGrandTigerWebActivity.class.getName(), started(main, R.id.img_gt_bet));

        // a member the server does not know: its answer is shown and no game opens
        JSONObject stranger = run.loggedIn("0199999999", 0);
        // Removing the new member from the server's state makes the profile fetch fail with the
        // server's own message.
        run.server.state.members.remove(stranger.getInt("Id"));
        main = gameTab(run);
        main.findViewById(R.id.img_4d_bet).performClick();
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        assertEquals("Member not found", MainScreenTest.message((AlertDialog) ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aProfileThatComesAfterTheMenuIsRebuiltIsDropped() throws Exception {
        MainActivity2 main = gameTab(run);
        // The test passes when nothing is thrown after the recreated activity receives the old
        // menu's profile answer.
        run.withAnswersHeld(() -> { // the old menu's answer arrives after: nothing is thrown
            main.findViewById(R.id.img_4d_bet).performClick(); // no 4D web login saved: the profile is fetched
            main.recreate(); // the user turns the phone
        });
    }
}
