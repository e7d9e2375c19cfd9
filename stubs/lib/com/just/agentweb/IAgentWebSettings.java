/*
 * Stand-in for AgentWeb's settings hook (com.just.agentweb), which no registry serves: applies the
 * app's WebSettings to the WebView that AgentWeb makes.
 */
package com.just.agentweb;

import android.webkit.WebView;

public interface IAgentWebSettings {
    void toSetting(WebView webView);
}
