/*
 * Shows an HTML section in a WebView. newInstance stores the HTML in the fragment's arguments, so
 * it comes back when the fragment is recreated. onCreateView reads it, sets up the WebView through
 * WebViewUtil and loads the content that WebViewUtil.getNewContent returns.
 */
package com.mivilia.yicm.modular.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.utils.WebViewUtil;

/**
 * One HTML section of a goods record (content, instructions or parameter) in a WebView.
 */
public class GoodsDetailsItemFra extends Fragment {

    private static final String HTML = "html";

    /**
     * @param html the section's HTML; may be null
     */
    public static Fragment newInstance(String html) {
        Fragment fragment = new GoodsDetailsItemFra();
        Bundle bundle = new Bundle();
        bundle.putString(HTML, html);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_goods_details_item, container, false);
        WebView webView = view.findViewById(R.id.wv);
        WebViewUtil.setWebView(webView);
        // The arguments are null when the fragment was built with its constructor instead of
        // newInstance, and html is then null too.
        String html = getArguments() == null ? null : getArguments().getString(HTML);
        // Loaded as a string of HTML in UTF-8 rather than fetched from a URL.
        webView.loadDataWithBaseURL("", WebViewUtil.getNewContent(html), "text/html", "UTF-8", null);
        return view;
    }
}
