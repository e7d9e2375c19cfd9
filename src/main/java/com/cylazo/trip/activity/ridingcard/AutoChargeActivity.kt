/*
 * Shows whether ride-card auto-renewal is on and lets the user turn it off, but not back on.
 * initView asks the server for the status through checkFixedFeeOpen and sets the switch from the
 * answer. Unchecking the switch calls closeFixedFee. If the server answers false or the request
 * fails, the switch is set back to checked.
 */
package com.cylazo.trip.activity.ridingcard

import android.os.Bundle
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.request2.TripApi
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.JsonCallback

class AutoChargeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar, true, "自动续费")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_auto_charge
    }

    override fun initView() {
        super.initView()
        // The status request runs asynchronously, so its callback sets the switch after initView
        // has returned and the listener below is attached.
        loadAutoChargeStatus()
        val autuchargeaSwitchSw = findViewById<Switch>(R.id.autuchargea_switch_sw)
        // Unchecking the switch asks the server to turn auto-renewal off.
        autuchargeaSwitchSw.setOnCheckedChangeListener(offCheckedChangeListener)
    }

    // Listener that turns auto-renewal off when the switch is unchecked.
    private val offCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, checked ->
        if (!checked) disableAutoCharge()
    }

    private fun loadAutoChargeStatus() {
        TripApi().checkFixedFeeOpen(
            this,
            object : JsonCallback<HttpResult<Boolean>>(this@AutoChargeActivity) {
                override fun onSuccess(response: Response<HttpResult<Boolean>>?) {
                    super.onSuccess(response)
                    // A null response, a null body, a nonzero code or null data each return early,
                    // so the switch keeps its state from the layout.
                    if (response == null) {
                        return
                    }
                    val result = response.body()
                    if (result == null || result.code != 0) {
                        return
                    }
                    val isEnable = result.data ?: return
                    val autuchargeaSwitchSw = findViewById<Switch>(R.id.autuchargea_switch_sw)
                    // The switch shows the returned flag (auto-renewal open), as disableAutoCharge
                    // assumes when it puts a failed switch-off back to checked.
                    autuchargeaSwitchSw.isChecked = isEnable
                    // When auto-renewal is off, the switch is made non-clickable, because this
                    // screen only has a path for turning it off.
                    if (!autuchargeaSwitchSw.isChecked) {
                        autuchargeaSwitchSw.isClickable = false
                    }
                }
            }
        )
    }

    private fun disableAutoCharge() {
        TripApi().closeFixedFee(this, object : JsonCallback<HttpResult<Boolean>>(this@AutoChargeActivity) {
            override fun onSuccess(response: Response<HttpResult<Boolean>>?) {
                super.onSuccess(response)
                if (response == null) {
                    return
                }
                val result = response.body()
                if (result == null || result.code != 0) {
                    return
                }
                val success = result.data ?: return
                // Setting the switch back to checked fires the listener with checked true. The
                // listener ignores that, so no second close request is sent.
                if (!success) {
                    findViewById<Switch>(R.id.autuchargea_switch_sw).isChecked = true
                    return
                }
                Toast.makeText(
                    this@AutoChargeActivity,
                    "关闭骑行卡自动续费成功",
                    Toast.LENGTH_SHORT
                ).show()
            }

            // A failed request is handled like a false result, and the switch goes back to
            // checked.
            override fun onError(response: Response<HttpResult<Boolean>>?) {
                super.onError(response)
                findViewById<Switch>(R.id.autuchargea_switch_sw).isChecked = true
            }
        })
    }
}
