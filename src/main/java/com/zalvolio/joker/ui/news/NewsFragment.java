/*
 * Shows a news web page inside a WebView and marks news as read while the page is visible. The
 * ButterKnife binding in onCreateView fills wv, which onViewCreated configures and then loads with
 * a lang query chosen from the stored app language. Links that match either of two fixed URL
 * prefixes leave the WebView and open in an external app. Each onResume resets the stored unread
 * count, cancels notification 1002 and hides the host activity's news badge, so the
 * NotificationManager fetched in onViewCreated must already be set.
 */
package com.zalvolio.joker.ui.news;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zalvolio.joker.MainActivity2;
import com.zalvolio.joker.R;

import app.session.AppPrefs;

public class NewsFragment extends Fragment  {

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    public Unbinder unbinder;

    public WebView wv;
    public NotificationManager notificationManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        // The unbinder is kept so that onDestroy can release the binding; binding here fills wv
        // before setUpWebView reads it.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        setUpWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast below requires the host to be MainActivity2; any other host activity throws
        // ClassCastException.
        new AppPrefs(getContext()).setNewsUnreadCount(0);
        notificationManager.cancel(1002);
        ((MainActivity2) getActivity()).setNewsBadge(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unbinder nulls the bound wv field that was set up in onCreateView.
        unbinder.unbind();
    }

    public final void setUpWebView() {
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true); // Enable Javascript
        settings.setAllowFileAccess(true); // Enable file Access
        settings.setUseWideViewPort(false); // Disable UseWideViewPort
        settings.setSupportZoom(true); // Enable SupportZoom
        settings.setLoadsImagesAutomatically(true); // loadsImagesAutomatically
        settings.setLoadWithOverviewMode(true); // LoadWithOverviewMode
        settings.setDomStorageEnabled(true); // DomStorageEnabled
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // Enable Cache and Caching mode default
        // The mixed content setting exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // MixedContentMode
        }

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                String l_strError = "error:" +error.getDescription().toString();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // indexOf > -1 matches the prefix anywhere in the URL, not only at its start; such
                // URLs go to another app via ACTION_VIEW, and returning true keeps the WebView
                // from loading them, while all other URLs get the default handling.
                if(url.indexOf("https://wa.me/")>-1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if(url.indexOf("https://t.me/")>-1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert( WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The stored language picks the query: "zh" gives lang=zh-CN, "ms" gives lang=ms-MY, and
        // any other value gives en-US. A switch on a String throws NullPointerException if
        // getLanguage returns null.
        String lang = "";
        String language = new AppPrefs(getContext()).getLanguage();
        switch(language) {
            case "zh" :
                lang ="?lang=" + "zh-CN";
                break;
            case "ms" :
                lang ="?lang=" + "ms-MY";
                break;
            default : // English
                lang = "?lang=" + "en-US";
                break;
        }
        wv.loadUrl("https://lottery-news.example/app/news.php"+lang);
    }

}
