/*
 * Builds the upgrade dialog from Bugly's upgrade info each time show is called.
 */
package com.cylazo.trip.widget

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.tencent.bugly.beta.Beta

/**
 * Tells of a new version that the upgrade service found, and downloads it on "立即更新".
 */
object EventTipDialog {
    fun show(activity: Activity) {
        // Null when no upgrade is known. The dialog then shows the default title and no message,
        // and "以后再说" only closes it.
        val info = Beta.getUpgradeInfo()
        AlertDialog.Builder(activity)
            .setTitle(info?.title ?: "发现新版本")
            .setMessage(info?.newFeature ?: "")
            .setNegativeButton("以后再说", null)
            .setPositiveButton("立即更新") { _, _ -> Beta.startDownload() }
            .show()
    }
}
