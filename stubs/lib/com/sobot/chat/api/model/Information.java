/*
 * Stand-in for Sobot's chat start-up data (com.sobot.chat), which no registry serves: the app key
 * the chat is started with.
 */
package com.sobot.chat.api.model;

/**
 * Holds only the app key, unlike Sobot's Information, which carries many more chat settings.
 */
public class Information {
    private String appkey;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }
}
