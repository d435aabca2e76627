package com.zalvolio.joker.controller;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvolio.joker.R;

import app.BaseActivity;
import app.session.AppPrefs;

/**
 * Shows one of the app's information pages (help, payout table, ...) in a WebView. Callers pass the
 * page as the int extra "URL" (1 = help from the account screen and the chat's [help] links,
 * 7 = payout from the game screen); the page is requested by that id in the member's language, the
 * same way NewsFragment requests the news page.
 * The code names no address for these pages, only their ids: they are asked of the news page's site.
 */
public class WebViewActivity extends BaseActivity {

    public WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        wv = findViewById(R.id.wv);
        findViewById(R.id.img_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        wv.setWebViewClient(new WebViewClient());

        // When the extra is missing, page 1 (help) is shown.
        int pageId = getIntent().getIntExtra("URL", 1);
        String lang;
        // Any language value other than "zh" or "ms" falls back to en-US.
        switch (new AppPrefs(this).getLanguage()) {
            case "zh":
                lang = "zh-CN";
                break;
            case "ms":
                lang = "ms-MY";
                break;
            default:
                lang = "en-US";
                break;
        }
        wv.loadUrl("https://lottery-news.example/app/page.php?id=" + pageId + "&lang=" + lang);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only from the first page.
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
