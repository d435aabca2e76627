/*
 * Runs the app's start screen: once storage and camera permissions are granted, it posts an
 * encrypted version check and then does one of three things. It offers a full APK download,
 * downloads and installs a Tinker patch, or hands off to a login page. Control runs
 * checkPermissions, then fetchLatestVersion, whose transport failure falls back once to
 * fetchLatestVersionBackup; most outcomes end in goToNextPage, which finishes this activity. Both
 * download paths share downloadManager, downloadId and downloadProgressDialog with a
 * self-rescheduling progress poller and with a completion receiver that matches broadcasts by
 * downloadId. Each receiver is registered just before its download or install starts, and a flag
 * records it so onDestroy unregisters only what was registered.
 */
package com.zalvolio.joker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.controller.AlertDialogActivity;
import com.zalvolio.joker.controller.LoginActivity;
import com.zalvolio.joker.controller.LoginPasswordActivity;
import com.zalvolio.joker.receiver.TinkerPatchResultReceiver;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.model.Member;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;
import app.chat.store.ActionLogStore;
import app.chat.store.ChatServiceDb;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandingActivity extends AppCompatActivity {

    /**
     * Set in onCreate and sent twice in the version request: as a plain field and inside the
     * hashed string, so both must come from the same value.
     */
    public int versionCode = 0;
    public String versionName = "";
    public @BindView(R.id.tv_version)
    TextView tvVersion;
    public @BindView(R.id.tv_text)
    TextView tvText;
    /**
     * Copied from the launch intent and handed on unchanged to LoginPasswordActivity; no other
     * route reads them.
     */
    private boolean openedFromNotification = false;
    /**
     * May become null, because getStringExtra returns null when the launch intent has no "action"
     * extra.
     */
    private String pendingAction = "";
    /**
     * Loaded in onCreate only on the non-kicked branch; fetchLatestVersion, its backup and
     * goToNextPage all call member.getId(), so they must not run before it is set.
     */
    private Member member;
    private ProgressDialog loadingDialog;
    private AppPrefs appConfig;
    /**
     * patchInstallDialog lives from installPatch until the Tinker result broadcast.
     * downloadProgressDialog lives from a download's start until its completion receiver dismisses
     * and nulls it.
     */
    private ProgressDialog patchInstallDialog, downloadProgressDialog;
    /**
     * Kept from the last version response so the install-failure dialog can still offer the full
     * APK after a patch path was taken; it stays empty if no response was parsed.
     */
    private String apkUrl = "";
    /**
     * Id of the most recent DownloadManager enqueue; both completion receivers and the progress
     * poller compare against it, and starting a new download overwrites it.
     */
    private long downloadId = 0;
    private DownloadManager downloadManager;
    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so
     * onDestroy checks these flags instead of unregistering blindly.
     */
    private boolean apkReceiverRegistered = false, patchReceiverRegistered = false, tinkerReceiverRegistered = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView browser = new WebView(LandingActivity.this);
        browser.destroy();
        setContentView(R.layout.activity_landing);

        // init view
        ButterKnife.bind(this);
        sendActionLogs();

        // get version
        int appVersionCode = 173;
        // Version values are fixed literals, not read from the installed package; changing them
        // changes both the request fields and the hash input the server receives.
        String appVersionName = "1.2.3";
        versionCode = appVersionCode;
        versionName = appVersionName;
        tvVersion.setText(getString(R.string.label_version) + " " + versionName);

        // Must exist before fetchFirebaseToken, whose asynchronous callback writes the token into
        // it.
        appConfig = new AppPrefs(this);

        // The token arrives asynchronously, so the version request may read whatever token
        // appConfig held before this call completes, including one stored on an earlier run.
        fetchFirebaseToken();

        // check if kicked login
        if (appConfig.isKickLogin()) {
            // On this branch member and loadingDialog are never set, which is why onDestroy
            // null-checks loadingDialog and why no network call or navigation from below may run.
            Intent intentLogin = new Intent(LandingActivity.this, AlertDialogActivity.class);
            intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentLogin);
            finish();
        } else {

            // check if is clicked notification
            if (getIntent() != null) {
                // Defaults to false when the activity was not opened with this extra.
                openedFromNotification = getIntent().getBooleanExtra("isClickedFromNotification", false);
                pendingAction = getIntent().getStringExtra("action");
            }

            UserPrefs sessionUser = new UserPrefs(LandingActivity.this);
            member = sessionUser.loadProfile();

            // Stays visible during the permission prompt and the version request; each update path
            // and onDestroy dismiss it before showing their own dialogs.
            loadingDialog = AppUtils.createLoadingDialog(this);
            loadingDialog.show();

            // flow when open app => login | main
            checkPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the 100 ms poller as well, since it reschedules itself and would otherwise keep
        // querying DownloadManager after the activity is gone.
        super.onDestroy();
        if (apkReceiverRegistered) {
            unregisterReceiver(apkDownloadReceiver);
        }
        if (patchReceiverRegistered) {
            unregisterReceiver(patchDownloadReceiver);
        }
        if (tinkerReceiverRegistered) {
            unregisterReceiver(tinkerResultReceiver);
        }
        progressHandler.removeCallbacks(progressUpdater);

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Handles only request code 2000, the code checkPermissions uses. A denied permission whose
     * rationale check returns false means the system will no longer prompt for it, so the settings
     * dialog is shown and the loop stops. Denials that can still be prompted fall through, and
     * checkPermissions then either asks again or, with all three granted, starts the version
     * request. Example: CAMERA denied once with the rationale check true, so checkPermissions
     * re-prompts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2000) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean isNeverAskChecked = ActivityCompat.shouldShowRequestPermissionRationale(LandingActivity.this, permissions[i]);
                    if (!isNeverAskChecked) {
                        showPermissionDialog();

                        return;
                    }
                }
            }

            // re-request while any permission is still missing, otherwise continue
            checkPermissions();
        }
    }

    // API call 1
    private void fetchLatestVersion() {
        // Builds the request JSON, encrypts it to Base64 and posts it as text/plain. The hash
        // input joins memberId, versionCode, versionName and the application id without
        // separators. With member id 42 it becomes "421731.2.3com.zalvolio.joker". The server
        // reply decides between an APK dialog, a patch download or the next page.
        try {
            log("apiGetLatestVersionAndUpdateFirebaseToken...");

            final String reqURL;
            // A stored domain path overrides the built-in host; restartApp clears it, so after a
            // patch restart the default host is used again.
            if (!appConfig.getNewDomainUrlPath().isEmpty()) {
                reqURL = appConfig.getNewDomainUrlPath() + "/AppSetting/AndroidLandingPage2";
            } else {
                reqURL = "https://api-00-landing.service-a.example/v2/AppSetting/AndroidLandingPage2";
            }

            JSONObject request = new JSONObject();
            request.put("memberId", member.getId());
            request.put("firebaseToken", appConfig.getFirebaseToken());
            request.put("appVersionCode", versionCode);
            request.put("appVersionName", versionName);
            request.put("applicationId", "com.zalvolio.joker");
            request.put("hash", AppUtils.sha256Concat(member.getId() + "" + versionCode + "" + versionName + "" + "com.zalvolio.joker", "HASH_KEY_PLACEHOLDER"));

            String requestBody = AesCrypto.encryptToBase64(request.toString(), "AES_KEY_PLACEHOLDER");

            AbstractHttpEntity entity = new StringEntity(requestBody);
            entity.setContentEncoding("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout is 90 000 ms, so a silent server can keep the loading dialog up for up to a
            // minute and a half before the backup request starts.
            client.setTimeout(90000);
            client.post(this, reqURL, entity, "text/plain", new AsyncHttpResponseHandler() {
                // Only ResponseCode 200 in the JSON body counts; any other code, or a body that is
                // not valid UTF-8 JSON, proceeds to the next page so startup does not stall on the
                // update check.
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        log("apiGetLatestVersionAndUpdateFirebaseToken...done");
                        String decoded = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(decoded);
                        if (jsonObject.optInt("ResponseCode", 0) == 200) {
                            JSONObject data = jsonObject.optJSONObject("ResponseData");

                            boolean isApkUpdate = data.optBoolean("isApkUpdate", false);
                            boolean isPatchUpdate = data.optBoolean("isPatchUpdate", false);
                            String apkUrl = data.optString("downloadApkUrl", "");
                            String patchUrl = data.optString("downloadAppPatchUrl", "");

                            appConfig.setTelegramContact(data.optString("contactTelegram", ""));
                            appConfig.setWhatsAppContact(data.optString("contactWhatsApp", ""));

                            // When apiURL is absent the current base URL is kept; either way
                            // "https" is replaced by "http" before the value is stored in the
                            // static field other requests read.
                            ApiConfig.baseUrl = data.optString("apiURL", ApiConfig.baseUrl).replace("https", "http");
                            // The local apkUrl shadows this field, so the explicit
                            // LandingActivity.this is needed to store it.
                            LandingActivity.this.apkUrl = apkUrl;

                            // A full APK update takes priority over a patch. Example: isApkUpdate
                            // true but an empty downloadApkUrl skips the first branch, so a
                            // non-empty patch URL with isPatchUpdate true is used instead.
                            if (isApkUpdate && !apkUrl.isEmpty()) {
                                showNewVersionDialog(apkUrl);
                            } else if (isPatchUpdate && !patchUrl.isEmpty()) {
                                dismissAndDownloadPatch(patchUrl);
                            } else {
                                goToNextPage();
                            }
                        } else {
                            goToNextPage();
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        goToNextPage();
                        log("onSuccess:" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // A transport or HTTP-status failure retries once against the backup endpoint; the
                // backup's own failure goes straight to the next page, so at most two requests are
                // made.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    fetchLatestVersionBackup();
                    log("apiGetLatestVersionAndUpdateFirebaseToken...fail" + error.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // If building or encrypting the request throws, only the stack trace is printed and no
            // response callback runs, so none of the update or navigation paths is reached from
            // here.
            e.printStackTrace();
        }
    }

    /**
     * Sends the same payload as fetchLatestVersion and handles the reply the same way. It differs
     * only in its default host and in going to the next page on failure instead of retrying.
     */
    private void fetchLatestVersionBackup() {
        try {
            log("apiGetLatestVersionAndUpdateFirebaseToken...");

            final String reqURL;
            if (!appConfig.getNewDomainUrlPath().isEmpty()) {
                reqURL = appConfig.getNewDomainUrlPath() + "/AppSetting/AndroidLandingPage2";
            } else {
                reqURL = "https://api-00-landing2.service-a.example/v2/AppSetting/AndroidLandingPage2";
            }

            JSONObject request = new JSONObject();
            request.put("memberId", member.getId());
            request.put("firebaseToken", appConfig.getFirebaseToken());
            request.put("appVersionCode", versionCode);
            request.put("appVersionName", versionName);
            request.put("applicationId", "com.zalvolio.joker");
            request.put("hash", AppUtils.sha256Concat(member.getId() + "" + versionCode + "" + versionName + "" + "com.zalvolio.joker", "HASH_KEY_PLACEHOLDER"));

            String requestBody = AesCrypto.encryptToBase64(request.toString(), "AES_KEY_PLACEHOLDER");

            AbstractHttpEntity entity = new StringEntity(requestBody);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(this, reqURL, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        log("apiGetLatestVersionAndUpdateFirebaseToken...done");
                        String decoded = new String(responseBody, "UTF-8");
                        JSONObject jsonObject = new JSONObject(decoded);
                        if (jsonObject.optInt("ResponseCode", 0) == 200) {
                            JSONObject data = jsonObject.optJSONObject("ResponseData");

                            boolean isApkUpdate = data.optBoolean("isApkUpdate", false);
                            boolean isPatchUpdate = data.optBoolean("isPatchUpdate", false);
                            String apkUrl = data.optString("downloadApkUrl", "");
                            String patchUrl = data.optString("downloadAppPatchUrl", "");

                            appConfig.setTelegramContact(data.optString("contactTelegram", ""));
                            appConfig.setWhatsAppContact(data.optString("contactWhatsApp", ""));

                            ApiConfig.baseUrl = data.optString("apiURL", ApiConfig.baseUrl).replace("https", "http");
                            LandingActivity.this.apkUrl = apkUrl;

                            if (isApkUpdate && !apkUrl.isEmpty()) {
                                showNewVersionDialog(apkUrl);
                            } else if (isPatchUpdate && !patchUrl.isEmpty()) {
                                dismissAndDownloadPatch(patchUrl);
                            } else {
                                goToNextPage();
                            }
                        } else {
                            goToNextPage();
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        goToNextPage();
                        log("onSuccess:" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    goToNextPage();
                    log("apiGetLatestVersionAndUpdateFirebaseToken...fail" + error.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads stored action logs only when at least one exists; the hash covers the array's JSON
     * text, and the whole object is encrypted like the version request. The fixed upload host
     * ignores the stored domain path.
     */
    private void sendActionLogs() {
        final ActionLogStore actionLogStore = new ActionLogStore(this);

        JSONArray dataArr = actionLogStore.getLogs();

        if (dataArr.length() > 0) {
            try {
                JSONObject json = new JSONObject();
                json.put("ActionLogArr", dataArr);
                json.put("hash", AppUtils.sha256Concat(dataArr.toString(), "HASH_KEY_PLACEHOLDER"));

                String requestBody = AesCrypto.encryptToBase64(json.toString(), "AES_KEY_PLACEHOLDER");

                StringEntity entity = new StringEntity(requestBody);

                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(90000);
                client.post(LandingActivity.this, "http://api-00-landing.service-b.example/v1/ActionLog/Upload", entity, "text/plain", new AsyncHttpResponseHandler() {
                    // onFinish runs after success and after failure alike, so stored logs are
                    // cleared whether or not the upload was accepted; each batch is sent at most
                    // once.
                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // clear persisted logs
                        actionLogStore.clearLogs();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown once any permission can no longer be prompted for. Cancel only closes the dialog,
     * leaving the loading dialog up; nothing in this class checks permissions again when the user
     * returns from settings.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_required);
        builder.setMessage(getString(R.string.permission_need_all));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.app_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Open the specific App Info page:
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" scheme with this app's package name opens its own App Info page
                // rather than the general settings list.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);

                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * All three permissions must be granted to continue. If any is missing, all three are
     * requested together; already-granted ones are returned granted without a prompt, and the
     * answer arrives in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(LandingActivity.this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, 2000);
        } else {
            fetchLatestVersion();
        }
    }

    /**
     * Stores the Firebase instance token in appConfig on success; failure is only logged and
     * leaves any previously stored token in place.
     */
    private void fetchFirebaseToken() {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        task.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            // This listener is not tied to the activity, so it can still write the token after the
            // activity has finished; it touches only preferences.
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("dd", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                String token = task.getResult().getToken();

                appConfig.setFirebaseToken(token);
                log("getFirebaseToken...done");
            }
        });

        // Registered with the activity as scope, so the library removes it when the activity
        // stops; the unscoped complete listener above still sees failures through isSuccessful.
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log("getFirebaseToken...fail");
            }
        });
    }

    // go to next page
    private void goToNextPage() {
        // Chooses the next screen from the stored profile and finishes this activity on every
        // branch.
        log("nextPage...");
        log("member.getId():" + member.getId());

        log("direct main page...");

        // An id of zero or less means no stored login and goes straight to LoginActivity.
        if (member.getId() > 0) {
            // member already logged in, check whether a phone number is saved
            if (member.getPhone() == null || member.getPhone().isEmpty()) {
                // clear stored data and go to login
                ChatServiceDb chatServiceDb = new ChatServiceDb(LandingActivity.this);
                // A logged-in member without a stored phone number has the local chat database and
                // the user session wiped before being sent to LoginActivity.
                chatServiceDb.clearAll();

                UserPrefs sesUser = new UserPrefs(LandingActivity.this);
                sesUser.clear();

                Intent newIntent = new Intent(LandingActivity.this, LoginActivity.class);
                startActivity(newIntent);
            } else {
                // go to required password
                Intent intent = new Intent(LandingActivity.this, LoginPasswordActivity.class);
                // Passes on the notification flag and action read in onCreate so the password
                // screen can continue to the requested action.
                intent.putExtra("isClickedFromNotification", openedFromNotification);
                intent.putExtra("action", pendingAction);
                startActivity(intent);
            }
        } else {
            // need login
            Intent intent = new Intent(LandingActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        finish();
    }

    /**
     * Non-cancelable, so the user must pick contact, full APK download or close. Cancelling the
     * patch after showing the dialog discards the patch Tinker holds. The download button uses the
     * stored apkUrl, and an empty value makes startApkDownload simply finish the activity.
     */
    private void showInstallFailDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert));
        builder.setMessage(getString(R.string.patch_install_fail));
        builder.setCancelable(false);
        // Opens whatever link is stored as the contact, parsed as a URI, and then closes this
        // screen.
        builder.setNeutralButton(R.string.customer_service, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPrefs appPrefs = new AppPrefs(LandingActivity.this);
                Intent intentMessage = new Intent(Intent.ACTION_VIEW, Uri.parse(appPrefs.getWhatsAppContact()));
                startActivity(intentMessage);
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.download_new_apk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LandingActivity.this.startApkDownload(apkUrl);
            }
        });
        builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();

        Tinker.with(this).cleanPatch();
    }

    /**
     * Non-cancelable with a single button, so restarting is the only way out after a successful
     * patch.
     */
    private void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.success));
        builder.setMessage(getString(R.string.pls_restart_app));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.restart_app), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartApp();
            }
        });
        builder.show();
    }

    private void restartApp() {
        // Clearing the domain path makes the next launch use the built-in version-check host.
        appConfig.setNewDomainUrlPath("");

        // FLAG_ACTIVITY_NEW_TASK lets the fresh landing screen start in its own task after the
        // process is gone.
        Intent mStartActivity = new Intent(this, LandingActivity.class);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(mStartActivity);

        // Killing the current process means the new landing screen runs in a fresh process, which
        // is when Tinker loads an applied patch.
        Process.killProcess(Process.myPid());
    }

    /**
     * ACTION_DOWNLOAD_COMPLETE is sent for every DownloadManager download, so only a broadcast
     * whose id matches downloadId is handled. A match stops polling, closes the progress dialog,
     * opens the package installer on the downloaded file and finishes this activity.
     */
    private BroadcastReceiver apkDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (id == downloadId) {
                progressHandler.removeCallbacks(progressUpdater);

                downloadProgressDialog.dismiss();
                downloadProgressDialog = null;

                Intent installPromptIntent = new Intent(Intent.ACTION_VIEW);
                installPromptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From Android N the downloaded file is passed as a content URI, so the installer
                // needs a read grant to open it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    installPromptIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                installPromptIntent.setDataAndType(downloadManager.getUriForDownloadedFile(id), "application/vnd.android.package-archive");
                startActivity(installPromptIntent);

                finish();
            }
        }
    };

    /**
     * Polls DownloadManager for the current download and posts its percentage to progressHandler.
     * A null cursor or an empty result means the download no longer exists, and the activity
     * finishes.
     */
    private void updateDownloadProgress() {
        Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (c == null) {
            finish();
        } else {
            if (!c.moveToFirst()) {
                finish();

                if (!c.isClosed()) {
                    c.close();
                }

                return;
            }

            // getColumnIndex returns -1 for a missing column, so these reads rely on
            // DownloadManager's standard columns being present.
            int bytesDownloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int bytesTotal = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            Message msg = Message.obtain();

            // The total size is -1 until the server reports it, so no progress is posted while it
            // is unknown; that also avoids division by zero.
            if (bytesTotal > 0) {
                // Multiplying as long avoids int overflow on large files. Example: 30 000 000 of
                // 60 000 000 bytes gives 3 000 000 000, which exceeds int, and then 50.
                int progress = (int) ((bytesDownloaded * 100L) / bytesTotal);

                msg.what = 1001;
                msg.arg1 = progress;

                progressHandler.sendMessage(msg);
            }

            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Created during field initialisation on the main thread, so messages and the poller run on
     * the main looper and can touch the dialog directly. Message code 1001 carries the percentage
     * in arg1.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            if (msg.what == 1001) {
                if (downloadProgressDialog != null) {
                    downloadProgressDialog.setProgress(msg.arg1);
                    downloadProgressDialog.setMax(100);
                }
            }
            return false;
        }
    });

    /**
     * Each run queries progress and then reschedules itself 100 ms later, so polling continues
     * until removeCallbacks is called with the same instance.
     */
    private class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            updateDownloadProgress();

            progressHandler.postDelayed(progressUpdater, 100L);
        }
    }

    /**
     * A single shared instance, because removeCallbacks only removes runnables equal to the one
     * passed in, and both download paths and both cleanup paths use this one.
     */
    private ProgressUpdater progressUpdater = new ProgressUpdater();

    /**
     * Closes the loading dialog and starts the patch download; startPatchDownload's own dismiss
     * then finds the field already null.
     */
    private void dismissAndDownloadPatch(final String apkUrl) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        startPatchDownload(apkUrl);
    }

    /**
     * Non-cancelable. Download starts the APK download, contact opens the stored contact link and
     * closes the screen, and cancel closes the activity without continuing to the login pages.
     */
    private void showNewVersionDialog(final String apkUrl) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.new_version_update));
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.customer_service, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPrefs appPrefs = new AppPrefs(LandingActivity.this);
                Intent intentMessage = new Intent(Intent.ACTION_VIEW, Uri.parse(appPrefs.getWhatsAppContact()));
                startActivity(intentMessage);
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LandingActivity.this.startApkDownload(apkUrl);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                LandingActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * Handles only the patch download's completion and turns it into a patch install, or into the
     * failure dialog when no local file can be found.
     */
    private BroadcastReceiver patchDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (id == downloadId) {
                // the patch is handled: a later download (the new APK) is the APK receiver's
                unregisterReceiver(this);
                patchReceiverRegistered = false;
                progressHandler.removeCallbacks(progressUpdater);
                downloadProgressDialog.dismiss();
                downloadProgressDialog = null;

                // The cursor is closed right after reading so it does not leak on either the
                // success or the failure path.
                DownloadManager.Query downloadQuery = new DownloadManager.Query().setFilterById(downloadId);
                Cursor c = downloadManager.query(downloadQuery);
                String localUri = null;
                if (c != null) {
                    if (c.moveToFirst()) {
                        // The destination is the app's external files directory, so the local URI
                        // is a file URI whose path can be used directly as a File.
                        localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    }
                    c.close();
                }
                // A missing row or a null local URI is treated as an install failure, which also
                // offers the full APK download.
                if (localUri == null) {
                    showInstallFailDialog();
                    return;
                }
                File patchFile = new File(Uri.parse(localUri).getPath());

                installPatch(patchFile);
            }
        }
    };

    /**
     * Starts a visible DownloadManager download of the full APK into the public Downloads folder,
     * shows a determinate progress dialog and starts polling. An empty URL simply finishes the
     * activity.
     */
    private void startApkDownload(String apkUrl) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (apkUrl.isEmpty()) {
            finish();
            return;
        }

        // Registered before enqueueing so a very fast download's completion broadcast cannot be
        // missed.
        registerReceiver(apkDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        apkReceiverRegistered = true;

        log("downloadNewApk dialog");

        int apkEnd = apkUrl.lastIndexOf(".apk");
        String fileName = apkEnd > apkUrl.lastIndexOf("/") ? apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkEnd + 4) : apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
        downloadManager = (DownloadManager) getSystemService(android.content.Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setVisibleInDownloadsUi(true);
        request.setDescription("Version Update");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // The returned id becomes the one the receiver and poller match; any earlier downloadId is
        // overwritten.
        downloadId = downloadManager.enqueue(request);

        downloadProgressDialog = new ProgressDialog(this);
        downloadProgressDialog.setTitle(getString(R.string.download));
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.setMax(100);
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.show();

        // Runs the first poll at once; the poller then keeps rescheduling itself every 100 ms.
        progressHandler.post(progressUpdater);
    }

    /**
     * Downloads the patch into the app's own external files directory under "Patch", named after
     * everything following the last slash of the URL, with the same progress dialog and poller as
     * the APK download.
     */
    private void startPatchDownload(String apkURL) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        String patchFileName = apkURL.substring(apkURL.lastIndexOf("/") + 1);
        log("patchFileName: " + patchFileName);

        // Registered before the download is enqueued; the receiver unregisters itself once its
        // download completes.
        registerReceiver(patchDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        patchReceiverRegistered = true;

        downloadManager = (DownloadManager) getSystemService(android.content.Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkURL));
        request.setMimeType("application/vnd.android.package-archive");
        request.setVisibleInDownloadsUi(true);
        request.setDescription("Patch Update");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationInExternalFilesDir(this, "Patch", patchFileName);

        downloadId = downloadManager.enqueue(request);

        downloadProgressDialog = new ProgressDialog(this);
        downloadProgressDialog.setTitle(getString(R.string.download));
        downloadProgressDialog.setCancelable(false);
        downloadProgressDialog.setMax(100);
        downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadProgressDialog.show();

        progressHandler.post(progressUpdater);
    }

    /**
     * The result receiver is registered before the install starts so Tinker's result broadcast
     * cannot arrive unheard. Tinker then processes the patch and reports the outcome to
     * tinkerResultReceiver.
     */
    private void installPatch(File patchFile) {
        registerReceiver(tinkerResultReceiver, new IntentFilter("receiver.tinkerPatch"));
        tinkerReceiverRegistered = true;

        showPatchInstallDialog();

        try {
            // Only an exception thrown while starting the install shows the failure dialog here;
            // the install's own outcome comes later as a broadcast.
            TinkerInstaller.onReceiveUpgradePatch(this, patchFile.getPath());
        } catch (Exception e) {
            showInstallFailDialog();
        }
    }

    /**
     * Listens for the "receiver.tinkerPatch" broadcast, closes the install dialog, and shows the
     * restart dialog on success or the failure dialog otherwise.
     */
    private BroadcastReceiver tinkerResultReceiver = new TinkerPatchResultReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (patchInstallDialog != null) {
                patchInstallDialog.dismiss();
                patchInstallDialog = null;
            }

            // A broadcast without the isSuccess extra counts as a failure.
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);

            if (isSuccess) {
                showRestartDialog();
            } else {
                showInstallFailDialog();
            }
        }
    };

    /**
     * Non-cancelable with no progress value, so it stays up until the result receiver dismisses
     * it.
     */
    private void showPatchInstallDialog() {
        patchInstallDialog = new ProgressDialog(this);
        patchInstallDialog.setTitle(getString(R.string.install));
        patchInstallDialog.setMessage(getString(R.string.patch_install_msg));
        patchInstallDialog.setCancelable(false);
        patchInstallDialog.show();
    }

    // logging is disabled; this is a no-op
    private void log(String message) {
    }
}
