/*
 * Shows a game page in a WebView for the member saved on the device, and reports entering and
 * leaving it to a backend. onCreate reads the launch flag and the saved profile, then checkAndLoad
 * checks three credentials, posts an Enter request and loads the game URL with a language code.
 * The back key runs a script in the page that either uses the page's own back link or calls
 * JsBridge. JsBridge, or the back key at the root of the history, starts quitWithDialog, which
 * posts a Quit request, saves the returned cash balance and closes the screen. The requesting flag
 * and progressDialog are shared between quitWithDialog and the Quit response handler.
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
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.ExitActivity;
import com.zalvolio.joker.R;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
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
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public class WvGrandTigerWebActivity extends AppCompatActivity {

    /**
     * Sent in the Enter body and folded into its hash; the Quit request does not use it.
     */
    public String webType = "GRAND_TIGER";

    //member
    public Member member;

    //pref
    public UserPrefs prefStore;

    /**
     * Chooses what the OK button in showAlertExit does: open ExitActivity and clear the task when
     * true, or just finish when false.
     */
    public boolean fromLastPage = false;

    /**
     * Blocks a second quit while one is in flight; set in quitWithDialog and cleared only in the
     * Quit handler's onFinish.
     */
    public boolean requesting = false;

    /**
     * A new dialog is made for each quit attempt and dismissed in the Quit handler's onFinish.
     */
    public ProgressDialog progressDialog;

    /**
     * Must be non-null before checkAndLoad runs, because setupWebView and onKeyDown use it
     * directly.
     */
    public WebView wv;

    public WvGrandTigerWebActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind so the views exist to bind.
        setContentView(R.layout.activity_wv_grand_tiger_web);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            // Stays false when the extra is absent.
            fromLastPage = getIntent().getBooleanExtra("isFromLastPageFlag", false);
        }

        prefStore = new UserPrefs(this);
        // Loaded before checkAndLoad, which reads the credential fields from it at once.
        member = prefStore.loadProfile();

        checkAndLoad();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // While the page has history, the page's own back link gets the first chance to handle
            // back.
            if (wv.canGoBack()) {
                // check any back btn that defined in the webpage
                // if no back btn found, call android back instead.
                goBackInPage();
            } else {
                // At the root of the history, back does not close the screen directly; it closes
                // only after the Quit request succeeds.
                quitWithDialog();
            }
            // Returning true consumes the key, so the default back handling never runs for this
            // press.
            return true;
        }
        // If it wasn't the Back key, bubble up to the default system behavior
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts memberId, webType and a new guid, signed with a hash and sent as Base64 ciphertext in
     * a text/plain body. Only ResponseCode 14000 is acted on, by showing an alert that leaves the
     * screen; any other reply or a network failure leaves the game running.
     */
    public void requestEnter() {

        try {

            String url = ApiConfig.baseUrl + "/4dWeb/Enter";

            String guid = UUID.randomUUID().toString();

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", member.getId());
            jsonParams.put("webType", webType);
            jsonParams.put("guid", guid);

            // The hash covers only the id followed by webType; for id 42 the input is
            // "42GRAND_TIGER". The guid is not part of it.
            String stringToConcat = String.valueOf(member.getId()) + webType;
            String hash = AppUtils.sha256Concat(stringToConcat, member.getSecretKey());

            jsonParams.put("hash", hash);

            String theData = String.valueOf(jsonParams);

            // The whole JSON, hash included, is encrypted, so the server receives only the Base64
            // text.
            theData = AesCrypto.encryptToBase64(theData, "YOUR_AES_KEY");

            AbstractHttpEntity entity = new StringEntity(theData);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout in milliseconds: 90000 is 90 seconds.
            client.setTimeout(90000);

            client.post(WvGrandTigerWebActivity.this, url, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {

                        String responseJsonString = new String(responseBody, "UTF-8");
                        JSONObject res = new JSONObject(responseJsonString);

                        // read response code and message
                        int responseCode = res.optInt("ResponseCode", 0);

                        String responseMsg = res.optString("ResponseMsg", "");

                        // 14000 shows an alert whose OK leaves the screen; other codes, 200
                        // included, need no action here.
                        if (responseCode == 14000) {
                            showAlertExit(getString(R.string.alert), responseMsg);
                        }

                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                    }

                }

                // A failed Enter is ignored; the page load started by checkAndLoad goes on.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                }
            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same envelope as requestEnter but without webType. On 200 it saves the balance and finishes;
     * otherwise it shows an alert and the screen stays open.
     */
    public void requestQuit() {

        try {

            String url = ApiConfig.baseUrl + "/4dWeb/Quit";

            String guid = UUID.randomUUID().toString();

            JSONObject jsonParams = new JSONObject();
            jsonParams.put("memberId", member.getId());
            jsonParams.put("guid", guid);

            // Here the hash input is the id alone, e.g. "42".
            String stringToConcat = String.valueOf(member.getId());
            String hash = AppUtils.sha256Concat(stringToConcat, member.getSecretKey());

            jsonParams.put("hash", hash);
            String theData = String.valueOf(jsonParams);

            theData = AesCrypto.encryptToBase64(theData, "YOUR_AES_KEY");

            AbstractHttpEntity entity = new StringEntity(theData);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90000);

            client.post(WvGrandTigerWebActivity.this, url, entity, "text/plain", new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                    // The alert includes the HTTP status code; the screen stays open so back can
                    // be pressed again.
                    String networkProblemTxt = getString(R.string.network_problem_msg);
                    String errorMsg = getString(R.string.error) + String.valueOf(statusCode) + ": " + networkProblemTxt;
                    showAlert(getString(R.string.alert), errorMsg);
                }

                // onFinish follows both success and failure, so the dialog is always dismissed and
                // requesting is reset, allowing a retry.
                @Override
                public void onFinish() {
                    super.onFinish();
                    progressDialog.dismiss();
                    requesting = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {

                        String responseJsonString = new String(responseBody, "UTF-8");
                        JSONObject res = new JSONObject(responseJsonString);

                        // read response code and message
                        int responseCode = res.optInt("ResponseCode", 0);

                        String responseMsg = res.optString("ResponseMsg", "");

                        if (responseCode == 200) {

                            JSONObject responseData = res.optJSONObject("ResponseData");

                            // E.g. "125.50" is parsed to 125.5f and stored below.
                            String walletCashStr = responseData.optString("MemberCashBalance", "");

                            float walletCashfloat = Float.parseFloat(walletCashStr);

                            // Saved under the key "walletCash" in the same UserPrefs the profile
                            // came from.
                            prefStore.putFloat("walletCash", walletCashfloat);

                            // The screen closes only on this success path.
                            finish();

                        } else {

                            // A literal "null" string is treated like an empty message. For code
                            // 500 the fallback text is the error string, then "500: ", then the
                            // alert_error text.
                            if (responseMsg != null && !responseMsg.isEmpty() && !responseMsg.equals("null")) {
                                showAlert(getString(R.string.alert), responseMsg);
                            } else {
                                String errorText = getString(R.string.error) + String.valueOf(responseCode) + ": " + getString(R.string.alert_error);
                                showAlert(getString(R.string.alert), errorText);
                            }

                        }

                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        // Unreadable or non-JSON replies also end in a generic alert instead of
                        // staying silent.
                        showAlert(getString(R.string.alert), getString(R.string.alert_error));
                    }

                }

            });
        } catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs all three external credentials to be non-empty. If any is null or empty, it shows an
     * exit alert and sends no request and loads no page.
     */
    public final void checkAndLoad() {

        String extMemberCode = member.getMemberCode();
        String extPwd = member.getExtPwd();
        String extsecCode = member.getExtSecCode();

        if (
            ( extMemberCode == null || extMemberCode.isEmpty() )
            ||
            ( extPwd == null || extPwd.isEmpty() )
            ||
            ( extsecCode == null || extsecCode.isEmpty() )
        ) {
            showAlertExit(getString(R.string.alert), getString(R.string.alert_msg_invalid_member_code));
        } else {

            // language
            AppPrefs appPrefs = new AppPrefs(WvGrandTigerWebActivity.this);
            // Maps the stored language to the page's code: "zh" gives 1, "ms" gives 2, anything
            // else gives 0, so "en" yields "&lang=0".
            String currentLang = appPrefs.getLanguage();


            String langParam = "";

            switch (currentLang){
                case "zh":
                    langParam = "&lang=" + "1"; //chinese
                    break;
                case "ms":
                    langParam = "&lang=" + "2"; //malay
                    break;
                default:
                    langParam = "&lang=" + "0"; //any other language
            }

            // call webservice '4dWeb/Enter'
            requestEnter();

            // load webview
            String gameURL = "https://games.example/jandgt.php?a=" + extMemberCode + "&b=" + extPwd + "&c=" + extsecCode + langParam;
            // requestEnter is asynchronous, so the page starts loading before the server answers;
            // a later 14000 reply still closes the screen through its alert.
            setupWebView(gameURL);

        }

    }

    public final void goBackInPage() {

        // Looks for an anchor whose onclick is exactly "doBack();". If one is found, it calls the
        // page's doBack(); otherwise it calls Android.back(), which is JsBridge.back().
        String jsCode = "javascript:var backBtn = document.querySelector(\"a[onclick='doBack();']\");" +
                "if(backBtn == null){   Android.back();" +
                "}else{   doBack();}";

        // A javascript: URL runs the script inside the current page instead of leaving it.
        wv.loadUrl(jsCode);

    }

    /**
     * Reached from the back key at the root of the history or from JsBridge.back().
     */
    public final void quitWithDialog() {
        // Ignores repeat calls while a Quit request is still pending.
        if (requesting)
            return;

        requesting = true;

        progressDialog = AppUtils.createLoadingDialog(WvGrandTigerWebActivity.this);
        progressDialog.show();

        requestQuit();
    }

    /**
     * Exposed to page scripts under the name "Android"; only the annotated back() can be called
     * from JavaScript.
     */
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

        if (gameURL == null || gameURL.isEmpty())
            finish();

        // Wipes stored web data for the app's WebViews before each load, so data saved by an
        // earlier session does not carry over.
        WebStorage.getInstance().deleteAllData();

        WebSettings webSettings = wv.getSettings();
        // JavaScript is needed for the back script in goBackInPage and for the bridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The name must match the "Android.back()" call in the goBackInPage script.
        wv.addJavascriptInterface(new JsBridge(), "Android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets some plain HTTP content load inside HTTPS pages; the call exists only from API
            // 21 on, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        wv.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {

                // Matches the path anywhere in the URL, not only as a prefix.
                if (url.indexOf("games.example/PrepaidClientXGTNoPass/")>-1) {
                    onHook();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Hides the page so only the error alert is shown; nothing in this class makes the
                // WebView visible again.
                wv.setVisibility(View.GONE);

                String networkProblemTxt = getString(R.string.network_problem_msg);

                String errorText = getString(R.string.error)+String.valueOf(errorCode)+": "+networkProblemTxt;

                showAlert(getString(R.string.alert)+"!", errorText);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any URL that contains this text is handed to the system with ACTION_VIEW;
                // returning true stops the WebView from loading it itself.
                String defaultUrl = "https://wa.me/";

                //open whatsapp links outside the WebView
                if(url.indexOf(defaultUrl) > -1) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }


                String defaultUrl2 = "https://t.me/";

                //open telegram links outside the WebView
                if(url.indexOf(defaultUrl2) > -1) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }

                // Other URLs fall through to the default, which lets the WebView load them.
                return super.shouldOverrideUrlLoading(view, url);

            }

        });

        wv.setWebChromeClient(new WebChromeClient() {
            // Replaces the browser alert with a non-cancelable dialog. result.cancel() on OK
            // releases the page's blocked alert() call, and returning true marks the alert as
            // handled here.
            @Override
            public boolean onJsAlert(WebView view, final String url, final String message, final JsResult result){

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton("OK",
                        new android.content.DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.cancel();
                            }
                        }
                );
                builder.create().show();


                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setMessage(message);
                builder.setCancelable(false);

                builder.setNegativeButton("Cancel",
                        new android.content.DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.cancel();
                            }
                        }
                );
                builder.setPositiveButton("OK",
                        new android.content.DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.confirm();
                            }
                        }
                );
                builder.create().show();

                return true;
            }

        });


        // Loaded last so that the settings, the bridge and both clients already apply to the first
        // page.
        wv.loadUrl(gameURL);


    }

    // called when the prepaid client page has finished loading; does nothing
    public final void onHook(){
    }


    /**
     * The OK button is the only way out of this alert; its target depends on fromLastPage.
     */
    public void showAlertExit(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (fromLastPage){
                            Intent intent = new Intent(WvGrandTigerWebActivity.this, ExitActivity.class);
                            // Together with NEW_TASK and CLEAR_TASK, this empties the back stack
                            // so ExitActivity starts as the only activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }else {
                            finish();
                        }
                    }
                });
        builder.show();
    }

    /**
     * Only informs the user; dismissing it leaves the screen as it is.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

}
