/*
 * Stand-in for the Sobot customer-service SDK (com.sobot.chat), which no registry serves and whose
 * chat service this machine can't reach: starting it does nothing, and starting the chat shows
 * nothing but keeps the Information it was started with (lastChat).
 */
package com.sobot.chat;

import android.content.Context;

import com.sobot.chat.api.model.Information;

public class SobotApi {
    /** The Information the last chat was started with; null before any. */
    public static Information lastChat;

    public static void initSobotSDK(Context context, String appKey, String partnerId) {
    }

    /**
     * Opens no chat screen, unlike Sobot, which does; it only keeps the information.
     */
    public static void startSobotChat(Context context, Information information) {
        lastChat = information;
    }
}
