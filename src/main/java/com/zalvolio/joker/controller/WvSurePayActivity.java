package com.zalvolio.joker.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import com.zalvolio.joker.R;

import app.BaseActivity;

import app.util.AppUtils;

import java.net.URISyntaxException;

public class WvSurePayActivity extends BaseActivity {

    /**
     * Base address; setupWebView appends the query string to this field in place, so it holds the
     * full address after loading.
     */
    public String url = "https://pay.example/test/surepay.php";
    public String memberId, amount, bankCode, bankId;

    public WebView wv;

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wv_sure_pay);
        // Fills wv through the generated binding; this must run before setupWebView, which
        // dereferences wv.
        ButterKnife.bind(this);

        if (getIntent() != null) {
            // Absent extras become "0" for the ints and "0.0" for the float amount; bankCode stays
            // null when absent.
            memberId = String.valueOf(getIntent().getIntExtra("memberId", 0));
            amount = String.valueOf(getIntent().getFloatExtra("amount", 0f));
            bankCode = getIntent().getStringExtra("bankCode");
            bankId = String.valueOf(getIntent().getIntExtra("bankId", 0));
        }

        setupActionBar();
        setupWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the activity is gone; wv is only null here if it
        // was unbound earlier.
        wv.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The Up arrow enabled in setupActionBar closes the screen without calling
                // setResult, unlike the result pages.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void setupActionBar() {
        getSupportActionBar().setTitle(R.string.fast_payment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupWebView() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clears every stored cookie before the page loads, so each visit starts without a
        // previous session.
        cookieManager.removeAllCookie();

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        wv.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {

                // Matches the marker anywhere in the URL, including the query string; the success
                // check runs first, so a URL containing both markers reports success.
                if (url.indexOf("surepay_success.php") > -1) {
                    Intent intent = new Intent();
                    intent.putExtra("status", "success");
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (url.indexOf("surepay_fail.php") > -1) {
                    Intent intent = new Intent();
                    intent.putExtra("status", "fail");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String errorDesc = error.getDescription().toString();
                String info = "error:" + errorDesc;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Hand intent:// links to a matching app, or load their browser fallback
                if (url.indexOf("intent://") > -1) {
                    try {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // Adding the BROWSABLE category and clearing component and selector
                            // means only activities that accept browsable links can receive it,
                            // not a component named by the page.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            view.stopLoading();
                            PackageManager packageManager = context.getPackageManager();
                            // MATCH_DEFAULT_ONLY returns null when no app accepts the intent as a
                            // default action, which leads to the fallback branch.
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                context.startActivity(intent);
                            } else {
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                String fallbackScheme = fallbackUrl != null ? Uri.parse(fallbackUrl).getScheme() : null;
                                // Only an http or https fallback is loaded; any other scheme or an
                                // absent fallback leaves the current page as it is.
                                if ("https".equalsIgnoreCase(fallbackScheme) || "http".equalsIgnoreCase(fallbackScheme)) {
                                    view.loadUrl(fallbackUrl);
                                }
                            }
                            return true;
                        }
                    } catch (URISyntaxException e) {
                        showAlert("Alert", "Invalid intent");
                    }
                    return true;
                } else { // Otherwise use the default handling
                    // Every other URL gets the default handling, so the WebView loads it itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        // For example member 12, bank code "ABC", amount 25.5 and bank 3 give
        // "?member_id=12&bank_code=ABC&amount=25.5&bank_id=3", assuming urlEncode leaves these
        // characters unchanged.
        String params = "";
        params += "?member_id=" + AppUtils.urlEncode(memberId);
        params += "&bank_code=" + AppUtils.urlEncode(bankCode);
        params += "&amount=" + AppUtils.urlEncode(amount);
        params += "&bank_id=" + AppUtils.urlEncode(bankId);

        url += params;

        wv.loadUrl(url);
    }
}
