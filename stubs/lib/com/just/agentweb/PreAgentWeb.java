/*
 * Stand-in for AgentWeb's prepared web view (com.just.agentweb), which no registry serves: ready()
 * applies the settings and clients to the WebView, go(url) loads the URL (see AgentWeb).
 */
package com.just.agentweb;

import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PreAgentWeb {
    private final WebView webView;
    private final IAgentWebSettings settings;
    private final WebChromeClient webChromeClient;
    private final WebViewClient webViewClient;
    private boolean ready;

    PreAgentWeb(WebView webView, IAgentWebSettings settings, WebChromeClient webChromeClient,
                WebViewClient webViewClient) {
        this.webView = webView;
        this.settings = settings;
        this.webChromeClient = webChromeClient;
        this.webViewClient = webViewClient;
    }

    public PreAgentWeb ready() {
        if (!ready) {
            if (settings != null) {
                settings.toSetting(webView);
            }
            webView.setWebChromeClient(webChromeClient != null ? webChromeClient : new WebChromeClient());
            webView.setWebViewClient(webViewClient != null ? webViewClient : new WebViewClient());
            ready = true;
        }
        return this;
    }

    public AgentWeb go(String url) {
        ready();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        // Each call makes a new AgentWeb over the same WebView, each with its own WebLifeCycle and
        // destroyed flag. AgentWeb's go instead returns its single instance.
        return new AgentWeb(webView);
    }
}
