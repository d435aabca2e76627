/*
 * Robolectric tests that drive the wallet's withdraw flow through the real screens: adding a bank
 * account on WithdrawAddAccountFragment, then withdrawing to it from WithdrawFragment. Each test
 * gets a new AppRun and logs a member in with a phone number and a starting wallet cash. Where a
 * test needs existing accounts, it writes them straight into that member's JSON and saves the
 * profile to UserPrefs before opening the wallet, so the screens pick them up. Assertions check
 * the screens (row counts, field errors, toasts, alerts) as well as the member JSON and
 * transactions held by the server. The last two tests check only that nothing is thrown when a
 * screen is rebuilt or left while answers are pending.
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.MainScreenTest.front;
import static com.zalvolio.joker.WalletTest.enterPassword;
import static com.zalvolio.joker.WalletTest.nextAlert;
import static com.zalvolio.joker.WalletTest.nextToast;
import static com.zalvolio.joker.WalletTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SpinnerAdapter;

import com.zalvolio.joker.ui.wallet.WalletFragment;
import com.zalvolio.joker.ui.withdraw.WithdrawFragment;
import com.zalvolio.joker.ui.withdrawAddAccount.WithdrawAddAccountFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.model.Member;
import app.session.UserPrefs;

/** Withdraw accounts and withdrawals against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    /**
     * The app and its server for one test, created in setUp so no member data carries over between
     * tests.
     */
    AppRun run;
    /**
     * The activity the test drives; the third test reassigns it after the activity is recreated.
     */
    MainActivity2 main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        // Stops what setUp started, so the next test begins from a new AppRun.
        run.stop();
    }

    /**
     * Reads the bank spinner's item labels in adapter order, so tests can count the offered banks
     * and pick one by name; indexOf gives -1 for a bank that is not offered.
     */
    static List<String> banks(WithdrawAddAccountFragment f) {
        List<String> names = new ArrayList<>();
        SpinnerAdapter a = f.spnBank.getAdapter();
        for (int i = 0; i < a.getCount(); i++) names.add(String.valueOf(a.getItem(i)));
        return names;
    }

    @Test
    public void addsAnAccountAndWithdrawsToIt() throws Exception {
        JSONObject me = run.loggedIn("0123330001", 100);
        main = WalletTest.openWallet(run, me);
        WithdrawFragment w = tap(main, R.id.ll_withdraw, WithdrawFragment.class);
        // A freshly logged-in member has no withdraw accounts, so the list starts empty.
        assertEquals(0, w.rcv.getAdapter().getItemCount());

        WithdrawAddAccountFragment add = tap(main, R.id.tv_add_account, WithdrawAddAccountFragment.class);
        // The add screen prefills the beneficiary name from the member, here "Member " plus the
        // phone number.
        assertEquals("Member 0123330001", add.etBeneficialName.getText().toString());
        List<String> names = banks(add);
        // All 20 banks are offered when the member has no accounts; the second test expects 16
        // once four banks are used.
        assertEquals(20, names.size());
        add.spnBank.setSelection(names.indexOf("MayBank"));
        add.etAccNumber.setText("1234");
        // The condition never becomes true, so the call only waits the given 200 ms before the
        // click.
        AppRun.idleUntil(() -> false, 200);
        add.tvSubmit.performClick();
        // "1234" is too short, so submit puts the minimum-length error on the field instead of
        // sending.
        assertEquals(run.app.getString(R.string.min_withdraw_acc_length), String.valueOf(add.etAccNumber.getError()));
        add.etAccNumber.setText("5140998877");
        AppRun.idleUntil(() -> false, 200);
        add.tvSubmit.performClick();
        assertEquals("Bank account added.", nextToast(8000));
        JSONObject account = me.getJSONArray("WithdrawBankAccountList").getJSONObject(0);
        // The account is stored with BankId 3 for MayBank; the spinner index is not the bank id.
        assertEquals(3, account.getInt("BankId"));
        assertEquals("5140998877", account.getString("AccountNumber"));

        // Waits up to 3000 ms for a resumed WithdrawFragment in front, so w2 is the rebuilt screen
        // and not the stale w.
        AppRun.idleUntil(() -> front(main) instanceof WithdrawFragment && front(main).isResumed(), 3000);
        WithdrawFragment w2 = (WithdrawFragment) front(main);
        assertEquals(1, w2.rcv.getAdapter().getItemCount());
        // The new account is preselected by its account Id, not by its BankId.
        assertEquals(account.getInt("Id"), w2.selectedBankId);

        // Clears earlier toasts so that nextToast cannot return the "Bank account added." message
        // again.
        ShadowToast.reset();
        w2.etAmount.setText("30");
        w2.tvSubmit.performClick();
        AppRun.idleUntil(() -> false, 100);
        // Submitting asks for the password before the request is sent.
        enterPassword("123456");
        assertEquals("Withdrawal request sent.", nextToast(8000));
        // 100 - 30 = 70, both on the server and in the profile saved to UserPrefs.
        assertEquals(70.0, me.getDouble("WalletCash"), 0.001);
        assertEquals(70f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);
        // The withdrawal is the newest transaction, at index 0, shown as "-30.00".
        assertEquals("-30.00", run.server.state.transactions.get(0).getString("AmountShow"));
        AppRun.idleUntil(() -> front(main) instanceof WalletFragment && front(main).isResumed(), 3000);
        assertEquals("RM 70", WalletTest.text(front(main).getView(), R.id.tv_wallet_credit));
    }

    @Test
    public void usedBanksAreLeftOutAndAtMostFiveAccounts() throws Exception {
        JSONObject me = run.loggedIn("0123330002", 20);
        JSONArray accounts = me.getJSONArray("WithdrawBankAccountList");
        // Seeds four accounts with Ids 601 to 604 on banks 1 to 4, which include MayBank (BankId
        // 3).
        for (int bank = 1; bank <= 4; bank++) {
            accounts.put(new JSONObject().put("Id", 600 + bank).put("BankId", bank)
                    .put("AccountName", "Me").put("AccountNumber", "1000000" + bank));
        }
        // Saving the profile makes the app see the seeded accounts without going back to the
        // server.
        new UserPrefs(run.app).saveProfile(new Member(me));
        main = WalletTest.openWallet(run, me);
        WithdrawFragment w = tap(main, R.id.ll_withdraw, WithdrawFragment.class);
        assertEquals(4, w.rcv.getAdapter().getItemCount());

        // more than the balance: the server's message
        w.etAmount.setText("25");
        w.tvSubmit.performClick();
        AppRun.idleUntil(() -> false, 100);
        enterPassword("123456");
        // 25 is more than the 20 in the wallet.
        assertEquals("Wallet cash not enough.", nextAlert(null));

        WithdrawAddAccountFragment add = tap(main, R.id.tv_add_account, WithdrawAddAccountFragment.class);
        List<String> names = banks(add);
        // 20 banks minus the 4 already used gives 16.
        assertEquals(16, names.size());
        assertFalse(names.contains("MayBank") || names.contains("RHB Bank"));
        add.spnBank.setSelection(names.indexOf("UOB"));
        add.etAccNumber.setText("70012345");
        AppRun.idleUntil(() -> false, 200);
        add.tvSubmit.performClick();
        assertEquals("Bank account added.", nextToast(8000));

        AppRun.idleUntil(() -> front(main) instanceof WithdrawFragment && front(main).isResumed(), 3000);
        WithdrawFragment w2 = (WithdrawFragment) front(main);
        assertEquals(5, w2.rcv.getAdapter().getItemCount());
        // With five accounts, the add-account link is hidden.
        assertEquals(View.GONE, w2.tvAddAccount.getVisibility());
        assertTrue(me.getJSONArray("WithdrawBankAccountList").length() == 5);
    }

    @Test
    public void withdrawAndNewAccountAnswersThatComeAfterTheScreenIsRebuiltAreDropped() throws Exception {
        JSONObject me = run.loggedIn("0123330003", 100);
        me.getJSONArray("WithdrawBankAccountList").put(new JSONObject().put("Id", 601).put("BankId", 1)
                .put("AccountName", "Me").put("AccountNumber", "10000001"));
        new UserPrefs(run.app).saveProfile(new Member(me));
        main = WalletTest.openWallet(run, me);
        WithdrawFragment w = tap(main, R.id.ll_withdraw, WithdrawFragment.class);
        w.etAmount.setText("30");
        run.withAnswersHeld(() -> { // the old screen's answer arrives after: nothing is thrown
            w.tvSubmit.performClick();
            AppRun.idleUntil(() -> false, 100);
            enterPassword("123456");
            main.recreate(); // the user turns the phone
        });

        // The activity was recreated, so the wallet is opened again on the new one.
        main = WalletTest.openWallet(run, me);
        tap(main, R.id.ll_withdraw, WithdrawFragment.class);
        WithdrawAddAccountFragment add = tap(main, R.id.tv_add_account, WithdrawAddAccountFragment.class);
        add.spnBank.setSelection(banks(add).indexOf("UOB"));
        add.etAccNumber.setText("70012345");
        AppRun.idleUntil(() -> false, 200);
        // The account request is sent, and the user leaves for the wallet tab before its answer is
        // let through.
        run.withAnswersHeld(() -> {
            add.tvSubmit.performClick();
            main.imgNavWallet.performClick(); // the user goes back to the wallet tab
        });
    }

    @Test
    public void turningThePhoneOnTheNewAccountScreenRebuildsTheWithdrawUnderIt() throws Exception {
        main = WalletTest.openWallet(run, run.loggedIn("0123330009", 100));
        tap(main, R.id.ll_withdraw, WithdrawFragment.class);
        tap(main, R.id.tv_add_account, WithdrawAddAccountFragment.class);
        // The activity is recreated while the add-account screen sits on top of the withdraw
        // screen.
        main.recreate(); // nothing is thrown
        // Gives the rebuilt screens 500 ms to settle, so that anything thrown while rebuilding
        // fails the test.
        AppRun.idleUntil(() -> false, 500);
    }
}
