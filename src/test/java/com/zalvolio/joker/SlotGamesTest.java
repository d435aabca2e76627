/*
 * Drives the slot-game screens of MainActivity2 under Robolectric against the local server that
 * AppRun provides. Each test logs a member in with a set wallet cash and opens the slot list from
 * the Game tab's floating menu. From there it goes to a game's logins screen (SlotItemFragment),
 * moves credit into a SlotLaunchFragment, and comes back out. The member JSON from run.loggedIn is
 * the server's record, so tests edit it to change later answers and read it to check wallet cash
 * and flags. Helpers find views through MainScreenTest.front, the fragment on top, and wait with
 * AppRun.idleUntil, whose boolean is asserted on and which, given a condition that never holds,
 * serves as a plain pause.
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.MainScreenTest.front;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.zalvolio.joker.controller.WvTeslaWebActivity;
import com.zalvolio.joker.ui.slotitem.SlotItemFragment;
import com.zalvolio.joker.ui.slotlaunch.SlotLaunchFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.ui.slot.SlotListFragment;

/** The slot games, from the Game tab's floating menu: list, game logins, credit transfer, launch, quit. */
@RunWith(RobolectricTestRunner.class)
public class SlotGamesTest {
    /**
     * One AppRun per test, made in setUp and stopped in tearDown; every helper reaches the app and
     * the server through it.
     */
    private AppRun run;
    /**
     * The logged-in member's record as the server holds it, set by openSlotList or by a test;
     * changing fields such as IsTeslaAccess or WalletCash changes what the server answers next.
     */
    private JSONObject member;
    /**
     * Set by openSlotList, or rebuilt by a test that restarts the app; every front(main) lookup
     * goes through whichever activity it holds.
     */
    private MainActivity2 main;

    @Before
    public void setUp() throws Exception {
        // a spinner tells its listener of a selection at layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property is set before the AppRun exists, so every spinner built during the test
        // sees it.
        run = new AppRun();
    }

    @After
    public void tearDown() {
        // Drains pending main-looper work first, so queued tasks still run while the property and
        // the run are in place.
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("robolectric.useRealSpinnerSelection");
        run.stop();
    }

    /**
     * Throws if the fragment has no view yet or the id is not a TextView, so callers wait for the
     * screen before reading.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The member taps the Game tab, the floating menu's slot button, and waits for the list. */
    private SlotListFragment openSlotList(double cash, boolean tesla) throws Exception {
        // With tesla, IsTeslaAccess is set on the server record and the same record is also saved
        // as the local profile, so app and server agree before MainActivity2 is built.
        member = run.loggedIn("0123000111", cash);
        if (tesla) {
            member.put("IsTeslaAccess", true);
            new UserPrefs(run.app).saveProfile(new Member(member));
        }
        main = run.main();
        main.findViewById(R.id.rl_nav_game).performClick();
        // The tab swaps fragments after the click, so the floating button is looked up only once
        // the new front fragment has a view.
        AppRun.idleUntil(() -> front(main).getView() != null, 2000);
        front(main).getView().findViewById(R.id.fbtnfloatingActionButton).performClick();
        // The floating button opens the menu and its slot button then opens the list; both are
        // found on the current front fragment's view.
        front(main).getView().findViewById(R.id.fbtnspinseven).performClick();
        // The list comes from the server, so it counts as ready only when a SlotListFragment is in
        // front and its RecyclerView has laid out at least one row, within 5 s.
        assertTrue(AppRun.idleUntil(() -> front(main) instanceof SlotListFragment
                && ((RecyclerView) front(main).getView().findViewById(R.id.rcv)).getChildCount() > 0, 5000));
        return (SlotListFragment) front(main);
    }

    /**
     * Scans only the rows the RecyclerView has laid out, matching tv_name exactly. It returns that
     * row's image view, or null when no laid-out row has the name, which noTeslaTileWithoutAccess
     * relies on.
     */
    private View tile(String name) {
        RecyclerView rv = front(main).getView().findViewById(R.id.rcv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) return row.findViewById(R.id.img);
        }
        return null;
    }

    /** The tile's image load (Glide's request names its model). */
    private String image(String name) {
        // Glide keeps a view's request as the view's tag, so a fresh target over the same
        // ImageView reads back the load already started; String.valueOf gives "null" rather than
        // throwing when there is none.
        return String.valueOf(new DrawableImageViewTarget((ImageView) tile(name)).getRequest());
    }

    /** Opens a game's logins screen; a new member's first login is made there. */
    private SlotItemFragment openGame(String name) throws Exception {
        // The screen appears before the server has answered with the logins, so the wait also
        // needs gameLogin to be set; for a new member that answer includes the first login made.
        tile(name).performClick();
        assertTrue(AppRun.idleUntil(() -> front(main) instanceof SlotItemFragment
                && ((SlotItemFragment) front(main)).gameLogin != null, 5000));
        return (SlotItemFragment) front(main);
    }

    /** A tap, then one main-looper turn (ButterKnife takes one click per turn). */
    private static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the latest dialog Robolectric recorded; it must be an alert with a message view, or
     * the cast or getText fails.
     */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Alerts in the app come from both AppCompat and the platform class, so the button is taken
     * from whichever type the latest dialog is; which is a DialogInterface.BUTTON_* constant.
     */
    private static void clickDialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which)).performClick();
        // Lets the button's handler and anything it posts run before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 5 s for the launch screen; an amount the app refuses leaves SlotItemFragment in
     * front and fails the assertion, so error paths click the button themselves.
     */
    private SlotLaunchFragment transfer(SlotItemFragment item, String amount) throws Exception {
        ((EditText) item.getView().findViewById(R.id.et_transfer_amount)).setText(amount);
        item.getView().findViewById(R.id.ll_transfer_btn).performClick();
        assertTrue(AppRun.idleUntil(() -> front(main) instanceof SlotLaunchFragment, 5000));
        return (SlotLaunchFragment) front(main);
    }

    @Test
    public void slotListShowsGamesAndTeslaAndSkipsMaintenance() throws Exception {
        // Access is granted so the tile that starts WvTeslaWebActivity is listed with the others.
        openSlotList(100, true);
        assertNotNull(tile("918Kiss"));
        assertTrue(image("918Kiss").contains("[model=https://cdn.example/cdnimg/slot/918kiss.png,"));
        // under maintenance: its maintenance image, and a tap opens nothing
        assertTrue(image("Pussy888").contains("[model=https://cdn.example/cdnimg/slot/pussy888_maintenance.png,"));
        tile("Pussy888").performClick();
        // A 300 ms pause with a condition that never holds, long enough for any navigation the tap
        // might start, so the front check below is meaningful.
        AppRun.idleUntil(() -> false, 300);
        assertTrue(front(main) instanceof SlotListFragment);

        // This tile starts an activity rather than a fragment; AppRun.nextStarted waits up to 2 s
        // for that intent on main.
        tile("Tesla").performClick();
        Intent next = AppRun.nextStarted(main, 2000);
        assertEquals(WvTeslaWebActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noTeslaTileWithoutAccess() throws Exception {
        openSlotList(100, false);
        assertNotNull(tile("918Kiss"));
        // Without access no laid-out row bears this name, so tile returns null.
        assertEquals(null, tile("Tesla"));
    }

    @Test
    public void gameLoginsCreateCopyResetDelete() throws Exception {
        openSlotList(100, false);
        SlotItemFragment item = openGame("918Kiss");
        assertEquals("918Kiss", text(item, R.id.tv_title));
        // The cash of 100 given to openSlotList appears with the currency prefix and no decimals.
        assertEquals("RM 100", text(item, R.id.tv_cash));
        Spinner spinner = item.getView().findViewById(R.id.spn_game_acc);
        // A login name is the game's name in lower case, the member's numeric Id and an index; a
        // new member's first login ends in _1.
        String first = "918kiss" + member.getInt("Id") + "_1";
        assertEquals(first, spinner.getSelectedItem());
        String password = text(item, R.id.tv_game_password);
        assertFalse(password.isEmpty());

        // Each copy action replaces the system clipboard's primary clip, whose first item is
        // checked after each tap.
        ClipboardManager clipboard = (ClipboardManager) run.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // tap rather than performClick, since the two copy taps follow each other and each needs
        // its own looper turn.
        tap(item.getView().findViewById(R.id.rl_copy_username));
        assertEquals(first, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        tap(item.getView().findViewById(R.id.rl_copy_password));
        assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the last entry adds a player
        spinner.setSelection(spinner.getCount() - 1);
        // Before the add, the spinner holds one login plus the add entry. Creating the second
        // login makes three entries and selects the _2 name. optInt is used because getInt throws
        // a checked JSONException, which a lambda cannot throw.
        assertTrue(AppRun.idleUntil(() -> spinner.getCount() == 3
                && ("918kiss" + member.optInt("Id") + "_2").equals(spinner.getSelectedItem()), 5000));

        // The reset asks for confirmation; the password is read before confirming so the wait
        // below can tell when the server's new one is shown.
        item.getView().findViewById(R.id.rl_reset_password).performClick();
        String before = text(item, R.id.tv_game_password);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.idleUntil(() -> !text(item, R.id.tv_game_password).equals(before), 5000));

        // Deletion targets the selected login, the _2 just added, and the confirmation message
        // ends with its name and " ?".
        item.getView().findViewById(R.id.rl_delete_player).performClick();
        assertTrue(dialogMessage().endsWith(spinner.getSelectedItem() + " ?"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Back to one login plus the add entry, and the selection falls back to the first login.
        assertTrue(AppRun.idleUntil(() -> spinner.getCount() == 2, 5000));
        assertEquals(first, spinner.getSelectedItem());
    }

    @Test
    public void transferMoreThanTheWalletShowsTheError() throws Exception {
        openSlotList(100, false);
        SlotItemFragment item = openGame("Mega888");
        ((EditText) item.getView().findViewById(R.id.et_transfer_amount)).setText("100.50");
        item.getView().findViewById(R.id.ll_transfer_btn).performClick();
        assertTrue(AppRun.idleUntil(() -> "Wallet cash not enough".equals(dialogMessage()), 5000));
        assertTrue(front(main) instanceof SlotItemFragment);
        assertEquals(100, member.getDouble("WalletCash"), 0.001);
    }

    @Test
    public void transferLaunchAndQuitBringsTheCreditBack() throws Exception {
        // The contact saved in app prefs equals the server's value, so the launch screen's contact
        // icon can be checked against it below.
        new AppPrefs(run.app).setTelegramContact(run.server.state.contactTelegram);
        openSlotList(200, false);
        SlotItemFragment item = openGame("918Kiss");
        // Kept to check that the launch screen shows the login that received the credit.
        String user = item.gameLogin.getName();
        SlotLaunchFragment launch = transfer(item, "50");
        // 200 − 50 moved into the game = 150 left on the server record.
        assertEquals(150, member.getDouble("WalletCash"), 0.001);
        assertEquals(user, text(launch, R.id.tv_game_uid));
        assertEquals("RM 50", text(launch, R.id.tv_transfer_amount));

        // the game app is not installed: the dialog offers its download
        tap(launch.getView().findViewById(R.id.ll_btn_launch));
        assertEquals(run.app.getString(R.string.app_not_found_msg), dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming starts an intent whose data is the game's download link.
        assertEquals("https://download.example/918kiss.apk", shadowOf(main).getNextStartedActivity().getDataString());
        // installed: it starts the game app
        ComponentName game = new ComponentName("com.kiss918.game", "com.kiss918.game.Main");
        ShadowPackageManager pm = shadowOf(run.app.getPackageManager());
        // An activity with a MAIN/LAUNCHER filter in Robolectric's package manager makes the
        // package resolve as installed, so the next launch tap starts it instead of the dialog.
        pm.addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(game, filter);
        tap(launch.getView().findViewById(R.id.ll_btn_launch));
        assertEquals("com.kiss918.game", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        // The contact icon starts an intent whose data is the contact saved at the start.
        tap(launch.getView().findViewById(R.id.img_telegram));
        assertEquals(run.server.state.contactTelegram, shadowOf(main).getNextStartedActivity().getDataString());

        // quitting is locked for 15 s
        tap(launch.getView().findViewById(R.id.ll_btn_quit));
        // A quit tap within the lock leaves the launch screen in front after the 300 ms pause.
        AppRun.idleUntil(() -> false, 300);
        assertTrue(front(main) instanceof SlotLaunchFragment);
        // Advances the main looper's clock 16 s, past the 15 s lock, running whatever was
        // scheduled in between.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        tap(launch.getView().findViewById(R.id.ll_btn_quit));
        // The withdrawal brings the 50 back: the logins screen returns showing RM 200.
        assertTrue(AppRun.idleUntil(() -> front(main) instanceof SlotItemFragment && front(main).getView() != null
                && "RM 200".equals(text(front(main), R.id.tv_cash)), 5000));
        assertEquals(200, member.getDouble("WalletCash"), 0.001);
        // a new transfer waits 15 s after the withdrawal
        assertFalse(front(main).getView().findViewById(R.id.ll_transfer_btn).isClickable());
    }

    @Test
    public void reopenedGameLoadsItsDetailsAndBackWithdraws() throws Exception {
        openSlotList(80, false);
        // The transfer leaves the member in a game, which the server records in QuitPageFlag with
        // a GAME_SLOT prefix and the game's name in upper case.
        transfer(openGame("918Kiss"), "30");
        String flag = member.getString("QuitPageFlag");
        assertTrue(flag.startsWith("GAME_SLOT|918KISS|"));

        // the app restarts; the login hands on the server's QuitPageFlag
        main = Robolectric.buildActivity(MainActivity2.class,
                new Intent(run.app, MainActivity2.class).putExtra("quitGameFlag", flag)).setup().get();
        // From the flag alone, the new MainActivity2 reopens that game's launch screen and loads
        // its details, shown here by the title.
        assertTrue(AppRun.idleUntil(() -> front(main) instanceof SlotLaunchFragment
                && "918Kiss".equals(text(front(main), R.id.tv_title)), 5000));
        // Passes the 15 s quit lock before pressing back.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        // Back on the launch screen withdraws as quit does: 80 − 30 + 30 = 80 again, and the
        // server stores a different QuitPageFlag.
        main.onBackPressed();
        assertTrue(AppRun.idleUntil(() -> front(main) instanceof SlotItemFragment && front(main).getView() != null
                && "RM 80".equals(text(front(main), R.id.tv_cash)), 5000));
        assertEquals(80, member.getDouble("WalletCash"), 0.001);
        assertNotEquals(flag, member.getString("QuitPageFlag"));
    }

    @Test
    public void teslaWebGameQuitStoresTheBalanceAndARefusedEnterEndsIt() throws Exception {
        // The profile WvTeslaWebActivity reads: access granted, plus the two values that go into
        // the page URL as b and c.
        member = run.loggedIn("0123000222", 40);
        member.put("IsTeslaAccess", true).put("MemberExtPwd", "xp").put("MemberExtSecCode", "xs");
        new UserPrefs(run.app).saveProfile(new Member(member));
        // Built on its own, outside MainActivity2; setup takes it to resumed, by which point its
        // WebView has loaded the page.
        WvTeslaWebActivity tesla = Robolectric.buildActivity(WvTeslaWebActivity.class).setup().get();
        // The query carries the member code as a, the two saved values as b and c, and lang=0.
        assertEquals("https://web.example/jiosj2j3nopass.php?a=" + member.getString("MemberCode") + "&b=xp&c=xs&lang=0",
                shadowOf(tesla.wv).getLastLoadedUrl());
        // Gives the activity's start-up work 500 ms before the server-side balance is changed.
        AppRun.idleUntil(() -> false, 500);
        member.put("WalletCash", 65.5); // won in the game
        // A back key ends the game: once the activity finishes, the saved profile holds the 65.5
        // the server now reports.
        tesla.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppRun.idleUntil(tesla::isFinishing, 5000));
        assertEquals(65.5f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);

        // the page's own back button calls the bridge, which quits the same way
        WvTeslaWebActivity fromPage = Robolectric.buildActivity(WvTeslaWebActivity.class).setup().get();
        AppRun.idleUntil(() -> false, 500);
        member.put("WalletCash", 70);
        // Called off the main thread, as a WebView calls its JavaScript interfaces, so the bridge
        // must pass its work to the main thread to finish the activity.
        AppRun.onBridgeThread(() -> fromPage.new JsBridge().back());
        assertTrue(AppRun.idleUntil(fromPage::isFinishing, 5000));
        assertEquals(70f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);

        member.put("IsTeslaAccess", false); // the server refuses the enter
        WvTeslaWebActivity refused = Robolectric.buildActivity(WvTeslaWebActivity.class).setup().get();
        // With access refused on the server, the start-up request comes back as a dialog with this
        // message.
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && "This game is not open to your account.".equals(dialogMessage()), 5000));
        // Confirming the refusal dialog is what finishes the activity.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(refused.isFinishing());
    }
}
