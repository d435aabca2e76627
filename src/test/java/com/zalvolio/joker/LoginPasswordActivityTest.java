/*
 * Tests the PIN screen that the launcher shows to a member who is already logged in. The PIN is
 * entered on a digit keypad, and a wrong PIN resets what was entered. Forgot-password goes to
 * SetPasswordActivity with an SMS code and comes back, and logout returns to the login screen.
 * setUp gives each test a fresh AppRun and a logged-in member whose server password is "123456".
 * Every test begins with pinScreen, which follows the launcher and asserts that the PIN screen
 * comes first.
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.LoginActivityTest.alert;
import static com.zalvolio.joker.LoginActivityTest.click;
import static com.zalvolio.joker.LoginActivityTest.follow;
import static com.zalvolio.joker.LoginActivityTest.fromLauncher;
import static com.zalvolio.joker.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvolio.joker.controller.LoginActivity;
import com.zalvolio.joker.controller.LoginPasswordActivity;
import com.zalvolio.joker.controller.SetPasswordActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.UserPrefs;
import app.stub.LoginApi;

@RunWith(RobolectricTestRunner.class)
public class LoginPasswordActivityTest {
    /**
     * Keypad view ids, indexed by digit value. DIGITS[c - '0'] maps the characters '0' to '9' to
     * their keys, and any other character indexes out of range.
     */
    private static final int[] DIGITS = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4,
            R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};
    private AppRun run;
    private JSONObject member;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // loggedIn returns the member's live server record. Later puts on it change what the
        // server holds, and reads of it see the server's own changes.
        member = run.loggedIn("+60123456789", 50);
        // This is the PIN that the tests enter as the correct one.
        member.put("Password", "123456");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private Activity pinScreen() throws Exception {
        Activity pin = fromLauncher(run);
        assertEquals(LoginPasswordActivity.class, pin.getClass());
        return pin;
    }

    private static void enterPin(Activity pin, String digits) throws InterruptedException {
        // Clicks one key per character, with click's 50 ms wait after each press.
        for (char c : digits.toCharArray()) click(pin, DIGITS[c - '0']);
    }

    @Test
    public void pinLoginOpensMainWithQuitPageFlag() throws Exception {
        // Set on the server member, this value is expected back as the quitGameFlag extra of the
        // main screen's intent.
        member.put("QuitPageFlag", "WEB_VIEW|TESLA");
        Activity pin = pinScreen();
        enterPin(pin, "129");
        // the delete key shows its word; a touch on the word takes the last digit back
        MainScreenTest.touch(pin, MainScreenTest.word(pin.findViewById(R.id.ll_backspace), "Delete"));
        // Lets the touch's click, which is queued on the looper, run before pinInput is read.
        AppRun.idleUntil(() -> false, 200);
        // pinInput is read directly. After "129" and one delete it is "12", and "3456" then
        // completes 123456.
        assertEquals("12", ((LoginPasswordActivity) pin).pinInput);
        enterPin(pin, "3456");
        // The sixth digit starts the login without any submit key. nextStarted waits up to 10 s
        // for the server's answer.
        Intent main = AppRun.nextStarted(pin, 10000);
        assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
        assertEquals("WEB_VIEW|TESLA", main.getStringExtra("quitGameFlag"));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void wrongPinShowsAlertAndClearsTheBoxes() throws Exception {
        Activity pin = pinScreen();
        // These six digits are not the password, and the sixth starts the check.
        enterPin(pin, "654321");
        assertEquals(pin.getString(R.string.api_error_wrong_password), alert());
        // tv_password6 holds a single space after the reset, and pinInput is empty, so the boxes
        // and the entered digits are cleared together.
        assertEquals(" ", ((TextView) pin.findViewById(R.id.tv_password6)).getText().toString());
        assertEquals("", ((LoginPasswordActivity) pin).pinInput);
    }

    @Test
    public void forgotPinSetsANewOneWithAnSmsCode() throws Exception {
        Activity pin = pinScreen();
        click(pin, R.id.tv_forgot_password);
        Activity forgot = follow(pin);
        assertEquals(SetPasswordActivity.class, forgot.getClass());
        // The phone field is prefilled with the local part of the logged-in member's phone.
        assertEquals("123456789", ((EditText) forgot.findViewById(R.id.et_phone)).getText().toString());
        click(forgot, R.id.tv_send_tac);
        // Fails the test if the server stores no code within 10 seconds.
        assertTrue(AppRun.idleUntil(() -> run.server.state.smsCodes.containsKey("+60123456789"), 10000));

        // The code, the new PIN and its confirmation are all sent in one submit.
        type(forgot, R.id.et_tac_number, run.server.state.smsCodes.get("+60123456789"));
        type(forgot, R.id.et_password, "777888");
        type(forgot, R.id.et_password2, "777888");
        click(forgot, R.id.tv_submit);
        Activity back = follow(forgot);
        assertEquals(LoginPasswordActivity.class, back.getClass());
        // The member's server password is now the new PIN, and entering it below logs in.
        assertEquals("777888", member.getString("Password"));

        enterPin(back, "777888");
        assertEquals(MainActivity2.class.getName(), AppRun.nextStarted(back, 10000).getComponent().getClassName());
    }

    @Test
    public void logoutUpdatesTokenAndOpensLogin() throws Exception {
        Activity pin = pinScreen();
        click(pin, R.id.tv_logout);
        Activity login = follow(pin);
        assertEquals(LoginActivity.class, login.getClass());
        // Logout sends exactly one token update, carrying memberId 0, and clears the saved
        // profile, whose id then reads 0.
        assertEquals(1, LoginApi.of(run.server).tokenUpdates.size());
        assertEquals(0, LoginApi.of(run.server).tokenUpdates.get(0).getInt("memberId"));
        assertEquals(0, new UserPrefs(run.app).loadProfile().getId());
    }
}
