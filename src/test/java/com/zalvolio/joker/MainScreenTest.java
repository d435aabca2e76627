/*
 * Exercises MainActivity2 for a logged-in member, with navigation driven by real touches where the
 * bottom bar is concerned. Each test gets a fresh AppRun and member. Screens come either from
 * run.main() or from mainWith, which builds the activity with a chosen quitGameFlag and returns
 * its controller for later pause, resume and new-intent calls. Server data is set before a screen
 * opens when the screen reads it on resume, as in the voucher test. The static helpers front,
 * word, touch, dialog and message are also used by the login and push tests.
 */
package com.zalvolio.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zalvolio.joker.controller.Result4DActivity;
import com.zalvolio.joker.controller.Wv4DJokerWebActivity;
import com.zalvolio.joker.controller.WvLiveCasinoActivity;
import com.zalvolio.joker.ui.account.AccountFragment;
import com.zalvolio.joker.ui.csChat.CustomerServiceChatFragment;
import com.zalvolio.joker.ui.game.GameFragment;
import com.zalvolio.joker.ui.home.HomeFragment;
import com.zalvolio.joker.ui.news.NewsFragment;
import com.zalvolio.joker.ui.redeemStore.RedeemStoreFragment;
import com.zalvolio.joker.ui.termcondition.TermConditionFragment;
import com.zalvolio.joker.ui.wallet.WalletFragment;

import org.json.JSONObject;

import app.stub.VipApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.push.PushHandler;
import app.session.AppPrefs;

/** The main screen: tabs, back, the redeem bar, badges, the marquee notice, quitGameFlag and action extras. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppRun run;
    private JSONObject member;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // The member's live server record. The voucher test reads its id.
        member = run.loggedIn("0123456789", 50);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Returns the fragment now shown in the navigation host. Tests check its type to know which
     * tab or page is in front.
     */
    static Fragment front(MainActivity2 main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /**
     * Waits 200 ms, longer than click, so that fragment transactions have time to finish.
     */
    static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        AppRun.idleUntil(() -> false, 200);
    }

    /** The one word with this text under the view, which is shown. */
    static View word(View within, String text) {
        ArrayList<View> found = new ArrayList<>();
        within.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view under within must carry the text, so a duplicate label fails the test
        // instead of being touched at random.
        assertEquals(text, 1, found.size());
        assertTrue(text, found.get(0).isShown());
        return found.get(0);
    }

    /** The shown word in the bottom bar with this text. */
    static View tabWord(MainActivity2 main, String text) {
        // The parent of rl_nav_game is taken as the bottom bar, so the search covers every tab
        // item in it.
        return word((View) main.rl_nav_game.getParent(), text);
    }

    /** A finger's tap on the middle of the view, through the window as the screen gets it; the click waits on the looper. */
    static void touch(Activity activity, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the view's centre in window coordinates. For example, a 100x40 view placed at
        // (200, 900) is touched at (250, 920).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // Sending both events through the decor view runs the window's normal hit-testing, unlike
        // performClick. The up event is stamped 50 ms after the down event.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Runs the main looper's tasks one at a time until the condition holds, then lets the screen's
     * own server answer arrive unhandled: it belongs to the area of the screen that was opened
     * (chat, football), whose stand-in answers it; the queue is dropped when the test ends.
     */
    static void stepUntil(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 tasks, and the assert then fails if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(done.getAsBoolean());
        // Sleeps on the test thread without running the looper, so the answer arrives but is not
        // handled.
        Thread.sleep(300);
    }

    /**
     * Casts without checking, so the latest dialog must be an androidx AlertDialog, or a
     * ClassCastException follows.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private ActivityController<MainActivity2> mainWith(String quitGameFlag) throws Exception {
        Intent intent = new Intent(run.app, MainActivity2.class).putExtra("quitGameFlag", quitGameFlag);
        // setup() takes the activity through create, start and resume. The intent always carries
        // quitGameFlag, and an empty string is passed when no flag is wanted.
        ActivityController<MainActivity2> c = Robolectric.buildActivity(MainActivity2.class, intent).setup();
        AppRun.idleUntil(() -> false, 300);
        return c;
    }

    @Test
    public void homeShowsLogoAndEachTabItsScreen() throws Exception {
        MainActivity2 main = run.main();
        assertTrue(front(main) instanceof HomeFragment);
        ImageView logo = front(main).getView().findViewById(R.id.img);
        // The logo loads asynchronously and is given up to 5 s to become a GifDrawable.
        assertTrue("the logo GIF from assets", AppRun.idleUntil(() -> logo.getDrawable() instanceof GifDrawable, 5000));

        // each tab shows its word, and a touch on the word opens the tab
        touch(main, tabWord(main, "Games"));
        // Each touch is followed by 200 ms, so the tab switch is done before front is checked.
        AppRun.idleUntil(() -> false, 200);
        assertTrue(front(main) instanceof GameFragment);
        // While the game tab is in front its bar item is not clickable. It becomes clickable again
        // once another tab is open, as checked after Account.
        assertFalse(main.rl_nav_game.isClickable());
        touch(main, tabWord(main, "Wallet"));
        AppRun.idleUntil(() -> false, 200);
        assertTrue(front(main) instanceof WalletFragment);
        touch(main, tabWord(main, "News"));
        AppRun.idleUntil(() -> false, 200);
        assertTrue(front(main) instanceof NewsFragment);
        touch(main, tabWord(main, "Account"));
        AppRun.idleUntil(() -> false, 200);
        assertTrue(front(main) instanceof AccountFragment);
        assertTrue(main.rl_nav_game.isClickable());

        touch(main, tabWord(main, "Chat"));
        // The chat tab is awaited with stepUntil instead of idleUntil, so its server call is left
        // unhandled.
        stepUntil(() -> front(main) instanceof CustomerServiceChatFragment);
    }

    @Test
    public void backPopsTheStackThenAsksToExit() throws Exception {
        MainActivity2 main = run.main();
        tap(main, R.id.rl_nav_game);
        tap(main, R.id.term_condition);
        assertTrue(front(main) instanceof TermConditionFragment);
        tap(main, R.id.img_title_back);
        // The title's back button pops the terms page and shows the game tab again.
        assertTrue(front(main) instanceof GameFragment);

        main.onBackPressed();
        // Back on a tab asks before exiting instead of popping.
        assertEquals(main.getString(R.string.exit_msg), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button only closes the dialog, and the activity stays.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button finishes the activity. The wait allows up to 1 s.
        AppRun.idleUntil(main::isFinishing, 1000);
        assertTrue(main.isFinishing());
    }

    @Test
    public void unusedRedeemedSlotGameShowsTheBarThatOpensTheStore() throws Exception {
        int id = member.getInt("Id");
        // Adds an unused voucher (Status 0) for this member. Its Name is expected to appear in the
        // bar.
        VipApi.of(run.server).vouchers.put(5, new JSONObject().put("Id", 5).put("MemberId", id).put("Name", "Lucky 88 x10 spins").put("Amount", 10).put("Status", 0));
        // The screen is built after the voucher is stored, so its first resume already finds the
        // voucher.
        ActivityController<MainActivity2> c = mainWith("");
        MainActivity2 main = c.get();
        View bar = main.findViewById(R.id.rl_top_broadcast_msg2);
        assertTrue(AppRun.idleUntil(() -> bar.getVisibility() == View.VISIBLE, 5000));
        assertTrue(main.topBroadcastMsgView.getText().toString().contains("Lucky 88 x10 spins"));
        tap(main, R.id.rl_top_broadcast_msg_button2);
        // The bar's button opens the redeem store.
        assertTrue(front(main) instanceof RedeemStoreFragment);

        // once played the voucher is gone: the next resume hides the bar, and a tap does nothing
        VipApi.of(run.server).vouchers.remove(5);
        // Back leaves the store before the pause and resume.
        main.onBackPressed();
        c.pause().resume();
        assertTrue(AppRun.idleUntil(() -> bar.getVisibility() == View.GONE, 5000));
        tap(main, R.id.rl_top_broadcast_msg_button2);
        // The home tab still being in front shows that the tap on the hidden bar opened nothing.
        assertTrue(front(main) instanceof HomeFragment);
    }

    @Test
    public void pushedNewsAndChatRaiseBadgesThatTheNewsTabClears() throws Exception {
        MainActivity2 main = run.main();
        // Calls PushHandler directly with a JSONObject value, without the messaging service that
        // PushMessagesTest goes through.
        PushHandler.dispatchMessage(run.app, new JSONObject().put("dataMethod", "newsUpdate").put("dataValue", new JSONObject()));
        AppRun.idleUntil(() -> false, 200);
        assertEquals(View.VISIBLE, main.badge_news.getVisibility());
        // One news push gives an unread news count of 1.
        assertEquals(1, new AppPrefs(run.app).getNewsUnreadCount());

        new AppPrefs(run.app).setChatUnreadCount(3);
        // The chat badge takes its count from AppPrefs when the bottom-bar broadcast with action
        // csChatUnread arrives, so the count is saved first.
        run.app.sendBroadcast(new Intent("receiver.bottomNavigationBar").putExtra("action", "csChatUnread"));
        AppRun.idleUntil(() -> false, 200);
        assertEquals(View.VISIBLE, main.badge_cs.getVisibility());
        assertEquals("3", main.tvBadgeCs.getText().toString());

        tap(main, R.id.rl_nav_news);
        assertEquals(View.GONE, main.badge_news.getVisibility());
        // Opening the news tab hides the badge and resets the unread count to 0.
        assertEquals(0, new AppPrefs(run.app).getNewsUnreadCount());
        // on the news tab a news push raises no badge
        PushHandler.dispatchMessage(run.app, new JSONObject().put("dataMethod", "newsUpdate").put("dataValue", new JSONObject()));
        AppRun.idleUntil(() -> false, 200);
        assertEquals(View.GONE, main.badge_news.getVisibility());
    }

    @Test
    public void pushedMarqueeNoticeShowsUntilClosedOrThreeDaysOld() throws Exception {
        MainActivity2 main = run.main();
        // The marquee bar stays hidden until a notice arrives.
        assertEquals(View.GONE, main.rlTopBroadcastMsg.getVisibility());
        // The notice's memberId is this member's id.
        JSONObject notice = new JSONObject().put("title", "Notice").put("msg", "Server maintenance at 2am").put("memberId", member.getInt("Id"));
        PushHandler.dispatchMessage(run.app, new JSONObject().put("dataMethod", "marqueeAnnouncementBar").put("dataValue", notice));
        AppRun.idleUntil(() -> false, 200);
        assertEquals(View.VISIBLE, main.rlTopBroadcastMsg.getVisibility());
        assertEquals("Server maintenance at 2am", main.tvTopBroadcastMsg.getText().toString());

        tap(main, R.id.rl_top_broadcast_msg_close);
        assertEquals(View.GONE, main.rlTopBroadcastMsg.getVisibility());
        // Closing the bar also clears the saved message to "".
        assertEquals("", new AppPrefs(run.app).getAnnouncementBarMsg());

        AppPrefs prefs = new AppPrefs(run.app);
        prefs.setAnnouncementBarMsg("old notice");
        // Stamps the saved notice 4 × 24 × 3600 × 1000 = 345,600,000 ms before now, which is four
        // days.
        prefs.setAnnouncementBarMsgLastTime(System.currentTimeMillis() - 4L * 24 * 3600 * 1000);
        run.app.sendBroadcast(new Intent("receiver.std").putExtra("action", "announcement"));
        AppRun.idleUntil(() -> false, 200);
        // The announcement broadcast makes the screen read the saved notice again. A notice four
        // days old is not shown.
        assertEquals(View.GONE, main.rlTopBroadcastMsg.getVisibility());
    }

    @Test
    public void quitGameFlagReopensTheGameAndTheWebGameExitsThroughExitActivity() throws Exception {
        // From "LIVE_CASINO|AMS|7" the screen starts WvLiveCasinoActivity with id "7" and
        // isFromLastPageFlag set to true.
        MainActivity2 main = mainWith("LIVE_CASINO|AMS|7").get();
        Intent live = AppRun.nextStarted(main, 1000);
        assertEquals(WvLiveCasinoActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("7", live.getStringExtra("id"));
        assertTrue(live.getBooleanExtra("isFromLastPageFlag", false));

        main = mainWith("WEB_VIEW|NO_SUCH_GAME").get();
        // An unknown web game name starts nothing within 300 ms and leaves the home tab in front.
        assertNull(AppRun.nextStarted(main, 300));
        assertTrue(front(main) instanceof HomeFragment);

        main = mainWith("WEB_VIEW|4D_WEB").get();
        Intent web = AppRun.nextStarted(main, 1000);
        // "WEB_VIEW|4D_WEB" starts the 4D web game screen.
        assertEquals(Wv4DJokerWebActivity.class.getName(), web.getComponent().getClassName());
        // this member has no 4D web login yet: the game says so and leaves the app through ExitActivity
        Activity game = AppRun.start(web);
        assertEquals(game.getString(R.string.alert_msg_invalid_member_code), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The alert's positive button sends the game screen on to ExitActivity.
        Intent exit = AppRun.nextStarted(game, 1000);
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        // Tested with a bit mask, because other flags may also be set on the intent.
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // ExitActivity is already finishing right after it starts.
        assertTrue(AppRun.start(exit).isFinishing());
    }

    @Test
    public void notificationActionsOpenWalletAndResults() throws Exception {
        ActivityController<MainActivity2> c = mainWith("");
        MainActivity2 main = c.get();
        // newIntent delivers the intent to the running instance. The wallet action, together with
        // the notification flag, switches to the wallet tab.
        c.newIntent(new Intent(run.app, MainActivity2.class).putExtra("action", "wallet").putExtra("isClickedFromNotification", true));
        AppRun.idleUntil(() -> false, 200);
        assertTrue(front(main) instanceof WalletFragment);

        // without the notification flag an action opens nothing
        c.newIntent(new Intent(run.app, MainActivity2.class).putExtra("action", "csChat"));
        AppRun.idleUntil(() -> false, 200);
        // The wallet tab stays in front, so the csChat action without the notification flag was
        // ignored.
        assertTrue(front(main) instanceof WalletFragment);

        c.newIntent(new Intent(run.app, MainActivity2.class).putExtra("action", "result4DUpdate").putExtra("isClickedFromNotification", true));
        Intent results = AppRun.nextStarted(main, 1000);
        assertEquals(Result4DActivity.class.getName(), results.getComponent().getClassName());
        // result4DUpdate starts Result4DActivity and also switches the main screen to the game
        // tab.
        assertTrue(front(main) instanceof GameFragment);
    }
}
