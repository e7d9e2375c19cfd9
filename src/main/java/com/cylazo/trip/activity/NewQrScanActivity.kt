/*
 * Runs a camera barcode scan through a CaptureManager bound to the DecoratedBarcodeView, with a
 * label that switches the torch and a link to typed entry in ManualInputActivity. onCreate builds
 * the manager from the launching intent and starts decoding, and each later lifecycle, state and
 * permission callback is passed on to it. A typed answer is returned in place of a scan, and the
 * screen closes.
 */
package com.cylazo.trip.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import com.google.zxing.client.android.Intents
import com.jaeger.library.StatusBarUtil
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import launcher.ActivityLauncher

/**
 * 描述: 扫码界面
 */
class NewQrScanActivity : BaseActivity() {

    /**
     * Set in onCreate and null before it; every use is a safe call except in onKeyDown.
     */
    private var barcodeView: DecoratedBarcodeView? = null
    private var capture: CaptureManager? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_new_qr_scan
    }

    override fun initStatusBar() {
        super.initStatusBar()
        StatusBarUtil.setTransparent(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        barcodeView = findViewById(R.id.qra_dbv_custom)
        capture = CaptureManager(this, barcodeView)
        // Reads scan options from the launching intent and restores saved state; this must happen
        // before decode starts.
        capture?.initializeFromIntent(intent, savedInstanceState)
        capture?.decode()
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.qra_openflash_tv).setOnClickListener {
            // The torch state lives only in the label text, so both literals must stay identical
            // or the toggle stops switching back.
            if (findViewById<TextView>(R.id.qra_openflash_tv).text == "打开手电筒") {
                findViewById<TextView>(R.id.qra_openflash_tv).text = "关闭手电筒"
                barcodeView?.setTorchOn()
            } else {
                findViewById<TextView>(R.id.qra_openflash_tv).text = "打开手电筒"
                barcodeView?.setTorchOff()
            }
        }
        findViewById<TextView>(R.id.qra_manulinput_tv).setOnClickListener {
            // Request code 1011 is matched in onActivityResult; any other code is ignored there.
            ActivityLauncher.startForResult(this, ManualInputActivity::class.java, 1011)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty manual entry leaves the scanner running.
        if (requestCode == 1011 && resultCode == Activity.RESULT_OK && data != null) {
            // The manual entry is returned under Intents.Scan.RESULT, the same key a camera scan
            // uses, and in the code's "/wel.html?id=" form, so the caller reads both alike.
            setResult(Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "/wel.html?id=" + data.getStringExtra(Intents.Scan.RESULT)))
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        capture?.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture?.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // super is not called; the answer goes only to the manager, which requested the camera
        // permission.
        capture?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 物理按键先交给扫码控件处理
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // barcodeView is non-null once onCreate has run; if the scanner view handles the key, the
        // default handling is skipped.
        return barcodeView!!.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }
}
