/*
 * Runs one external casino game inside a WebView for the signed-in member, with login and logout
 * calls to the casino API around the game session. onCreate loads the stored profile and reads the
 * game id from the intent, then login posts a signed, encrypted request; a 200 reply gives a game
 * URL that loadGame opens. The back key steps through the WebView history, and when there is none
 * it asks whether to quit; the page's own "Android.back()" call opens the same dialog. Confirming
 * calls logout, which saves the returned cash balance, destroys the WebView and finishes. Login
 * and page-load errors go through showAlertAndExit, which either finishes or returns to
 * ExitActivity in a fresh task.
 */
package com.zalvolio.joker.controller;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.AesCrypto;
import app.util.ApiConfig;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WvLiveCasinoActivity extends AppCompatActivity {
    public ConstraintLayout containerLayout;
    public WebView webView;
    public ProgressDialog loadingDialog;
    public UserPrefs prefManager;
    public Member userInfo;
    /**
     * When true, showAlertAndExit sends the user to ExitActivity in a cleared task instead of only
     * finishing this screen.
     */
    public boolean isFromLastPageFlag = false;
    /**
     * Zero means no game was chosen, and login then stops with an alert; it is also the
     * extGameLoginId sent by both login and logout.
     */
    public int gameId;
    /**
     * The URL from the login response, before "&appType=3" is appended.
     */
    public String gameLoginUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wv_live_casino);
        ButterKnife.bind(this);

        // The profile is loaded once here; its id and secret key sign every login and logout
        // request.
        prefManager = new UserPrefs(this);
        userInfo = prefManager.loadProfile();
        webView = (WebView) findViewById(R.id.wv);
        containerLayout = (ConstraintLayout) findViewById(R.id.container);

        if (getIntent() != null) {
            isFromLastPageFlag = getIntent().getBooleanExtra("isFromLastPageFlag", false);
            // The "id" extra is a string parsed to int, so a missing or non-numeric value makes
            // parseInt throw NumberFormatException.
            gameId = Integer.parseInt(getIntent().getStringExtra("id"));
        }

        // login reads gameId and userInfo, so it must run after both are set above.
        login();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    showQuitDialog();
                }

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process; onResume restarts
        // them in the reverse order.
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
     * Builds the request JSON, signs it, encrypts it and posts it as text; a ResponseCode of 200
     * opens the game, and any other code exits the screen.
     */
    public final void login() {
        try {
            // This check runs before the loading dialog is shown, so no dialog is left open when
            // it returns.
            if (gameId == 0) {
                AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.alert_msg_pls_select_game_id));
                return;
            }

            String language = new AppPrefs(this).getLanguage();

            final ProgressDialog dialog = AppUtils.createLoadingDialog(this);
            dialog.show();

            String apiUrl = ApiConfig.baseUrl + "/Casino/AMS/Login";

            JSONObject requestParams = new JSONObject();
            requestParams.put("memberId", userInfo.getId());
            requestParams.put("extGameLoginId", gameId);
            requestParams.put("language", language);

            String sHashCode;
            // The hash input is member id, game id and language joined with no separator, keyed
            // with the member's secret; for id 42, game 7 and "en" it is "427en".
            sHashCode = AppUtils.sha256Concat(String.valueOf(userInfo.getId()) +
                    String.valueOf(gameId) +
                    language, userInfo.getSecretKey());

            requestParams.put("hash", sHashCode);

            String requestParamsStr = String.valueOf(requestParams);
            // The whole JSON text, hash included, goes through AesCrypto.encryptToBase64, and only
            // that result is sent as the body.
            String encodedRequestParamsStr = AesCrypto.encryptToBase64(requestParamsStr, "ENCRYPTION_KEY");

            StringEntity stringEntity = new StringEntity(encodedRequestParamsStr);
            stringEntity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90 * 1000 = 90000 ms, a 90-second limit for this request.
            client.setTimeout(90 * 1000);
            client.post(this, apiUrl, stringEntity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the dialog closes even when
                    // onSuccess is never reached.
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    dialog.dismiss();

                    try {
                        String sResponse = new String(responseBody, "UTF-8");
                        JSONObject jsonresponse = new JSONObject(sResponse);

                        // A missing ResponseCode defaults to 0, which goes to the else branch and
                        // exits with ResponseMsg.
                        final int responseCode = jsonresponse.optInt("ResponseCode", 0);
                        final String responseMsg = jsonresponse.optString("ResponseMsg", "");

                        JSONObject responseData;
                        if (responseCode == 200) {
                            // Get ResponseData
                            responseData = jsonresponse.optJSONObject("ResponseData");
                            gameLoginUrl = responseData.optString("gameLoginUrl", null);

                            // load url
                            loadGame(gameLoginUrl + "&appType=3");
                        } else {
                            showAlertAndExit(getString(R.string.alert), responseMsg);
                        }

                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
            AppUtils.showAlert(this, getString(R.string.alert), getString(R.string.security_error));
        }
    }

    /**
     * Same signing and encryption as login, but without language, so the hash input is only id and
     * game id, e.g. "427" for id 42 and game 7.
     */
    public final void logout() {
        try {
            // Kept in a field so the response handler's onSuccess and onFinish can both close it.
            loadingDialog = AppUtils.createLoadingDialog(this);
            loadingDialog.show();

            String apiUrl = ApiConfig.baseUrl + "/Casino/AMS/Logout";

            JSONObject requestParams = new JSONObject();
            requestParams.put("memberId", userInfo.getId());
            requestParams.put("extGameLoginId", gameId);

            String sHashCode;
            sHashCode = AppUtils.sha256Concat(String.valueOf(userInfo.getId()) +
                    String.valueOf(gameId), userInfo.getSecretKey());

            requestParams.put("hash", sHashCode);

            String requestParamsStr = String.valueOf(requestParams);
            String encodedRequestParamsStr = AesCrypto.encryptToBase64(requestParamsStr, "ENCRYPTION_KEY");

            StringEntity stringEntity = new StringEntity(encodedRequestParamsStr);
            stringEntity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000);
            client.post(this, apiUrl, stringEntity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    loadingDialog.dismiss();

                    try {
                        String sResponse = new String(responseBody, "UTF-8");
                        JSONObject jsonresponse = new JSONObject(sResponse);

                        final int responseCode = jsonresponse.optInt("ResponseCode", 0);
                        final String responseMsg = jsonresponse.optString("ResponseMsg", "");

                        JSONObject responseData;

                        if (responseCode == 200) {

                            // Get ResponseData
                            responseData = jsonresponse.optJSONObject("ResponseData");
                            // The balance arrives as a string and is parsed, e.g. "125.50" becomes
                            // 125.5f.
                            final float memberCashBalance = Float.parseFloat(responseData.optString("MemberCashBalance", ""));

                            // Set Value to UserPrefs
                            prefManager.putFloat("walletCash", memberCashBalance);

                            // The WebView is torn down before finish so the game page stops
                            // running.
                            destroyWebView();
                            finish();


                        } else { // "ResponseCode" != 200
                            // An empty or literal "null" message is replaced by generic text with
                            // the code, e.g. code 500 shows the error label, "500: " and the
                            // alert_error text.
                            if (responseMsg == null || responseMsg.isEmpty() ||
                                    responseMsg.equals("null")) {
                                showAlert(getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                            } else {
                                showAlert(getString(R.string.alert), responseMsg);
                            }
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // A failed logout only alerts, and the activity stays open so the user can
                        // confirm quit again.
                        showAlert(getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    String networkMsg = getString(R.string.network_problem_msg);
                    // The HTTP status is shown with the network problem text; the screen stays
                    // open.
                    showAlert(getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + networkMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }
    }

    public void onLogoutConfirmed() {
        logout();
    }

    /**
     * Detaches the WebView from its container, blanks the page, then pauses and destroys it; after
     * destroy the WebView must not be used, so callers finish or exit right after.
     */
    public void destroyWebView() {
        containerLayout.removeAllViews();
        webView.clearHistory();
        webView.clearCache(false);
        webView.loadUrl("about:blank");
        webView.onPause();
        webView.removeAllViews();
        webView.pauseTimers();
        webView.destroy();
    }

    /**
     * Cancelable, so No, back or an outside tap only close it; Yes starts logout, and the screen
     * closes only if logout succeeds.
     */
    public final void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.casino_quit));
        builder.setCancelable(true); // allow hide
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
               dialog.cancel();
           }
        });
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onLogoutConfirmed();
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Registered with the page as "Android" in loadGame, so page script can call Android.back() to
     * open the quit dialog.
     */
    public class JavascriptBridge {
        @JavascriptInterface
        public void back() {
            // called on the WebView's JavaBridge thread; the quit dialog must be shown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showQuitDialog();
                }
            });
        }
    }

    public final void loadGame(String gameLoginUrl) {
        if (gameLoginUrl == null || gameLoginUrl.isEmpty()) {
            finish();
        }

        // Clears Web Storage for all origins before loading, so data from an earlier game session
        // is not carried into this one.
        WebStorage.getInstance().deleteAllData();

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.addJavascriptInterface(new JavascriptBridge(), "Android");

        // setMixedContentMode exists only from API 21 (LOLLIPOP); compatibility mode lets some
        // HTTP content load inside HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error hides the WebView, destroys it and exits through
                // showAlertAndExit.
                webView.setVisibility(View.GONE);

                // A timeout shows the "network not stable" text and any other code shows the
                // network problem text, both with the error code, e.g. the error label, then "-8:
                // " and the message.
                switch (errorCode) {
                    case ERROR_TIMEOUT:
                        destroyWebView();

                        String networkNotStable = getString(R.string.network_not_stable);
                        showAlertAndExit(getString(R.string.alert) + "!", getString(R.string.error) + String.valueOf(errorCode) + ": " + networkNotStable);

                        break;
                    default:
                        destroyWebView();

                        String networkMsg = getString(R.string.network_problem_msg);
                        showAlertAndExit(getString(R.string.alert) + "!", getString(R.string.error) + String.valueOf(errorCode) + ": " + networkMsg);
                        break;
                }
            }
        });


        // setDownloadListener
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            }
        });

        // Loaded last, so the client, settings and "Android" bridge are all in place for the first
        // page.
        webView.loadUrl(gameLoginUrl);
    }

    /**
     * Not cancelable, so the user must press OK, which always leaves this screen.
     */
    public void showAlertAndExit(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // check previous activity
                if (isFromLastPageFlag) {
                    Intent intent = new Intent(WvLiveCasinoActivity.this, com.zalvolio.joker.ExitActivity.class);
                    // NEW_TASK with CLEAR_TASK clears the current task, so ExitActivity becomes
                    // its only activity and this screen is removed with it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });

        builder.show();
    }

    /**
     * Plain OK alert that leaves the activity open, used for logout errors so the user can try
     * again.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
