/*
 * Robolectric tests of the app's update paths, from the landing screen and from AppUpdateActivity.
 * UpdateApi.offer and the extras of updateScreen set what the server offers.
 * UpdateApi.of(run.server).downloads lists each path the app fetched, in order. The helpers play
 * the parts the test host lacks: completeDownload fetches the queued request and broadcasts its
 * completion, and patchResult hands a PatchResult to the app's result service. dialogSaying waits
 * on the main looper for the expected message. A download is queued from an HTTP answer that
 * arrives on another thread, so each step waits with AppRun.idleUntil before checking.
 */
package com.zalvolio.joker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.service.TinkerPatchForeService;
import com.zalvolio.joker.tinker_patch.service.TinkerPatchResultService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import app.session.AppPrefs;
import app.stub.UpdateApi;

/** The landing screen's update paths, the update screen, and Tinker's patch result reaching the app. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private DownloadManager downloads() {
        return (DownloadManager) run.app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The host's part: the DownloadManager fetches the one queued request and says it is complete. */
    private File completeDownload() throws Exception {
        DownloadManager dm = downloads();
        // Waits for exactly one queued request, up to 5000 ms (idleUntil stretches this to 15 s),
        // since the app queues it only after an answer arrives.
        assertTrue(AppRun.idleUntil(() -> shadowOf(dm).getRequestCount() == 1, 5000));
        // An unfiltered query returns every request; with one queued, its first row is that
        // request.
        Cursor c = dm.query(new DownloadManager.Query());
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        // Fetching the request's URL from the server puts the path on the server's downloads list,
        // which the tests compare later.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        // The status is set before the broadcast, so a query that the app's receiver makes already
        // finds the download successful.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        run.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRun.idleUntil(() -> false, 200);
        return file;
    }

    /** Tinker's part: the patch service reports its outcome to the app's result service. */
    private void patchResult(boolean success, File patch) {
        PatchResult result = new PatchResult();
        result.isSuccess = success;
        result.rawPatchFilePath = patch.getPath();
        // Calls onPatchResult directly on a created service, the way Tinker's patch process would
        // report back.
        Robolectric.buildService(TinkerPatchResultService.class).create().get().onPatchResult(result);
    }

    /** Waits for the app to show a dialog with this message, and returns it. */
    private Dialog dialogSaying(String text) throws Exception {
        // The wait checks isShowing as well, so an earlier dialog that was dismissed but had the
        // same text does not count; its result is ignored because the assertion below gives the
        // clearer failure.
        AppRun.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && text.equals(message(d));
        }, 5000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(text, message(d));
        return d;
    }

    private Dialog dialogSaying(int messageId) throws Exception {
        return dialogSaying(run.app.getString(messageId));
    }

    private static String message(Dialog d) {
        // A ProgressDialog's message is read through its shadow, while other dialogs show theirs
        // in the android.R.id.message view.
        return d instanceof ProgressDialog ? String.valueOf(shadowOf((ProgressDialog) d).getMessage())
                : String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void landingAnswerWithANewApkShowsTheDialogAndDownloadsIt() throws Exception {
        // Offers a new APK and no patch, matching the flags the patch tests below pass the other
        // way round.
        UpdateApi.offer(run.server, true, false);
        Activity landing = AppRun.start(run.launcher());
        AlertDialog dialog = (AlertDialog) dialogSaying(R.string.new_version_update);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> false, 200);
        // Accepting the offer replaces the question with a progress dialog while the download
        // runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        assertEquals("joker-1.4.0.apk", completeDownload().getName());
        assertEquals(List.of(UpdateApi.APK), UpdateApi.of(run.server).downloads);
        // The installer intent asks to view the file as a package archive, and landing finishes
        // itself after starting it.
        Intent install = AppRun.nextStarted(landing, 3000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void landingAnswerWithAPatchDownloadsItHandsItToTinkerAndShowsTheResult() throws Exception {
        UpdateApi.offer(run.server, false, true);
        AppRun.start(run.launcher());
        File patch = completeDownload();
        // Equal bytes show that the file written to the download destination is the server's
        // patch.
        assertArrayEquals(UpdateApi.of(run.server).files.get(UpdateApi.PATCH), Files.readAllBytes(patch.toPath()));
        Dialog installing = dialogSaying(R.string.patch_install_msg);
        // Tinker took the file: its patch service was started
        Intent tinker = shadowOf(run.app).getNextStartedService();
        assertEquals(TinkerPatchForeService.class.getName(), tinker.getComponent().getClassName());

        patchResult(true, patch);
        AppRun.idleUntil(() -> false, 300);
        // A successful result closes the installing dialog before the restart prompt appears.
        assertFalse(installing.isShowing());
        dialogSaying(R.string.pls_restart_app);
    }

    @Test
    public void landingShowsAFailedPatchWithTheWayToTheNewApk() throws Exception {
        UpdateApi.offer(run.server, false, true);
        AppRun.start(run.launcher());
        File patch = completeDownload();
        patchResult(false, patch);
        AppRun.idleUntil(() -> false, 300);
        AlertDialog failed = (AlertDialog) dialogSaying(R.string.patch_install_fail);
        // "download new APK" queues the APK landing gave
        ShadowDownloadManager.reset();
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("joker-1.4.0.apk", completeDownload().getName());
        // The server saw the patch first and then the APK, in that order.
        assertEquals(List.of(UpdateApi.PATCH, UpdateApi.APK), UpdateApi.of(run.server).downloads);
    }

    private Activity updateScreen(boolean apk, String apkPath, String patchPath) throws Exception {
        // the host's part: the user has allowed the app all-files access in the settings
        // and, as on a device, the public Downloads folder lies on the external storage
        ShadowEnvironment.addExternalDir("sdcard");
        // One temp folder serves as both the external storage and the public directory, so the
        // Downloads folder that the test reads later lies inside it.
        java.nio.file.Path sdcard = Files.createTempDirectory("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        int uid = run.app.getApplicationInfo().uid;
        // The AppOps mode is keyed by uid and package, so the package is first registered for the
        // app's uid.
        shadowOf(run.app.getPackageManager()).setPackagesForUid(uid, run.app.getPackageName());
        shadowOf(run.app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid,
                run.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The APK test passes "" as the patch path, so only NewApkUrl points to a real file.
        Intent intent = new Intent(run.app, AppUpdateActivity.class)
                .putExtra("IsApkUpdate", apk).putExtra("IsPatchUpdate", !apk)
                .putExtra("NewApkUrl", UpdateApi.url(run.server, apkPath)).putExtra("PatchFileUrl", UpdateApi.url(run.server, patchPath))
                .putExtra("NewAppVersionName", "1.4.0").putExtra("NewAppVersionCode", 174);
        return AppRun.start(intent);
    }

    /** The update screen's alert: checks its message and taps the button. */
    private void answerAlert(int messageId, int button) throws Exception {
        // The message carries a [VER_NAME] placeholder, filled with the NewAppVersionName extra
        // "1.4.0".
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) dialogSaying(run.app.getString(messageId).replace("[VER_NAME]", "1.4.0"));
        ask.getButton(button).performClick();
        AppRun.idleUntil(() -> false, 100);
    }

    private void answerUpdate(int messageId) throws Exception {
        answerAlert(messageId, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void updateScreenDownloadsTheNewApkAndOpensTheInstaller() throws Exception {
        Activity screen = updateScreen(true, UpdateApi.APK, "");
        answerUpdate(R.string.app_update_ask_apk_update_msg);
        Intent install = AppRun.nextStarted(screen, 5000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider rather than a file path.
        assertEquals("com.zalvolio.joker.fileProvider", install.getData().getAuthority());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_install_new_apk).getVisibility());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "joker-1.4.0.apk");
        assertArrayEquals(UpdateApi.of(run.server).files.get(UpdateApi.APK), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateScreenPatchesThroughTinkerAndShowsTheResult() throws Exception {
        Activity screen = updateScreen(false, UpdateApi.APK, UpdateApi.PATCH);
        answerUpdate(R.string.app_update_ask_patch_update_msg);
        // The patch layout shows once the patch has been downloaded, which may take several looper
        // turns.
        assertTrue(AppRun.idleUntil(() -> screen.findViewById(R.id.ll_patch_update).getVisibility() == View.VISIBLE, 5000));
        File patch = new File(screen.getFilesDir(), "patch_signed.apk");
        assertArrayEquals(UpdateApi.of(run.server).files.get(UpdateApi.PATCH), Files.readAllBytes(patch.toPath()));
        assertEquals(TinkerPatchForeService.class.getName(), shadowOf(run.app).getNextStartedService().getComponent().getClassName());

        patchResult(true, patch);
        AppRun.idleUntil(() -> false, 300);
        dialogSaying(R.string.pls_restart_app);
        // The status is saved as version and outcome joined by "|".
        assertEquals("1.4.0|success", new AppPrefs(run.app).getPatchUpdateStatus());
    }

    @Test
    public void updateScreenRecordsFailedDownloadsAndPatchesAndThenOffersTheApk() throws Exception {
        updateScreen(false, UpdateApi.APK, UpdateApi.PATCH);
        answerUpdate(R.string.app_update_ask_patch_update_msg);
        // Waits until the server has served the patch, so the failure is reported for a patch that
        // was already downloaded.
        AppRun.idleUntil(() -> UpdateApi.of(run.server).downloads.size() == 1, 5000);
        patchResult(false, new File(run.app.getFilesDir(), "patch_signed.apk"));
        AppRun.idleUntil(() -> false, 300);
        dialogSaying(R.string.patch_install_fail);
        assertEquals("1.4.0|fail", new AppPrefs(run.app).getPatchUpdateStatus());

        // the patch for 1.4.0 failed once: the next time the screen offers the new APK, here gone from the server
        UpdateApi.of(run.server).files.clear();
        // With "1.4.0|fail" stored, the same patch extras now bring the APK question instead of
        // the patch one.
        Activity again = updateScreen(false, UpdateApi.APK, UpdateApi.PATCH);
        answerUpdate(R.string.app_update_ask_apk_update_msg);
        // The negative button on the failed-download alert leaves the retry layout visible.
        answerAlert(R.string.apk_download_fail, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_retry).getVisibility());

        // a patch that cannot be downloaded is recorded as failed too
        new AppPrefs(run.app).setPatchUpdateStatus("");
        // With the status cleared, the screen offers the patch again, but the server no longer has
        // it.
        updateScreen(false, UpdateApi.APK, UpdateApi.PATCH);
        answerUpdate(R.string.app_update_ask_patch_update_msg);
        dialogSaying(R.string.patch_download_fail);
        // The failed patch download stores the same "1.4.0|fail" status as a failed install.
        assertEquals("1.4.0|fail", new AppPrefs(run.app).getPatchUpdateStatus());
    }
}
