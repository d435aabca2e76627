/*
 * Drives the app's login flows end to end under Robolectric, against the server held by each
 * AppRun. Each test starts from the launcher, moves through the started screens with follow, and
 * types into fields and clicks views by id. It then checks the screens reached, the server's
 * stored SMS codes and member records, and the profile saved on the device. A fresh AppRun is made
 * before each test and stopped after it, so no server or saved state carries from one test to the
 * next. The static helpers here are shared with the other screen tests through static imports.
 */
package com.zalvolio.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvolio.joker.controller.AddWithdrawBankAccountActivity;
import com.zalvolio.joker.controller.LoginActivity;
import com.zalvolio.joker.controller.RegisterActivity;
import com.zalvolio.joker.controller.SetPasswordActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The local part of the phone number. The server keys SMS codes and members by it with the
     * "+60" prefix, as in "+60123456789".
     */
    static final String PHONE = "123456789";
    /**
     * Replaced in setUp and stopped in tearDown. Every look at server state goes through its
     * server field.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    // ---- helpers shared by these tests ----

    /** The screen that the launcher leads to (following a screen that restarts itself). */
    static Activity fromLauncher(AppRun run) throws Exception {
        // The launcher's screen only forwards to another screen, so follow is needed to reach the
        // first screen a user works with.
        return follow(AppRun.start(run.launcher()));
    }

    /** Starts the screen that activity starts next and lets it settle; fails when none starts. */
    static Activity follow(Activity activity) throws Exception {
        // Waits up to 10000 ms for the activity to ask for a new screen. A null here means nothing
        // was asked for, and the next line turns that into a failure that names the sender.
        Intent next = AppRun.nextStarted(activity, 10000);
        assertNotNull(activity.getClass().getSimpleName() + " started no screen", next);
        Activity shown = AppRun.start(next);
        // The condition never holds, so this only lets the new screen's queued work run for 100 ms
        // before the screen is inspected or followed again.
        AppRun.idleUntil(() -> false, 100);
        // the login screen restarts itself once when it saves the language for the first time
        return shown.isFinishing() && shown.getClass() == LoginActivity.class ? follow(shown) : shown;
    }

    /**
     * Clicks the view with this id, then waits 50 ms so that handlers posted to the looper run
     * before the caller asserts.
     */
    static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        AppRun.idleUntil(() -> false, 50);
    }

    /**
     * Sets the text directly, with no focus change or key events, so only code that reads the
     * field's text sees the value.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The message of the alert dialog on screen, waiting for it (null if none shows). */
    static String alert() throws InterruptedException {
        // Polls for up to 10 seconds, because the alert usually follows a server answer. If no
        // alert appears, message stays null and alert returns null.
        AppRun.idleUntil(() -> message() != null, 10000);
        return message();
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing androidx AlertDialog counts. A dismissed earlier dialog gives null, which
        // lets a later alert call wait for a fresh dialog.
        if (!(d instanceof androidx.appcompat.app.AlertDialog) || !d.isShowing()) return null;
        TextView tv = d.findViewById(android.R.id.message);
        return tv == null ? null : tv.getText().toString();
    }

    /**
     * Dismisses the latest dialog of any kind, so the next alert call does not read the old dialog
     * again.
     */
    static void dismissAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) d.dismiss();
    }

    /**
     * Types PHONE, presses send, and waits until the server has stored a code under "+60" + PHONE.
     * It then returns that code so the test can type it back.
     */
    private String sendCode(Activity login) throws Exception {
        type(login, R.id.et_phone, PHONE);
        click(login, R.id.tv_send_tac);
        // Fails the test if no code is stored within 10 seconds.
        assertTrue(AppRun.idleUntil(() -> run.server.state.smsCodes.containsKey("+60" + PHONE), 10000));
        return run.server.state.smsCodes.get("+60" + PHONE);
    }

    // ---- jobs ----

    @Test
    public void newPhoneGetsCodeLogsInRegistersWithBankAccountAndReachesMain() throws Exception {
        // With no saved member, the launcher leads to the login screen.
        Activity login = fromLauncher(run);
        assertEquals(LoginActivity.class, login.getClass());
        String code = sendCode(login);
        // The toast confirms that the code was sent. The countdown text is the waiting_time string
        // with [TIME] replaced by 100.
        assertEquals(login.getString(R.string.verify_code), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.waiting_time).replace("[TIME]", "100"),
                ((TextView) login.findViewById(R.id.tv_time)).getText().toString());

        // a second press while the countdown runs sends nothing
        run.server.state.smsCodes.put("+60" + PHONE, "unchanged");
        // A marker code is planted before this press. If the press sent a new request, the server
        // would overwrite "unchanged".
        click(login, R.id.tv_send_tac);
        AppRun.idleUntil(() -> false, 500);
        assertEquals("unchanged", run.server.state.smsCodes.get("+60" + PHONE));
        // Puts the real code back so that the login that follows succeeds.
        run.server.state.smsCodes.put("+60" + PHONE, code);

        type(login, R.id.et_tac_number, code);
        click(login, R.id.tv_submit);
        // The phone has no member on the server, so a correct code leads to registration.
        Activity register = follow(login);
        assertEquals(RegisterActivity.class, register.getClass());
        // the password fields take six digits: two longer, different entries are told apart
        type(register, R.id.et_password, "5566778");
        type(register, R.id.et_password2, "8877665");
        click(register, R.id.tv_submit);
        // The mismatch shows as an error on the first password field.
        assertEquals(register.getString(R.string.error_password_not_same),
                String.valueOf(((EditText) register.findViewById(R.id.et_password)).getError()));
        // A null next-started intent shows that the failed submit opened no screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.et_password, "246810");
        type(register, R.id.et_password2, "246810");
        type(register, R.id.et_mail, "new@member.example");
        click(register, R.id.tv_submit);
        // Matching six-digit passwords and an email lead on to the bank-account screen.
        Activity bank = follow(register);
        assertEquals(AddWithdrawBankAccountActivity.class, bank.getClass());

        ((Spinner) bank.findViewById(R.id.spn_bank)).setSelection(3);
        // Gives the spinner's selection listener time to run before the rest of the form is
        // filled.
        AppRun.idleUntil(() -> false, 200);
        type(bank, R.id.et_beneficial_name, "Ali Bin Abu");
        type(bank, R.id.et_acc_number, "1234567890");
        click(bank, R.id.tv_submit);
        Activity main = follow(bank);
        // Submitting the bank form ends the registration on the main screen.
        assertEquals(MainActivity2.class, main.getClass());

        // The server record holds what the three screens sent: the password from registration and
        // the bank account from the last form.
        JSONObject member = run.server.state.memberByPhone("+60" + PHONE);
        assertEquals("246810", member.getString("Password"));
        JSONObject account = member.getJSONArray("WithdrawBankAccountList").getJSONObject(0);
        // The expected BankId of 3 is the same number as the spinner position chosen above.
        assertEquals(3, account.getInt("BankId"));
        assertEquals("1234567890", account.getString("AccountNumber"));
        // The profile saved on the device carries the server's member id, the email typed at
        // registration and the one bank account.
        Member saved = new UserPrefs(run.app).loadProfile();
        assertEquals(member.getInt("Id"), saved.getId());
        assertEquals("new@member.example", saved.getEmail());
        assertEquals(1, saved.getWithdrawBanks().size());
    }

    @Test
    public void malformedPhoneGetsFieldErrorAndNoRequest() throws Exception {
        Activity login = fromLauncher(run);
        String error = login.getString(R.string.error_invalid_phone_format);
        // A 5-digit number, a 14-digit number and a number containing a letter are each rejected
        // before any request. Each phone is passed as the assert message, so a failure names the
        // one that got through.
        for (String phone : new String[]{"12345", "12345678901234", "12a456789"}) {
            type(login, R.id.et_phone, phone);
            click(login, R.id.tv_send_tac);
            assertEquals(phone, error, String.valueOf(((EditText) login.findViewById(R.id.et_phone)).getError()));
        }
        type(login, R.id.et_tac_number, "1234");
        click(login, R.id.tv_submit);
        AppRun.idleUntil(() -> false, 300);
        // Submitting a code while the malformed phone is still in the field gives the same phone
        // error.
        assertEquals(error, String.valueOf(((EditText) login.findViewById(R.id.et_phone)).getError()));
        // No SMS code was stored and no screen was started, so none of the attempts reached the
        // server.
        assertTrue(run.server.state.smsCodes.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void codeLoginAnswers() throws Exception {
        // wrong code -> the app's alert
        run.server.state.addMember("+60" + PHONE, "Ann");
        Activity login = fromLauncher(run);
        String code = sendCode(login);
        // Picks a code that is certain to differ from the real one: "1111" if the real code is
        // "0000", and "0000" otherwise.
        type(login, R.id.et_tac_number, code.equals("0000") ? "1111" : "0000");
        click(login, R.id.tv_submit);
        // A wrong code gives an alert with exactly this English text.
        assertEquals("The verification code is wrong.", alert());
        // Dismissing the alert lets a later alert call wait for a new dialog.
        dismissAlert();

        // a member without a password (1000) sets the PIN, then reaches the main screen
        type(login, R.id.et_tac_number, code);
        click(login, R.id.tv_submit);
        Activity setPassword = follow(login);
        // addMember leaves the password unset, so the correct code leads to SetPasswordActivity
        // rather than to the main screen.
        assertEquals(SetPasswordActivity.class, setPassword.getClass());
        type(setPassword, R.id.et_password, "135790");
        type(setPassword, R.id.et_password2, "135790");
        click(setPassword, R.id.tv_submit);
        assertEquals(MainActivity2.class, follow(setPassword).getClass());
        // The PIN entered on SetPasswordActivity is stored as the member's password on the server.
        assertEquals("135790", run.server.state.memberByPhone("+60" + PHONE).getString("Password"));
        Member saved = new UserPrefs(run.app).loadProfile();
        assertEquals("+60" + PHONE, saved.getPhone());
        // The secret key is "secret" followed by the member id, for example "secret7" for id 7.
        assertEquals("secret" + saved.getId(), saved.getSecretKey());
    }

    @Test
    public void knownMemberLogsInWithCode() throws Exception {
        JSONObject member = run.server.state.addMember("+60" + PHONE, "Ann");
        // Because a password is already set, the code login below skips SetPasswordActivity.
        member.put("Password", "112233");
        Activity login = fromLauncher(run);
        // The code returned by sendCode is typed straight into the code field.
        type(login, R.id.et_tac_number, sendCode(login));
        click(login, R.id.tv_submit);
        assertEquals(MainActivity2.class, follow(login).getClass());
        assertEquals(member.getInt("Id"), new UserPrefs(run.app).loadProfile().getId());
    }

    @Test
    public void phoneAndPasswordLogin() throws Exception {
        JSONObject member = run.server.state.addMember("+60" + PHONE, "Ann");
        member.put("Password", "112233");
        // The phone is saved with its prefix, and the login screen prefills only the local part,
        // as the next assert checks.
        new AppPrefs(run.app).setLastLoginPhoneNumber("+60" + PHONE);
        Activity login = fromLauncher(run);
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.et_phone)).getText().toString());

        // With the password field empty, the screen shows a field error and sends no request.
        click(login, R.id.tv_submit2);
        assertEquals(login.getString(R.string.error_pls_fill_password),
                String.valueOf(((EditText) login.findViewById(R.id.et_password)).getError()));
        type(login, R.id.et_password, "999999");
        click(login, R.id.tv_submit2);
        // A wrong password is answered with the api_error_wrong_password text, shown in an alert.
        assertEquals(login.getString(R.string.api_error_wrong_password), alert());
        dismissAlert();

        type(login, R.id.et_password, "112233");
        click(login, R.id.tv_submit2);
        assertEquals(MainActivity2.class, follow(login).getClass());
        // A successful password login saves the member's profile with the server's id.
        assertEquals(member.getInt("Id"), new UserPrefs(run.app).loadProfile().getId());
    }

    @Test
    public void languageSpinnerRestartsInThatLocale() throws Exception {
        Activity login = fromLauncher(run);
        ((Spinner) login.findViewById(R.id.spn_lang)).setSelection(1);
        // Selecting position 1 makes the login screen save the language and restart itself. follow
        // returns the new instance.
        Activity again = follow(login);
        assertTrue(login.isFinishing());
        assertEquals(LoginActivity.class, again.getClass());
        // Position 1 is saved as "ms", and the restarted screen's configuration uses that locale
        // too.
        assertEquals("ms", new AppPrefs(run.app).getLanguage());
        assertEquals("ms", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spn_lang)).getSelectedItemPosition());
        // These texts are read from the new instance, so they show that its resources were loaded
        // in the new locale.
        assertEquals("Log Masuk", ((TextView) again.findViewById(R.id.tv_submit)).getText().toString());
        assertEquals("Nombor telefon", ((EditText) again.findViewById(R.id.et_phone)).getHint().toString());

        // back to English
        ((Spinner) again.findViewById(R.id.spn_lang)).setSelection(0);
        // Selecting position 0 restarts the screen in English again. Only the submit text is
        // checked.
        Activity english = follow(again);
        assertEquals("Login", ((TextView) english.findViewById(R.id.tv_submit)).getText().toString());
    }

    @Test
    public void contactButtonsOpenTheLandingLinks() throws Exception {
        Activity login = fromLauncher(run);
        click(login, R.id.img_telegram);
        // Each contact image starts an ACTION_VIEW intent whose data is a link held in the server
        // state. getNextStartedActivity consumes the intent it returns, so the second check reads
        // the second intent.
        Intent telegram = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals(run.server.state.contactTelegram, telegram.getDataString());
        click(login, R.id.img_whatsapp);
        assertEquals(run.server.state.contactWhatsApp, shadowOf(login).getNextStartedActivity().getDataString());
    }
}
