/*
 * Shows a riding-card purchase sheet with its discounted price, lets the user pick a payment
 * method, and starts the payment through TripApi.buyRidingCard. On a successful response the flow
 * splits three ways. Alipay runs on a worker thread and reports back through payHandler. Balance
 * payment succeeds at once. WeChat hands a PayReq to wxApi. Success is signalled by posting
 * PaySuccessEvent on EventBus, which this dialog receives in onPayEvent to notify payListener and
 * dismiss. This only works while the dialog is registered, between onCreate and
 * onDetachedFromWindow.
 */
package com.cylazo.trip.widget

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alipay.sdk.app.PayTask
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.MainActivity
import com.cylazo.trip.R
import com.cylazo.trip.model.MPayResult
import com.cylazo.trip.model.MonthlyCardBean
import com.cylazo.trip.model.WxPayResult
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.PayResult
import app.events.PaySuccessEvent
import app.request2.TripApi
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.floor

/**
 * 支付底部弹出对话框（支持微信/支付宝）
 */
class PayBottomSheetDialog(
    val mContext: AppCompatActivity,
    val id: String,
    val payType: Int,
    val monthlyCardBean: MonthlyCardBean,
    private val payListener: PayListener
) : BottomSheetDialog(mContext) {

    // 微信支付API
    private var wxApi: IWXAPI? = null
    // 支付宝支付请求码
    private val payMessageCode = 0x0001
    // 支付宝支付回调处理器
    @SuppressLint("HandlerLeak")
    private val payHandler = object : Handler() {
        // The message's obj is the map returned by PayTask.payV2. Messages with any other what
        // value are ignored.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                payMessageCode -> {
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    payResult.parseResult()
                    // Only status "9000" counts as success. The posted event comes back to
                    // onPayEvent, which notifies the listener and closes the dialog.
                    if (TextUtils.equals(payResult.resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show()
                        // 发送支付成功事件
                        EventBus.getDefault().post(PaySuccessEvent())
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    // 支付模式：0-选择支付方式, 1-仅微信支付
    companion object {
        const val TYPE_SELECT_PAY = 0
        const val TYPE_WX_ONLY = 1
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        // EventBus registration happens here and unregistration in onDetachedFromWindow.
        // onPayEvent can fire only between the two.
        super.onCreate(savedInstanceState)
        // 注册EventBus
        EventBus.getDefault().register(this)
        setContentView(R.layout.dialog_ridingcardbuya)

        // 透明背景并铺满窗口
        window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.setBackgroundResource(R.color.transparent)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        // 计算折后价（保留一位小数，向下取整）
        val amount = if (monthlyCardBean.discount == 10.0) {
            // A discount of 10.0 means full price, truncated to one decimal. For example, price
            // 12.34 gives floor(123.4)/10 = 12.3.
            floor(monthlyCardBean.price * 10) / 10
        } else {
            // The discount is scaled by 0.1 as a multiplier, then truncated rather than rounded.
            // For example, price 12.5 at discount 7 gives 8.75, shown as 8.7.
            floor(monthlyCardBean.price * monthlyCardBean.discount * 0.1 * 10) / 10
        }

        // 初始化UI组件
        findViewById<TextView>(R.id.view_ridingcardbuya_popupwindow_jiage_tv)!!.text = "￥$amount"
        // 原价及删除线
        if (monthlyCardBean.discount == 10.0) {
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when
            // there is no discount.
            findViewById<TextView>(R.id.view_ridingcardbuya_popupwindow_yuanjia_tv)!!.visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.view_ridingcardbuya_popupwindow_yuanjia_tv)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.view_ridingcardbuya_popupwindow_yuanjia_tv)!!.text = "￥${monthlyCardBean.price}"
            findViewById<TextView>(R.id.view_ridingcardbuya_popupwindow_yuanjia_tv)?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG // 加删除线
        }
        // 卡片信息
        findViewById<TextView>(R.id.view_ridingcardbuya_popupwindow_leixing_tv)!!.text = monthlyCardBean.name + " (有效期"+monthlyCardBean.expireday+"天)"
        findViewById<TextView>(R.id.dialog_ridingcardbuya_amount_tv)!!.text = "${amount}元"
        findViewById<TextView>(R.id.view_ridingcardbuya_popupwindow_quyu_tv)!!.text = "限${monthlyCardBean.areaname}使用"

        // 初始化微信API
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true)

        // 根据支付模式显示对应UI
        if (payType == TYPE_SELECT_PAY) {
            // A payType other than TYPE_SELECT_PAY or TYPE_WX_ONLY reveals neither section.
            findViewById<SelectPayTypeEnd>(R.id.dialog_ridingcardbuya_selectpayend)!!.visibility = View.VISIBLE
        } else if (payType ==TYPE_WX_ONLY) {
            findViewById<LinearLayout>(R.id.dialog_ridingcardbuya_onlywxpay_ly)!!.visibility = View.VISIBLE
        }

        // 关闭按钮点击事件
        findViewById<RelativeLayout>(R.id.dialog_ridingcardbuya_closebottomdialog_rl)!!.setOnClickListener {
            if (isShowing) {
                dismiss() // 关闭弹窗
            }
        }

        // 确认按钮点击事件
        findViewById<Button>(R.id.dialog_ridingcardbuya_submit_btn)!!.setOnClickListener(object : MainActivity.DebouncedClickListener(3000L) {
            override fun onValidClick(v: View) {
                // 选择支付方式模式（微信/支付宝）
                if (payType == TYPE_SELECT_PAY) {
                    // Only values 1, 2 and 3 trigger a request. Any other value makes the tap do
                    // nothing.
                    val chosenPayType = findViewById<SelectPayTypeEnd>(R.id.dialog_ridingcardbuya_selectpayend)!!.point
                    // requestPayment treats 2 as Alipay, 3 as balance and any other as WeChat.
                    when (chosenPayType) {
                        1 -> { // 微信支付
                            // The WeChat-installed check guards only the WeChat path. wxApi is
                            // already set, because onCreate assigns it before this listener is
                            // attached.
                            if (!wxApi!!.isWXAppInstalled) {
                                Toast.makeText(mContext, "请先安装微信后再支付", Toast.LENGTH_SHORT).show()
                                return
                            }
                            requestPayment(id,chosenPayType)
                        }
                        2-> { // 支付宝支付
                            requestPayment(id,chosenPayType)
                        }
                        3-> {
                            requestPayment(id,chosenPayType)
                        }
                    }
                } else if (payType == TYPE_WX_ONLY) {
                    if (!wxApi!!.isWXAppInstalled) {
                        Toast.makeText(mContext, "请先安装微信后再支付", Toast.LENGTH_SHORT).show()
                        return
                    }
                    requestPayment(id, 1)
                }
            }
            // The body is empty, so taps routed here by the debounced listener have no effect in
            // this dialog.
            override fun onRapidClick() {
            }
        })
    }

    /**
     * Unregistering here stops PaySuccessEvent from reaching a dialog that has left the window.
     */
    override fun onDetachedFromWindow() {
        // 解注册EventBus，避免内存泄漏
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }
    // 订阅EventBus事件（主线程执行）
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayEvent(event: PaySuccessEvent) {
        // 支付成功后，回调并关闭弹窗
        payListener?.onPaySuccess()
        // This closes the sheet for every PaySuccessEvent this dialog receives, whichever payment
        // path posted it.
        dismiss()
    }
    /**
     * 发起支付请求
     * @param selectPayType 支付方式（2：支付宝；3：余额；其他走微信支付）
     */
    private fun requestPayment(cardId: String, selectPayType: Int) {
        // The toast only warns; the request still goes out, possibly with an empty adCode.
        // App.adcode wins over the location's adCode when both exist.
        if (App.aMapLocation != null && App.aMapLocation?.adCode == null) {
            Toast.makeText(context, "获取当前区域骑行卡信息失败,请检查定位", Toast.LENGTH_SHORT).show()
        }
        // 获取当前区域编码
        val adCode: String =
            if (App.adcode != null) App.adcode!!
            else if (App.aMapLocation != null) App.aMapLocation!!.adCode ?: ""
            else ""
        // 调用支付接口
        TripApi().buyRidingCard(this,
            cardId,
            selectPayType,
            adCode,
            object : JsonCallback<HttpResult<String>>(mContext) {
                override fun onSuccess(response: Response<HttpResult<String>>?) {
                    super.onSuccess(response)
                    val result = response?.body()
                    if (result != null) {
                        // Only code 0 is acted on. Any other code, or a null body, does nothing
                        // here beyond what the base callback does.
                        if (result.code == 0) {
                            val gson = Gson()
                            // data is a JSON string. Its obj is either the Alipay order string, or
                            // another JSON object holding the WeChat fields; a balance payment
                            // needs neither.
                            val dataJson = result.data
                            val payResult = gson.fromJson(dataJson, MPayResult::class.java)
                            if (selectPayType == 2) { // 支付宝支付
                                // payV2 blocks until the Alipay flow returns, so it runs on a new
                                // thread. Its result is passed to payHandler through a Message
                                // tagged with payMessageCode.
                                val payRunnable = Runnable {
                                    val aliPay = PayTask(mContext)
                                    val result = aliPay.payV2(
                                        payResult.Obj,
                                        true
                                    )
                                    val msg = Message()
                                    msg.what = payMessageCode
                                    msg.obj = result
                                    payHandler.sendMessage(msg)
                                }
                                Thread(payRunnable).start()
                            } else if (selectPayType == 3) { // 余额支付
                                // Balance payment is treated as finished as soon as the server
                                // returns code 0, so the success event is posted immediately.
                                Toast.makeText(context, "余额支付成功", Toast.LENGTH_SHORT).show()
                                EventBus.getDefault().post(PaySuccessEvent())
                            } else { // 微信支付
                                val wxPayResult = gson.fromJson(
                                    payResult.Obj,
                                    WxPayResult::class.java
                                )

                                val req = PayReq()
                                req.appId = wxPayResult.appid
                                req.partnerId = wxPayResult.partnerid
                                req.prepayId = wxPayResult.prepayid
                                // The package value is a fixed constant rather than a field of
                                // WxPayResult. The other fields are copied one by one from the
                                // server's object.
                                req.packageValue = "Sign=WXPay"
                                req.nonceStr = wxPayResult.noncestr
                                req.timeStamp = wxPayResult.timestamp
                                req.sign = wxPayResult.sign

                                // No success event is posted on this path, and sendReq's return
                                // value is not checked.
                                wxApi?.sendReq(req)
                            }
                        }
                    }
                }
            })
    }

    // 支付成功回调接口
    interface PayListener {
        /**
         * This is called from onPayEvent just before the dialog dismisses itself.
         */
        fun onPaySuccess()
    }
}
