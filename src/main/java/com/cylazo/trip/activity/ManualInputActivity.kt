/*
 * Lets the user type a code into a VerifyEditText instead of scanning, and returns it to the
 * caller as a SCAN_RESULT extra with RESULT_OK. It also offers a flashlight toggle, and the
 * flashlight manager is released when the activity is destroyed.
 */
package com.cylazo.trip.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.widget.VerifyEditText
import camera.FlashlightManager

class ManualInputActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_manual_input
    }

    override fun initView() {
        super.initView()
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initTitleBar(toolbar, true, "")

        val verifyET: VerifyEditText = findViewById(R.id.veriFyeditText)
        verifyET.setInputCompleteListener(object : VerifyEditText.InputCompleteListener {
            override fun onInputComplete(v: VerifyEditText?, code: String?) {

                // The code is returned as soon as input completes and the activity finishes, so
                // there is no confirm step.
                val intent: Intent = Intent().putExtra("SCAN_RESULT", "" + code)
                this@ManualInputActivity.setResult(Activity.RESULT_OK, intent)
                this@ManualInputActivity.finish()

            }

        })

        //手电筒
        val flashlightTv: TextView = findViewById(R.id.tv_open_flashlight)
        //手电筒
        flashlightTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The on/off state is read from the label text, so the label must change together
                // with each switchFlashlight call.
                if (flashlightTv.text == "打开手电筒") {
                    FlashlightManager.getInstance().switchFlashlight(this@ManualInputActivity, true)
                    flashlightTv.text = "关闭手电筒"
                } else {
                    FlashlightManager.getInstance().switchFlashlight(this@ManualInputActivity, false)
                    flashlightTv.text = "打开手电筒"
                }
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()

        // Called on every destroy, whether or not the light was ever switched on.
        FlashlightManager.getInstance().release()
    }
}
