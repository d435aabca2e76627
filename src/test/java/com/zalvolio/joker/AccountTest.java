/*
 * Drives the account tab end to end under Robolectric against the test server, checking both what
 * the screens show (texts, field errors, dialogs, toasts, started intents) and what gets saved
 * (the server's member JSON, UserPrefs, AppPrefs and the chat database). Each test first calls
 * openAccount, which sets the inherited member and main fields that the helpers and assertions
 * read. The member JSON is the object the server itself edits, so a changed password, phone or
 * email can be read straight back from it. The sub-screens are reached by clicking hub entries and
 * return to AccountFragment after a successful save.
 */
package com.zalvolio.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvolio.joker.controller.LoginActivity;
import com.zalvolio.joker.controller.WebViewActivity;
import com.zalvolio.joker.ui.account.AccountFragment;
import com.zalvolio.joker.ui.changePassword.ChangePasswordFragment;
import com.zalvolio.joker.ui.changePhoneNumber.ChangePhoneNumberFragment;
import com.zalvolio.joker.ui.language.LanguageFragment;
import com.zalvolio.joker.ui.profile.ProfileFragment;
import com.zalvolio.joker.ui.referralQR.ReferralQRFragment;
import com.zalvolio.joker.ui.startable.StartTableFragment;
import com.zalvolio.joker.ui.vipBenefits.VIPBenefisFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.chat.store.ChatServiceDb;
import app.chat.store.DatabaseHelper;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.stub.AccountApi;
import app.stub.LoginApi;

/** The account tab: the hub and its entries, logout, password, phone, profile (photo, email, phone) and language. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends VipScreens {

    /** A logged-in member (password 123456) on the main screen, opened on the account tab. */
    AccountFragment openAccount(String phone) throws Exception {
        // The server edits this same JSON object, so later reads of member show what a flow has
        // saved; 100 is the wallet cash.
        member = run.loggedIn(phone, 100);
        // The password the server checks the old one against: "123456" passes in the password test
        // and "111111" is refused.
        member.put("Password", "123456");
        main = run.main();
        // Taps the bottom bar's account tab, after which screen is expected to find
        // AccountFragment showing.
        main.findViewById(R.id.rl_nav_acc).performClick();
        return screen(AccountFragment.class);
    }

    /**
     * Sets the field's text in one step, without keystrokes; the screen can still rewrite it, as
     * the phone test shows by dropping a leading 0.
     */
    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Returns the field's setError text, or null when no error is set, so it can be compared with
     * a string resource.
     */
    String error(int id) {
        CharSequence e = ((TextView) view(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * The 5000 ms wait runs up to three times as long inside idleUntil; the assert after it makes
     * a timeout fail with both texts shown.
     */
    void waitToast(int res) throws InterruptedException {
        String text = main.getString(res);
        AppRun.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hubShowsMemberAndOpensEachEntry() throws Exception {
        openAccount("+60112000001");
        // The member code the server assigned, which the hub, the referral link and the photo URL
        // all carry.
        String code = member.getString("MemberCode");
        assertEquals(code, text(R.id.tv_member_code));
        assertEquals(main.getString(R.string.rank_star), text(R.id.tv_rank));
        // The referral link ends with the member code as its last query value.
        assertTrue(text(R.id.tv_ref_link).endsWith("MemberCode=" + code));

        // Copying puts the link text itself on the clipboard and shows a toast.
        click(R.id.img_copy);
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text(R.id.tv_ref_link), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
        click(R.id.img_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text(R.id.tv_ref_link), share.getStringExtra(Intent.EXTRA_TEXT));
        // The description opens WebViewActivity with URL extra 1; the default of 0 means a missing
        // extra fails the check.
        click(R.id.ll_description);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(1, help.getIntExtra("URL", 0));

        // Paired by index with screens below, so both arrays must stay the same length (eight
        // each); tv_rank and vip_icon both open StartTableFragment.
        int[] entries = {R.id.img_qr_code, R.id.ll_edit_profile, R.id.ll_change_phone_number, R.id.ll_change_password,
                R.id.ll_language, R.id.ll_vip_benefits, R.id.tv_rank, R.id.vip_icon};
        Class<?>[] screens = {ReferralQRFragment.class, ProfileFragment.class, ChangePhoneNumberFragment.class,
                ChangePasswordFragment.class, LanguageFragment.class, VIPBenefisFragment.class, StartTableFragment.class,
                StartTableFragment.class};
        for (int i = 0; i < entries.length; i++) {
            click(entries[i]);
            screen(screens[i].asSubclass(Fragment.class));
            // Pops the pushed screen so that each entry is clicked from the hub; the check after
            // it proves the hub is back first.
            main.getSupportFragmentManager().popBackStack();
            screen(AccountFragment.class);
        }
    }

    @Test
    public void logoutDetachesTokenClearsTheMemberAndOpensLogin() throws Exception {
        // The token and the "zh" language are set before login so that logout can be seen to send
        // the one and reset the other.
        new AppPrefs(run.app).setFirebaseToken("fcm-token-1");
        new AppPrefs(run.app).setLanguage("zh");
        // A chat row and, below, a saved room id 7, so that logout's clearing of both can be seen.
        new DatabaseHelper(run.app).getWritableDatabase().execSQL("INSERT INTO service_chat (id, msg) VALUES (1, 'hi')");
        openAccount("+60112000002");
        new ChatServiceDb(run.app).saveRoom(7, member.getInt("Id"));

        click(R.id.ll_logout);
        // Logout works asynchronously, so this waits for the started intent instead of reading it
        // at once.
        Intent next = AppRun.nextStarted(main, 5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginActivity.class, AppRun.start(next).getClass());
        // The first token update the server got carries member id 0 with the saved token, which
        // unbinds the token from the member.
        assertEquals(0, LoginApi.of(run.server).tokenUpdates.get(0).getInt("memberId"));
        assertEquals("fcm-token-1", LoginApi.of(run.server).tokenUpdates.get(0).getString("firebaseToken"));
        assertEquals(0, new UserPrefs(run.app).loadProfile().getId());
        assertEquals("en", new AppPrefs(run.app).getLanguage());
        assertEquals(0, DatabaseUtils.queryNumEntries(new DatabaseHelper(run.app).getReadableDatabase(), "service_chat"));
        assertEquals(0, new ChatServiceDb(run.app).getRoomId(member.getInt("Id")));
    }

    @Test
    public void changePasswordRefusesShortMismatchedAndWrongOldOnes() throws Exception {
        openAccount("+60112000003");
        click(R.id.ll_change_password);
        screen(ChangePasswordFragment.class);
        // The six-digit message is set on both new-password fields when their length is wrong.
        String six = main.getString(R.string.error_pls_fill_six_digit_password);

        // Five-digit new passwords fail the local check, so the server is never asked.
        type(R.id.et_old_password, "123456");
        type(R.id.et_new_password, "12345");
        type(R.id.et_new_password2, "12345");
        click(R.id.tv_submit);
        assertEquals(six, error(R.id.et_new_password));
        assertEquals(six, error(R.id.et_new_password2));

        // Six digits each but different: only the first new field gets the mismatch error.
        type(R.id.et_new_password, "654321");
        type(R.id.et_new_password2, "654320");
        click(R.id.tv_submit);
        assertEquals(main.getString(R.string.error_password_not_same), error(R.id.et_new_password));

        // A wrong old password passes the local checks; the server refuses it, the error shows in
        // a dialog and the stored password stays.
        type(R.id.et_old_password, "111111");
        type(R.id.et_new_password, "654321");
        type(R.id.et_new_password2, "654321");
        click(R.id.tv_submit);
        assertTrue(dialogText().contains(main.getString(R.string.api_error_wrong_old_password)));
        assertEquals("123456", member.getString("Password"));
        closeDialogs();

        type(R.id.et_old_password, "123456");
        type(R.id.et_new_password, "654321");
        type(R.id.et_new_password2, "654321");
        click(R.id.tv_submit);
        // The success toast follows the server's answer, after which the stored password is the
        // new one and the hub is back.
        waitToast(R.string.update_success);
        assertEquals("654321", member.getString("Password"));
        screen(AccountFragment.class);

        // the phone is turned while a change is on its way: its late answer is dropped
        click(R.id.ll_change_password);
        screen(ChangePasswordFragment.class);
        type(R.id.et_old_password, "654321");
        type(R.id.et_new_password, "777777");
        type(R.id.et_new_password2, "777777");
        // withAnswersHeld locks server.state, so the answer to the submit waits until after
        // recreate has destroyed the screen that asked.
        run.withAnswersHeld(() -> { // the old screen's answer arrives after: nothing is thrown
            click(R.id.tv_submit);
            main.recreate();
        });
        // The server still applied the change even though no screen was left to show the result.
        assertEquals("777777", member.getString("Password"));
    }

    @Test
    public void changePhoneTakesTheSentCodeOnly() throws Exception {
        openAccount("+60112000004");
        click(R.id.ll_change_phone_number);
        screen(ChangePhoneNumberFragment.class);

        // Typed with a leading 0, the field keeps "112999004" and the code goes to "+60112999004".
        type(R.id.et_phone, "0112999004");
        assertEquals("112999004", text(R.id.et_phone));
        click(R.id.tv_send_tac);
        // Waits until the server has recorded a code for the number, then reads it.
        AppRun.idleUntil(() -> run.server.state.smsCodes.containsKey("+60112999004"), 5000);
        String code = run.server.state.smsCodes.get("+60112999004");
        assertNotNull(code);
        waitToast(R.string.verify_code);
        // The send button stays disabled once a code has been sent.
        assertFalse(view(R.id.tv_send_tac).isEnabled());

        // Chooses a code that surely differs from the sent one: "1111" if the sent code is "0000",
        // else "0000".
        type(R.id.et_tac_number, code.equals("0000") ? "1111" : "0000");
        click(R.id.tv_submit);
        assertTrue(dialogText().contains(main.getString(R.string.api_error_invalid_verify_code)));
        closeDialogs();

        type(R.id.et_tac_number, code);
        click(R.id.tv_submit);
        waitToast(R.string.update_success);
        // The accepted phone is stored on the server, in the saved profile and as the last login
        // phone.
        assertEquals("+60112999004", member.getString("Phone"));
        assertEquals("+60112999004", new UserPrefs(run.app).loadProfile().getPhone());
        assertEquals("+60112999004", new AppPrefs(run.app).getLastLoginPhoneNumber());
        screen(AccountFragment.class);
    }

    @Test
    public void profileTakesPhotoAndChangesPhoneAndEmail() throws Exception {
        openAccount("+60112000005");
        click(R.id.ll_edit_profile);
        screen(ProfileFragment.class);

        // a new photo from the camera
        click(R.id.rl_image);
        // Item 0 of the photo chooser starts the camera; the looper is idled so the intent gets
        // started.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app expects to read the photo from the file named by the output URI's last segment
        // in external storage, so the test writes it there.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A short byte payload whose length is later compared with what the server received.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(Environment.getExternalStorageDirectory(), out.getLastPathSegment()).toPath(), jpeg);
        // Returning RESULT_OK makes the app read the file and upload it.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // A non-empty image URL in the profile means the upload has been answered.
        AppRun.idleUntil(() -> !new UserPrefs(run.app).loadProfile().getImageUrl().isEmpty(), 5000);
        assertEquals(jpeg.length, AccountApi.of(run.server).pictures.get(0).length);
        // The URL ends in the member code plus "-1.jpg", the member's first picture.
        assertTrue(new UserPrefs(run.app).loadProfile().getImageUrl().endsWith("/" + member.getString("MemberCode") + "-1.jpg"));
        closeDialogs();

        // an emptied phone field is refused as a wrong format
        type(R.id.et_phone, "");
        // An empty phone gets the invalid-format error on the field.
        click(R.id.tv_verify_phone);
        assertEquals(main.getString(R.string.error_invalid_phone_format), error(R.id.et_phone));
        closeDialogs(); // the code dialog opens all the same

        // the phone, with the code sent to the new number
        type(R.id.et_phone, "+60112999005");
        click(R.id.tv_verify_phone);
        AppRun.idleUntil(() -> run.server.state.smsCodes.containsKey("+60112999005"), 5000);
        // The code dialog: the test fills in the code the server sent and confirms.
        AlertDialog tac = (AlertDialog) dialog();
        ((EditText) tac.findViewById(R.id.tac_Code)).setText(run.server.state.smsCodes.get("+60112999005"));
        tac.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed phone saves the profile and returns to the hub.
        screen(AccountFragment.class);
        assertEquals("+60112999005", member.getString("Phone"));
        assertEquals("+60112999005", new UserPrefs(run.app).loadProfile().getPhone());
        // the new photo stays with the saved member
        assertTrue(new UserPrefs(run.app).loadProfile().getImageUrl().endsWith("-1.jpg"));

        // the email: a malformed one is refused, a good one saved
        click(R.id.ll_edit_profile);
        screen(ProfileFragment.class);
        // A malformed email is refused in a dialog and the screen stays open.
        type(R.id.et_email, "not-an-email");
        click(R.id.tv_verify_mail);
        assertTrue(dialogText().contains("Please Insert Correct Format"));
        closeDialogs();
        type(R.id.et_email, "member5@mail.example");
        click(R.id.tv_verify_mail);
        // A good email saves and returns to the hub, with the server and the profile updated.
        screen(AccountFragment.class);
        assertEquals("member5@mail.example", member.getString("Email"));
        assertEquals("member5@mail.example", new UserPrefs(run.app).loadProfile().getEmail());
    }

    @Test
    public void languageIsSavedAndMainRestartsInIt() throws Exception {
        openAccount("+60112000006");
        click(R.id.ll_language);
        screen(LanguageFragment.class);
        // Choosing Chinese and submitting saves "zh" and restarts the main screen.
        click(R.id.tv_zh);
        click(R.id.tv_submit);

        assertEquals("zh", new AppPrefs(run.app).getLanguage());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the restart replace the whole task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The restarted activity is built from the sent intent, and its configuration must already
        // use the "zh" locale.
        MainActivity2 again = Robolectric.buildActivity(MainActivity2.class, next).setup().get();
        assertEquals("zh", again.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // the tab words, the account hub and the messages it shows are in Chinese
        main = again;
        assertTrue(MainScreenTest.tabWord(main, "游戏").isShown());
        main.findViewById(R.id.rl_nav_acc).performClick();
        StringBuilder hub = new StringBuilder();
        // Collects every text on the hub; the assert message prints them all if the check fails.
        texts(screen(AccountFragment.class).getView(), hub);
        assertTrue(hub.toString(), hub.toString().contains("更改密码 | "));
        // The copy toast also comes from the Chinese resources.
        click(R.id.img_copy);
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
    }
}
