/*
 * Stand-in for AgentWeb's JS entrance (com.just.agentweb), which no registry serves: calls a
 * function of the page with string arguments, e.g. quickCallJs("scanResult", "12") runs
 * scanResult("12").
 */
package com.just.agentweb;

import android.webkit.WebView;

public class JsAccessEntrace {
    private final WebView webView;

    JsAccessEntrace(WebView webView) {
        this.webView = webView;
    }

    public void quickCallJs(String method, String... params) {
        StringBuilder script = new StringBuilder(method).append('(');
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    script.append(',');
                }
                script.append(params[i] == null ? "null" : quote(params[i]));
            }
        }
        script.append(')');
        webView.evaluateJavascript(script.toString(), null);
    }

    private static String quote(String value) {
        StringBuilder quoted = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"': quoted.append("\\\""); break;
                case '\\': quoted.append("\\\\"); break;
                case '\n': quoted.append("\\n"); break;
                case '\r': quoted.append("\\r"); break;
                case '\u2028': quoted.append("\\u2028"); break;
                case '\u2029': quoted.append("\\u2029"); break;
                default: quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}
