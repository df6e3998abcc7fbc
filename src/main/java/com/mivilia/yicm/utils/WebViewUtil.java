package com.mivilia.yicm.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * For WebViews that show HTML fragments from the server, e.g. the goods details sections.
 */
public class WebViewUtil {

    /**
     * JS and DOM storage on, content fitted to the width, no zoom and no scroll bars (the views sit
     * inside a scroll view and grow with their content).
     */
    public static void setWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Links open inside the view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Wraps an HTML fragment in a page whose images never exceed the screen width. A null fragment
     * gives an empty page.
     */
    public static String getNewContent(String html) {
        return "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
                + "<style>img{max-width:100% !important;height:auto !important;}"
                + "body{margin:0;padding:0 8px;word-wrap:break-word;}</style>"
                + "</head><body>"
                + (html == null ? "" : html)
                + "</body></html>";
    }
}
