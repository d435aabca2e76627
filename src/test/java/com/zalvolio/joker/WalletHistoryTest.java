/*
 * Checks the wallet's transaction history, the detail dialogs its rows open, and the wallet
 * report. Tests seed rows through run.server.state and the FourDApi, SoccerApi and HistoryApi
 * helpers, open a screen, wait until the list adapter holds the expected count, and then lay rows
 * out to read them or tap them. Date helpers build day strings relative to the device clock, so
 * date-picker searches land on the seeded days. setUp builds a fresh AppRun for each test and
 * tearDown stops it, so no test relies on another's state.
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.MainScreenTest.front;
import static com.zalvolio.joker.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.ui.report.ReportFragment;
import com.zalvolio.joker.ui.transactionHistory.TransactionHistoryFragment;
import com.zalvolio.joker.ui.transfer.TransferFragment;
import com.zalvolio.joker.ui.wallet.WalletFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.stub.FourDApi;
import app.stub.HistoryApi;
import app.stub.SoccerApi;
import app.stub.StubServer;

/** The wallet's transaction history with the bet details its rows open, and the wallet report. */
@RunWith(RobolectricTestRunner.class)
public class WalletHistoryTest {
    AppRun run;
    MainActivity2 main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    static String day(int daysAgo) {
        // Calendar.add on DAY_OF_MONTH rolls across month and year ends, so day(1) on the first of
        // a month gives the last day of the month before.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static View row(RecyclerView list, int position) {
        // RecyclerView binds view holders only during layout, so the list is measured and laid out
        // at an exact 1080x4000 first. Otherwise findViewHolderForAdapterPosition returns null,
        // and rows below 4000 px still fail the assertion.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    static boolean rows(RecyclerView list, int count) throws Exception {
        // Waits up to 5 s for the count to be exactly count and returns whether it got there;
        // callers assert the result. The list must already have an adapter.
        return AppRun.idleUntil(() -> list.getAdapter().getItemCount() == count, 5000);
    }

    /** The next detail dialog the app shows after before. */
    static AlertDialog dialog(Dialog before) throws Exception {
        // Also requiring a dialog other than before lets a test open several details in a row
        // without matching the previous one; null accepts any showing AlertDialog.
        assertTrue("no dialog", AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(Dialog d) {
        // alertTitle is AppCompat's title view, so this works only for androidx AlertDialogs that
        // have a title.
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Sets a date row's day with its picker, as a user does. */
    static void pick(View screen, int rowId, int daysAgo) throws Exception {
        screen.findViewById(rowId).performClick();
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 2000);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = day(daysAgo).split("-");
        // DatePickerDialog months are zero-based, so the month taken from the string is reduced by
        // one; for example, 03 becomes 2.
        picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the app handle the picked date before the next picker opens
        // or submit is tapped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void search(View screen, int fromDaysAgo, int toDaysAgo) throws Exception {
        pick(screen, R.id.rl_date_fr, fromDaysAgo);
        pick(screen, R.id.rl_date_to, toDaysAgo);
        // Clearing toasts first means a later wait on getLatestToast sees only a toast caused by
        // this search.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void historyOfTodayListsTransferAndBetAndOpensTheBetsDetail() throws Exception {
        JSONObject me = run.loggedIn("0121310001", 100);
        JSONObject friend = run.server.state.addMember("0121310002", "Friend");
        main = WalletTest.openWallet(run, me);
        // The 20 transfer comes first and the 10 bet second, which orders the two rows below.
        WalletTest.transfer(WalletTest.tap(main, R.id.ll_transfer, TransferFragment.class), friend.getString("MemberCode"), "20", "123456");
        assertEquals("Transfer successful.", WalletTest.nextToast(8000));
        // Waits for the wallet to be in front and resumed again, so the next tap finds its view.
        AppRun.idleUntil(() -> front(main) instanceof WalletFragment && front(main).isResumed(), 3000);
        // the member's bet in the 4D web game
        FourDApi.of(run.server).placeBet(me, now(), "MAGNUM#1234", 10);

        TransactionHistoryFragment history = WalletTest.tap(main, R.id.ll_transaction_history, TransactionHistoryFragment.class);
        assertTrue(rows(history.rcv, 2));
        // Rows are newest first: the bet placed after the transfer is row 0.
        View bet = row(history.rcv, 0), transfer = row(history.rcv, 1);
        assertEquals("Bet", text(bet, R.id.tv_title));
        assertEquals("-10.00", text(bet, R.id.tv_amount));
        assertEquals(run.app.getString(R.string.transfer_to) + " : " + friend.getString("MemberCode"), text(transfer, R.id.tv_title));
        assertEquals("-20.00", text(transfer, R.id.tv_amount));
        // Only the first ten characters, the date part of the row's timestamp, are compared.
        assertEquals(day(0), text(transfer, R.id.tv_date).substring(0, 10));

        bet.performClick();
        AlertDialog detail = dialog(null);
        assertEquals(run.app.getString(R.string.bet4d_detail), title(detail));
        // The '#' in the stored bet text must appear as a space in the detail message.
        assertTrue(text(detail.getWindow().getDecorView(), android.R.id.message).contains("MAGNUM 1234"));
        detail.dismiss();
        // the app has no detail for a transfer
        transfer.performClick();
        // The condition never holds, so this only runs the looper for 300 ms; the latest dialog
        // still being the dismissed detail shows that no new dialog opened.
        AppRun.idleUntil(() -> false, 300);
        assertSame(detail, ShadowDialog.getLatestDialog());

        // yesterday: no transactions, no rows
        search(history.getView(), 1, 1);
        assertTrue(rows(history.rcv, 0));
        assertTrue(AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null, 3000));
        assertEquals(run.app.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soccerAndCasinoRowsOpenTheirDetails() throws Exception {
        JSONObject me = run.loggedIn("0121310003", 100);
        int id = me.getInt("Id");
        // A single home line at odds 6.0 with a stake of 10.0 pays 6.0 x 10 = 60 on a 1-0 result.
        JSONObject line = new JSONObject().put("odds", 6.0).put("betAmt", 10.0).put("result", "1-0");
        SoccerApi.of(run.server).tickets.add(new JSONObject().put("MemberId", id).put("refNum", "SB000001")
                .put("betDate", day(0)).put("betTime", "10:00:00").put("home", "Harimau FC").put("away", "Kuala United")
                .put("totalAmt", "10.00").put("theStatus", "Confirm").put("arrHome", new JSONArray().put(line))
                .put("arrAway", new JSONArray()).put("arrDraw", new JSONArray()));
        run.server.state.recordTransaction(id, "Soccer Bet", 6, 1, -10, "Harimau FC VS Kuala United");
        // Settling ticket 1 as 1-0 returns the 60 payout and adds the win as a fourth history row
        // beside the bet and the two casino moves.
        assertEquals(60, HistoryApi.of(run.server).settleSoccer(1, "1-0"), 0.001);
        // a live-casino session: 30 into login 501, 45 back
        run.server.state.recordTransaction(id, "ALLBET", 5, 501, -30, "Transfer to ALLBET");
        run.server.state.recordTransaction(id, "ALLBET", 5, 501, 45, "Transfer from ALLBET");

        main = WalletTest.openWallet(run, me);
        TransactionHistoryFragment history = WalletTest.tap(main, R.id.ll_transaction_history, TransactionHistoryFragment.class);
        assertTrue(rows(history.rcv, 4));
        View casino = row(history.rcv, 0);
        assertEquals("ALLBET", text(casino, R.id.tv_title));
        casino.performClick();
        AlertDialog d = dialog(null);
        assertEquals("ALLBET", title(d));
        RecyclerView rounds = d.findViewById(R.id.rcv);
        assertEquals(2, rounds.getAdapter().getItemCount());
        // Round amounts are printed as plain doubles, so 45 reads "45.0".
        assertEquals("45.0", text(row(rounds, 1), R.id.tv_win_loss_amount));
        d.dismiss();

        View win = row(history.rcv, 2);
        assertEquals(run.app.getString(R.string.trx_history_soccer), text(win, R.id.tv_title));
        assertEquals("Soccer Win", text(win, R.id.tv_remark));
        win.performClick();
        d = dialog(d);
        assertEquals(run.app.getString(R.string.soccer_win_detail), title(d));
        ViewGroup lines = d.findViewById(R.id.tl_win);
        // The header joins the team names with "VS" and no space after it, and each line reads
        // result(odds)-RM stake = payout.
        assertEquals("Harimau FC VSKuala United", text(lines.getChildAt(0), R.id.tv_record));
        assertEquals("1-0(6.0)-RM10.0 = 60.0", text(lines.getChildAt(1), R.id.tv_record));
        // The total line is the fourth child and uses two decimals, unlike the per-line payout.
        assertEquals("TOT = 60.00", text(lines.getChildAt(3), R.id.tv_record));
        d.dismiss();

        // The oldest row, the soccer bet itself, opens the bet detail with its ref number and
        // total.
        row(history.rcv, 3).performClick();
        d = dialog(d);
        assertEquals(run.app.getString(R.string.soccer_bet_detail), title(d));
        assertEquals("SB000001", text(d.getWindow().getDecorView(), R.id.tv_ref_no));
        assertEquals("RM 10.00", text(d.getWindow().getDecorView(), R.id.tv_total_bet));
    }

    @Test
    public void reportShowsEachDaysFourDSlotAndCommission() throws Exception {
        JSONObject me = run.loggedIn("0121310004", 100);
        int id = me.getInt("Id");
        // Today holds a 10 bet, a slot move of -50 and +70 (net +20), and a 3.5 commission moved
        // to yesterday.
        FourDApi.of(run.server).placeBet(me, now(), "MAGNUM#1234", 10);
        run.server.state.recordTransaction(id, "Mega888", 7, 1, -50, "slot");
        run.server.state.recordTransaction(id, "Mega888", 8, 1, 70, "slot");
        run.server.state.recordTransaction(id, "Commission", -1, 1, 3.5, "")
                .put("TrxDate", day(1) + " 09:00:00");
        main = run.main();
        main.replaceFragment(new ReportFragment());
        AppRun.idleUntil(() -> front(main) instanceof ReportFragment && front(main).isResumed(), 3000);
        ReportFragment report = (ReportFragment) front(main);

        // today, as it opens
        assertTrue(rows(report.rcv, 1));
        View today = row(report.rcv, 0);
        assertEquals(day(0), text(today, R.id.tv_date));
        assertEquals("RM -10.00", text(today, R.id.tv_4d_bet));
        assertEquals("RM 20.00", text(today, R.id.tv_game_slot));
        assertEquals("RM 0.00", text(today, R.id.tv_commission));

        // From yesterday to today there are two days, and row 0 is the earlier day, the one
        // holding the commission.
        search(report.getView(), 1, 0);
        assertTrue(rows(report.rcv, 2));
        assertEquals(day(1), text(row(report.rcv, 0), R.id.tv_date));
        assertEquals("RM 3.50", text(row(report.rcv, 0), R.id.tv_commission));

        // a range with nothing in it
        search(report.getView(), 3, 2);
        assertTrue(rows(report.rcv, 0));
        assertTrue(AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null, 3000));
        assertEquals(run.app.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

        // a server that answers an empty range with an empty list: the old rows go as well
        search(report.getView(), 1, 0);
        assertTrue(rows(report.rcv, 2));
        // From here, /Wallet/GetWalletReport answers every request with an empty JSON array.
        run.server.route("/Wallet/GetWalletReport", r -> StubServer.ok(new JSONArray()));
        search(report.getView(), 3, 2);
        assertTrue(rows(report.rcv, 0));

        // the report is left while its answer is on its way: the answer is dropped
        run.withAnswersHeld(() -> {
            report.getView().findViewById(R.id.tv_submit).performClick();
            main.recreate();
        });
    }
}
