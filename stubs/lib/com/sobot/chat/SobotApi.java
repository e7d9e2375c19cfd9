/*
 * Stand-in for the Sobot customer-service SDK (com.sobot.chat), which no registry serves and whose
 * chat service this machine can't reach: starting it does nothing.
 */
package com.sobot.chat;

import android.content.Context;

public class SobotApi {
    public static void initSobotSDK(Context context, String appKey, String partnerId) {
    }
}
