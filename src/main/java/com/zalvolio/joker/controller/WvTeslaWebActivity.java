/*
 * Shows a member's external web page in a WebView, built from the stored profile credentials and
 * the app language, and wraps the visit in two encrypted server calls. onCreate loads the saved
 * member profile, then loadPaymentPage checks it, fires the Enter request and configures and loads
 * the WebView. The Back key either runs the page's own back handler through injected JavaScript or
 * starts quit. Page script can also reach quit through the "Android" bridge. quit shows a loading
 * dialog and posts the Quit request, whose response stores the returned wallet balance and closes
 * the activity; the requesting flag and progressDialog are shared between quit and that response
 * handler.
 */
package com.zalvolio.joker.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.ExitActivity;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.BaseActivity;
import app.model.Member;
import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.ApiConfig;
import app.util.AesCrypto;
import app.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WvTeslaWebActivity extends BaseActivity {

    /**
     * Loaded in onCreate; its id, secret key, member code and external credentials feed both
     * requests and the page URL, so it must be set before loadPaymentPage runs.
     */
    public Member session;
    /**
     * Sent as "webType" in the Enter request and mixed into its hash; the Quit request does not
     * use it.
     */
    public String webType = "TESLA";
    public UserPrefs sessionManager;
    /**
     * Taken from the launching intent; showAlertAndFinish uses it to choose between restarting
     * through ExitActivity with a cleared task and simply finishing this screen.
     */
    public boolean fromLastPage = false;
    /**
     * Guards against overlapping Quit requests: quit sets it and only the Quit response's onFinish
     * clears it, so Back presses while a request is pending are ignored.
     */
    public boolean requesting = false;
    /**
     * Created in quit and dismissed in the Quit response's onFinish, so postQuitRequest expects
     * quit to have shown it first.
     */
    public ProgressDialog progressDialog;

    public WebView wv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wv_tesla_web);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            // Defaults to false when the extra is absent, which means a plain finish on the fatal
            // alerts.
            fromLastPage = getIntent().getBooleanExtra("isFromLastPageFlag", false);
        }

        sessionManager = new UserPrefs(this);
        session = sessionManager.loadProfile();

        // Must come after the profile is loaded, because loadPaymentPage reads session fields
        // directly.
        loadPaymentPage();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Only the down event of Back is consumed. Returning true stops the system default from
        // closing the activity, so leaving by Back always goes through the page or quit.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keycode == KeyEvent.KEYCODE_BACK) {
                // With page history, the page decides how to go back; without it the Quit request
                // runs.
                if (wv.canGoBack()) {
                    goBackInPage();
                } else {
                    quit();
                }
                return true;
            }
        }
        return super.onKeyDown(keycode, event);
    }

    public final void onPageLoaded() {
    }

    /**
     * The alert cannot be cancelled, so OK is the only way out. It either ends the whole task or
     * just this activity.
     */
    public void showAlertAndFinish(String title, String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // CLEAR_TASK together with NEW_TASK replaces the existing back stack with
                // ExitActivity rather than returning to the previous screen.
                if (fromLastPage) {
                    // 終止Activity棧
                    Intent intent = new Intent(WvTeslaWebActivity.this, ExitActivity.class);
                    // Clear the activities above the target one
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Set it to a new task and task affinity of stack
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Clear the existing task before starting
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // 結束該Activity
                    finish();
                }
            }
        });

        dialogBuilder.show();
    }

    /**
     * Unlike showAlertAndFinish, OK only dismisses the dialog and the activity stays open.
     */
    public void showAlert(String title, String msg) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }

    /**
     * Builds a JSON payload, encrypts the whole JSON string to Base64 and posts it as text/plain.
     * The response is acted on only when ResponseCode is 14000, which shows the message and closes
     * the screen.
     */
    public void postEnterRequest() {
        try {
            String webBaseUrl = ApiConfig.baseUrl;
            String urlString = webBaseUrl + "/4dWeb/Enter";
            // A fresh random guid per request, so two calls never send the same payload.
            String guid = UUID.randomUUID().toString();

            JSONObject jsonHash = new JSONObject();
            jsonHash.put("memberId", session.getId());
            jsonHash.put("webType", webType);
            jsonHash.put("guid", guid);
            // The hash input is the member id followed by webType, for example id 42 gives
            // "42TESLA", combined with the member's secret key.
            jsonHash.put("hash", AppUtils.sha256Concat(String.valueOf(session.getId()) + webType, session.getSecretKey()));

            String paramJsonStr = jsonHash.toString();
            // The server receives only this encrypted text, so it must decrypt with the same key
            // before reading any field.
            String gameAccount = AesCrypto.encryptToBase64(paramJsonStr, "YOUR_ENCRYPTION_KEY");
            AbstractHttpEntity entity = new StringEntity(gameAccount);
            AsyncHttpClient client = new AsyncHttpClient();

            entity.setContentType("UTF-8");
            // 90000 ms, so a stalled request is given up after 90 seconds.
            client.setTimeout(90000);
            client.post(this, urlString, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String result = new String(response, "UTF-8");
                        JSONObject jsonResult = new JSONObject(result);
                        // A missing ResponseCode becomes 0, which does not match 14000, so nothing
                        // is shown.
                        int code = jsonResult.optInt("ResponseCode", 0);

                        String msg = jsonResult.optString("ResponseMsg", "");

                        if (code == 14000) {
                            showAlertAndFinish(getString(R.string.alert), msg);
                            return;
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {

                }
            });

        } catch (java.io.UnsupportedEncodingException | NoSuchPaddingException |
                InvalidKeyException | IllegalBlockSizeException | BadPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Payload or encryption errors are only logged; the post is then never made.
            e.printStackTrace();
        }
    }

    /**
     * Same encrypted text/plain scheme as postEnterRequest, but without webType, and the hash
     * covers the member id alone.
     */
    public void postQuitRequest() {
        try {
            String webBaseUrl = ApiConfig.baseUrl;
            String urlString = webBaseUrl + "/4dWeb/Quit";
            String guid = UUID.randomUUID().toString();

            JSONObject jsonHash = new JSONObject();
            jsonHash.put("memberId", session.getId());
            jsonHash.put("guid", guid);
            jsonHash.put("hash", AppUtils.sha256Concat(String.valueOf(session.getId()), session.getSecretKey()));

            String paramJsonStr = jsonHash.toString();
            String gameAccount = AesCrypto.encryptToBase64(paramJsonStr, "YOUR_ENCRYPTION_KEY");
            AbstractHttpEntity entity = new StringEntity(gameAccount);
            AsyncHttpClient client = new AsyncHttpClient();

            entity.setContentType("UTF-8");
            client.setTimeout(90000);
            client.post(this, urlString, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish follows both success and failure, so the dialog is dismissed and
                    // requesting reset whatever the outcome, letting the user try quitting again.
                    progressDialog.dismiss();
                    requesting = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        String result = new String(response, "UTF-8");
                        JSONObject jsonResult = new JSONObject(result);
                        int code = jsonResult.optInt("ResponseCode", 0);
                        String msg = jsonResult.optString("ResponseMsg", "");

                        // On 200 the balance string is stored as a float under "walletCash" before
                        // closing, for example "125.50" becomes 125.5f.
                        if (code == 200) {
                            JSONObject data = jsonResult.optJSONObject("ResponseData");
                            float cashBalanceAmount = Float.parseFloat(data.optString("MemberCashBalance", ""));
                            sessionManager.putFloat("walletCash", cashBalanceAmount);

                            finish();
                        } else if (msg != null && !msg.isEmpty() && !msg.equals("null")) {
                            showAlert(getString(R.string.alert), msg);
                        } else {
                            // Generic text is the error label, the code and the alert_error text,
                            // for example code 500 gives error label + "500: " + alert_error text.
                            showAlert(getString(R.string.alert), getString(R.string.error) + String.valueOf(code) + ": " + getString(R.string.alert_error));
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // The activity stays open after a decode or parse failure, so Back can
                        // retry the Quit request.
                        showAlert(getString(R.string.alert), getString(R.string.alert_error));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlert(getString(R.string.alert), getString(R.string.alert_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                    String errorMsg = getString(R.string.network_problem_msg);

                    // Network failures show the HTTP status with the network-problem text; the
                    // screen is not closed.
                    showAlert(getString(R.string.alert), getString(R.string.error) + String.valueOf(statusCode) + ": " + errorMsg);
                }
            });

        } catch (java.io.UnsupportedEncodingException | NoSuchPaddingException |
                InvalidKeyException | IllegalBlockSizeException | BadPaddingException |
                NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            // Payload or encryption errors are only logged; no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Requires member code, external password and external security code to be non-empty;
     * otherwise a fatal alert closes the screen. The three values go into the query as a, b and c,
     * followed by a lang code.
     */
    public final void loadPaymentPage() {
        if (session.getMemberCode() == null || session.getMemberCode().isEmpty()
                || session.getExtPwd() == null || session.getExtPwd().isEmpty()
                || session.getExtSecCode() == null || session.getExtSecCode().isEmpty()) {
            showAlertAndFinish(getString(R.string.alert), getString(R.string.alert_msg_invalid_member_code));
            return;
        }

        String url = "https://web.example/jiosj2j3nopass.php";
        url += "?a=" + session.getMemberCode();
        url += "&b=" + session.getExtPwd();
        url += "&c=" + session.getExtSecCode();

        AppPrefs appPrefs = new AppPrefs(this);
        String sysLang = appPrefs.getLanguage();
        String param;

        // Language mapping: "ms" gives 2, "zh" gives 1, anything else gives 0, so "en" yields
        // "&lang=0".
        switch (sysLang) {
            case "ms":
                param = "&lang=" + "2";
                break;

            case "zh":
                param = "&lang=" + "1";
                break;

            default:
                param = "&lang=" + "0";
        }
        url += param;

        // Enter is posted asynchronously and not awaited; the page starts loading at once.
        postEnterRequest();
        setupWebView(url);
    }

    /**
     * Injected script looks for the page's own back link. If it exists, the page's doBack() runs;
     * otherwise Android.back() calls JsBridge, which leads to quit.
     */
    public final void goBackInPage() {
        wv.loadUrl("javascript:var backBtn = document.querySelector(\"a[onclick='doBack();']\");" +
                "if(backBtn == null){   Android.back();}else{   doBack();}");
    }

    public final void quit() {
        // Ignores repeated calls while a Quit request is in flight.
        if (requesting)
            return;

        requesting = true;
        // Shown before posting, and dismissed only by the response's onFinish.
        progressDialog = AppUtils.createLoadingDialog(this);
        progressDialog.show();

        postQuitRequest();
    }

    /**
     * Registered as "Android" in setupWebView; only methods annotated with JavascriptInterface,
     * here just back, are callable from page script.
     */
    public class JsBridge {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void back() {
            // called on the WebView's JavaBridge thread; the loading dialog and the busy flag belong to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    quit();
                }
            });
        }

    }

    public final void setupWebView(String url) {
        if (url == null || url.isEmpty()) {
            finish();
        }

        // Clears all web storage data first, so each visit starts without data saved by earlier
        // pages.
        WebStorage.getInstance().deleteAllData();
        WebSettings settings = wv.getSettings();
        // JavaScript and DOM storage are enabled because the page's back handling and the bridge
        // call rely on script.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Must be added before loadUrl so the first page can already call Android.back().
        wv.addJavascriptInterface(new JsBridge(), "Android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0
            // Compatibility mode lets a secure page load some insecure subresources; the setter
            // exists only from API 21, hence the version check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageLoaded runs only for pages whose URL contains this path, not for every
                // finished load.
                if (url.indexOf("web.example/PrepaidClientXNoPass/") > -1) {
                    onPageLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the WebView is hidden and the activity stays open, leaving Back
                // or the alerts as the way out.
                wv.setVisibility(View.GONE); // 隱藏網頁
            }

            // wa.me and t.me links are handed to an external app with ACTION_VIEW; returning true
            // keeps the WebView from loading them. All other URLs get the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 打開 WhatsApp
                if (url.indexOf("https://wa.me/") > -1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.indexOf("https://t.me/") > -1) {
                    // 打開 Telegram
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.create().show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.create().show();

                return true;
            }
        });

        //load the URL
        wv.loadUrl(url);
    }

}
