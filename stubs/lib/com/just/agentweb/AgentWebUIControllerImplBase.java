/*
 * Stand-in for AgentWeb's UI controller (com.just.agentweb), which no registry serves. AgentWeb's
 * own dialogs and messages are not made here: the WebView's clients are the app's, so the builder
 * only keeps this.
 */
package com.just.agentweb;

public class AgentWebUIControllerImplBase {
    public static AgentWebUIControllerImplBase build() {
        return new AgentWebUIControllerImplBase();
    }
}
