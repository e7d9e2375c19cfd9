/*
 * Shows a bottom sheet for paying an unpaid riding order again and routes the chosen payment type
 * to WeChat, Alipay or balance payment. onCreate registers the dialog on the EventBus, shows the
 * amount, starts loading the unpaid order and creates the WeChat API object before wiring the
 * submit button. The balance path posts a PaySuccessEvent itself. The Alipay path runs on a worker
 * thread and reports back through the handler, which posts the same event on status 9000.
 * onPayEvent then calls the listener and dismisses, and the registration made in onCreate is
 * undone in onDetachedFromWindow.
 */
package com.cylazo.trip.widget

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.events.MessageHolder
import app.events.PaySuccessEvent
import app.request2.TripApi
import com.alipay.sdk.app.PayTask
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.MainActivity
import com.cylazo.trip.R
import com.cylazo.trip.creditFlag
import com.cylazo.trip.model.AliPayResult
import com.cylazo.trip.model.GetRidingOrderBean
import com.cylazo.trip.model.WxPayResultNew
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.PayResult
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderPayAgainDialog : BottomSheetDialog {
    val activity: AppCompatActivity
    val amount: String
    private val payListener: PayListener

    /**
     * The activity serves as the dialog context, the host for every JsonCallback and the context
     * for the Alipay PayTask.
     */
    constructor(mContext: AppCompatActivity, amount: String, payListener: PayListener) : super(mContext) {
        this.activity = mContext
        this.amount = amount
        this.payListener = payListener
    }

    interface PayListener {
        fun onPayFinished()
    }

    /**
     * Tags the message sent from the Alipay worker thread so that handleMessage can pick out only
     * that result.
     */
    private val payMsgWhat = 1
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must pair with the unregister in onDetachedFromWindow; onPayEvent receives events only
        // while the dialog is registered.
        EventBus.getDefault().register(this)
        setContentView(R.layout.dialog_orderpayagain)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val amountTV = findViewById<TextView>(R.id.dialog_orderpayagain_amount_tv)
        amountTV!!.text = "${amount}元"
        // The load is asynchronous, so order stays null until a code 0 response arrives, and a
        // click made before that skips the paytype 15 check below.
        loadOrder()
        // Created before the click listener runs because type 1 dereferences payService with !!.
        payService = WXAPIFactory.createWXAPI(context, null)
        val submitBtn: Button = findViewById(R.id.dialog_orderpayagain_submit_btn)!!
        // The listener is given 3000; clicks it reports through onRapidClick are dropped because
        // that override is empty.
        submitBtn.setOnClickListener(object : MainActivity.DebouncedClickListener(3000) {
            override fun onValidClick(v: View) {
                val selectPayTypeEnd: SelectPayTypeEnd = findViewById(R.id.dialog_orderpayagain_selectpayend)!!
                // Per the branch comments further down, 1 is WeChat, 2 is Alipay and 3 is balance.
                // Any other value falls through every branch and does nothing.
                val type = selectPayTypeEnd.point
                // 微信支付分订单需在微信客户端手动支付
                if (order != null && order!!.paytype == 15) {
                    Toast.makeText(activity, "微信支付分支付遇到了问题,请到微信客户端的微信支付分界面手动支付.", Toast.LENGTH_LONG).show()
                    return
                }
                if (type == 1) {
                    if (!payService!!.isWXAppInstalled()) {
                        Toast.makeText(activity, "请先安装微信后再支付", Toast.LENGTH_SHORT).show()
                        return
                    }
                    requestWxPay(type)
                } else if (type == 2) {
                    requestAliPay(type)
                } else if (type == 3) {
                    // Balance payment shares requestWxPay; its callback branches on type, so 3
                    // only shows a toast and posts success without launching WeChat.
                    requestWxPay(type)
                }
            }

            override fun onRapidClick() {}
        })
    }

    private fun loadOrder() {
        //获取订单
        val listener: JsonCallback<HttpResult<GetRidingOrderBean?>?> = object : JsonCallback<HttpResult<GetRidingOrderBean?>?>(activity) {
            override fun onSuccess(response: Response<HttpResult<GetRidingOrderBean?>?>?) {
                if (response == null || response.body() == null) {
                    return
                }
                // The order is kept only when code is 0 and paystatus is 0. Code -2 clears the
                // logged-in user and broadcasts retmsg, but only if a user is cached.
                if (response.body()!!.code == 0) {
                    val result = response.body() ?: return
                    val order = result.data ?: return
                    if (order.paystatus == 0) {
                        //还没支付
                        this@OrderPayAgainDialog.order = order
                    }
                } else if (response.body()!!.code == -2 && App.userInfo != null) {
                    EventBus.getDefault().post(MessageHolder(response.body()!!.retmsg))
                    App.userInfo = null
                }
            }
        }
        TripApi().getUnpayOrder("getOrder", "", listener)
    }

    private var payService: IWXAPI? = null
    private var order: GetRidingOrderBean? = null
    private fun requestWxPay(type: Int) {
        TripApi().payRidingOrder("getOrder", type, object : JsonCallback<HttpResult<WxPayResultNew?>?>(activity) {

            override fun onSuccess(response: Response<HttpResult<WxPayResultNew?>?>?) {
                super.onSuccess(response)
                // Code 1, and any code other than 0, ends the callback silently with no toast.
                if (response == null || response.body() == null || response.body()!!.code == 1) {
                    return
                }
                if (response.body()!!.code == 0) {
                    val wxPayResultNew = response.body()!!.data
                    if (type == 1) {
                        //微信
                        val wxData = wxPayResultNew!!.data
                        val req = PayReq()
                        req.appId = wxData!!.appid
                        req.partnerId = wxData.partnerid
                        req.prepayId = wxData.prepayid
                        req.packageValue = "Sign=WXPay"
                        req.nonceStr = wxData.noncestr
                        req.timeStamp = wxData.timestamp
                        req.sign = wxData.sign
                        val wxApi = payService
                        if (wxApi != null) {
                            // sendReq only hands off to the WeChat client; no success event is
                            // posted from this path.
                            wxApi.sendReq(req)
                        }
                    } else if (type == 3) {
                        //余额支付
                        Toast.makeText(activity, "余额支付成功", Toast.LENGTH_SHORT).show()
                        // The posted event reaches onPayEvent, which notifies the listener and
                        // closes the dialog.
                        EventBus.getDefault().post(PaySuccessEvent())
                    }
                }
            }
        })
    }

    private fun requestAliPay(type: Int) {
        TripApi().payRidingOrder("getOrder", type, object : JsonCallback<HttpResult<AliPayResult?>?>(activity) {

            override fun onSuccess(response: Response<HttpResult<AliPayResult?>?>?) {
                super.onSuccess(response)
                if (response == null || response.body() == null || response.body()!!.code == 1) {
                    return
                }
                if (response.body()!!.code == 0) {
                    val aliPayResult = response.body()!!.data
                    if (type == 2) {
                        //支付宝
                        val runnable = Runnable {
                            //构造PayTask 对象
                            val alipay = PayTask(activity)
                            //调用支付接口，获取支付结果
                            val result = alipay.payV2(aliPayResult!!.data, true)
                            val msg = Message()
                            msg.what = payMsgWhat
                            msg.obj = result
                            // The result map travels back through the handler so that toasts and
                            // EventBus posts happen away from the worker thread.
                            handler!!.sendMessage(msg)
                        }
                        val payThread = Thread(runnable)
                        payThread.start()
                    }
                }
            }
        })
    }

    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == payMsgWhat) {
                // This is the map returned by payV2; PayResult extracts resultStatus and result
                // from it.
                val result = msg.obj as Map<String, String>
                val payResult = PayResult(result)
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                    creditFlag = true
                    val user = App.userInfo
                    // The cached user object is changed in place and stored back; nothing changes
                    // when no user is cached.
                    user?.deposit = 1
                    App.userInfo = user
                    EventBus.getDefault().post(PaySuccessEvent())
                } else {
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Unregistering before the superclass call stops events from reaching a dialog that is no
        // longer attached.
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: PaySuccessEvent) {
        if (payListener != null) {
            // The listener is notified before dismiss, so the caller reacts while the dialog is
            // still showing.
            payListener.onPayFinished()
        }
        dismiss()
    }
}
