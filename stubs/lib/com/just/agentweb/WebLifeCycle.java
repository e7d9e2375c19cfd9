/*
 * Stand-in for AgentWeb's lifecycle (com.just.agentweb), which no registry serves: pauses, resumes
 * and destroys the WebView with its activity.
 */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public class WebLifeCycle {
    private final WebView webView;
    private boolean destroyed;

    WebLifeCycle(WebView webView) {
        this.webView = webView;
    }

    public void onResume() {
        if (destroyed) {
            return;
        }
        webView.onResume();
    }

    public void onPause() {
        if (destroyed) {
            return;
        }
        webView.onPause();
    }

    public void onDestroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}
