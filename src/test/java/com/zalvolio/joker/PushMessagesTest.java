/*
 * Feeds data messages to MyFirebaseMessagingService in the form Firebase delivers them, then
 * checks what each one causes. The effects checked are the wallet balance shown on the open wallet
 * tab, notifications looked up by id, the marquee and badges on the main screen, the chat store
 * and its relay broadcast, the kick-out, the token upload and the domain switch. Notification taps
 * are tested by sending a notification's content intent after the activity manager's task list has
 * been set with tasks, so the screen opened depends on what seems to be running. Each test gets a
 * fresh AppRun and a logged-in member whose id is kept in id.
 */
package com.zalvolio.joker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvolio.joker.controller.AlertDialogActivity;
import com.zalvolio.joker.controller.LoginActivity;
import com.zalvolio.joker.controller.LoginPasswordActivity;
import com.zalvolio.joker.controller.Result4DActivity;
import com.zalvolio.joker.controller.WvTeslaWebActivity;
import com.zalvolio.joker.receiver.MyFirebaseMessagingService;
import com.zalvolio.joker.ui.wallet.WalletFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.chat.store.ChatServiceDb;
import app.model.ChatMessage;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.stub.LoginApi;
import app.util.ApiConfig;

/** Push messages as Firebase delivers them to the app's messaging service, and the taps on their notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private AppRun run;
    private JSONObject member;
    private int id;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // The first balance the wallet test expects, "RM 100", matches the 100 given here.
        member = run.loggedIn("0125550001", 100);
        id = member.getInt("Id");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The host's part: Firebase hands a data message (string values) to the app's service. */
    private void push(String method, JSONObject value) throws Exception {
        // A new service is built for each push through Robolectric, so its onCreate runs before
        // the message is handed over.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("joker@fcm.googleapis.com").addData("dataMethod", method);
        // dataValue is left out when value is null, as it is for newsUpdate and result4DUpdate.
        // Otherwise it is sent as a JSON string, because data message values are strings.
        if (value != null) message.addData("dataValue", value.toString());
        service.onMessageReceived(message.build());
        // Gives any work the service posted to the looper 200 ms before the test asserts.
        AppRun.idleUntil(() -> false, 200);
    }

    private JSONObject wallet(int memberId, int status, String amount, String balance) throws Exception {
        // Builds a wallet payload. The tests use status 1 for success, 2 for the rejected
        // withdrawal, and 0 for the pending deposit that leaves the balance unchanged.
        return new JSONObject().put("memberId", memberId).put("theStatus", status).put("amount", amount)
                .put("walletCashBalance", balance).put("theDate", "2024-05-01 10:30:00 AM").put("frMemberCode", "JK0002");
    }

    private Notification shown(int notificationId) {
        NotificationManager nm = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under this id. A later post under the same id replaces it,
        // so every wallet push here is read back from 1001.
        return shadowOf(nm).getNotification(notificationId);
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String balance(MainActivity2 main) {
        // The credit text on the wallet fragment. For example, "150.5" shows as "RM 150.50", "88"
        // as "RM 88" and "1088" as "RM 1,088".
        return ((TextView) MainScreenTest.front(main).getView().findViewById(R.id.tv_wallet_credit)).getText().toString();
    }

    @Test
    public void walletPushesChangeTheShownBalanceAndNotify() throws Exception {
        MainActivity2 main = WalletTest.openWallet(run, member);
        // Waits up to 3 s for the wallet's first load to finish, so a late load cannot overwrite
        // the balances that the pushes set.
        AppRun.idleUntil(() -> !((WalletFragment) MainScreenTest.front(main)).loading, 3000);
        assertEquals("RM 100", balance(main));

        // A successful deposit sets the shown balance from walletCashBalance. Its notification
        // formats the amount to two decimals and reformats theDate.
        push("walletDeposit", wallet(id, 1, "50.5", "150.5"));
        assertEquals("RM 150.50", balance(main));
        assertEquals("Deposit Successful", title(shown(1001)));
        assertEquals("Your deposit of RM 50.50 on 01 May 2024 10:30 AM was successful.", text(shown(1001)));

        push("walletWithdraw", wallet(id, 2, "30", "150.5"));
        assertEquals("Withdrawal Rejected", title(shown(1001)));
        push("walletTransfer", wallet(id, 1, "20", "130.5"));
        assertEquals("Your transfer of RM 20.00 was successful.", text(shown(1001)));
        push("walletReceiveTransfer", wallet(id, 1, "20", "150.5"));
        // A received transfer shows "RM 20" without decimals and names the sender by frMemberCode.
        assertEquals("You received RM 20 from JK0002.", text(shown(1001)));
        // The rejected withdrawal and the transfers leave the balance at the last
        // walletCashBalance, "150.5".
        assertEquals("RM 150.50", balance(main));

        push("walletUpdate", new JSONObject().put("memberId", id).put("walletCashBalance", "88"));
        assertEquals("RM 88", balance(main));
        push("4DWebWin", new JSONObject().put("memberId", id).put("walletCashBalance", "1088"));
        // walletUpdate and 4DWebWin carry only the new balance, and both replace the shown value.
        assertEquals("RM 1,088", balance(main));

        // another member's push, and a deposit still pending (status 0), leave the balance alone
        push("walletUpdate", new JSONObject().put("memberId", id + 1).put("walletCashBalance", "5"));
        push("walletDeposit", wallet(id, 0, "10", "1098"));
        assertEquals("RM 1,088", balance(main));
        // The saved profile's wallet cash follows the last accepted push as well.
        assertEquals(1088f, new UserPrefs(run.app).loadProfile().getWalletCash(), 0.001);
    }

    @Test
    public void noticePushesShowTheirNotificationsMarqueeBadgeAndNewDomain() throws Exception {
        MainActivity2 main = run.main();
        push("announcement", new JSONObject().put("title", "Holiday notice").put("msg", "Deposits close at 6 pm today"));
        assertEquals("Holiday notice", title(shown(2000)));
        assertEquals("Deposits close at 6 pm today", text(shown(2000)));
        push("notification", new JSONObject().put("title", "Promotion").put("msg", "Double points this weekend"));
        // Announcement and notification pushes both post under id 2000, so the second replaces the
        // first.
        assertEquals("Double points this weekend", text(shown(2000)));

        push("marqueeAnnouncementBar", new JSONObject().put("title", "Notice").put("msg", "Server maintenance at 2 am").put("memberId", id));
        // The marquee push reaches the open main screen through the service, just as the direct
        // dispatch does in MainScreenTest.
        assertEquals(View.VISIBLE, main.rlTopBroadcastMsg.getVisibility());
        assertEquals("Server maintenance at 2 am", main.tvTopBroadcastMsg.getText().toString());

        push("newsUpdate", null);
        assertEquals(View.VISIBLE, main.badge_news.getVisibility());

        push("result4DUpdate", null);
        // result4DUpdate posts under id 0 with the fixed results-released text.
        assertEquals(run.app.getString(R.string.notification_content_result4d_released), text(shown(0)));

        push("chromeRobot", new JSONObject().put("theMethod", "spin").put("theStatus", 2).put("memberId", id));
        List<Intent> sent = shadowOf(run.app).getBroadcastIntents();
        // The relay is taken to be the last broadcast sent after the chromeRobot push.
        Intent robot = sent.get(sent.size() - 1);
        assertEquals("receiver.gameslot", robot.getAction());
        assertEquals("spin", robot.getStringExtra("theMethod"));
        // theMethod and theStatus are passed on unchanged in the receiver.gameslot broadcast.
        assertEquals(2, robot.getIntExtra("theStatus", 0));

        push("changeNewDomain", new JSONObject().put("newDomainUrlPath", "http://127.0.0.1:1/v3"));
        assertEquals("http://127.0.0.1:1/v3", new AppPrefs(run.app).getNewDomainUrlPath());
        // changeNewDomain both saves the path and changes ApiConfig.baseUrl at once.
        assertEquals("http://127.0.0.1:1/v3", ApiConfig.baseUrl);
    }

    @Test
    public void chatPushIsStoredRaisesTheBadgeAndShowsInTheOpenChat() throws Exception {
        MainActivity2 main = run.main();
        // The type code is ServiceMessage's, and the receiver is this member.
        JSONObject chat = new JSONObject().put("chatId", 41).put("chatRoomId", 7).put("chatRoomType", ChatMessage.MessageType.ServiceMessage.getCode())
                .put("senderMemberId", 1).put("receiveMemberId", id).put("message", "Your deposit is on its way")
                .put("createDate", "2024-05-01 10:30:00 AM");
        push("chatMessage", chat);
        assertEquals(View.VISIBLE, main.badge_cs.getVisibility());
        assertEquals("1", main.tvBadgeCs.getText().toString());
        assertEquals("Customer Service", title(shown(1000)));
        // The chat notification is posted under id 1000 with the title Customer Service and the
        // message as its text.
        assertEquals("Your deposit is on its way", text(shown(1000)));
        ChatServiceDb db = new ChatServiceDb(run.app);
        // The message is also stored on the device: the room id kept for this member is 7.
        assertEquals(7, db.getRoomId(id));
        // Reads back the first entry of getMessages(7, 0, 20).
        assertEquals("Your deposit is on its way", db.getMessages(7, 0, 20).get(0).getMessage());

        // the open chat screen gets the message by broadcast
        List<Intent> sent = shadowOf(run.app).getBroadcastIntents();
        // The first broadcast with this action is taken as the relay, and its chatMessage extra is
        // read as a ChatMessage.
        ChatMessage relayed = sent.stream().filter(i -> "com.example.normal.receiver".equals(i.getAction())).findFirst()
                .get().getParcelableExtra("chatMessage");
        assertEquals("Your deposit is on its way", relayed.getMessage());

        // a later wallet notification leaves the chat notification's tap its own action
        push("walletDeposit", wallet(id, 1, "50", "150"));
        // With no arguments, tasks sets an empty task list, as when the app is not running.
        tasks();
        // The chat notification (1000) still opens with action csChat, even though a wallet
        // notification (1001) was posted after it.
        assertEquals("csChat", tap(shown(1000)).getStringExtra("action"));
    }

    @Test
    public void kickPushEndsTheSessionAndItsNotificationLeadsToLogin() throws Exception {
        // The main screen is open while the kick pushes arrive.
        run.main();
        push("kickLogin", new JSONObject().put("memberId", id + 1).put("reasonType", 0));
        // A kick for another member's id leaves the kick flag unset.
        assertFalse(new AppPrefs(run.app).isKickLogin());

        push("kickLogin", new JSONObject().put("memberId", id).put("reasonType", 0));
        AppPrefs prefs = new AppPrefs(run.app);
        assertTrue(prefs.isKickLogin());
        // A kick for this member sets the flag and clears the saved profile, whose id then reads
        // 0.
        assertEquals(0, new UserPrefs(run.app).loadProfile().getId());
        Notification n = shown(1001);
        assertEquals(run.app.getString(R.string.alert_acc_login_other_device), text(n));

        n.contentIntent.send();
        // Sending the notification's content intent starts AlertDialogActivity.
        Intent alert = shadowOf(run.app).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        AlertDialogActivity a = (AlertDialogActivity) AppRun.start(alert);
        assertEquals(run.app.getString(R.string.alert_acc_login_other_device), MainScreenTest.message(MainScreenTest.dialog()));
        MainScreenTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> false, 200);
        // The dialog's positive button takes the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenIsSavedAndSentForTheLoggedInMember() throws Exception {
        // The service is built without any screen open.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-2");
        // The new token is saved at once, before any upload.
        assertEquals("token-2", new AppPrefs(run.app).getFirebaseToken());
        List<JSONObject> updates = LoginApi.of(run.server).tokenUpdates;
        // The upload happens in the background, so the test waits up to 5 s for the server to
        // record it.
        assertTrue(AppRun.idleUntil(() -> !updates.isEmpty(), 5000));
        assertEquals(id, updates.get(0).getInt("memberId"));
        assertEquals("token-2", updates.get(0).getString("firebaseToken"));
        // The server's member record now holds the new token.
        assertEquals("token-2", member.getString("FirebaseToken"));

        // no member saved: the token is kept, nothing is sent
        new UserPrefs(run.app).clear();
        service.onNewToken("token-3");
        AppRun.idleUntil(() -> false, 500);
        assertEquals("token-3", new AppPrefs(run.app).getFirebaseToken());
        // After the profile is cleared, the token is still saved, and the update list stays at one
        // entry.
        assertEquals(1, updates.size());
    }

    /** The host's part: the activity manager's running tasks of the app, top first (any: the app is open). */
    private void tasks(Class<?>... top) {
        ActivityManager am = (ActivityManager) run.app.getSystemService(Context.ACTIVITY_SERVICE);
        // One RunningTaskInfo is made per class, in the order given, each with that class as
        // topActivity. No arguments give an empty list.
        ActivityManager.RunningTaskInfo[] infos = new ActivityManager.RunningTaskInfo[top.length];
        for (int i = 0; i < top.length; i++) {
            infos[i] = new ActivityManager.RunningTaskInfo();
            infos[i].topActivity = new ComponentName(run.app, top[i]);
        }
        shadowOf(am).setTasks(Arrays.asList(infos));
    }

    private Intent tap(Notification n) throws Exception {
        while (shadowOf(run.app).getNextStartedActivity() != null) ;
        n.contentIntent.send();
        AppRun.idleUntil(() -> false, 200);
        // The 200 ms wait lets the sent PendingIntent start its activity before the test reads it.
        return shadowOf(run.app).getNextStartedActivity();
    }

    @Test
    public void tappedNotificationOpensTheScreenThatTheAppStateCalls() throws Exception {
        push("walletDeposit", wallet(id, 1, "50", "150"));
        // A successful deposit's notification is reused for every case below, each with a
        // different task list.
        Notification deposit = shown(1001);

        // the app is not running: the landing screen starts it with the action
        tasks();
        Intent landing = tap(deposit);
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("wallet", landing.getStringExtra("action"));
        // The landing intent carries the wallet action and the notification flag that
        // MainActivity2 needs before it acts on an action.
        assertTrue(landing.getBooleanExtra("isClickedFromNotification", false));

        // the app is open in its one task: the tap goes to the main screen, not the landing screen
        tasks(MainActivity2.class);
        // With the main screen alone in its task, the tap goes straight to the main screen.
        assertEquals(MainActivity2.class.getName(), tap(deposit).getComponent().getClassName());

        // the PIN login is in front: it is brought back
        tasks(LoginPasswordActivity.class, LandingActivity.class);
        // With the PIN screen on top, the tap brings it back instead of the main screen.
        assertEquals(LoginPasswordActivity.class.getName(), tap(deposit).getComponent().getClassName());

        // a web game is in front: the tap leaves it alone
        tasks(WvTeslaWebActivity.class, MainActivity2.class);
        // With a web game on top, the tap starts no screen at all.
        assertNull(tap(deposit));

        // the main screen is open: it goes to the wallet tab
        MainActivity2 main = run.main();
        tasks(MainActivity2.class, LandingActivity.class);
        Intent toMain = tap(deposit);
        assertEquals(MainActivity2.class.getName(), toMain.getComponent().getClassName());
        // onNewIntent is called by hand to deliver the tapped intent to the running screen. The
        // screen then switches to the wallet within 3 s.
        main.onNewIntent(toMain);
        AppRun.idleUntil(() -> MainScreenTest.front(main) instanceof WalletFragment, 3000);
        assertTrue(MainScreenTest.front(main) instanceof WalletFragment);

        // the 4D results notification opens the results from the main screen
        push("result4DUpdate", null);
        Intent results = tap(shown(0));
        // The results notification (id 0) opens with the result4DUpdate action while the main
        // screen is still on top.
        assertEquals("result4DUpdate", results.getStringExtra("action"));
        main.onNewIntent(results);
        AppRun.idleUntil(() -> false, 300);
        // The main screen answers that action by starting Result4DActivity.
        assertEquals(Result4DActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
