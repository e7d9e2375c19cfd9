/*
 * Stand-in for MobSDK (com.mob), the share SDK's start-up, which no registry serves: nothing to
 * start on this machine.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    /**
     * Does nothing here, unlike MobSDK, which starts the SDK.
     */
    public static void init(Context context) {
    }
}
