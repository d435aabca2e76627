/*
 * Robolectric tests of the live casino flow: the live list from the Game tab, one casino's screen
 * where game logins are created, selected and deleted, and the two casino web activities that move
 * the wallet into a game and back. The helpers at the bottom play the user's taps: openLiveList
 * reaches the list, tapGame opens an entry, openCasino waits for the ALLBET screen to pick a
 * login, and select changes the login spinner. Tests change the stub server's member record,
 * casino logins and limits to set up each answer. Dialogs are read with latestDialog and message,
 * which skip progress dialogs and tolerate none being shown.
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.MainScreenTest.front;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.controller.LoginActivity;
import com.zalvolio.joker.controller.WvLiveCasinoActivity;
import com.zalvolio.joker.controller.WvLiveCasinoNewActivity;
import com.zalvolio.joker.ui.game.GameFragment;
import com.zalvolio.joker.ui.liveGameItem.LiveGameItemFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.session.AppPrefs;
import app.session.UserPrefs;
import app.stub.CasinoApi;
import app.ui.live.LiveGameFragment;

/** Live casino: the list, one casino's game logins, and the two casino web screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveCasinoTest {
    private AppRun run;
    /**
     * Holds the casino logins the server knows, read with logins(memberId, type), and maxLogins,
     * which caps how many it will create.
     */
    private CasinoApi casino;
    private JSONObject member;

    @Before
    public void setUp() throws Exception {
        // a spinner tells its listener of a selection at layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        run = new AppRun();
        casino = CasinoApi.of(run.server);
        member = run.loggedIn("0123456789", 50);
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so the property is cleared to keep it from
        // reaching later tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        run.stop();
    }

    @Test
    public void liveListFromGameMenuOpensOnlyCasinosNotUnderMaintenance() throws Exception {
        MainActivity2 main = run.main();
        LiveGameFragment list = openLiveList(main);
        assertEquals(3, new AppPrefs(run.app).getGamePageFlag());
        // The list shows two casinos, and the second entry's postcode holds "true".
        assertEquals(2, list.gameAdapter.getItemCount());
        assertEquals("true", list.gameAdapter.games.get(1).getPostcode());

        tapGame(list, 1); // "SEXY", under maintenance
        assertTrue(front(main) instanceof LiveGameFragment);

        tapGame(list, 0); // "ALLBET"
        LiveGameItemFragment item = (LiveGameItemFragment) front(main);
        assertEquals("ALLBET", item.casinoLive.getName());
        assertEquals("AllBet Live", item.titleView.getText().toString());
    }

    @Test
    public void gameLoginsAreListedCreatedAndDeleted() throws Exception {
        MainActivity2 main = run.main();
        LiveGameItemFragment item = openCasino(main);
        int id = member.getInt("Id");
        List<JSONObject> logins = casino.logins(id, "ALLBET");
        assertEquals(1, logins.size()); // the first visit's login
        // The member was logged in with a balance of 50, shown here as "RM 50".
        assertEquals("RM 50", item.cashView.getText().toString());
        assertEquals(logins.get(0).getInt("Id"), item.selectedAccount.getId());

        // With one login, position 1 is "add new player". Selecting it makes the server create a
        // second login, which then becomes the selected entry.
        select(item.accountSpinner, 1); // "add new player"
        assertTrue(AppRun.idleUntil(() -> casino.logins(id, "ALLBET").size() == 2, 5000));
        AppRun.idleUntil(() -> item.accountSpinner.getSelectedItemPosition() == 1, 2000);
        JSONObject created = casino.logins(id, "ALLBET").get(1);
        assertEquals(created.getString("Username"), item.accountSpinner.getSelectedItem());
        assertEquals(created.getInt("Id"), item.selectedAccount.getId());

        item.deletePlayerLayout.performClick();
        // The delete confirmation names the selected login's username.
        assertTrue(message(latestDialog()).contains(created.getString("Username")));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.idleUntil(() -> casino.logins(id, "ALLBET").size() == 1, 5000));
        AppRun.idleUntil(() -> item.accounts.size() == 1, 2000);
        // One login plus the "add new player" entry gives a spinner count of 2.
        assertEquals(2, item.accountSpinner.getCount()); // one login + "add new player"

        // the stand-in refuses a login past its limit with 11000: the app asks to try again
        casino.maxLogins = 1;
        select(item.accountSpinner, 1);
        assertTrue(AppRun.idleUntil(() -> message(latestDialog()).equals(run.app.getString(R.string.pls_try_again)), 5000));
        assertEquals(1, casino.logins(id, "ALLBET").size());
        // "add new player" left no login selected: delete asks about none
        AlertDialog tryAgain = latestDialog();
        item.deletePlayerLayout.performClick();
        // No new dialog follows the delete tap, so the newest alert is still the same try-again
        // dialog.
        assertSame(tryAgain, latestDialog());
    }

    @Test
    public void theAppMakesTheFirstLoginAndDeletingTheOnlyOneLeavesItNeitherShownNorSelected() throws Exception {
        MainActivity2 main = run.main();
        tapGame(openLiveList(main), 0);
        LiveGameItemFragment item = (LiveGameItemFragment) front(main);
        int id = member.getInt("Id");
        // the stand-in holds none: the spinner offers only "add new player", which makes the first
        assertTrue("no first login", AppRun.idleUntil(() -> casino.logins(id, "ALLBET").size() == 1 && item.selectedAccount != null, 5000));
        JSONObject first = casino.logins(id, "ALLBET").get(0);
        assertEquals(first.getString("Username"), item.accountSpinner.getSelectedItem());

        item.deletePlayerLayout.performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // none left: "add new player" is all the spinner has, and it makes another
        assertTrue("the deleted login is still selected", AppRun.idleUntil(() -> item.selectedAccount != null && item.selectedAccount.getId() != first.optInt("Id"), 5000));
        JSONObject next = casino.logins(id, "ALLBET").get(0);
        assertEquals(next.getInt("Id"), item.selectedAccount.getId());
        assertEquals(next.getString("Username"), item.accountSpinner.getSelectedItem());
        // The spinner holds the new login and "add new player".
        assertEquals(2, item.accountSpinner.getCount());
    }

    @Test
    public void aLoginListThatComesAfterTheScreenIsRebuiltIsDropped() throws Exception {
        // A login is seeded so that the casino screen has a list to fetch while the answer is
        // held.
        casino.logins.add(new JSONObject().put("Id", 900).put("MemberId", member.getInt("Id"))
                .put("CasinoType", "ALLBET").put("Username", "m_900").put("Password", "Pw900"));
        MainActivity2 main = run.main();
        LiveGameFragment list = openLiveList(main);
        run.withAnswersHeld(() -> { // the old screen's answer arrives after: nothing is thrown
            tapGame(list, 0); // the casino screen asks for its logins
            main.recreate(); // the user turns the phone
        });
    }

    @Test
    public void aFailedLoginFetchShowsItsErrorAndClosesTheLoadingDialog() throws Exception {
        MainActivity2 main = run.main();
        LiveGameFragment list = openLiveList(main);
        run.server.stop(); // the server can no longer be reached
        tapGame(list, 0);
        // The long wait covers the failing connection. The message is the error string, "0: " and
        // the generic alert text.
        assertTrue(AppRun.idleUntil(() -> latestDialog() != null, 15000));
        assertEquals(run.app.getString(R.string.error) + "0: " + run.app.getString(R.string.alert_error), message(latestDialog()));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Every loading dialog shown on the way must be dismissed again.
            if (shown instanceof ProgressDialog) assertFalse(shown.isShowing());
        }
    }

    @Test
    public void casinoScreenLoadsLoginUrlAndLeavingStoresTheBalance() throws Exception {
        MainActivity2 main = run.main();
        LiveGameItemFragment item = openCasino(main);
        // Creates a second login and waits until it is the selected one before transferring.
        select(item.accountSpinner, 1);
        int id = member.getInt("Id");
        assertTrue(AppRun.idleUntil(() -> casino.logins(id, "ALLBET").size() == 2, 5000));
        JSONObject login = casino.logins(id, "ALLBET").get(1);
        AppRun.idleUntil(() -> item.selectedAccount != null && item.selectedAccount.getId() == login.optInt("Id"), 2000);

        item.transferButton.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WvLiveCasinoActivity.class.getName(), next.getComponent().getClassName());
        WvLiveCasinoActivity web = (WvLiveCasinoActivity) AppRun.start(next);
        assertTrue(AppRun.idleUntil(() -> shadowOf(web.webView).getLastLoadedUrl() != null, 5000));
        // The WebView loads the login URL with "&appType=3" appended, and that URL names the
        // selected login's username.
        assertEquals(web.gameLoginUrl + "&appType=3", shadowOf(web.webView).getLastLoadedUrl());
        assertTrue(web.gameLoginUrl.contains(login.getString("Username")));
        // Entering the game moves the whole wallet of 50 from the member into the login's credit.
        assertEquals(0, member.getDouble("WalletCash"), 0.001); // the wallet went into the game
        assertEquals(50, login.getDouble("Credit"), 0.001);

        // the page's own back button calls the bridge: the quit question shows
        AppRun.onBridgeThread(() -> web.new JavascriptBridge().back());
        assertTrue(AppRun.idleUntil(() -> latestDialog() != null && latestDialog().isShowing(), 2000));
        assertEquals(run.app.getString(R.string.casino_quit), message(latestDialog()));
        // Declining keeps the game open, so the hardware back key can raise the same question
        // again.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(run.app.getString(R.string.casino_quit), message(latestDialog()));
        // The credit set here is what the logout must bring back, 72.5, into the stored wallet,
        // with two transactions recorded in all.
        login.put("Credit", 72.5); // credit won in the game comes back with the logout
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.idleUntil(web::isFinishing, 5000));
        assertEquals(72.5f, new UserPrefs(run.app).getFloat("walletCash"), 0.001);
        assertEquals(2, run.server.state.transactions.size());
    }

    @Test
    public void casinoScreenShowsTheServersRefusalAndCloses() throws Exception {
        // Id 999 matches no login on the server, so the refusal is shown and confirming it closes
        // the activity without any page loaded.
        Intent intent = new Intent(run.app, WvLiveCasinoActivity.class).putExtra("id", "999");
        WvLiveCasinoActivity web = Robolectric.buildActivity(WvLiveCasinoActivity.class, intent).setup().get();
        assertTrue(AppRun.idleUntil(() -> latestDialog() != null, 5000));
        assertEquals("Game ID not found", message(latestDialog()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.idleUntil(web::isFinishing, 2000));
        assertNull(shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void newCasinoScreenGetsItsUrlAndTransfersTheCreditBack() throws Exception {
        MainActivity2 main = run.main();
        LiveGameItemFragment item = openCasino(main); // the first visit creates the login
        JSONObject login = casino.logins(member.getInt("Id"), "ALLBET").get(0);
        // This launches the newer web activity directly with the id and casino type of the login
        // made on the first visit.
        Intent intent = new Intent(run.app, WvLiveCasinoNewActivity.class).putExtra("isFromLastPageFlag", true)
                .putExtra("id", login.getString("Id")).putExtra("casinoType", "ALLBET");
        WvLiveCasinoNewActivity web = Robolectric.buildActivity(WvLiveCasinoNewActivity.class, intent).setup().get();
        assertTrue(AppRun.idleUntil(() -> shadowOf(web.webView).getLastLoadedUrl() != null, 5000));
        // The game URL is an https address that names the login's username and is loaded
        // unchanged.
        assertTrue(web.gameUrl.startsWith("https://") && web.gameUrl.contains(login.getString("Username")));
        assertEquals(web.gameUrl, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(50, login.getDouble("Credit"), 0.001);

        AppRun.onBridgeThread(() -> web.new JsBridge().back());
        assertTrue(AppRun.idleUntil(() -> latestDialog() != null && latestDialog().isShowing(), 2000));
        // This screen's quit question appends the casino type and a question mark.
        assertEquals(run.app.getString(R.string.casino_quit) + " ALLBET?", message(latestDialog()));
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        web.backImage.performClick();
        assertEquals(run.app.getString(R.string.casino_quit) + " ALLBET?", message(latestDialog()));
        // Credit of 31 is moved back on leaving, so both the stored wallet and the server's member
        // record end at 31.
        login.put("Credit", 31);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.idleUntil(web::isFinishing, 5000));
        assertEquals(31f, new UserPrefs(run.app).getFloat("walletCash"), 0.001);
        assertEquals(31, member.getDouble("WalletCash"), 0.001);

        // a session the server no longer knows: back to the login screen, the member's data dropped
        run.server.state.members.clear();
        WvLiveCasinoNewActivity expired = Robolectric.buildActivity(WvLiveCasinoNewActivity.class, intent).setup().get();
        Intent login2 = AppRun.nextStarted(expired, 5000);
        assertEquals(LoginActivity.class.getName(), login2.getComponent().getClassName());
        assertEquals(0, new UserPrefs(run.app).loadProfile().getId());
    }

    // --- helpers: the user's taps ---

    /** Game tab, then the floating menu's live casino button, until the list has arrived. */
    private static LiveGameFragment openLiveList(MainActivity2 main) throws Exception {
        main.findViewById(R.id.rl_nav_game).performClick();
        // The live list is only entered from the Game fragment, so the test waits for it to be in
        // front.
        assertTrue(AppRun.idleUntil(() -> front(main) instanceof GameFragment, 3000));
        View game = front(main).getView();
        game.findViewById(R.id.fbtnfloatingActionButton).performClick();
        game.findViewById(R.id.fbtnspin).performClick();
        // The list is returned only after its adapter holds entries, because tapGame looks rows up
        // by adapter position.
        assertTrue(AppRun.idleUntil(() -> front(main) instanceof LiveGameFragment
                && ((LiveGameFragment) front(main)).gameAdapter.getItemCount() > 0, 5000));
        return (LiveGameFragment) front(main);
    }

    private static void tapGame(LiveGameFragment list, int position) throws Exception {
        RecyclerView rv = list.gameList;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a visible entry.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img).performClick();
        // The condition never holds; this waits 300 ms for the tap to bring its screen to the
        // front.
        AppRun.idleUntil(() -> false, 300);
    }

    /** The live list's ALLBET entry, until its logins have arrived. */
    private static LiveGameItemFragment openCasino(MainActivity2 main) throws Exception {
        tapGame(openLiveList(main), 0);
        LiveGameItemFragment item = (LiveGameItemFragment) front(main);
        // A selected login marks the end of the login fetch and of any first-login creation.
        assertTrue(AppRun.idleUntil(() -> item.selectedAccount != null, 5000));
        return item;
    }

    /** Picks an entry of the spinner's drop-down. */
    private static void select(Spinner spinner, int position) throws Exception {
        spinner.setSelection(position);
        // Gives the selection listener and any server call it starts 100 ms to run.
        AppRun.idleUntil(() -> false, 100);
    }

    /** The last alert shown (loading dialogs are skipped). */
    static AlertDialog latestDialog() {
        // Walks back from the newest dialog. ProgressDialog extends the platform AlertDialog
        // rather than the androidx one, so the instanceof check skips loading dialogs.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    static String message(AlertDialog dialog) {
        // Returns an empty string when there is no dialog or message view, so the equals and
        // contains checks in polling lambdas fail instead of throwing.
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }
}
