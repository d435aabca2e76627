/*
 * Runs an in-app update screen that either downloads a full APK and hands it to the system package
 * installer, or downloads a patch file into app-private storage and passes it to
 * app.patch.PatchInstaller, then waits for a broadcast carrying the patch outcome. onCreate reads
 * the update parameters from the launching intent, registers the result receiver and two
 * activity-result launchers, checks storage access, and either requests it or calls
 * startUpdateFlow. startUpdateFlow picks the APK or patch path and shows a confirmation dialog;
 * the chosen download runs on OkHttp's background threads and posts progress and results back
 * through mainHandler. setUiState decides which of the five layouts is visible. The patch outcome
 * is stored in AppPrefs as "versionName|result", so a later run for the same version takes the APK
 * path instead.
 */
package com.zalvolio.joker;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.zalvolio.joker.receiver.TinkerPatchResultReceiver;

import app.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import app.session.AppPrefs;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// 用來執行下載APK及增量更新
public class AppUpdateActivity extends BaseActivity {
    public TextView versionText;
    public TextView estTimeText;
    public LinearLayout patchDownloadLayout;
    public LinearLayout apkDownloadLayout;
    public LinearLayout patchUpdateLayout;
    public LinearLayout retryLayout;
    public LinearLayout installLayout;
    public ImageView telegramImage;
    public ImageView whatsappImage;
    public Button cancelPatchButton;
    public LinearProgressIndicator apkProgressBar;
    public LinearProgressIndicator patchProgressBar;
    public CountDownTimer estTimer;

    /**
     * Bound to the main looper because the OkHttp callbacks run off the main thread; every
     * progress update, dialog and install step they trigger is posted through this handler.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in onCreate; it holds the last recorded patch outcome that startUpdateFlow reads,
     * plus the contact links the two image buttons open.
     */
    public AppPrefs updateStatusStore;

    /**
     * Registered in onCreate; installApk and installDownloadedApk launch the package installer
     * through it, and its callback decides whether to reinstall or show the install layout.
     */
    public androidx.activity.result.ActivityResultLauncher installLauncher;
    /**
     * Used only on Android 11 and above to open the all-files-access settings page; its callback
     * rechecks access when the user comes back.
     */
    public androidx.activity.result.ActivityResultLauncher settingsLauncher;

    /**
     * Defaults stand until onCreate copies the launching intent's extras; a missing version code
     * stays -1 and missing strings stay null.
     */
    public int newVersionCode = -1;
    public String newVersionName = null;
    public String patchFileUrl = null;
    public String newApkUrl = null;
    /**
     * Set on the download thread once the APK is fully written, and read later on the main thread
     * by installApk and installDownloadedApk.
     */
    public String downloadedApkPath = null;

    // 是否執行APK更新
    public boolean isApkUpdate = false;

    // 是否執行增量更新
    public boolean isPatchUpdate = false;

    /**
     * Listens for the "receiver.tinkerPatch" action registered in onCreate; a broadcast without an
     * "isSuccess" extra is treated as a failed patch.
     */
    public BroadcastReceiver patchResultReceiver = new TinkerPatchResultReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPatchResult(intent.getBooleanExtra("isSuccess", false));
        }
    };

    // 說明需要儲存權限，並提供前往設定開啟權限
    public final void showPermissionDeniedDialog() {
        // Reached from onRequestPermissionsResult when a denied permission no longer offers a
        // rationale, so asking again in-app would not show the system prompt; the settings page is
        // the remaining route.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permission_required);
        builder.setMessage(getString(R.string.permission_need_all));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 關閉(不更新APK或增量更新)
                dialog.dismiss();
                setUiState(UpdateStep.RETRY);
            }
        });

        // Opens this app's details page in system settings using a "package:" URI built from the
        // current package name; unlike the cancel button, it does not change the UI state.
        builder.setPositiveButton(R.string.app_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Each case makes at most one of the five layouts visible and hides the others; the two
     * download states also reset their own progress bar to 0 so a retried download starts from an
     * empty bar.
     */
    public void setUiState(AppUpdateActivity.UpdateStep state) {
        switch (state) {
            case DOWNLOAD_PATCH_FILE:
                patchProgressBar.setProgress(0);
                apkDownloadLayout.setVisibility(View.GONE);
                patchUpdateLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                installLayout.setVisibility(View.GONE);
                patchDownloadLayout.setVisibility(View.VISIBLE);
                break;
            case DOWNLOAD_APK:
                apkProgressBar.setProgress(0);
                patchUpdateLayout.setVisibility(View.GONE);
                patchDownloadLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                installLayout.setVisibility(View.GONE);
                apkDownloadLayout.setVisibility(View.VISIBLE);
                break;
            // Returns instead of breaking so the shared reset after the switch does not blank the
            // countdown text it has just started writing.
            case PATCH_UPDATE:
                patchDownloadLayout.setVisibility(View.GONE);
                apkDownloadLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                installLayout.setVisibility(View.GONE);
                patchUpdateLayout.setVisibility(View.VISIBLE);
                cancelPatchButton.setVisibility(View.GONE);

                // Cancelling an earlier timer first keeps two countdowns from writing to
                // estTimeText at the same time when this state is entered again.
                if (estTimer != null) {
                    estTimer.cancel();
                    estTimer = null;
                }
                // Counts down 99 seconds and ticks about once per second, driving the estimate
                // text until onPatchResult cancels it.
                estTimer = new CountDownTimer(99000L, 1000L) {
                    public String timeTemplate = getString(R.string.patch_update_est_time);

                    @Override
                    public void onTick(long l) {
                        // l is the remaining time in milliseconds, so 98500 / 1000 gives 98, which
                        // replaces the [SEC] placeholder in the template.
                        int timeInt = Math.toIntExact(l / 1000);
                        String timeText = timeTemplate.replace("[SEC]", String.valueOf(timeInt));
                        estTimeText.setText(timeText);
                    }

                    // Only fires if the full 99 seconds pass with no patch result; the cancel
                    // button's click handler in onCreate then just switches to RETRY.
                    @Override
                    public void onFinish() {
                        // 用來觸發取消增量更新按鈕
                        cancelPatchButton.setVisibility(View.VISIBLE);
                    }
                };
                estTimer.start();
                return;
            // The retry layout's click handler rechecks storage access and can restart the whole
            // flow from startUpdateFlow.
            case RETRY:
                patchDownloadLayout.setVisibility(View.GONE);
                apkDownloadLayout.setVisibility(View.GONE);
                patchUpdateLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
                installLayout.setVisibility(View.GONE);
                break;
            // Hides every layout, so the success or failure dialog that onPatchResult shows next
            // is the only thing the user can act on.
            case PATCH_RESULT:
                patchDownloadLayout.setVisibility(View.GONE);
                apkDownloadLayout.setVisibility(View.GONE);
                patchUpdateLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                installLayout.setVisibility(View.GONE);
                break;
            case INSTALL_NEW_APK:
                patchDownloadLayout.setVisibility(View.GONE);
                apkDownloadLayout.setVisibility(View.GONE);
                patchUpdateLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
                installLayout.setVisibility(View.VISIBLE);
                break;
        }
        // Runs for every state except PATCH_UPDATE, clearing any leftover countdown text and
        // hiding the cancel button again.
        estTimeText.setText("");
        cancelPatchButton.setVisibility(View.GONE);
    }

    // 顯示下載APK更新內容
    public void showApkUpdateDialog() {
        // The APK download layout is set before the dialog, so its progress bar already reads 0
        // behind the prompt.
        setUiState(UpdateStep.DOWNLOAD_APK);

        String newVersionTxt = getString(R.string.app_update_ask_apk_update_msg);
        // newVersionName comes from the "NewAppVersionName" extra and replaces the [VER_NAME]
        // placeholder in the message.
        newVersionTxt = newVersionTxt.replace("[VER_NAME]", newVersionName);

        // 顯示更新資訊(更新至新APK)
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_update_ask_apk_update_title));
        builder.setMessage(newVersionTxt);
        builder.setCancelable(false); // false表示點外面或返回鍵，對話方塊不會隱藏
        // Confirming starts downloadLatestApk; closing drops to RETRY, from which the retry layout
        // can start the flow again.
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 確定更新APK
                dialog.dismiss();
                downloadLatestApk();
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 關閉(不更新APK)
                dialog.dismiss();
                setUiState(UpdateStep.RETRY);
            }
        });

        builder.show();
    }

    // 顯示增量更新內容，並提示去下載
    public void showPatchUpdateDialog() {
        // 將介面設為下載patch檔案
        setUiState(UpdateStep.DOWNLOAD_PATCH_FILE);

        // Same pattern as the APK dialog, with the patch download layout shown behind it.
        String newVersionTxt = getString(R.string.app_update_ask_patch_update_msg);
        newVersionTxt = newVersionTxt.replace("[VER_NAME]", newVersionName);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_update_ask_patch_update_title));
        builder.setMessage(newVersionTxt);
        builder.setCancelable(false); // false表示點外面或返回鍵，對話方塊不會隱藏
        // Confirming starts downloadPatchFile, which writes into internal storage and then calls
        // applyPatch on the main thread.
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 確定更新增量更新
                dialog.dismiss();
                downloadPatchFile();
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 關閉(不更新增量更新)
                dialog.dismiss();
                setUiState(UpdateStep.RETRY);
            }
        });

        builder.show();
    }

    // 若APK下載失敗，則嘗試重新下載
    public void showApkDownloadFailed(String message) {
        new StringBuilder().append("handlerApkFileDownloadFailed:").append(message);

        // APK下載失敗，請重新下載
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert));
        builder.setMessage(getString(R.string.apk_download_fail));
        // Retry calls downloadLatestApk again with the same newApkUrl; the download restarts from
        // byte zero and overwrites the file name derived from that URL.
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadLatestApk();
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 關閉
                dialog.dismiss();
                setUiState(UpdateStep.RETRY);
            }
        });
        builder.show();
    }

    // 安裝APK
    public void installApk(String apkPath) {
        // Any exception, including a FileProvider lookup failure, is caught below and replaced by
        // the open-failure dialog, whose only button drops to RETRY.
        try {
            setUiState(UpdateStep.INSTALL_NEW_APK);

            File apkFile = new File(apkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri;
            // On Android 7.0 and above the file is shared through FileProvider with authority
            // "<package>.fileProvider"; getUriForFile throws if no provider with that authority
            // covers the file's directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0以上改用FileProvider並授予讀取URI權限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String packageName = getApplicationContext().getPackageName();
                String authority = packageName + ".fileProvider";
                apkUri = FileProvider.getUriForFile(this, authority, apkFile);
            } else {
                // Below Android 7.0 a plain file URI is used, which newer versions reject when it
                // is passed to another app.
                apkUri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");;
            // Tags the request with 110, the value installLauncher's callback compares against the
            // RequestCode extra of the returned data.
            intent.putExtra("RequestCode", 110);
            installLauncher.launch(intent);
        } catch (Exception ex) {
            new StringBuilder().append("downloadApkFileSuccess:").append(ex.getMessage());

            // 開啟APK檔案失敗
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.alert));
            builder.setMessage(getString(R.string.open_apk_fail));

            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 關閉
                    dialog.dismiss();
                    setUiState(UpdateStep.RETRY);
                }
            });
            builder.show();
        }
    }

    // 下載patch檔案失敗後，嘗試重新下載
    public void showPatchDownloadFailed(String message) {
        // Records "versionName|fail" before the dialog appears, so even if the user closes it, the
        // next startUpdateFlow for this version takes the APK path; with version "2.1" the stored
        // value is "2.1|fail".
        String updateDate = newVersionName + "|fail";
        updateStatusStore.setPatchUpdateStatus(updateDate);

        // Patch檔案下載失敗，請重新下載
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert));
        builder.setMessage(getString(R.string.patch_download_fail));
        // Retry downloads the patch again into the same internal file; close drops to RETRY.
        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 重新下載
                dialog.dismiss();
                downloadPatchFile();
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // close
                dialog.dismiss();
                setUiState(UpdateStep.RETRY);
            }
        });
        builder.show();
    }

    // 套用Patch增量更新
    public void applyPatch(String patchFilePath) {
        // This only starts the patch install and switches to PATCH_UPDATE; the outcome reaches
        // onPatchResult through patchResultReceiver, and the countdown runs until then.
        try {
            File file = new File(patchFilePath);
            if (file.exists()) {
                setUiState(UpdateStep.PATCH_UPDATE);
                app.patch.PatchInstaller.installPatch(getApplicationContext(), patchFilePath);
            } else {
                // A missing file counts as a download failure, which also stores the fail status
                // for this version.
                showPatchDownloadFailed("");
            }
        } catch (Exception ex) {
            new StringBuilder().append("downloadPatchFileSuccess: ").append(ex.getMessage());
            showPatchDownloadFailed("");
        }
    }

    // 用來安裝新APK
    public void installDownloadedApk() {
        // Same steps as installApk, but reads the path from downloadedApkPath and adds no
        // RequestCode extra; a null path makes new File throw NullPointerException, which the
        // catch turns into the open-failure dialog.
        try {
            setUiState(UpdateStep.INSTALL_NEW_APK);
            File apkFile = new File(downloadedApkPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0以上改用FileProvider並授予讀取URI權限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String packageName = getApplicationContext().getPackageName();
                String authority = packageName + ".fileProvider";
                apkUri = FileProvider.getUriForFile(this, authority, apkFile);
            } else {
                apkUri = Uri.fromFile(apkFile);
            }

            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");;
            installLauncher.launch(intent);
        } catch (Exception ex) {
            // 開啟apk檔案失敗
            new StringBuilder().append("downloadApkFileSuccess:").append(ex.getMessage());

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.alert));
            builder.setMessage(getString(R.string.open_apk_fail));

            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // close
                    dialog.dismiss();
                    setUiState(UpdateStep.RETRY);
                }
            });
            builder.show();
        }
    }

    /**
     * On Android 6 through 10 it returns false only when write and read storage are both denied,
     * so either one granted passes; on Android 11 and above it needs all-files access; below
     * Android 6 it returns true.
     */
    public final boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED &&
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                return false;
            }
        }
        return true;
    }

    public void onPatchResult(boolean isSuccess) {
        // The timer is stopped first so its onFinish cannot reveal the cancel button after the
        // result has arrived.
        if (estTimer != null) {
            estTimer.cancel();
            estTimer = null;
        }

        // All layouts are hidden before the result is stored, leaving the dialog as the only
        // visible control.
        setUiState(AppUpdateActivity.UpdateStep.PATCH_RESULT);
        if (isSuccess) {
            // With version "2.1" this stores "2.1|success"; startUpdateFlow then sends any later
            // run for "2.1" to the APK dialog.
            String updateStatus = newVersionName + "|success";
            updateStatusStore.setPatchUpdateStatus(updateStatus);

            // 顯示執行patch成功
            showPatchSuccessDialog();
        } else {
            // patch 進行fail
            String updateStatus = newVersionName + "|fail";
            updateStatusStore.setPatchUpdateStatus(updateStatus);

            showPatchInstallFailed();
        }
    }

    /**
     * The dialog cannot be dismissed and has a single button, so after a successful patch the only
     * way on is restartApp.
     */
    public final void showPatchSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.success));
        builder.setMessage(getString(R.string.pls_restart_app));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.restart_app), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 重新啟動
                restartApp();
            }
        });
        builder.show();
    }

    /**
     * On Android 11 and above it opens the settings page through settingsLauncher, and only if
     * all-files access is missing; on Android 6 through 10 it asks for both storage permissions
     * with request code 90, answered in onRequestPermissionsResult; below Android 6 it does
     * nothing.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                settingsLauncher.launch(intent);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissionList, 90);
        }
    }

    /**
     * The only button drops to RETRY; the fail status has already been stored by onPatchResult.
     */
    public final void showPatchInstallFailed() {
        // patch安裝失敗
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert));
        builder.setMessage(getString(R.string.patch_install_fail));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 關閉
                dialog.dismiss();
                setUiState(UpdateStep.RETRY);
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All view lookups below depend on this layout, and setUiState uses these fields, so it
        // must be inflated before anything else touches them.
        setContentView(R.layout.activity_app_update);
        setTitle(getString(R.string.app_update));

        versionText = findViewById(R.id.tv_version);
        estTimeText = findViewById(R.id.tv_est_time);
        patchDownloadLayout = findViewById(R.id.ll_dl_patch_file);
        apkDownloadLayout = findViewById(R.id.ll_dl_apk_file);
        patchUpdateLayout = findViewById(R.id.ll_patch_update);
        retryLayout = findViewById(R.id.ll_retry);
        installLayout = findViewById(R.id.ll_install_new_apk);
        telegramImage = findViewById(R.id.img_telegram);
        whatsappImage = findViewById(R.id.img_whatsapp);
        cancelPatchButton = findViewById(R.id.btn_cancel_patch_update);
        apkProgressBar = findViewById(R.id.progress_bar_dl_apk_file);
        patchProgressBar = findViewById(R.id.progress_bar_dl_patch_file);

        String versionLabel = getString(R.string.label_version) + " 1.4.0";
        versionText.setText(versionLabel);

        // Registered before any patch can start so a result broadcast reaches onPatchResult;
        // onDestroy unregisters the same receiver object.
        IntentFilter registerFilter = new IntentFilter("receiver.tinkerPatch");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(patchResultReceiver, registerFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(patchResultReceiver, registerFilter);
        }

        Intent intent = getIntent();
        // Created before the extras are read, because the click handlers and startUpdateFlow below
        // use it.
        updateStatusStore = new AppPrefs(this);
        // Absent extras keep their defaults: both flags false, version code -1, and the URLs and
        // version name null.
        if (intent != null) {
            isApkUpdate = intent.getBooleanExtra("IsApkUpdate", false);
            isPatchUpdate = intent.getBooleanExtra("IsPatchUpdate", false);
            patchFileUrl = intent.getStringExtra("PatchFileUrl");
            newApkUrl = intent.getStringExtra("NewApkUrl");
            newVersionName = intent.getStringExtra("NewAppVersionName");
            newVersionCode = intent.getIntExtra("NewAppVersionCode", -1);
        } else {
            this.finish();
        }

        // The link is read from AppPrefs at click time and opened with a generic ACTION_VIEW
        // intent.
        telegramImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String telegramGroup = updateStatusStore.getTelegramContact();
                Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telegramGroup));
                startActivity(telegramIntent);
            }
        });

        whatsappImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String whatsappGroup = updateStatusStore.getWhatsAppContact();
                Intent whatsappIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsappGroup));
                startActivity(whatsappIntent);
            }
        });

        // Installs the file already saved by downloadLatestApk without downloading again.
        installLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDownloadedApk();
            }
        });

        // Repeats the startup check, so retrying after the user denied storage access asks again
        // before any download.
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkStoragePermission()) {
                    requestStoragePermission();
                } else {
                    startUpdateFlow();
                }
            }
        });

        // Only switches the layout to RETRY; nothing here tells the patch installer to stop.
        cancelPatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消增量更新
                setUiState(UpdateStep.RETRY);
            }
        });

        // Both launchers are registered during onCreate, since the activity result API requires
        // registration before the activity is started.
        installLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
            @Override
            public void onActivityResult(androidx.activity.result.ActivityResult result) {
                // Acts only when the returned data carries RequestCode 110; RESULT_OK reopens the
                // installer for the same file, any other result shows the install layout so the
                // user can tap to try again.
                if (result.getData() != null && result.getData().getIntExtra("RequestCode", -1) == 110) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        installDownloadedApk();
                    } else {
                        setUiState(UpdateStep.INSTALL_NEW_APK);
                    }
                }
            }
        });

        settingsLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
            @Override
            public void onActivityResult(androidx.activity.result.ActivityResult result) {
                // Runs when the user returns from the all-files-access page: still no access leads
                // to RETRY, otherwise the flow starts.
                if (!checkStoragePermission()) {
                    setUiState(UpdateStep.RETRY);
                } else {
                    startUpdateFlow();
                }
            }
        });

        // Entry point of the update flow: storage access is required before either download path
        // can begin.
        if (!checkStoragePermission()) {
            requestStoragePermission();
        } else {
            startUpdateFlow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the receiver would stay registered
        // after this activity is gone.
        unregisterReceiver(patchResultReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only responds to code 90, the request made by requestStoragePermission.
        if (requestCode == 90) {
            boolean isAllGranted = true;
            boolean isAllPermissionChecked = true;

            // For each denied permission, a false rationale result marks the request as no longer
            // askable; write denied with a rationale and read granted leads to RETRY, while a
            // denial without a rationale leads to the settings dialog.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED) {// Permission Denied case.
                    isAllGranted = false;
                    if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        isAllPermissionChecked = false;
                    }
                }
            }

            // If both arrays are empty, both flags stay true and the flow starts.
            if (!isAllPermissionChecked) {
                showPermissionDeniedDialog();
            } else if (!isAllGranted) {
                setUiState(UpdateStep.RETRY);
            } else {
                startUpdateFlow();
            }
        }
    }

    public void restartApp() {
        // Clears the stored domain path, starts LandingActivity in a new task, then kills this
        // process, so the app comes back up in a fresh process.
        updateStatusStore.setNewDomainUrlPath("");
        Intent intent = new Intent(this, LandingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void startUpdateFlow() {
        // The condition reduces to isApkUpdate || !isPatchUpdate: the APK dialog is shown unless
        // only the patch flag is set.
        if (isApkUpdate || (!isApkUpdate && !isPatchUpdate)) {
            showApkUpdateDialog();
        } else {
            // 顯示patch file下載
            String lastPatchInfo = updateStatusStore.getPatchUpdateStatus();
            // No stored status means no patch has been attempted, so the patch dialog is offered.
            if (lastPatchInfo == null || lastPatchInfo.isEmpty()) {
                showPatchUpdateDialog();
            } else {
                // split takes a regex, so the bar is escaped; "2.1|fail" yields version "2.1" and
                // result "fail".
                String versionName = lastPatchInfo.split("\\|")[0];
                String processResult = lastPatchInfo.split("\\|")[1];
                // Any of fail, success or progress stored for the same version sends the user to
                // the APK dialog; with "2.1|fail" stored and newVersionName "2.2", the patch
                // dialog is offered again.
                if ((versionName.equals(newVersionName) && processResult.equals("fail")) ||
                        (versionName.equals(newVersionName) && processResult.equals("success")) ||
                        (versionName.equals(newVersionName) && processResult.equals("progress"))) {
                    showApkUpdateDialog();
                } else {
                    showPatchUpdateDialog();
                }
            }
        }
    }

    /**
     * enqueue runs the request on OkHttp's dispatcher thread; both onResponse and onFailure hand
     * their results back to the main thread through mainHandler.
     */
    public void downloadLatestApk() {
        String apkUrl = newApkUrl;
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(apkUrl)
                .build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                boolean isSuccess = false;
                String errorMessage = "";

                try {
                    byte[] buf = new byte[2048];
                    int len = 0;

                    // Only a 200 response is written to disk; any other code produces
                    // "ResponseCode: <code>" and the failure dialog.
                    if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK) {
                        // The APK goes to the public Downloads directory, which is why storage
                        // access is checked before this method can be reached.
                        File apkDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        if (!apkDir.mkdirs()) {
                            apkDir.createNewFile();
                        }

                        // The file name runs from just after the last "/" through ".apk"; for
                        // ".../files/app-release.apk?x=1" it is "app-release.apk".
                        int separatorInx = apkUrl.lastIndexOf("/");
                        int extensionStartIndx = apkUrl.lastIndexOf(".apk");
                        String apkFileName = apkUrl.substring(separatorInx + 1, extensionStartIndx + 4);
                        String apkFilePath = apkDir.getAbsolutePath();

                        is = response.body().byteStream();
                        long totalLen = response.body().contentLength();
                        File apkFile = new File(apkFilePath, apkFileName);
                        fos = new FileOutputStream(apkFile);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Percentage of the reported length: 512000 of 2048000 bytes gives
                            // 0.25 * 100 = 25.
                            int progress = (int) (sum * 1.0f / totalLen * 100);

                            // 將進度更新到主執行緒中。
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        apkProgressBar.setProgress(progress, true);
                                    } else {
                                        apkProgressBar.setProgress(progress);
                                    }
                                }
                            });
                        }

                        fos.flush();
                        downloadedApkPath = apkFile.getAbsolutePath();
                        isSuccess = true;
                    } else {
                        errorMessage = "ResponseCode: " + response.code();
                    }

                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                    new StringBuilder().append("startDownloadLatestApkFile: ").append(ex.getMessage());
                } finally {
                    // Streams are closed before the result is posted, so the installer never opens
                    // a half-written file.
                    if (is != null)
                        is.close();
                    if (fos != null)
                        fos.close();
                }

                // installApk runs on the main thread because it changes views and launches the
                // installer.
                if (isSuccess) {
                    // 將結果傳遞至主執行緒
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 將結果傳遞至主執行緒
                            installApk(downloadedApkPath);
                        }
                    });
                } else {
                    final String msg = errorMessage;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showApkDownloadFailed(msg);
                        }
                    });
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException ex) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showApkDownloadFailed(ex.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Same structure as downloadLatestApk, but the file goes to app-internal storage under the
     * fixed name "patch_signed.apk", replacing any earlier patch, and success leads to applyPatch.
     */
    public void downloadPatchFile() {
        String targetUrl = patchFileUrl;
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(targetUrl)
                .build();

        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                InputStream is = null;
                FileOutputStream fos = null;
                boolean isSuccess = false;
                String errorMessage = "";
                String tinkerPatchPath = "";

                try {
                    byte[] buf = new byte[2048];
                    int len = 0;
                    // Only a 200 response is saved; other codes fall through to
                    // showPatchDownloadFailed on the main thread.
                    if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_OK ) {
                        File patchDir = getFilesDir();
                        if (!patchDir.mkdirs()) {
                            patchDir.createNewFile();
                        }

                        String patchFilePath = patchDir.getAbsolutePath();
                        is = response.body().byteStream(); //get return stream

                        long totalLen = response.body().contentLength();
                        File patchFile = new File(patchFilePath, "patch_signed.apk");
                        fos = new FileOutputStream(patchFile);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Same percentage arithmetic as the APK download, shown on the patch
                            // progress bar.
                            int progress = (int) (sum * 1.0f / totalLen * 100);

                            // 將進度更新到主執行緒中。
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        patchProgressBar.setProgress(progress, true);
                                    } else {
                                        patchProgressBar.setProgress(progress);
                                    }
                                }
                            });
                        }
                        fos.flush();
                        tinkerPatchPath = patchFile.getAbsolutePath();
                        isSuccess = true;
                    } else {
                        errorMessage = "ResponseCode: " + response.code();
                    }

                } catch (Exception ex) {
                    errorMessage = ex.getMessage();
                    // The path is cleared on error so applyPatch never receives a partly written
                    // file; isSuccess also stays false.
                    tinkerPatchPath = "";
                } finally {
                    if (null != is)
                        is.close();
                    if (null != fos)
                        fos.close();
                }

                // applyPatch is posted only after the streams are closed, so the installer
                // receives a complete file.
                if (isSuccess) {
                    final String patchPath = tinkerPatchPath;
                    // 將結果傳遞給主執行緒。
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 將結果傳遞給主執行緒
                            applyPatch(patchPath);
                        }
                    });
                } else {
                    final String msg = errorMessage;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPatchDownloadFailed(msg);
                        }
                    });
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException ex) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPatchDownloadFailed(ex.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Each value is handled by a case in setUiState; PATCH_UPDATE is the only one that starts the
     * countdown, and PATCH_RESULT is the only one that hides every layout.
     */
    public enum UpdateStep {
        // 【 1 】下載增量更新的Patch檔。
        DOWNLOAD_PATCH_FILE,
        // 【 2 】用來下載新的APK檔。
        DOWNLOAD_APK,
        // 【 3 】使用patch套用增量更新。
        PATCH_UPDATE,
        // 【 4 】可使用使用者再次進行增量更新。
        RETRY,
        // 【 5 】增量更新結果。
        PATCH_RESULT,
        // 【 6 】安裝新APK。
        INSTALL_NEW_APK
    }
}
