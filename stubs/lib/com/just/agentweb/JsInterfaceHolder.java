/*
 * Stand-in for AgentWeb's JS interface holder (com.just.agentweb), which no registry serves: adds an
 * object to the page's JavaScript under a name.
 */
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class JsInterfaceHolder {
    private final WebView webView;

    JsInterfaceHolder(WebView webView) {
        this.webView = webView;
    }

    @SuppressLint("JavascriptInterface")
    public JsInterfaceHolder addJavaObject(String name, Object object) {
        // This stub does not check that the object has @JavascriptInterface methods. AgentWeb's
        // holder throws an exception when it has none.
        webView.addJavascriptInterface(object, name);
        return this;
    }
}
