package com.cylazo.trip.wxapi

import android.content.Intent
import android.widget.Toast
import app.events.PaySuccessEvent
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.creditFlag
import com.cylazo.trip.base.BaseActivity
import fn.a_2
import fn.b_2
import fr.d_2
import fr.e_2
import fr.g_2
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : BaseActivity(), e_2 {

    private var wxApi: d_2? = null // 与微信通信的接口

    override fun getLayoutId(): Int {
        return R.layout.activity_wx_pay_result
    }

    override fun initWxApi() {
        wxApi = g_2.a(this, "YOUR_WX_APP_ID")
        wxApi?.a(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        wxApi?.a(intent, this)
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    override fun a(req: a_2?) {

    }

    // 发送到微信请求的响应结果
    override fun a(resp: b_2?) {

        if (resp != null) {
            // 5 为支付类型的响应
            if (resp.a() == 5) {
                when (resp.a.toString()) {
                    "-2" -> {
                        Toast.makeText(this, "取消支付成功", Toast.LENGTH_SHORT).show()
                    }
                    "-1" -> {
                        Toast.makeText(this, "微信支付异常", Toast.LENGTH_SHORT).show()
                    }
                    "0" -> {
                        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
                        creditFlag = true
                        val info = App.getUserInfo()
                        info?.deposit = 1
                        App.saveUserInfo(info)
                        EventBus.getDefault().post(PaySuccessEvent())
                    }
                    else -> {
                        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        finish()
    }
}
