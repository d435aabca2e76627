/*
 * Robolectric tests of the 4D screens: the results activity with its previous, next and
 * date-picker controls, the day's report with its buy and win totals, and the bet history with
 * rebuy, cancel and share. Each test builds a fresh AppRun with a logged-in member, seeds draws
 * and bets into the stub server through FourDApi, then drives the screens by clicking views.
 * Server answers arrive later than the clicks, so every check on the list is polled with
 * AppRun.idleUntil. The test also changes the member's JSON record and the stored "walletCash"
 * value to steer what the server and the app each believe. tearDown stops the run after each test.
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.MainScreenTest.front;
import static com.zalvolio.joker.MainScreenTest.message;
import static com.zalvolio.joker.WalletHistoryTest.day;
import static com.zalvolio.joker.WalletHistoryTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.controller.Result4DActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.session.UserPrefs;
import app.stub.FourDApi;
import app.stub.StubServer;
import app.util.AppUtils;

/** 4D results by date, the day's 4D report and the bet history with rebuy, cancel and share. */
@RunWith(RobolectricTestRunner.class)
public class FourDRecordsTest {
    private AppRun run;
    /**
     * The server-side record of the logged-in member; changing its "WalletCash" changes what the
     * server answers, separately from the app's own stored balance.
     */
    private JSONObject member;
    /**
     * Seeds draw results and bets into run.server, and its bets list is read back to count the
     * bets the app actually placed.
     */
    private FourDApi fourD;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        member = run.loggedIn("60123000018", 100);
        fourD = FourDApi.of(run.server);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Returns the current moment moved back n calendar days; Calendar.add carries across month and
     * year boundaries, so n = 5 on the 2nd lands in the previous month.
     */
    private static Calendar daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -n);
        return c;
    }

    /**
     * Reads the text of view id in the row-th laid-out child, which is a screen position rather
     * than an adapter position. It returns null while that row is not laid out yet, so the
     * idleUntil lambdas can poll it without failing.
     */
    private static String text(RecyclerView rv, int row, int id) {
        View v = rv.getChildCount() > row ? rv.getChildAt(row).findViewById(id) : null;
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static void pick(View dateView, int daysAgo) throws Exception {
        dateView.performClick();
        // Waits until the newest dialog really is the date picker, so an earlier dialog still on
        // record is never cast and used.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 2000);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = daysAgo(daysAgo);
        // Calendar.MONTH is zero-based, the same base updateDate expects, so the month goes in
        // without adjustment.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the Game tab, taps one of its menu items and returns the list of the fragment now in
     * front. The list may still be empty when this returns, so callers poll its child count.
     */
    private RecyclerView openList(int menuItem) throws Exception {
        MainActivity2 main = GameMenuTest.gameTab(run);
        MainScreenTest.tap(main, menuItem);
        // The condition never holds, so this call only waits out its one second to let the tap's
        // screen change settle.
        AppRun.idleUntil(() -> false, 1000);
        return front(main).getView().findViewById(R.id.rcv);
    }

    @Test
    public void resultsOfTodayPreviousNextAndPickedDate() throws Exception {
        // Today has a MAGNUM and a TOTO draw and yesterday only a MAGNUM draw, so each step below
        // can be told apart by the first prize shown in row 0.
        fourD.addResult(day(0), "MAGNUM", "1234", "5678", "9012");
        fourD.addResult(day(0), "TOTO", "2222", "3333", "4444");
        fourD.addResult(day(1), "MAGNUM", "4321", "8765", "2109");
        MainActivity2 main = GameMenuTest.gameTab(run);
        MainScreenTest.tap(main, R.id.img_4dd_result);
        // The results screen is a separate activity; the test catches the intent and launches it
        // itself.
        Intent next = AppRun.nextStarted(main, 5000);
        assertEquals(Result4DActivity.class.getName(), next.getComponent().getClassName());
        Activity results = AppRun.start(next);
        RecyclerView rv = results.findViewById(R.id.recyclerView);
        assertTrue(AppRun.idleUntil(() -> "1234".equals(text(rv, 0, R.id.tv_prize_1st)), 5000));
        assertEquals(day(0), text(rv, 0, R.id.tvDatePicker));
        // After the scroll, the first laid-out row is TOTO's card, which is why row 0 then shows
        // 2222.
        results.findViewById(R.id.btn_toto).performClick(); // scrolls to TOTO's card
        assertTrue(AppRun.idleUntil(() -> "2222".equals(text(rv, 0, R.id.tv_prize_1st)), 2000));

        rv.getChildAt(0).findViewById(R.id.tvPrevious).performClick();
        assertTrue(AppRun.idleUntil(() -> "4321".equals(text(rv, 0, R.id.tv_prize_1st)), 5000));
        // Yesterday holds one draw, so the adapter has exactly one card.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(day(1), text(rv, 0, R.id.tvDatePicker));

        // Next from yesterday returns to today, where MAGNUM's 1234 is back at the top.
        rv.getChildAt(0).findViewById(R.id.tvNext).performClick();
        assertTrue(AppRun.idleUntil(() -> "1234".equals(text(rv, 0, R.id.tv_prize_1st)), 5000));

        // a date without a draw shows the placeholder rows of that date
        pick(rv.getChildAt(0).findViewById(R.id.tvDatePicker), 5);
        assertTrue(AppRun.idleUntil(() -> "----".equals(text(rv, 0, R.id.tv_prize_1st)), 5000));
        // Only the start of the label is checked against the picked date.
        assertTrue(text(rv, 0, R.id.tvDatePicker).startsWith(day(5)));
    }

    @Test
    public void reportOfTheDayAndOfAnEmptyDay() throws Exception {
        // MAGNUM#1234 matches today's MAGNUM first prize and TOTO#5555 matches none of today's
        // TOTO numbers. That gives a total buy of 10 + 5 = 15 and a total win of 25000, all from
        // the MAGNUM row, while the TOTO row shows 0.00.
        fourD.addResult(day(0), "MAGNUM", "1234", "5678", "9012");
        fourD.addResult(day(0), "TOTO", "2222", "3333", "4444");
        fourD.placeBet(member, day(0) + " 09:00:00", "MAGNUM#1234", 10);
        fourD.placeBet(member, day(0) + " 09:05:00", "TOTO#5555", 5);
        RecyclerView rv = openList(R.id.img_4dd_report);
        // The totals sit outside the list, so they are looked up from the root view.
        View screen = (View) rv.getParent();
        TextView buy = screen.getRootView().findViewById(R.id.tv_total_buy);
        TextView win = screen.getRootView().findViewById(R.id.tv_total_win);
        assertTrue(AppRun.idleUntil(() -> rv.getChildCount() == 2, 5000));
        assertEquals(AppUtils.formatMoney(15f), buy.getText().toString());
        assertEquals(AppUtils.formatMoney(25000f), win.getText().toString());
        assertEquals("MAGNUM", text(rv, 0, R.id.tv_game_name));
        assertEquals("25000.00", text(rv, 0, R.id.tv_win_amount));
        assertEquals("0.00", text(rv, 1, R.id.tv_win_amount));

        // Yesterday has no bets, so the list empties and the no_data toast appears.
        pick(screen.getRootView().findViewById(R.id.tvDatePicker), 1);
        assertTrue(AppRun.idleUntil(() -> rv.getChildCount() == 0, 5000));
        assertEquals(run.app.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportWithoutTotalsShowsTheErrorAlert() throws Exception {
        // A 200 answer without TotalBuy or TotalWin must end in the generic error alert.
        run.server.route("/4dWeb/Report", r -> StubServer.ok(new JSONObject())); // a 200 answer without TotalBuy/TotalWin
        openList(R.id.img_4dd_report);
        assertEquals(run.app.getString(R.string.alert_error), message(dialog(null)));
    }

    @Test
    public void reportAndBetHistoryAnswersThatComeAfterTheScreenIsRebuiltAreDropped() throws Exception {
        // Each screen is checked against a freshly built Game tab. The test passes when recreating
        // the activity while the answer is held back throws nothing.
        for (int item : new int[] {R.id.img_4dd_report, R.id.img_bethistory}) {
            MainActivity2 main = GameMenuTest.gameTab(run);
            run.withAnswersHeld(() -> { // the old screen's answer arrives after: nothing is thrown
                MainScreenTest.tap(main, item);
                main.recreate(); // the user turns the phone
            });
        }
    }

    @Test
    public void rebuyYesterdaysBetAndShareIt() throws Exception {
        // Only yesterday holds a bet, of 10, while the app's stored balance of 90 covers it.
        fourD.placeBet(member, day(1) + " 10:00:00", "MAGNUM#1234", 10);
        UserPrefs prefs = new UserPrefs(run.app);
        prefs.putFloat("walletCash", 90);
        RecyclerView rv = openList(R.id.img_bethistory);
        assertEquals(run.app.getString(R.string.no_data), ShadowToast.getTextOfLatestToast()); // none today
        pick(rv.getRootView().findViewById(R.id.tvDatePicker), 1);
        assertTrue(AppRun.idleUntil(() -> rv.getChildCount() == 1, 5000));
        assertTrue(text(rv, 0, R.id.tvBetHistory).contains("MAGNUM 1234"));
        View rebuy = rv.getChildAt(0).findViewById(R.id.tv_rebuy);
        // A past bet can be bought again; today's bet in cancelTodaysBetRefundsIt shows rebuy as
        // GONE.
        assertEquals(View.VISIBLE, rebuy.getVisibility());

        prefs.putFloat("walletCash", 5); // the app's balance does not cover it: no request
        // With a stored balance of 5 against a stake of 10, the app refuses by itself with a
        // toast, and the unchanged bet count checked below shows that no request went out.
        rebuy.performClick();
        assertEquals(run.app.getString(R.string.error_wallet_credit_not_enough), ShadowToast.getTextOfLatestToast());

        prefs.putFloat("walletCash", 90);
        member.put("WalletCash", 5); // the server's balance does not cover it
        rebuy.performClick();
        // The app's stored balance passes, so a confirmation appears; after confirming, the
        // server's refusal text is shown in the next dialog, and still no bet is added.
        AlertDialog confirm = dialog(null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Not enough wallet cash.", message(dialog(confirm)));
        assertEquals(1, fourD.bets.size());

        member.put("WalletCash", 90);
        // Now both balances cover the stake. The success dialog is dismissed and the stored
        // balance drops from 90 to 80, and the new bet repeats the input with today's date.
        rebuy.performClick();
        confirm = dialog(null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog(confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(80f, prefs.loadProfile().getWalletCash(), 0.001);
        assertEquals(2, fourD.bets.size());
        assertEquals("MAGNUM#1234", fourD.bets.get(1).getString("Input"));
        assertTrue(fourD.bets.get(1).getString("Timestamp").startsWith(day(0)));

        // Waits for the list to settle after the rebuy before sharing.
        AppRun.idleUntil(() -> false, 500);
        rv.getChildAt(0).findViewById(R.id.tv_share).performClick();
        // Sharing starts a chooser; the bet text is inside the wrapped intent's EXTRA_TEXT, on a
        // line of its own.
        Intent share = shadowOf((Activity) rv.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String shared = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("\nMAGNUM 1234\n"));
    }

    @Test
    public void cancelTodaysBetRefundsIt() throws Exception {
        fourD.placeBet(member, day(0) + " 08:30:00", "TOTO#5555", 20);
        UserPrefs prefs = new UserPrefs(run.app);
        // The stake of 20 is taken out of 100, so the stored balance starts at 80 and the refund
        // should bring both balances back to 80 + 20 = 100.
        prefs.putFloat("walletCash", 80);
        RecyclerView rv = openList(R.id.img_bethistory);
        assertTrue(AppRun.idleUntil(() -> rv.getChildCount() == 1, 5000));
        // A bet from today can be cancelled but not bought again until it is deleted.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.tv_rebuy).getVisibility());
        rv.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = dialog(null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog(confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(100f, prefs.loadProfile().getWalletCash(), 0.001);
        assertEquals(100.0, member.getDouble("WalletCash"), 0.001);

        // Once cancelled, the row is marked DELETED, its delete action is hidden and rebuy is
        // offered.
        assertTrue(AppRun.idleUntil(() -> text(rv, 0, R.id.tvBetHistory) != null
                && text(rv, 0, R.id.tvBetHistory).contains("DELETED"), 5000));
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.tv_rebuy).getVisibility());
        // The newest server transaction is the refund, with the amount written to two decimals.
        JSONObject last = run.server.state.transactions.get(run.server.state.transactions.size() - 1);
        assertEquals("Bet Cancel", last.getString("TrxName"));
        assertEquals("20.00", last.getString("Amount"));
    }
}
