/*
 * Exercises the wallet tab: the balance label and its reloads, the four screens it opens, and
 * member-to-member transfers with their error messages. The static helpers here are also used by
 * WalletHistoryTest. They act on the UI, then poll with AppRun.idleUntil until the expected
 * fragment, dialog or toast appears, ignoring the timeout and leaving the following assertion or
 * cast to fail. Transfer tests check both the screen and the server's member objects and
 * transaction list.
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.MainScreenTest.front;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvolio.joker.ui.transactionHistory.TransactionHistoryFragment;
import com.zalvolio.joker.ui.transfer.TransferFragment;
import com.zalvolio.joker.ui.wallet.WalletFragment;
import com.zalvolio.joker.ui.withdraw.WithdrawFragment;
import com.zalvolio.joker.ui.topupMethod.TopUpMethodFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import app.session.UserPrefs;

/** The wallet tab: balance, and transfers between members against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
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

    /** Logs a member in (password 123456), opens the main screen and taps the wallet tab. */
    static MainActivity2 openWallet(AppRun run, JSONObject member) throws Exception {
        // The server member's password is set to 123456, which the transfer tests submit as the
        // correct one, so this must run before any transfer.
        member.put("Password", "123456");
        MainActivity2 main = run.main();
        main.imgNavWallet.performClick();
        AppRun.idleUntil(() -> front(main) instanceof WalletFragment, 3000);
        return main;
    }

    static <T extends Fragment> T tap(MainActivity2 main, int id, Class<T> next) throws Exception {
        // Clicks a view on the fragment in front, then waits up to 3 s for a resumed fragment of
        // class next; if none arrives, the cast throws ClassCastException.
        front(main).getView().findViewById(id).performClick();
        AppRun.idleUntil(() -> next.isInstance(front(main)) && front(main).isResumed(), 3000);
        return next.cast(front(main));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the alert the app shows next (AppUtils.showAlert), waiting for the server's answer. */
    static String nextAlert(Dialog before) throws Exception {
        // The Supplier re-reads the latest dialog on every poll; the wait allows 8 s for the
        // server's answer.
        Supplier<Dialog> d = ShadowDialog::getLatestDialog;
        AppRun.idleUntil(() -> d.get() instanceof androidx.appcompat.app.AlertDialog && d.get() != before
                && d.get().isShowing(), 8000);
        return ((TextView) d.get().findViewById(android.R.id.message)).getText().toString();
    }

    static String nextToast(int timeoutMs) throws Exception {
        AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null, timeoutMs);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the password in the app's password dialog and taps submit. */
    static void enterPassword(String password) throws Exception {
        // The password prompt is a framework android.app.AlertDialog, found through
        // ShadowAlertDialog, unlike the androidx alerts that nextAlert waits for.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void walletShowsBalanceRefreshesAndOpensItsScreens() throws Exception {
        JSONObject me = run.loggedIn("0121110001", 100);
        main = openWallet(run, me);
        WalletFragment wallet = (WalletFragment) front(main);
        assertEquals("RM 100", text(wallet.getView(), R.id.tv_wallet_credit));

        // the server's balance changed: a tap on the balance reloads it from /Member/Get
        run.server.state.addCash(me, 150);
        // The tap is made only after the wallet's loading flag clears, so it follows the first
        // load.
        AppRun.idleUntil(() -> !wallet.loading, 3000);
        wallet.getView().findViewById(R.id.ll_wallet).performClick();
        // The server balance went from 100 to 250 (100 + 150), and whole amounts show without
        // decimals.
        AppRun.idleUntil(() -> text(wallet.getView(), R.id.tv_wallet_credit).equals("RM 250"), 5000);
        assertEquals("RM 250", text(wallet.getView(), R.id.tv_wallet_credit));
        // The reload also stores the new balance in the saved profile.
        assertEquals(250f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);

        // a push saved a new balance and sent the wallet broadcast
        new UserPrefs(run.app).putFloat("walletCash", 1234.5f);
        run.app.sendBroadcast(new Intent("receiver.wallet.update"));
        AppRun.idleUntil(() -> false, 200);
        // Amounts with cents show a thousands separator and two decimals: 1234.5 becomes "RM
        // 1,234.50".
        assertEquals("RM 1,234.50", text(wallet.getView(), R.id.tv_wallet_credit));

        int[] ids = {R.id.ll_top_up, R.id.ll_withdraw, R.id.ll_transfer, R.id.ll_transaction_history};
        Class<?>[] screens = {TopUpMethodFragment.class, WithdrawFragment.class, TransferFragment.class,
                TransactionHistoryFragment.class};
        for (int i = 0; i < ids.length; i++) {
            // Each of the four entries must open exactly its screen class; popBackStack returns to
            // the wallet before the next entry is tried.
            assertEquals(screens[i], tap(main, ids[i], screens[i].asSubclass(Fragment.class)).getClass());
            main.popBackStack();
            AppRun.idleUntil(() -> front(main) instanceof WalletFragment, 3000);
        }
    }

    /** Fills the transfer form and submits it with the password. */
    static void transfer(TransferFragment f, String code, String amount, String password) throws Exception {
        f.etTransferId.setText(code);
        f.etTransferAmount.setText(amount);
        f.etRemark.setText("lunch");
        f.tvSubmit.performClick();
        // The 100 ms idle lets the password dialog appear before enterPassword looks for it.
        AppRun.idleUntil(() -> false, 100);
        enterPassword(password);
    }

    @Test
    public void transferMovesCreditToAnotherMember() throws Exception {
        JSONObject me = run.loggedIn("0121110002", 100);
        JSONObject friend = run.server.state.addMember("0121110003", "Friend");
        friend.put("WalletCash", 5.0);
        main = openWallet(run, me);
        TransferFragment f = tap(main, R.id.ll_transfer, TransferFragment.class);

        transfer(f, friend.getString("MemberCode"), "20", "123456");
        assertEquals("Transfer successful.", nextToast(8000));
        // The sender drops from 100 to 80 and the friend rises from 5 to 25.
        assertEquals(80.0, me.getDouble("WalletCash"), 0.001);
        assertEquals(25.0, friend.getDouble("WalletCash"), 0.001);
        // One transfer writes two transactions, and the first is the sender's -20.00.
        assertEquals(2, run.server.state.transactions.size());
        assertEquals("-20.00", run.server.state.transactions.get(0).getString("AmountShow"));
        AppRun.idleUntil(() -> front(main) instanceof WalletFragment && front(main).isResumed(), 3000);
        // the wallet reloads the balance on a tap
        WalletFragment wallet = (WalletFragment) front(main);
        wallet.llWallet.performClick();
        AppRun.idleUntil(() -> text(wallet.getView(), R.id.tv_wallet_credit).equals("RM 80"), 5000);
        assertEquals("RM 80", text(wallet.getView(), R.id.tv_wallet_credit));

        // a large amount with cents is sent with all its digits
        me.put("WalletCash", 2000000.0);
        ShadowToast.reset();
        transfer(tap(main, R.id.ll_transfer, TransferFragment.class), friend.getString("MemberCode"), "1234567.89", "123456");
        assertEquals("Transfer successful.", nextToast(8000));
        assertEquals(25 + 1234567.89, friend.getDouble("WalletCash"), 0.001);
    }

    @Test
    public void transferAndHistoryAnswersThatComeAfterTheScreenIsRebuiltAreDropped() throws Exception {
        JSONObject me = run.loggedIn("0121110006", 100);
        String friend = run.server.state.addMember("0121110007", "Friend").getString("MemberCode");
        // history first, while today has no rows: its empty answer shows the "no data" toast
        for (int item : new int[] {R.id.ll_transaction_history, R.id.ll_transfer}) {
            // Each pass opens the wallet again because the previous pass recreated the activity.
            main = openWallet(run, me);
            run.withAnswersHeld(() -> { // the old screen's answer arrives after: nothing is thrown
                MainScreenTest.tap(main, item);
                // On the transfer screen the form is also submitted inside the held block, so its
                // answer comes only after the recreate.
                if (front(main) instanceof TransferFragment) transfer((TransferFragment) front(main), friend, "20", "123456");
                main.recreate(); // the user turns the phone
            });
        }
    }

    @Test
    public void transferErrorsShowTheAppsMessages() throws Exception {
        JSONObject me = run.loggedIn("0121110004", 50);
        JSONObject friend = run.server.state.addMember("0121110005", "Friend");
        main = openWallet(run, me);
        TransferFragment f = tap(main, R.id.ll_transfer, TransferFragment.class);

        transfer(f, "JK9999", "20", "123456");
        // Three server-side refusals in turn: an unknown code, a wrong password, and 50.01 against
        // a balance of 50. Each alert is matched against the previous dialog kept in last.
        assertEquals("Invalid member code.", nextAlert(null));
        Dialog last = ShadowDialog.getLatestDialog();
        transfer(f, friend.getString("MemberCode"), "20", "654321");
        assertEquals("Wrong password.", nextAlert(last));
        last = ShadowDialog.getLatestDialog();
        transfer(f, friend.getString("MemberCode"), "50.01", "123456");
        assertEquals("Not enough wallet cash.", nextAlert(last));
        // After the refusals the balance is unchanged and no transaction was written.
        assertEquals(50.0, me.getDouble("WalletCash"), 0.001);
        assertTrue(run.server.state.transactions.isEmpty());

        // checked before anything is sent: own code, and a password shorter than 6
        last = ShadowDialog.getLatestDialog();
        f.etTransferId.setText(me.getString("MemberCode"));
        f.tvSubmit.performClick();
        // The app rejects the member's own code itself, without opening the password dialog.
        assertEquals(run.app.getString(R.string.error_member_id_cannot_same), nextAlert(last));
        f.etTransferId.setText(friend.getString("MemberCode"));
        AppRun.idleUntil(() -> false, 100);
        f.tvSubmit.performClick();
        AppRun.idleUntil(() -> false, 100);
        enterPassword("123");
        EditText pw = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_password);
        // A password of three digits leaves the dialog open with an error on its field;
        // String.valueOf turns a missing error into "null", which fails the comparison.
        assertEquals(run.app.getString(R.string.error_pls_fill_six_digit_password), String.valueOf(pw.getError()));
    }
}
