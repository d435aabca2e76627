/*
 * Drives the football betting screens under Robolectric against the test server's SoccerApi data.
 * The steps build on each other: lobby opens the lobby from the game tab's floating menu after the
 * rules dialog, openMatch opens a match's bet screen, stake types amounts and confirm places the
 * bet. The tests then check the ticket, the history, the wallet in UserPrefs, the server's
 * transactions and the notices shown. setUp changes the JVM's default zone and locale before the
 * app starts, and tearDown stops the server and puts both defaults back so that other tests do not
 * inherit them.
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.MainScreenTest.front;
import static com.zalvolio.joker.WalletHistoryTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.ui.footBallCompetitionBet.FootBallCompetitionBetFragment;
import com.zalvolio.joker.ui.footBallCompetitionBetHistory.FootBallCompetitionBetHistoryFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.football.ui.FootballFragment;
import app.session.UserPrefs;
import app.stub.SoccerApi;
import app.ui.football.betresult.FootballBetResultFragment;

/** Football: the match list, a bet with its ticket, odds changes, a closed match and the bet history. */
@RunWith(RobolectricTestRunner.class)
public class FootballTest {
    /**
     * A new AppRun per test, so each test starts with a new server and its default matches.
     */
    private AppRun run;
    private MainActivity2 main;
    /**
     * The server's match data, which tests change on purpose: clearing it, changing odds or
     * closing a match.
     */
    private SoccerApi soccer;
    /**
     * The previous defaults, kept so tearDown can restore them.
     */
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        // a device in the service's zone (GMT+8), where the bet date and the history's day agree,
        // whose language writes a decimal comma (15,00): a bet's total still goes out as 15.00
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        Locale.setDefault(Locale.GERMANY);
        // Created after the defaults are changed, so the app starts in that zone and locale.
        run = new AppRun();
        soccer = SoccerApi.of(run.server);
    }

    @After
    public void tearDown() {
        run.stop();
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void lobbyFromGameMenuListsMatches() throws Exception {
        lobby(100);
        RecyclerView list = main.findViewById(R.id.rcv);
        // Three matches from the server's default data, with the second shown as delayed.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Harimau FC VS Kuala United", text(row(list, 0), R.id.tv));
        assertEquals("2026-06-12 22:00 (Delay)", text(row(list, 1), R.id.tvDate));

        // The third match no longer takes bets: a notice shows and the lobby stays in front.
        row(list, 2).performClick();
        assertEquals("This soccer stopped bet.", message(ShadowDialog.getLatestDialog()));
        assertTrue(front(main) instanceof FootballFragment);

        // the lobby's bet history button: no ticket today
        main.findViewById(R.id.tv_btn_bet_history).performClick();
        // With no ticket the history still opens, after a "No data" toast.
        assertTrue(idle(() -> "No data".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(front(main) instanceof FootBallCompetitionBetHistoryFragment);
    }

    @Test
    public void lobbyWithoutMatchesShowsTheNotice() throws Exception {
        // Cleared before the lobby loads, so its first answer already has no matches.
        soccer.matches.clear();
        lobby(100);
        View notice = main.findViewById(R.id.rl_no_match_content);
        assertTrue(idle(() -> notice.getVisibility() == View.VISIBLE));
        assertEquals("No matches today. Please come back later.", text(notice, R.id.tv_no_match_content));
        assertEquals(View.GONE, main.findViewById(R.id.rcv).getVisibility());
    }

    @Test
    public void betShowsTicketLowerBalanceAndHistory() throws Exception {
        openMatch(100);
        // 10 on 1-0 and 5 on 0-0 give a total of 15.0, written with a point even under the German
        // locale.
        stake(R.id.et_1_0, "10");
        stake(R.id.et_0_0, "5");
        assertEquals("15.0", text(main.getWindow().getDecorView(), R.id.tv_total_bet));
        confirm();

        assertTrue(idle(() -> front(main) instanceof FootballBetResultFragment));
        View ticket = front(main).getView();
        assertEquals("Harimau FC", text(ticket, R.id.tv_team_name_home));
        assertEquals("Kuala United", text(ticket, R.id.tv_team_name_away));
        assertEquals("SB000001", text(ticket, R.id.tv_ref_no));
        assertEquals("Confirmed", text(ticket, R.id.tv_status));
        // The ticket echoes each stake with its odds: 10 at 6.0 and 5 at 5.5.
        assertEquals("RM 15.0", text(ticket, R.id.tv_total_bet));
        assertEquals("Harimau FC WIN", text(ticket, R.id.tv_tr_team_home_name));
        assertLine(ticket.findViewById(R.id.table_team_home), "1-0 (6.0)", "RM 10.0");
        assertLine(ticket.findViewById(R.id.table_draw), "0-0 (5.5)", "RM 5.0");
        assertEquals(View.GONE, ticket.findViewById(R.id.table_team_away).getVisibility());
        // The wallet drops from 100 by the 15 staked to 85.
        assertEquals(85f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);
        JSONObject trx = run.server.state.transactions.get(0);
        // The server got the amount with two decimals and a point, "-15.00", even though the
        // locale writes a comma.
        assertEquals("-15.00", trx.getString("Amount"));
        assertEquals(6, trx.getInt("TrxType"));

        ticket.findViewById(R.id.tv_btn_bet_history).performClick();
        assertTrue(idle(() -> front(main) instanceof FootBallCompetitionBetHistoryFragment));
        RecyclerView history = front(main).getView().findViewById(R.id.rcv);
        // The history loads asynchronously, so this waits for its single row.
        assertTrue(idle(() -> history.getAdapter().getItemCount() == 1));
        View row = row(history, 0);
        assertEquals("SB000001", text(row, R.id.tv_ref_no));
        assertEquals("RM 15.0", text(row, R.id.tv_total_bet));
        assertLine(row.findViewById(R.id.table_team_home), "1-0 (6.0)", "RM 10.0");
        assertLine(row.findViewById(R.id.table_draw), "0-0 (5.5)", "RM 5.0");
    }

    @Test
    public void oddsChangeAsksAgainAndBetsAtTheNewOdds() throws Exception {
        openMatch(100);
        stake(R.id.et_home_win, "20");
        // The odds change on the server after the screen has shown the old ones, so the bet is
        // sent at odds the server no longer has.
        soccer.matches.get(301).rates.put("home_win", 1.7);
        confirm();

        // The server refuses, the screen shows the new 1.7 and asks again; accepting places the
        // bet.
        assertTrue(idle(() -> "Odds changed. Do you wan to continue Bet?".equals(message(ShadowDialog.getLatestDialog()))));
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1.7", text(main.getWindow().getDecorView(), R.id.tv_rate_home_win));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(idle(() -> front(main) instanceof FootballBetResultFragment));
        assertLine(front(main).getView().findViewById(R.id.table_team_home), "Straight-Win (1.7)", "RM 20.0");
        // 20 staked from 100 leaves 80.
        assertEquals(80f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);

        // back in the lobby, the match closes while its bet screen is open: the bet gets the notice
        front(main).getView().findViewById(R.id.img_title_back).performClick();
        assertTrue(idle(() -> front(main) instanceof FootballFragment));
        idle(() -> ((RecyclerView) main.findViewById(R.id.rcv)).getAdapter().getItemCount() > 0);
        row(main.findViewById(R.id.rcv), 0).performClick();
        assertTrue(idle(() -> "1.7".equals(text(main.getWindow().getDecorView(), R.id.tv_rate_home_win))));
        AppRun.idleUntil(() -> false, 500); // the poll that follows the load is answered before the match closes
        stake(R.id.et_draw, "5");
        // The match closes after the stake is typed: confirming leads back to the lobby with the
        // closed notice, the continue prompt never shows and the wallet stays at 80.
        soccer.matches.get(301).active = false;
        confirm();
        assertTrue(idle(() -> front(main) instanceof FootballFragment));
        assertTrue(shows("This match is closed for betting."));
        assertFalse(shows("Match closed. Do you wan to continue Bet?"));
        assertEquals(80f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);
    }

    @Test
    public void wrongStakesAndAClosedMatchGiveTheirNotices() throws Exception {
        // Only 10 cash, so the 50 staked below is too much.
        openMatch(10);
        // Betting with no stake gets a notice before any dialog or server call.
        main.findViewById(R.id.tv_bet).performClick();
        assertEquals("Please insert a bet amount.", message(ShadowDialog.getLatestDialog()));

        stake(R.id.et_2_1, "50");
        confirm();
        // The server refuses the 50 for lack of cash, and the saved wallet keeps its 10.
        assertTrue(idle(() -> "Wallet cash not enough".equals(message(ShadowDialog.getLatestDialog()))));
        assertEquals(10f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);

        soccer.matches.get(301).active = false;
        // A refresh after the match closes returns to the lobby with the closed notice.
        main.findViewById(R.id.img_Refresh).performClick();
        // the lobby comes back (its loading dialog opens over the notice)
        assertTrue(idle(() -> front(main) instanceof FootballFragment));
        assertTrue(shows("This match is closed for betting."));
    }

    @Test
    public void answersThatComeAfterTheScreenIsLeftAreDropped() throws Exception {
        lobby(100);
        AppRun.Step back = main::onBackPressed, title = () -> main.findViewById(R.id.img_title_back).performClick();
        // Each held run leaves the screen before its answer arrives; the test fails only if a late
        // answer throws.
        run.withAnswersHeld(() -> row(main.findViewById(R.id.rcv), 0).performClick(), back); // a match's odds
        run.withAnswersHeld(() -> main.findViewById(R.id.tv_btn_bet_history).performClick(), back); // the bet history
        title.run(); // to the game menu
        AppRun.idleUntil(() -> false, 300);
        run.server.state.members.clear(); // the lobby's answer is now an error: "Member not found"
        run.withAnswersHeld(this::enterLobby, title); // the lobby, left for the game menu at once
    }

    /** A logged-in member with this cash opens the football lobby from the game tab's menu. */
    private void lobby(double cash) throws Exception {
        // The same phone in every test is fine, because each test has a new server.
        run.loggedIn("0123456789", cash);
        main = run.main();
        main.findViewById(R.id.rl_nav_game).performClick();
        // The football button exists only once the game tab's menu has been built.
        idle(() -> main.findViewById(R.id.fbtfootball) != null);
        enterLobby();
        assertTrue(idle(() -> front(main) instanceof FootballFragment));
        RecyclerView list = main.findViewById(R.id.rcv);
        // Waits for either matches or the no-match notice, so the empty-lobby test can use this
        // too; nothing here asserts which.
        idle(() -> list.getAdapter().getItemCount() > 0 || main.findViewById(R.id.rl_no_match_content).getVisibility() == View.VISIBLE);
    }

    /** On the game tab: its menu's football, then "agree" on the rules. */
    private void enterLobby() {
        main.findViewById(R.id.fbtnfloatingActionButton).performClick();
        main.findViewById(R.id.fbtfootball).performClick();
        AlertDialog rules = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(rules).startsWith("Soccer betting rules"));
        // The lobby is entered through the rules dialog's negative button.
        rules.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** The lobby, then a tap on the first (open) match: its odds are loaded. */
    private void openMatch(double cash) throws Exception {
        lobby(cash);
        row(main.findViewById(R.id.rcv), 0).performClick();
        assertTrue(idle(() -> front(main) instanceof FootBallCompetitionBetFragment));
        // The first match's 1-0 odds of 6.0 show that the odds have loaded.
        assertTrue(idle(() -> "6.0".equals(text(main.getWindow().getDecorView(), R.id.tv_rate_1_0))));
        // the first load starts the refresh chain, whose first poll follows at once
        assertTrue(idle(() -> "Odds refreshed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Harimau FC Win", text(main.getWindow().getDecorView(), R.id.tv_title_country_a_win));
    }

    private void stake(int id, String amount) {
        ((EditText) main.findViewById(id)).setText(amount);
    }

    /** Bet, then "Yes" on the confirmation. */
    private void confirm() {
        // Assumes a valid stake: if a notice shows instead, the message check below fails.
        main.findViewById(R.id.tv_bet).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Confirm to place this bet?", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean idle(BooleanSupplier done) throws InterruptedException {
        // The 10 s wait runs up to 30 s inside idleUntil.
        return AppRun.idleUntil(done, 10000);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Null when the view is missing, so the checks compare values and never throw.
        return view == null ? null : view.getText().toString();
    }

    private static String message(Dialog dialog) {
        // Reads the platform message view; a null dialog or one without a message gives null.
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }

    /** Whether a dialog with this message is showing. */
    private static boolean shows(String message) {
        // getShownDialogs also lists dialogs that have since been dismissed, so isShowing keeps
        // only the open ones.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && message.equals(message(d)));
    }

    private static void assertLine(TableLayout table, String score, String amount) {
        assertEquals(View.VISIBLE, table.getVisibility());
        // Exactly one row per bet type, whose score and amount texts are compared.
        assertEquals(1, table.getChildCount());
        assertEquals(score, text(table.getChildAt(0), R.id.tv_bet_score));
        assertEquals(amount, text(table.getChildAt(0), R.id.tv_bet_amt));
    }
}
