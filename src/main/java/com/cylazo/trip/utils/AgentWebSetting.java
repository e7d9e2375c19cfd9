/*
 * A lazily created singleton that hands out an AgentWeb settings object. Applied to a WebView, it
 * turns on JavaScript and DOM storage and leaves every other WebSettings value at its default.
 */
package com.cylazo.trip.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.just.agentweb.IAgentWebSettings;

/**
 * The web settings of the app's AgentWeb pages: JavaScript (the pages call the "android" bridge)
 * and DOM storage on.
 */
public class AgentWebSetting {
    private static AgentWebSetting instance;

    public static AgentWebSetting getInstance() {
        if (instance == null) {
            instance = new AgentWebSetting();
        }
        return instance;
    }

    public IAgentWebSettings getAgentWebSettings() {
        // A new settings object on every call; none is shared between pages.
        return new IAgentWebSettings() {
            @Override
            public void toSetting(WebView webView) {
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
            }
        };
    }
}
