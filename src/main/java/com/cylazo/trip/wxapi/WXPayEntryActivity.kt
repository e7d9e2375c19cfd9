/*
 * Receives the payment result that the WeChat SDK sends back to the app, shows a toast for it and,
 * on success, marks the cached user as having paid a deposit. initView creates the API object and
 * passes it the launching intent. onNewIntent does the same when the activity is reused, so both
 * paths reach onResp. onResp reacts only to pay responses and then always closes the activity.
 */
package com.cylazo.trip.wxapi

import android.content.Intent
import android.widget.Toast
import app.events.PaySuccessEvent
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.creditFlag
import com.cylazo.trip.base.BaseActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null // 与微信通信的接口

    override fun getLayoutId(): Int {
        return R.layout.activity_wx_pay_result
    }

    override fun initView() {
        // wxApi stays null until this runs, which is why the calls below use safe calls.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        wxApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later intent reads see this result instead of the
        // first one.
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    override fun onReq(req: BaseReq?) {

    }

    // 发送到微信请求的响应结果
    override fun onResp(resp: BaseResp?) {

        if (resp != null) {
            // 5 为支付类型的响应
            if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // The code is compared as text, so only -2, -1 and 0 get their own message and
                // every other value falls to else.
                when (resp.errCode.toString()) {
                    "-2" -> {
                        Toast.makeText(this, "取消支付成功", Toast.LENGTH_SHORT).show()
                    }
                    "-1" -> {
                        Toast.makeText(this, "微信支付异常", Toast.LENGTH_SHORT).show()
                    }
                    "0" -> {
                        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show()
                        creditFlag = true
                        // The deposit flag is saved before the event is posted, so subscribers
                        // read updated user info. When userInfo is null, the deposit change is
                        // skipped but saveUserInfo still runs.
                        val info = App.userInfo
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
        // Runs for every outcome, including a null response or a non-pay type.
        finish()
    }
}
