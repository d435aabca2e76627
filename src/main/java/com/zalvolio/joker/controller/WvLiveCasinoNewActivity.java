/*
 * Hosts a casino game page in a WebView and moves the member's credit back out of the game when
 * the user leaves. onCreate reads the intent extras and then either asks the server for a fresh
 * game link (launchGame) or loads the passed URL directly (loadGameUrl). The page can open the
 * quit dialog through a JavaScript bridge, and so can the back key and the back image. Confirming
 * the dialog calls transferCreditFromGame. Both server calls share gameLoginId, casinoType and
 * userSession, and send a signed JSON body encrypted to Base64. A successful transfer stores the
 * new balance, tears down the WebView and returns to the main screen.
 */
package com.zalvolio.joker.controller;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;

import app.util.AppUtils;
import app.util.AesCrypto;
import app.util.ApiConfig;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.session.AppPrefs;
import app.session.UserPrefs;

import app.util.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Member;

public class WvLiveCasinoNewActivity extends app.BaseActivity {
    /**
     * Comes from the "isFromLastPageFlag" extra. True means a game link is requested from the
     * server through launchGame; false means the "gameUrl" extra is loaded as given.
     */
    public boolean fromLastPage = false;

    /**
     * Parsed from the "id" extra. It is sent with both requests and is part of both hashes, and
     * zero makes launchGame stop with an alert.
     */
    public int gameLoginId;
    public String pendingUrl = null;
    public UserPrefs localStore;
    public Member userSession;
    public String casinoType = null;
    /**
     * The URL most recently loaded. A successful launchGame response overwrites it, and it is
     * loaded again when a page fails with an unsupported scheme.
     */
    public String gameUrl = null;
    public WebView webView;
    public ImageView backImage;

    public ConstraintLayout container;
    /**
     * Reset to false at the start of each loadGameUrl and set to true by onReceivedError.
     */
    public boolean loadError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Devices on API 21 (Lollipop) or later get the v21 layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setContentView(R.layout.activity_wv_live_casino_v21);
        else
            setContentView(R.layout.activity_wv_live_casino);

        localStore = new UserPrefs(this);

        // The stored member profile supplies the id, team id and secret key used to build and sign
        // both server requests.
        userSession = localStore.loadProfile();

        // 宣告 Webview
        webView = (WebView) findViewById(R.id.wv);
        container = (ConstraintLayout) findViewById(R.id.container);
        backImage = (ImageView) findViewById(R.id.img_back);
        if (getIntent() != null) {
            fromLastPage = getIntent().getBooleanExtra("isFromLastPageFlag", false);
            gameUrl = getIntent().getStringExtra("gameUrl");
            // 遊戲館類型
            casinoType = getIntent().getStringExtra("casinoType");
            // The id extra arrives as a string, so a missing or non-numeric value makes
            // Integer.parseInt throw here.
            gameLoginId = Integer.parseInt(getIntent().getStringExtra("id"));

            if (fromLastPage) { // 上一頁進入
                launchGame();
            } else {
                loadGameUrl(gameUrl);
            }

        } else {
            this.returnToMain();
        }

        // The on-screen back image and the hardware back key both lead to the same confirm dialog,
        // so leaving always goes through the credit transfer.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuitDialog();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity is not finished by default back
        // handling; other keys go to the superclass.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            new StringBuilder().append("KEYCODE_BACK:").append(webView.getUrl());
            showQuitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers acts on every WebView in the process, so it is paired with resumeTimers in
        // onResume.
        webView.pauseTimers();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * A blank page is loaded first on every API level. On Lollipop and later the WebView is also
     * detached from the container, its history and in-memory cache are cleared (false keeps disk
     * files), and it is destroyed.
     */
    public void destroyWebView() {
        webView.loadUrl("about:blank");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            container.removeAllViews();
            webView.clearHistory();
            webView.clearCache(false);
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.pauseTimers();
            webView.destroy();
        }
    }

    public final void returnToMain() {
        // A new main screen is started only when this activity is the task root, so finishing does
        // not leave the task empty; otherwise finish simply returns to the caller.
        if (this.isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity2.class);
            startActivity(intent);
        }
        finish();
    }

    public final void loadGameUrl(String gameUrl) {
        loadError = false;
        // A null, empty or non-http(s) URL leaves the screen instead of loading.
        if (gameUrl == null || gameUrl.isEmpty() || !isWebUrl(gameUrl)) {
            this.returnToMain();
            return;
        }

        // Web storage for all origins is wiped before each load, so every game page starts with no
        // stored web data.
        WebStorage.getInstance().deleteAllData();
        WebSettings settings = webView.getSettings();

        // JavaScript and DOM storage must be on for the game page and for the "Android" bridge
        // added below. File access stays off.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Game js bridge..
        webView.addJavascriptInterface(new JsBridge(), "Android");
        // https pages may load http images and media, but no http scripts while the bridge is attached
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Navigation inside the page is left to the default handling via super, so links load in
        // this same WebView.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String openUrl) {

                return super.shouldOverrideUrlLoading(view, openUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                new StringBuilder().append("onPageFinished: ").append(url);

                // The WebView is shown one second after each page finishes. This is also what
                // makes it visible again after onReceivedError has hidden it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                    }
                }, 1000L);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                String errorMsg = "";

                new StringBuilder().append("errorCode:").append(errorCode);
                new StringBuilder().append("description:").append(description);

                webView.setVisibility(View.GONE);
                loadError = true;
                if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                    destroyWebView();
                    errorMsg = getString(R.string.network_not_stable);
                    showErrorAndRetry(getString(R.string.alert) + "!", getString(R.string.error)
                            + errorCode + ": " + errorMsg);
                } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    // The reload goes back through loadGameUrl's checks, so a stored non-http(s)
                    // gameUrl sends the user to the main screen instead.
                    loadGameUrl(WvLiveCasinoNewActivity.this.gameUrl);

                    AlertDialog.Builder builder = new AlertDialog.Builder(WvLiveCasinoNewActivity.this);
                    builder.setTitle("Error");
                    builder.setMessage("This service not available");
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                } else {
                    destroyWebView();
                    errorMsg = getString(R.string.network_problem_msg);
                    showErrorAndRetry(getString(R.string.alert) + "!", getString(R.string.error)
                            + errorCode + ": " + errorMsg);
                }
            }

        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            }
        });

        // Loading starts only after the settings, the client and the download listener are
        // attached, so events from the first page reach them.
        webView.loadUrl(gameUrl);
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    public class JsBridge {

        // When user click back, js event will call java method to pop exit dialog
        @JavascriptInterface
        public void back() {
            // Bridge calls arrive on a WebView background thread, so the dialog is posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showQuitDialog();
                }
            });
        }


    }

    /**
     * Builds the request JSON, signs it, encrypts it to Base64 and POSTs it to /Casino/GetGameUrl.
     * ResponseCode 200 loads ResponseData as the game URL, and 1017 goes to the inherited
     * session-expired handling. Any other code shows a dialog whose OK transfers credit.
     */
    public final void launchGame() {
        try {
            // validation
            if (gameLoginId == 0) {
                AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.alert_msg_pls_select_game_id));
                return;
            }

            // User select language.
            AppPrefs appPrefs = new AppPrefs(this);
            // The saved language setting is sent so the server can return a link in that language.
            String language = appPrefs.getLanguage();
            // get game link

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", userSession.getId());
            jsonObject.put("teamId", userSession.getTeamId());
            jsonObject.put("extGameLoginId", gameLoginId);
            jsonObject.put("language", language);
            jsonObject.put("casinoType", casinoType);
            // The signed text is the member id followed by the game login id with no separator;
            // for example, member 15 and game 7 give "157", keyed with the member's secret key.
            jsonObject.put("hash", AppUtils.sha256Concat(String.valueOf(userSession.getId()) + String.valueOf(gameLoginId), userSession.getSecretKey()));

            String requestedBodyStr = AesCrypto.encryptToBase64(String.valueOf(jsonObject), ApiConfig.encryptionKey);

            final String url = ApiConfig.baseUrl + "/Casino/GetGameUrl";

            HttpClient.post(url, requestedBodyStr, ApiConfig.apiToken, new HttpClient.ApiCallback() {
                // Each request gets its own loading dialog. It is shown in onStart, then dismissed
                // and dropped in onFinish.
                public ProgressDialog progressDialog = AppUtils.createLoadingDialog(WvLiveCasinoNewActivity.this);

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    progressDialog = null;
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(WvLiveCasinoNewActivity.this, WvLiveCasinoNewActivity.this.getString(R.string.alert), WvLiveCasinoNewActivity.this.getString(R.string.error_timeout));

                    } else {
                        AppUtils.showAlert(WvLiveCasinoNewActivity.this, WvLiveCasinoNewActivity.this.getString(R.string.alert), "ErrorCode:" + statusCode + "," + getString(R.string.network_problem_msg));

                    }
                }

                @Override
                public void onError(String e) {
                    AppUtils.showAlert(WvLiveCasinoNewActivity.this, WvLiveCasinoNewActivity.this.getString(R.string.alert), WvLiveCasinoNewActivity.this.getString(R.string.alert_error));

                }

                @Override
                public void onTimeout() {
                    AppUtils.showAlert(WvLiveCasinoNewActivity.this, WvLiveCasinoNewActivity.this.getString(R.string.alert), WvLiveCasinoNewActivity.this.getString(R.string.error_timeout));

                }

                @Override
                public void onSuccess(String responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // A missing ResponseCode defaults to 0 and a missing ResponseMsg to "",
                        // which leads to the retry dialog with an empty message.
                        int ResponseCode = jsonObject.optInt("ResponseCode", 0);
                        String ResponseMsg = jsonObject.optString("ResponseMsg", "");

                        if (ResponseCode == 200) {
                            gameUrl = jsonObject.optString("ResponseData");

                            loadGameUrl(gameUrl);
                        } else if (ResponseCode == 1017) {

                            handleSessionExpired();

                        } else {
                            showErrorAndRetry(getString(R.string.alert), ResponseMsg);
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON is only printed; the user sees no
                        // dialog.
                        e.printStackTrace();
                    }
                }

            });

        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {

            // Covers failures in building the JSON, hashing or encrypting before anything is sent.
            e.printStackTrace();
            AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Uses the same request envelope as launchGame but posts to /Casino/TransferCreditFromGame. It
     * adds a guid, and casinoType is part of the hash. A 200 stores the returned balance and
     * leaves the screen, while other codes leave the user on the game with an error dialog.
     */
    public final void transferCreditFromGame() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("memberId", userSession.getId());
            jsonObject.put("teamId", userSession.getTeamId());
            jsonObject.put("extGameLoginId", gameLoginId);
            jsonObject.put("casinoType", casinoType);
            // A new random guid is made on every call, so each retry from the dialogs sends a
            // different one.
            jsonObject.put("guid", UUID.randomUUID().toString());
            // The signed text is the member id, the game login id and casinoType joined with no
            // separators; for example, 15, 7 and "X" give "157X".
            jsonObject.put("hash", AppUtils.sha256Concat(String.valueOf(userSession.getId()) + String.valueOf(gameLoginId) + casinoType, userSession.getSecretKey()));

            String requestedBodyStr = AesCrypto.encryptToBase64(String.valueOf(jsonObject), ApiConfig.encryptionKey);

            final String url = ApiConfig.baseUrl + "/Casino/TransferCreditFromGame";

            HttpClient.post(url, requestedBodyStr, ApiConfig.apiToken, new HttpClient.ApiCallback() {
                public ProgressDialog progressDialog = AppUtils.createLoadingDialog(WvLiveCasinoNewActivity.this);

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    progressDialog = null;
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {
                    if (statusCode == 408) {
                        AppUtils.showAlert(WvLiveCasinoNewActivity.this, WvLiveCasinoNewActivity.this.getString(R.string.alert), WvLiveCasinoNewActivity.this.getString(R.string.error_timeout));
                    } else {
                        AppUtils.showAlert(WvLiveCasinoNewActivity.this, WvLiveCasinoNewActivity.this.getString(R.string.alert), "ErrorCode:" + statusCode + "," + getString(R.string.network_problem_msg));
                    }
                }

                @Override
                public void onError(String e) {
                    AppUtils.showAlert(WvLiveCasinoNewActivity.this, WvLiveCasinoNewActivity.this.getString(R.string.alert),
                            WvLiveCasinoNewActivity.this.getString(R.string.alert_error));

                }

                @Override
                public void onTimeout() {
                    AppUtils.showAlert(WvLiveCasinoNewActivity.this, WvLiveCasinoNewActivity.this.getString(R.string.alert),
                            WvLiveCasinoNewActivity.this.getString(R.string.error_timeout));

                }

                @Override
                public void onSuccess(String responseBody) {
                    int ResponseCode = 0;
                    String ResponseMsg = "";
                    try {

                        JSONObject jsonObject = new JSONObject(responseBody);
                        ResponseCode = jsonObject.optInt("ResponseCode", 0);
                        ResponseMsg = jsonObject.optString("ResponseMsg", "");
                        if (ResponseCode == 200) {
                            // ResponseData must be a numeric string such as "125.50". It is saved
                            // under "walletCash" and on the in-memory session before teardown.
                            float newBalance = Float.parseFloat(jsonObject.optString("ResponseData"));
                            localStore.putFloat("walletCash", newBalance);
                            userSession.setWalletCash(newBalance);

                            // The WebView is torn down before returning, so the game page stops
                            // before the main screen appears.
                            destroyWebView();
                            returnToMain();

                        } else if (ResponseCode == 1017) {

                            handleSessionExpired();

                        } else {
                            // An empty, null or literal "null" message is replaced by a generic
                            // text that includes the code; for example, code 500 gives
                            // "<error>500: <alert_error>".
                            if (ResponseMsg == null || ResponseMsg.isEmpty() || ResponseMsg.equals("null")) {
                                showErrorDialog(getString(R.string.alert), getString(R.string.error) + String.valueOf(ResponseCode) + ": " + getString(R.string.alert_error));

                            } else {
                                showErrorDialog(getString(R.string.alert), ResponseMsg);
                            }
                        }
                    } catch (JSONException e) {
                        // If the response is not valid JSON, a generic alert is shown and the user
                        // stays on the game.
                        AppUtils.showAlert(WvLiveCasinoNewActivity.this, WvLiveCasinoNewActivity.this.getString(R.string.alert),

                                WvLiveCasinoNewActivity.this.getString(R.string.alert_error));
                    }

                }

            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {

            // Only printed, so a failure before sending leaves the user on the game with no
            // dialog.
            e.printStackTrace();
        }
    }

    /**
     * The dialog is cancelable and No only closes it. Yes starts the transfer, and the screen
     * closes only if the transfer succeeds.
     */
    public final void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.casino_quit) + " " + casinoType + "?");
        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                quitAndTransferCredit();

                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called by the quit dialog's Yes button; it runs the credit transfer and nothing else.
     */
    public void quitAndTransferCredit() {
        transferCreditFromGame();
    }

    /**
     * Cannot be cancelled, and OK only closes it. Transfer errors use it, so the user stays in the
     * game and can try quitting again.
     */
    public void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Unlike showErrorDialog, its OK button also starts transferCreditFromGame. After a page load
     * error or a rejected game link, closing this dialog moves credit back, and a successful
     * transfer returns to the main screen.
     */
    public void showErrorAndRetry(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                transferCreditFromGame();

            }
        });
        builder.show();
    }

}
