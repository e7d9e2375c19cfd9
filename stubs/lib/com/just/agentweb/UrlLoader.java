/*
 * Stand-in for AgentWeb's URL loader (com.just.agentweb), which no registry serves: loads data into
 * the WebView and reloads its page.
 */
package com.just.agentweb;

import android.webkit.WebView;

public class UrlLoader {
    private final WebView webView;

    UrlLoader(WebView webView) {
        this.webView = webView;
    }

    public void loadData(String data, String mimeType, String encoding) {
        webView.loadData(data, mimeType, encoding);
    }

    public void reload() {
        webView.reload();
    }
}
