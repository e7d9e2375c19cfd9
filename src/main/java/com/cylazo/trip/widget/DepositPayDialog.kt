/*
 * Shows a full-screen bottom sheet that charges the deposit via WeChat or Alipay. The amount comes
 * from the constructor's price and is shown in the layout. The submit button reads the chosen pay
 * type and asks TripApi to create a recharge order. For WeChat, the server's signed fields are
 * forwarded to the WeChat SDK. For Alipay, the order string is paid on a worker thread, and the
 * result comes back through payHandler. On success, payHandler marks the user's deposit as paid
 * and posts a PaySuccessEvent.
 */
package com.cylazo.trip.widget

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alipay.sdk.app.PayTask
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.cylazo.trip.App
import com.cylazo.trip.MainActivity
import com.cylazo.trip.R
import com.cylazo.trip.model.AliPayResult
import com.cylazo.trip.model.WxPayResultNew
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.PayResult
import app.events.PaySuccessEvent
import app.request2.TripApi
import org.greenrobot.eventbus.EventBus

/**
 * rechargeType and price are passed unchanged to the order request for either pay type.
 */
class DepositPayDialog(mContext: AppCompatActivity, val rechargeType: Int, val price: String?) : BottomSheetDialog(mContext) {
    val activity: AppCompatActivity = mContext

    companion object {
        const val PAY_TYPE_NONE = 0
        const val PAY_TYPE_WECHAT = 1
        const val PAY_TYPE_ALIPAY = 2
    }

    /**
     * Created in onCreate, so requestWechatPay must not run before the dialog has been created.
     */
    lateinit var msgApi: IWXAPI
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_deposit_pay_type)
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        findViewById<TextView>(R.id.tv_amount)!!.text = "$price" + "元"
        msgApi = WXAPIFactory.createWXAPI(context, null)
        // Clicks the listener treats as rapid only show a warning toast, so no extra recharge
        // order is created.
        findViewById<Button>(R.id.btn_submit)!!.setOnClickListener(object : MainActivity.DebouncedClickListener(3000) {
            //处理快速多次点击
            override fun onRapidClick() {
                Toast.makeText(activity, "请勿频繁点击", Toast.LENGTH_SHORT).show()
            }

            override fun onValidClick(v: View) {
                // Payment is blocked until the app has loaded a deposit value, even though the
                // amount sent is the constructor's price.
                if (App.appParam?.deposit ==null){
                    Toast.makeText(context, "未获取到押金金额,请退出重试", Toast.LENGTH_SHORT).show()
                    return
                }
                // Only the WeChat and Alipay codes start a request; PAY_TYPE_NONE or any other
                // value leaves the click with no effect.
                val payType = findViewById<SelectPayType>(R.id.select_pay_type)!!.getPoint()
                if (payType == PAY_TYPE_WECHAT) {
                    requestWechatPay(price!!,rechargeType,payType)
                } else if (payType == PAY_TYPE_ALIPAY) {
                    requestAlipay(price!!,rechargeType,payType)
                }
            }
        })
    }

    private fun requestWechatPay(price: String, rechargeType: Int, payType: Int) {
        TripApi().createRechargeOrder(this,price, rechargeType,payType,object : JsonCallback<HttpResult<WxPayResultNew>>(activity){
            override fun onSuccess(response: Response<HttpResult<WxPayResultNew>>?) {
                super.onSuccess(response)
                // A missing body or a non-zero code ends silently here, with no toast.
                if (response?.body() != null && response.body().code == 0) {
                    // The data is nested twice: the HttpResult payload itself holds a data object
                    // with the signed WeChat fields.
                    val wxData = response.body().data.data
                    val req = PayReq()
                    req.appId = wxData.appid
                    req.partnerId = wxData.partnerid
                    req.prepayId = wxData.prepayid
                    req.packageValue = "Sign=WXPay"
                    req.nonceStr = wxData.noncestr
                    req.timeStamp = wxData.timestamp
                    req.sign = wxData.sign
                    // Only launches WeChat; this dialog does not handle the WeChat pay result.
                    msgApi.sendReq(req)
                }
            }
        })
    }

    private fun requestAlipay(price: String,rechargeType: Int, payType: Int){
        TripApi().createRechargeOrder(this,price, rechargeType,payType,object : JsonCallback<HttpResult<AliPayResult>>(activity){
            override fun onSuccess(response: Response<HttpResult<AliPayResult>>?) {
                super.onSuccess(response)
                if (response?.body() != null && response.body().code == 0) {
                    // payV2 is called with true and waits for the payment result, so it runs on
                    // its own thread and hands the result to payHandler.
                    val aliPayRunnable = Runnable {
                        val aliPay =
                            PayTask(activity)
                        val result = aliPay.payV2(response.body().data.data, true)
                        val msg = Message()
                        // The what code lets handleMessage ignore any message that did not come
                        // from this payment flow.
                        msg.what = payCode
                        msg.obj = result
                        payHandler.sendMessage(msg)
                    }
                    val payThread = Thread(aliPayRunnable)
                    payThread.start()
                }

            }

        })
    }


    private val payCode = 1

    @SuppressLint("HandlerLeak")
    private val payHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == payCode) {
                // This cast relies on payV2 returning a map of strings.
                val result = msg.obj as Map<String, String>
                val payResult = PayResult(result)
                payResult.parseResult()
                val resultStatus = payResult.resultStatus
                // Only the status string 9000 counts as success; every other status, including a
                // null one, shows the failure toast.
                if (TextUtils.equals(resultStatus, "9000")) { // 支付成功
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                    //押金已支付
                    val userInfo = App.userInfo
                    userInfo?.deposit = 1
                    // The changed userInfo is written back to App, and PaySuccessEvent then tells
                    // subscribers that the deposit is paid.
                    App.userInfo = userInfo
                    EventBus.getDefault().post(PaySuccessEvent())

                } else { // 支付失败
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show()

                }
            }
        }
    }

}
