/*
 * Robolectric tests of the kicked-login notice and the freeze check, run against the local server
 * that each test's AppRun starts and later stops. The kick test sets flags in AppPrefs and opens
 * the launcher intent, which lands on an alert screen whose positive button leads to login. The
 * freeze tests first build a frozen member in run.server.state, then open VerifyFreezeActivity for
 * that member and type into its fields. They read the alerts and the next started activity to see
 * the outcome.
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.LoginActivityTest.alert;
import static com.zalvolio.joker.LoginActivityTest.click;
import static com.zalvolio.joker.LoginActivityTest.dismissAlert;
import static com.zalvolio.joker.LoginActivityTest.follow;
import static com.zalvolio.joker.LoginActivityTest.fromLauncher;
import static com.zalvolio.joker.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zalvolio.joker.controller.AlertDialogActivity;
import com.zalvolio.joker.controller.LoginActivity;
import com.zalvolio.joker.controller.VerifyFreezeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.ApiConfig;

/** The kicked-login notice and the account-freeze check. */
@RunWith(RobolectricTestRunner.class)
public class AccountStateTest {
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
    public void kickedMemberIsToldAndTakenToLogin() throws Exception {
        AppPrefs prefs = new AppPrefs(run.app);
        prefs.setKickLogin(true);
        // With reason 0 the notice shown is the "logged in on another device" text, as the
        // assertion below checks.
        prefs.setKickReason(0);
        Activity notice = fromLauncher(run);
        assertEquals(AlertDialogActivity.class, notice.getClass());
        assertEquals(notice.getString(R.string.alert_acc_login_other_device), alert());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = follow(notice);
        assertEquals(LoginActivity.class, login.getClass());
        // Following the notice to login also clears the kick flag, so the next launch would not
        // show it again.
        assertFalse(prefs.isKickLogin());
    }

    private Activity freezeScreen(JSONObject member) throws Exception {
        ApiConfig.baseUrl = run.server.baseUrl(); // as the landing answer leaves it
        // The extras carry the member's Id and MemberSecretKey from the server's JSON, so the
        // screen's checks are made against that same member record.
        Intent intent = new Intent(run.app, VerifyFreezeActivity.class)
                .putExtra("memberId", member.getInt("Id")).putExtra("teamId", 1)
                .putExtra("memberSaltKey", member.getString("MemberSecretKey"));
        Activity freeze = AppRun.start(intent);
        assertEquals(freeze.getString(R.string.freeze_mention), alert());
        // The opening notice is dismissed here, so each later alert() reads only a verification
        // answer.
        dismissAlert();
        return freeze;
    }

    @Test
    public void frozenMemberVerifiesNameAndBankAccount() throws Exception {
        JSONObject member = run.server.state.addMember("+60123456789", "Ann Lee");
        member.put("Frozen", true);
        member.put("WithdrawBankAccountList", new JSONArray().put(new JSONObject()
                .put("Id", 1).put("BankId", 2).put("AccountName", "Ann Lee").put("AccountNumber", "12345678")));
        Activity freeze = freezeScreen(member);

        type(freeze, R.id.et_name, "Bob");
        type(freeze, R.id.et_bank, "12345678");
        click(freeze, R.id.tv_verify);
        // The tries-left count falls by one per failed check: 2 after this first failure, 1 after
        // the second below.
        assertEquals(freeze.getString(R.string.name_not_match).replace("[time]", "2"), alert());
        dismissAlert();

        type(freeze, R.id.et_name, "Ann Lee");
        type(freeze, R.id.et_bank, "999");
        click(freeze, R.id.tv_verify);
        assertEquals(freeze.getString(R.string.bank_account_not_match).replace("[time]", "1"), alert());
        dismissAlert();

        // Only the bank field is retyped; the name field still holds "Ann Lee" from before.
        type(freeze, R.id.et_bank, "12345678");
        click(freeze, R.id.tv_verify);
        assertEquals(MainActivity2.class, follow(freeze).getClass());
        // The unfreeze edits the server's member JSON in place, so the test reads Frozen straight
        // from it.
        assertFalse(member.getBoolean("Frozen"));
        assertEquals(member.getInt("Id"), new UserPrefs(run.app).loadProfile().getId());
    }

    @Test
    public void lastFailedFreezeCheckSendsToLogin() throws Exception {
        JSONObject member = run.server.state.addMember("+60123456789", "Ann Lee");
        // With one try left, a single failure uses it up, so login opens and the freeze screen
        // finishes.
        member.put("Frozen", true).put("FreezeTriesLeft", 1);
        Activity freeze = freezeScreen(member);
        type(freeze, R.id.et_name, "Bob");
        type(freeze, R.id.et_bank, "1");
        click(freeze, R.id.tv_verify);
        assertEquals(LoginActivity.class, follow(freeze).getClass());
        assertTrue(freeze.isFinishing());
    }
}
