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
        val toorlbar: Toolbar = findViewById(R.id.toolbar)
        initTitleBar(toorlbar, true, "")

        val verifyET: VerifyEditText = findViewById(R.id.veriFyeditText)
        verifyET.setInputCompleteListener(object : VerifyEditText.InputCompleteListener {
            override fun onInputComplete(v: VerifyEditText?, code: String?) {

                val intent: Intent = Intent().putExtra("SCAN_RESULT", "" + code)
                this@ManualInputActivity.setResult(Activity.RESULT_OK, intent)
                this@ManualInputActivity.finish()

            }

        })

        //手电筒
        val scanHandTv: TextView = findViewById(R.id.tv_open_flashlight)
        //手电筒
        scanHandTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val flashTv: TextView = findViewById(R.id.tv_open_flashlight)
                if (flashTv.text == "打开手电筒") {
                    FlashlightManager.getInstance().switchFlashlight(this@ManualInputActivity, true)
                    val flashTv1: TextView = findViewById(R.id.tv_open_flashlight)
                    flashTv1.text = "关闭手电筒"
                } else {
                    FlashlightManager.getInstance().switchFlashlight(this@ManualInputActivity, false)
                    val flashTv1: TextView = findViewById(R.id.tv_open_flashlight)
                    flashTv1.text = "打开手电筒"
                }
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()

        FlashlightManager.getInstance().release()
    }
}
