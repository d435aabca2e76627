/*
 * Runs the 4D web game inside a WebView and tells the server when the member enters and leaves it.
 * onCreate reads the launch flag and the stored profile, then checkAndLoad checks the three
 * external login values, sends the Enter request without waiting for its reply, and loads the game
 * page. The back key either lets the page step back or starts quitWithDialog, which shows a
 * loading dialog and sends the Quit request. That request's handler saves the returned cash
 * balance and closes the screen. The requesting flag and progressDialog field tie quitWithDialog
 * to the Quit callbacks, so the dialog must exist before requestQuit runs.
 */
package com.zalvolio.joker.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import app.util.AesCrypto;
import app.util.ApiConfig;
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

/**
 * The 4D betting web game, a sibling of WvGrandTigerWebActivity and WvTeslaWebActivity: tells the
 * server the member enters web type "4D_WEB" (/4dWeb/Enter), loads the game page with the member's
 * external login, and on leaving calls /4dWeb/Quit and stores the returned cash balance.
 */
public class Wv4DJokerWebActivity extends BaseActivity {

    /**
     * Sent as "webType" in the Enter body and also hashed together with the member id, so the
     * value sent and the value hashed always match.
     */
    public String webType = "4D_WEB";

    public Member member;
    public UserPrefs prefStore;
    /**
     * Decides what the OK button of showAlertExit does: when true the app jumps to ExitActivity
     * and clears the task, otherwise only this screen is finished.
     */
    public boolean fromLastPage = false;
    /**
     * Set by quitWithDialog and cleared in the Quit request's onFinish, so pressing back again
     * while a Quit is pending does not send a second one.
     */
    public boolean requesting = false;
    /**
     * Created in quitWithDialog just before requestQuit and dismissed in that request's onFinish,
     * so requestQuit relies on being reached only through quitWithDialog.
     */
    public ProgressDialog progressDialog;

    public WebView wv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wv_4d_joker_web);
        wv = findViewById(R.id.wv);

        if (getIntent() != null) {
            // Defaults to false when the launching intent carries no such extra.
            fromLastPage = getIntent().getBooleanExtra("isFromLastPageFlag", false);
        }

        prefStore = new UserPrefs(this);
        member = prefStore.loadProfile();

        // Validation, the Enter request and the page load all happen here, after member has been
        // loaded, because each of them reads the member's fields.
        checkAndLoad();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity is never closed by the default
        // back handling; leaving goes through the Quit request instead.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (wv.canGoBack()) {
                // While the WebView has history, the page itself decides how to step back; see
                // goBackInPage.
                goBackInPage();
            } else {
                quitWithDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void requestEnter() {
        try {
            String url = ApiConfig.baseUrl + "/4dWeb/Enter";
            // A new random guid is put into every request body.
            String guid = UUID.randomUUID().toString();

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", member.getId());
            jsonParams.put("webType", webType);
            jsonParams.put("guid", guid);
            // The string passed in is the member id followed directly by webType, for example id
            // 57 gives "574D_WEB", together with the member's secret key.
            jsonParams.put("hash", AppUtils.sha256Concat(String.valueOf(member.getId()) + webType, member.getSecretKey()));

            // The JSON text is encrypted and sent as a Base64 string in a text/plain body.
            String theData = AesCrypto.encryptToBase64(String.valueOf(jsonParams), "YOUR_AES_KEY");
            AbstractHttpEntity entity = new StringEntity(theData);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // 90000 ms, that is 90 seconds.
            client.setTimeout(90000);
            client.post(this, url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject res = new JSONObject(new String(responseBody, "UTF-8"));
                        // A reply with no ResponseCode reads as 0 and is ignored like any code
                        // other than 14000.
                        int responseCode = res.optInt("ResponseCode", 0);
                        String responseMsg = res.optString("ResponseMsg", "");
                        // Only this code is acted on: the alert's OK button leaves the screen, so
                        // the game page that is already loading is abandoned. Every other code,
                        // and an empty failure handler, leave the game running.
                        if (responseCode == 14000) {
                            showAlertExit(getString(R.string.alert), responseMsg);
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestQuit() {
        try {
            String url = ApiConfig.baseUrl + "/4dWeb/Quit";
            String guid = UUID.randomUUID().toString();

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", member.getId());
            jsonParams.put("guid", guid);
            // Unlike Enter, the Quit hash covers only the member id, with no webType.
            jsonParams.put("hash", AppUtils.sha256Concat(String.valueOf(member.getId()), member.getSecretKey()));

            String theData = AesCrypto.encryptToBase64(String.valueOf(jsonParams), "YOUR_AES_KEY");
            AbstractHttpEntity entity = new StringEntity(theData);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);
            client.post(this, url, entity, "text/plain", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                    String errorMsg = getString(R.string.error) + String.valueOf(statusCode) + ": " + getString(R.string.network_problem_msg);
                    showAlert(getString(R.string.alert), errorMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                    requesting = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject res = new JSONObject(new String(responseBody, "UTF-8"));
                        int responseCode = res.optInt("ResponseCode", 0);
                        String responseMsg = res.optString("ResponseMsg", "");
                        // On 200 the balance string under MemberCashBalance is parsed and stored
                        // as "walletCash" before the screen is finished.
                        if (responseCode == 200) {
                            JSONObject responseData = res.optJSONObject("ResponseData");
                            float walletCash = Float.parseFloat(responseData.optString("MemberCashBalance", ""));
                            prefStore.putFloat("walletCash", walletCash);
                            finish();
                        } else if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                            showAlert(getString(R.string.alert), responseMsg);
                        } else {
                            showAlert(getString(R.string.alert), getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error));
                        }
                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        // An unreadable body leaves the screen open with a generic error; since
                        // onFinish has cleared requesting, back can be pressed again.
                        showAlert(getString(R.string.alert), getString(R.string.alert_error));
                    }
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }
    }

    public final void checkAndLoad() {
        String extMemberCode = member.getMemberCode();
        String extPwd = member.getExtPwd();
        String extSecCode = member.getExtSecCode();

        // All three external values must be non-null and non-empty; if any is missing, the member
        // is shown an exit alert and neither the Enter request nor the page load happens.
        if (extMemberCode == null || extMemberCode.isEmpty()
                || extPwd == null || extPwd.isEmpty()
                || extSecCode == null || extSecCode.isEmpty()) {
            showAlertExit(getString(R.string.alert), getString(R.string.alert_msg_invalid_member_code));
            return;
        }

        String langParam;
        // The stored app language maps to the page's lang parameter: "zh" gives "&lang=1", "ms"
        // gives "&lang=2", and any other value gives "&lang=0".
        switch (new AppPrefs(this).getLanguage()) {
            case "zh":
                langParam = "&lang=" + "1"; //chinese
                break;
            case "ms":
                langParam = "&lang=" + "2"; //malay
                break;
            default:
                langParam = "&lang=" + "0";
        }

        // Enter is sent first but is asynchronous, so the page starts loading without waiting for
        // its answer.
        requestEnter();

        // The member code, password and security code are appended as they are, as parameters a, b
        // and c, followed by the language parameter.
        String gameURL = "https://games.example/jand4d.php?a=" + extMemberCode + "&b=" + extPwd + "&c=" + extSecCode + langParam;
        setupWebView(gameURL);
    }

    public final void goBackInPage() {
        // The injected script looks for a link whose onclick is exactly "doBack();". If it finds
        // one, it calls the page's doBack; if not, it calls Android.back, which reaches
        // JsBridge.back and starts the quit.
        wv.loadUrl("javascript:var backBtn = document.querySelector(\"a[onclick='doBack();']\");" +
                "if(backBtn == null){   Android.back();}else{   doBack();}");
    }

    public final void quitWithDialog() {
        // Ignores the call while a Quit request is already in flight.
        if (requesting)
            return;

        requesting = true;
        // The dialog is assigned before requestQuit, because that request's onFinish dismisses it.
        progressDialog = AppUtils.createLoadingDialog(this);
        progressDialog.show();

        requestQuit();
    }

    public class JsBridge {

        @JavascriptInterface
        public void back() {
            // called on the WebView's JavaBridge thread; the quit dialog must be shown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    quitWithDialog();
                }
            });
        }

    }

    public final void setupWebView(String gameURL) {
        // Clears all web storage before loading, so the game starts without storage left from an
        // earlier visit.
        WebStorage.getInstance().deleteAllData();

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // This name must match the "Android." prefix used in the script of goBackInPage.
        wv.addJavascriptInterface(new JsBridge(), "Android");

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the WebView is hidden and an alert is shown; the activity stays
                // open, so the member can still press back to quit.
                wv.setVisibility(View.GONE);
                String errorText = getString(R.string.error) + String.valueOf(errorCode) + ": " + getString(R.string.network_problem_msg);
                showAlert(getString(R.string.alert) + "!", errorText);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //open whatsapp and telegram links outside the WebView
                if (url.indexOf("https://wa.me/") > -1 || url.indexOf("https://t.me/") > -1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Any other URL falls through to the default handling, so it loads inside the
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true means the page's script stays blocked until result is called.
                // Making the dialog non-cancelable leaves the button as the only way out, so
                // result is always called.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // In the page, Cancel makes confirm() return false and OK makes it return true;
                // the dialog cannot be dismissed any other way.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.create().show();
                return true;
            }
        });

        wv.loadUrl(gameURL);
    }

    /**
     * A non-cancelable alert whose OK button always leaves this screen, in the way chosen by
     * fromLastPage.
     */
    public void showAlertExit(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (fromLastPage) {
                    Intent intent = new Intent(Wv4DJokerWebActivity.this, ExitActivity.class);
                    // CLEAR_TASK together with NEW_TASK starts ExitActivity in a fresh task,
                    // removing the screens behind it.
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
     * A non-cancelable alert whose OK button only closes the dialog; the screen stays open.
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
