/*
 * Tells MIUI from other systems by reading one system property.
 */
package com.cylazo.trip.utils

import android.annotation.SuppressLint

object RomUtils {
    /** "sys_miui" on Xiaomi's MIUI, else "sys_other". */
    @SuppressLint("PrivateApi")
    fun getRomType(): String {
        // SystemProperties is hidden, so it is reached by reflection; any non-empty value counts
        // as MIUI.
        val miui = Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java, String::class.java)
            .invoke(null, "ro.miui.ui.version.name", "") as String
        return if (miui.isNotEmpty()) "sys_miui" else "sys_other"
    }
}
