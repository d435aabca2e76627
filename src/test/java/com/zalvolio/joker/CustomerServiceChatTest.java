/*
 * Drives the customer-service chat screen of MainActivity2 under Robolectric and checks both what
 * the screen shows and what reaches the chat API. Each test starts from a fresh AppRun with one
 * logged-in member. It seeds or inspects messages through ChatApi, taps views of the open
 * CustomerServiceChatFragment, and then polls with AppRun.idleUntil until the expected state
 * appears or the timeout fails the assertion. The helpers open and reopen the chat through the
 * bottom bar, turn the adapter's items into comparable strings, and answer the system permission
 * dialog. LandingActivityTest reuses answerPermissions. Gallery answers media queries so that a
 * picked image URI resolves to a file on disk.
 */
package com.zalvolio.joker;

import static com.zalvolio.joker.LiveCasinoTest.latestDialog;
import static com.zalvolio.joker.LiveCasinoTest.message;
import static com.zalvolio.joker.MainScreenTest.front;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.joker.ui.csChat.CustomerServiceChatFragment;
import com.zalvolio.joker.ui.game.GameFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import app.adapter.ChatAdapter;
import app.model.ChatMessage;
import app.push.PushHandler;
import app.stub.ChatApi;

/** Customer-service chat: history, sending text and pictures, pushed messages and the rating, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceChatTest {
    /**
     * A new one is made for each test. It holds the server, the application and the login, and
     * tearDown stops it.
     */
    private AppRun run;
    /**
     * Bound to run.server. It is used both to seed service messages and to read back the messages,
     * images and feedbacks the app sent.
     */
    private ChatApi chat;
    /**
     * Id of the member logged in by setUp. The tests expect the member's own messages to carry
     * this sender id and the service's messages to carry 0.
     */
    private int memberId;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        chat = ChatApi.of(run.server);
        // loggedIn returns the member as JSON. Only its Id is kept, to address messages and to
        // look up what the member sent.
        memberId = run.loggedIn("0123456789", 10).getInt("Id");
    }

    @After
    public void tearDown() {
        // Runs after every test, even one that already stopped the server itself, as
        // aMessageThatFailsToSendShowsAsFailed does.
        run.stop();
    }

    @Test
    public void historyPagesFromTheLocalStoreThenTheServer() throws Exception {
        // Thirty-five messages with pages of 30 give a first page of m6..m35, and the older page
        // adds m1..m5, for 35 rows in all.
        for (int i = 1; i <= 35; i++) chat.serviceSays(memberId, "m" + i);
        MainActivity2 main = run.main();
        CustomerServiceChatFragment cs = open(main);
        assertEquals(30, shown(cs).size()); // the server's newest page
        assertEquals("m6", shown(cs).get(0));
        assertEquals("m35", shown(cs).get(29));

        // Reaching position 0 is what makes the screen load the older page.
        scrollToTop(cs); // the older page
        assertTrue(AppRun.idleUntil(() -> shown(cs).size() == 35, 10000));
        assertEquals("m1", shown(cs).get(0));
        scrollToTop(cs);
        // A further scroll with nothing older left must add no rows and instead raise the
        // no_more_msg toast.
        assertTrue(AppRun.idleUntil(() -> main.getString(R.string.no_more_msg).equals(ShadowToast.getTextOfLatestToast()), 10000));

        // reopened: the pages come from the phone's store, even with the server's history gone
        chat.messages.clear();
        // The server's history was just cleared, so the same 30-row page followed by 5 older rows
        // can only come from the phone's own store.
        CustomerServiceChatFragment again = reopen(main);
        assertEquals(30, shown(again).size());
        assertEquals("m6", shown(again).get(0));
        scrollToTop(again);
        assertTrue(AppRun.idleUntil(() -> shown(again).size() == 35, 10000));
    }

    @Test
    public void textAndPicturesAreSentAndStayAfterReopening() throws Exception {
        MainActivity2 main = run.main();
        CustomerServiceChatFragment cs = open(main);
        assertTrue(shown(cs).isEmpty());
        send(cs, "Hello, I need help");
        // Waits until the server has recorded exactly one message from this member.
        assertTrue(AppRun.idleUntil(() -> chat.messagesOf(memberId).size() == 1, 10000));
        assertEquals("Hello, I need help", chat.messagesOf(memberId).get(0).getString("Msg"));

        // a large picture from the gallery is compressed before it is sent
        File picked = jpeg(new File(run.app.getCacheDir(), "big.jpg"), 1000);
        // A 1000 x 1000 JPEG of random pixels compresses poorly, so it is well over the 300 KB
        // limit and forces the app to shrink it.
        assertTrue(picked.length() > 300 * 1024);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.path = picked.getPath();
        cs.getView().findViewById(R.id.img_upload_file).performClick();
        // The tap must have started a chooser for a result. The test answers it with a media URI,
        // as the system picker would.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTrue(AppRun.idleUntil(() -> chat.images.size() == 1, 10000));
        byte[] sent = chat.images.values().iterator().next();
        // The uploaded bytes must be non-empty and no larger than 300 KB.
        assertTrue(sent.length > 0 && sent.length <= 300 * 1024);

        // a photo from the camera, written where the app asked for it
        cs.getView().findViewById(R.id.img_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", shot.intent.getAction());
        // The photo is written to cs.photoFileName under external storage before RESULT_OK arrives
        // with no data Intent. The app can therefore find the picture only by that file name.
        File photo = jpeg(new File(Environment.getExternalStorageDirectory(), cs.photoFileName), 64);
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertTrue(AppRun.idleUntil(() -> chat.images.size() == 2, 10000));
        // The small 64 x 64 photo must reach the server byte for byte. It is taken as the second
        // entry in chat.images' iteration order.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), new ArrayList<>(chat.images.values()).get(1));
        List<JSONObject> stored = chat.messagesOf(memberId);
        // expected() renders the server's records in the same format as shown(), so the list on
        // screen must match the server in content and order.
        assertTrue(AppRun.idleUntil(() -> shown(cs).equals(expected(stored)), 3000));

        CustomerServiceChatFragment again = reopen(main);
        assertEquals(expected(stored), shown(again));
        // Row 2 is the camera photo, after the text and the gallery picture. Its sender id must be
        // the member's, so it is drawn as the member's own.
        assertEquals(memberId, messages(again).get(2).getSenderMemberId()); // shown as the member's own
    }

    @Test
    public void picturesWaitForThePermissions() throws Exception {
        // All three permissions start refused, so each tap must first ask for them before opening
        // the gallery or the camera.
        shadowOf(run.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity2 main = run.main();
        View v = open(main).getView();
        v.findViewById(R.id.img_upload_file).performClick();
        answerPermissions(main, true);
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction()); // allowed: the gallery opens
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null); // and is left

        // Idling for 100 ms lets the cancelled result settle before the next tap. idleUntil with a
        // condition that is never true simply runs the looper for that time.
        AppRun.idleUntil(() -> false, 100);
        v.findViewById(R.id.img_camera).performClick();
        answerPermissions(main, false); // refused for good: the way to the settings instead of the camera
        assertEquals(main.getString(R.string.permission_need_camera), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // nextForResult returns "" when no activity was started for a result, so no camera Intent
        // followed the refusal.
        assertEquals("", nextForResult(main));
    }

    @Test
    public void aPushedMessageShowsAtOnce() throws Exception {
        MainActivity2 main = run.main();
        CustomerServiceChatFragment cs = open(main);
        JSONObject push = new JSONObject().put("dataMethod", "chatMessage")
                .put("dataValue", chat.serviceSays(memberId, "How can we help?"));
        PushHandler.dispatchMessage(run.app, push);
        assertTrue(AppRun.idleUntil(() -> shown(cs).contains("How can we help?"), 3000));
        assertEquals(0, messages(cs).get(0).getSenderMemberId()); // the service's side
        // The badge stays hidden because the message arrives while the chat itself is on screen.
        assertEquals(View.GONE, main.badge_cs.getVisibility());
        // After the round trip through the game tab, exactly the one pushed message is still
        // listed.
        assertEquals(1, shown(reopen(main)).size()); // kept by the phone
    }

    @Test
    public void theServiceIsRated() throws Exception {
        chat.serviceSays(memberId, "Anything else?");
        MainActivity2 main = run.main();
        CustomerServiceChatFragment cs = open(main);
        View v = cs.getView();
        View panel = v.findViewById(R.id.rlCsReview);
        // The report button is what opens the rating panel.
        v.findViewById(R.id.tv_btn_report).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        v.findViewById(R.id.btn_review).performClick(); // no stars: the server refuses, the panel stays
        // The server's refusal text is expected in the latest dialog, and the panel must stay open
        // so that the member can try again.
        assertTrue(AppRun.idleUntil(() -> "Please rate our service".equals(message(latestDialog())), 10000));
        assertEquals(View.VISIBLE, panel.getVisibility());

        ((RatingBar) v.findViewById(R.id.rb_rating)).setRating(4);
        ((EditText) v.findViewById(R.id.et_review)).setText("Quick answer");
        v.findViewById(R.id.btn_review).performClick();
        assertTrue(AppRun.idleUntil(() -> chat.feedbacks.size() == 1, 10000));
        // The four stars reach the server as a double. Hence the delta in the comparison.
        assertEquals(4.0, chat.feedbacks.get(0).getDouble("Rating"), 0.001);
        assertEquals("Quick answer", chat.feedbacks.get(0).getString("Comment"));
        assertTrue(AppRun.idleUntil(() -> panel.getVisibility() == View.GONE, 2000));
        // After a successful send the panel hides and the stars are reset to 0.
        assertEquals(0, ((RatingBar) v.findViewById(R.id.rb_rating)).getRating(), 0.001);
    }

    @Test
    public void aMessageThatFailsToSendShowsAsFailed() throws Exception {
        MainActivity2 main = run.main();
        CustomerServiceChatFragment cs = open(main);
        send(cs, "sent");
        // The index counts message rows only (see messages), so index 0 is the first message sent
        // here.
        assertTrue(AppRun.idleUntil(() -> status(cs, 0) == ChatMessage.SendStatus.Done, 10000));
        assertEquals(View.GONE, failIcon(cs, 0));

        // Clearing the server's members makes it refuse the send. The row must still end as Fail
        // even though an answer came back.
        run.server.state.members.clear(); // the server refuses it
        send(cs, "refused");
        assertTrue(AppRun.idleUntil(() -> status(cs, 1) == ChatMessage.SendStatus.Fail, 10000));
        assertEquals(View.VISIBLE, failIcon(cs, 1));

        run.stop(); // no answer at all
        send(cs, "lost");
        assertTrue(AppRun.idleUntil(() -> status(cs, 2) == ChatMessage.SendStatus.Fail, 10000));
        assertEquals(View.VISIBLE, failIcon(cs, 2));
        // With the server stopped, the failure is also reported in a dialog whose text starts with
        // the app's error string.
        assertTrue(message(latestDialog()).startsWith(main.getString(R.string.error)));
        // Only "sent" was recorded. The refused and the lost messages never reached the server.
        assertTrue(chat.messagesOf(memberId).size() == 1);
    }

    // --- helpers: the user's taps and what the screen shows ---

    /** Chat tab of the bottom bar, until the first page has arrived. */
    private static CustomerServiceChatFragment open(MainActivity2 main) throws Exception {
        // A null item in the adapter is the loading row (see messages). Waiting until there is
        // none therefore means the first page has arrived, and the poll fails the test after 10 s.
        main.findViewById(R.id.rl_nav_cs).performClick();
        assertTrue(AppRun.idleUntil(() -> front(main) instanceof CustomerServiceChatFragment
                && front(main).getView() != null && !adapter((CustomerServiceChatFragment) front(main)).getItems().contains(null), 10000));
        return (CustomerServiceChatFragment) front(main);
    }

    /** To the game tab and back to the chat. */
    private static CustomerServiceChatFragment reopen(MainActivity2 main) throws Exception {
        // Going to the game tab and back makes open() wait again for the chat's first page, which
        // is how the tests check what the phone kept.
        main.findViewById(R.id.rl_nav_game).performClick();
        assertTrue(AppRun.idleUntil(() -> front(main) instanceof GameFragment, 3000));
        return open(main);
    }

    private static RecyclerView list(CustomerServiceChatFragment cs) {
        return cs.getView().findViewById(R.id.messagesList);
    }

    private static ChatAdapter adapter(CustomerServiceChatFragment cs) {
        // The cast holds only while messagesList uses a ChatAdapter.
        return (ChatAdapter) list(cs).getAdapter();
    }

    private static void send(CustomerServiceChatFragment cs, String text) {
        ((EditText) cs.getView().findViewById(R.id.et_field)).setText(text);
        // Nothing here waits for the send. Callers poll the server or the row status afterwards.
        cs.getView().findViewById(R.id.fab_send).performClick();
    }

    private static void scrollToTop(CustomerServiceChatFragment cs) throws Exception {
        list(cs).scrollToPosition(0);
        // Runs the looper for 200 ms so that the scroll can trigger a page load. The false result
        // of idleUntil is ignored.
        AppRun.idleUntil(() -> false, 200);
    }

    /** The message rows (date rows and the loading row left out). */
    private static List<ChatMessage> messages(CustomerServiceChatFragment cs) {
        List<ChatMessage> out = new ArrayList<>();
        // Nulls are the loading row and content type -1 marks date rows. Both are dropped so that
        // indices count messages only.
        for (ChatMessage m : adapter(cs).getItems()) if (m != null && m.getContentType() != -1) out.add(m);
        return out;
    }

    /** Each message row's text, or its picture's server path. */
    private static List<String> shown(CustomerServiceChatFragment cs) {
        List<String> out = new ArrayList<>();
        // Content type 1 is a picture and is rendered as "picture " plus its URL, the same format
        // that expected() builds from the server's ImgUrl.
        for (ChatMessage m : messages(cs)) out.add(m.getContentType() == 1 ? "picture " + m.getImageUrl() : m.getMessage());
        return out;
    }

    private static List<String> expected(List<JSONObject> stored) {
        List<String> out = new ArrayList<>();
        // A server record with a non-empty ImgUrl counts as a picture. Any other record is shown
        // by its Msg.
        for (JSONObject m : stored) out.add(m.optString("ImgUrl").isEmpty() ? m.optString("Msg") : "picture " + m.optString("ImgUrl"));
        return out;
    }

    private static ChatMessage.SendStatus status(CustomerServiceChatFragment cs, int i) {
        // Returns null while the i-th message is not listed yet, so a polling condition stays
        // false instead of throwing.
        return messages(cs).size() > i ? messages(cs).get(i).getSendStatus() : null;
    }

    /** The fail mark of the i-th message's row on screen. */
    private static int failIcon(CustomerServiceChatFragment cs, int i) throws Exception {
        // Idles first so that the RecyclerView has laid out the new row. Otherwise
        // findViewHolderForAdapterPosition can return null.
        AppRun.idleUntil(() -> false, 100);
        // Maps the message index to an adapter position. Positions also count date and loading
        // rows, so the two can differ.
        int position = adapter(cs).getItems().indexOf(messages(cs).get(i));
        return list(cs).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_fail).getVisibility();
    }

    /** The system's permission dialog answers the last request (as Activity gets it from the system). */
    static void answerPermissions(Activity activity, boolean allow) throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Requesting permissions starts an activity for a result with this action. Consuming it
        // here also keeps it out of later nextForResult checks.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextForResult(activity));
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow application as well makes later permission checks agree with the
        // answer given here.
        if (allow) shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // The names and results travel in the same extras the platform uses, with every entry
        // granted or every entry denied.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Calls Activity's own hidden dispatch by reflection, as the system would deliver the
        // answer, so the activity's normal permission callback runs.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, answer));
        AppRun.idleUntil(() -> false, 100);
    }

    private static String nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Returns "" rather than null when nothing was started, so callers can compare with
        // assertEquals.
        return next == null ? "" : next.intent.getAction();
    }

    /** A JPEG of random pixels, size x size. */
    private static File jpeg(File file, int size) throws Exception {
        // Creates the cache or external storage folder, which may not exist yet, before ImageIO
        // writes into it.
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seeding with size makes the pixels, and so the file, the same on every run for a given
        // size.
        Random random = new Random(size);
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) image.setRGB(x, y, random.nextInt());
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** The phone's picture gallery: the picked picture's file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself. Tests set the path
         * before the pick is answered.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The row has one value, so the query must ask for exactly one column, the picture's
            // file path. Every URI gets the same row.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        /**
         * Every URI is reported as a JPEG.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Writes are not supported: insert, delete and update change nothing and report nothing
         * changed.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
