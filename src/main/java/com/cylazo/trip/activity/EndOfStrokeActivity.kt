/*
 * Shows the fare summary for a finished ride and lets the rider settle it. The order comes in
 * through the launching intent. initView fills the fare fields from that order, then asks the
 * server for the per-item charges. The text on the pay button decides what a click does: top up
 * through RechargeActivity (after which a wallet recheck may relabel the button to balance
 * payment), open the pay-again dialog, or pay from balance with payRidingOrder way 3. Results
 * return by request codes 101 and 102, Alipay results reach the main thread through payHandler,
 * and every success path ends by finishing the activity.
 */
package com.cylazo.trip.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.alipay.sdk.app.PayTask
import com.lihang.ShadowLayout
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.MainActivity
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.creditFlag
import com.cylazo.trip.model.AliPayResult
import com.cylazo.trip.model.GetRidingOrderBean
import com.cylazo.trip.model.MyTripBean
import com.cylazo.trip.model.MyWallet
import com.cylazo.trip.model.OrderChargeDetailBean
import com.cylazo.trip.model.WxPayResultNew
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.PayResult
import com.cylazo.trip.widget.OrderPayAgainDialog
import app.events.PaySuccessEvent
import app.request2.TripApi
import launcher.ActivityLauncher
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal

/**
 * Expects an intent with a serializable GetRidingOrderBean under "orderbean"; initView, the wallet
 * check, the pay click and the detail click each read it again from the intent instead of keeping
 * a field.
 */
class EndOfStrokeActivity : BaseActivity(){
    override fun getLayoutId() = R.layout.activity_end_of_riding

    /**
     * Wires both detail links first, so the toolbar link and the price-standard link work even
     * when the order extras are absent.
     */
    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar, true, "行程结束")
        findViewById<TextView>(R.id.tv_right).setTextColor(Color.argb(255,1,160,255))
        findViewById<TextView>(R.id.tv_right).setOnClickListener(detailClickListener)
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).text = "查看行程详情"
        findViewById<TextView>(R.id.endofridinga_pricestandar_tv).setOnClickListener(detailClickListener)

        if (intent.extras != null) {
            val bundle =intent.extras
            // The fare is filled in only when the extras hold a non-null "order" entry, while the
            // bean itself is read from "orderbean"; both extras must be present for anything below
            // to run.
            if (bundle?.get("order") != null){
                // The unchecked cast throws if "orderbean" is missing or of another type.
                val orderInfo =intent.getSerializableExtra("orderbean") as GetRidingOrderBean
                findViewById<TextView>(R.id.endofridinga_amount_tv).text = "合计${orderInfo.costprice}元"
                findViewById<TextView>(R.id.endofridinga_ridingtime_tv).text = "时长费"
                findViewById<TextView>(R.id.endofridinga_ridingmile_tv).text = "里程费"
                findViewById<TextView>(R.id.endofridinga_trafficfare_tv).text = "${orderInfo.trafficfare}元"
                findViewById<TextView>(R.id.endofridinga_finalamount_tv).text = "${orderInfo.amount}元"
                // Only one discount row is shown, and a riding-card deduction wins over a coupon:
                // with cardprice 2.0 and couponamount 1.0 the row reads card deduction "-2.0元" and
                // the coupon is not shown.
                if(orderInfo.cardprice!=0.0){
                    findViewById<RelativeLayout>(R.id.endofridinga_youhuitype_rl).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.endofridinga_youhuitype_tv).text="骑行卡抵扣"
                    findViewById<TextView>(R.id.endofridinga_youhuiprice_tv).text="-${orderInfo.cardprice}元"
                }else if (orderInfo.couponamount!=0.0){
                    findViewById<RelativeLayout>(R.id.endofridinga_youhuitype_rl).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.endofridinga_youhuitype_tv).text="优惠券抵扣"
                    findViewById<TextView>(R.id.endofridinga_youhuiprice_tv).text="-${orderInfo.couponamount}元"
                }
                val chargeStandardTxt = SpannableString("对骑行费用有疑问？点击查看收费标准")
                // Indexes 13 to 17 cover the last four characters of the 17-character string, so
                // only the trailing words take the link colour.
                chargeStandardTxt.setSpan(ForegroundColorSpan(Color.argb(255,1,169,255)),  13, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                findViewById<TextView>(R.id.endofridinga_pricestandar_tv).text=chargeStandardTxt
                when {
                    (orderInfo.paytype == 1)or(orderInfo.paytype == 2)or(orderInfo.paytype == 3)-> {
                        if (orderInfo.paystatus == 0 ){
                            //是否只能使用余额支付
                            val onlyBalance =App.appParam?.only_balance_play == true
                            // Both branches attach the same listener, and the button label alone
                            // tells payClickGuard whether to open top-up or payment, so these
                            // strings must match the ones in its when exactly.
                            if (onlyBalance){
                                findViewById<TextView>(R.id.endofridinga_paybtn_tv).text="余额不足,去充值"
                                findViewById<TextView>(R.id.endofridinga_finalamounttitle_tv).text = "待支付金额"
                                findViewById<ShadowLayout>(R.id.endofridinga_paybtn_sl).visibility=View.VISIBLE
                                findViewById<ShadowLayout>(R.id.endofridinga_paybtn_sl).setOnClickListener(payClickGuard)
                            }else{
                                findViewById<TextView>(R.id.endofridinga_paybtn_tv).text="去支付"
                                findViewById<TextView>(R.id.endofridinga_finalamounttitle_tv).text = "待支付金额"
                                findViewById<ShadowLayout>(R.id.endofridinga_paybtn_sl).visibility=View.VISIBLE
                                findViewById<ShadowLayout>(R.id.endofridinga_paybtn_sl).setOnClickListener(payClickGuard)
                            }
                        }else{
                            // A non-zero paystatus is treated as already paid, so the amount is
                            // titled as paid and the button is hidden.
                            findViewById<TextView>(R.id.endofridinga_finalamounttitle_tv).text = "实付金额"
                            findViewById<ShadowLayout>(R.id.endofridinga_paybtn_sl).visibility=View.GONE
                        }
                    }
                }
                //请求订单消费的所有详情
                loadOrderCharges(orderInfo.orderid)
            }
        }

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //从充值页面返回，刷新钱包金额，检查是否余额充足
        if (requestCode ==101){
            loadWalletBalance()
        }else if (requestCode == 102){
            //从详情页回到此页
            if (resultCode == 1021){
                finish()
            }
        }
    }
    /**
     * Called only after returning from top-up (request 101) to see whether the wallet now covers
     * the order amount.
     */
    private fun loadWalletBalance(){
        // City code comes from App.adcode first, then the last location's adCode, otherwise an
        // empty string.
        val cityCode = if (App.adcode != null) {
            App.adcode!!
        } else {
            if (App.aMapLocation != null) {
                val location = App.aMapLocation!!
                location.adCode
            } else {
                ""
            }
        }
        // A null response body is ignored silently, so the button then keeps its top-up label.
        TripApi().getCoinPurse("mywallet", cityCode, object : JsonCallback<HttpResult<MyWallet>>(this) {
            override fun onSuccess(response: Response<HttpResult<MyWallet>>?) {
                super.onSuccess(response)
                if (response?.body() != null) {
                    val wallet =response.body().data
                    // Cash and gift balance are summed exactly through addBalances, e.g. 3.1 plus
                    // 0.2 gives 3.3; against an amount of 3.5 that shows the insufficient-balance
                    // toast and leaves the button unchanged.
                    val totalCash = addBalances(wallet.balance,wallet.givebalance)
                    if (App.appParam != null){
                        val orderInfo =intent.getSerializableExtra("orderbean") as GetRidingOrderBean
                        if (totalCash<orderInfo.amount){
                            Toast.makeText(this@EndOfStrokeActivity,"余额不足", Toast.LENGTH_SHORT).show()
                        }else{
                            // Relabelling is what switches the click path: the next click of
                            // payClickGuard goes to requestPayOrder(3) instead of the recharge
                            // screen.
                            findViewById<TextView>(R.id.endofridinga_paybtn_tv).text="余额支付"
                            findViewById<ShadowLayout>(R.id.endofridinga_paybtn_sl).setOnClickListener(payClickGuard)
                        }

                    }else{
                        Toast.makeText(this@EndOfStrokeActivity,"无法获取应用参数", Toast.LENGTH_SHORT).show()
                    }

                }
            }
        })
    }

    /**
     * 订单的所有消费明细
     */
    private fun loadOrderCharges(orderNo: String){
        // Fills the start, time and mileage price fields after initView has drawn the order
        // totals.
        TripApi().getOrderChargeDetails("getOrder", orderNo, object : JsonCallback<HttpResult<List<OrderChargeDetailBean>>>(this) {
            override fun onSuccess(response: Response<HttpResult<List<OrderChargeDetailBean>>>?) {
                super.onSuccess(response)
                    // Returns without touching the views when the body or its data list is null.
                    val orderDetails = response?.body()?.data ?: return
                    for (orderDetail in orderDetails){
                        // Only types 1, 2 and 5 are shown; other charge types are skipped, and a
                        // later entry of the same type overwrites an earlier one.
                        when(orderDetail.type){
                            1->{
                                findViewById<TextView>(R.id.endofridinga_startprice_tv).text = "${orderDetail.price}元"
                            }
                            2->{
                                findViewById<TextView>(R.id.endofridinga_timeprice_tv).text = "${orderDetail.price}元"
                            }
                            5->{
                                findViewById<TextView>(R.id.endofridinga_mileprice_tv).text = "${orderDetail.price}元"
                            }
                        }
                    }
            }
        })
    }
    /**
     * 支付按钮点击（防重复点击）
     */
    private val payClickGuard = object : MainActivity.DebouncedClickListener(3000L) {
        // v is the clicked ShadowLayout, so the label is looked up inside it; a label that matches
        // none of the three strings makes the click do nothing.
        override fun onValidClick(v: View) {
            val payBtn =v.findViewById<TextView>(R.id.endofridinga_paybtn_tv)
            when(payBtn.text.toString()){
                "余额不足,去充值"->{
                    val intent = Intent(this@EndOfStrokeActivity, RechargeActivity::class.java)
                    // Request code 101 sends the return from the recharge screen to
                    // loadWalletBalance in onActivityResult.
                    startActivityForResult(intent, 101)
                }
                "去支付"->{
                    val orderInfo =intent.getSerializableExtra("orderbean") as GetRidingOrderBean
                        // The dialog gets the amount as text and handles the payment itself; this
                        // screen only shows success and closes once the dialog reports
                        // onPayFinished.
                        OrderPayAgainDialog(this@EndOfStrokeActivity, orderInfo.amount.toString(), object : OrderPayAgainDialog.PayListener {
                            override fun onPayFinished() {
                                Toast.makeText(this@EndOfStrokeActivity, "支付成功", Toast.LENGTH_SHORT)
                                    .show()
                                finish()
                            }
                        }).show()

                }
                "余额支付"->{
                    // Way 3 is balance payment; requestPayOrder treats its code 1 and code 0
                    // replies separately.
                    requestPayOrder(3)
                }
            }
        }

        // Clicks that the base listener passes here instead of to onValidClick are dropped.
        override fun onRapidClick() {}
    }
    /**
     * 跳转订单详情/收费标准页的点击监听
     */
    private val detailClickListener = View.OnClickListener {
        // One listener serves both links and is chosen by view id.
        when(it.id){
            //订单详情页
            R.id.tv_right->{
                val orderDetail =intent.getSerializableExtra("orderbean") as GetRidingOrderBean
                // The trip bean is built from the riding order fields so the detail screen can
                // show them.
                val orderInfo = MyTripBean(orderDetail.orderid,orderDetail.stime,orderDetail.etime,orderDetail.ridingtime, orderDetail.orderid,
                    orderDetail.vid,orderDetail.amount,orderDetail.mile,orderDetail.paystatus)
                val intent = Intent(this@EndOfStrokeActivity, TripDetailActivity::class.java)
                intent.putExtra("key_orderinfo",orderInfo)
                // Request code 102 lets the detail screen close this one by returning result 1021.
                startActivityForResult(intent,102)
            }
            //计费标准页
            R.id.endofridinga_pricestandar_tv->{
                ActivityLauncher.startActivity(this@EndOfStrokeActivity, ChargeStandardActivity::class.java, arrayOf())
            }
        }
    }

    /**
     * 请求支付接口
     */
    private val payWhat= 1
    /**
     * Requests payment of the riding order; the reply is read as a WeChat prepay result, and the
     * branches below decide by both server code and payWay.
     */
    private fun requestPayOrder(payWay: Int){
        TripApi().payRidingOrder("getOrder",payWay, object : JsonCallback<HttpResult<WxPayResultNew>> (this@EndOfStrokeActivity){
            override fun onSuccess(response: Response<HttpResult<WxPayResultNew>>?) {
                super.onSuccess(response)
                if (response?.body() != null) {
                    // A code 1 reply for balance payment is shown to the user as the server's own
                    // message, and the method stops there.
                    if(response.body().code == 1 && payWay == 3){
                        val retmsg =response.body().retmsg
                        Toast.makeText(this@EndOfStrokeActivity,retmsg,Toast.LENGTH_SHORT).show()
                        return
                    }
                    if(response.body().code ==0){
                        val data = response.body().data
                        // For way 1 the nested data carries the WeChat prepay fields, which are
                        // copied one by one into a PayReq with the fixed package value the WeChat
                        // SDK expects.
                        if(payWay ==1){
                            val order = data.data
                            val req = PayReq()
                            req.appId = order.appid
                            req.partnerId = order.partnerid
                            req.prepayId = order.prepayid
                            req.packageValue = "Sign=WXPay"
                            req.nonceStr = order.noncestr
                            req.timeStamp = order.timestamp
                            req.sign = order.sign
                            // msgApi is lateinit, so it must be assigned before this branch runs
                            // or the access throws.
                            msgApi.sendReq(req)
                        }else if(payWay ==3){
                            Toast.makeText(this@EndOfStrokeActivity,"余额支付成功",Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                }
            }
        })
    }

    /**
     * 请求支付宝支付，结果交由payHandler处理
     */
    private fun requestAliPayOrder(payWay: Int){
        TripApi().payRidingOrder("getOrder",payWay, object : JsonCallback<HttpResult<AliPayResult>> (this@EndOfStrokeActivity){
            override fun onSuccess(response: Response<HttpResult<AliPayResult>>?) {
                super.onSuccess(response)
                if (response?.body() != null) {
                    if(response.body().code ==0){
                        val data = response.body().data
                        if(payWay ==2){
                            // payV2 blocks until the Alipay flow returns, so it runs on a new
                            // thread, and the result map goes back to the main thread through
                            // payHandler.
                            val runnable = Runnable {
                                val alipay = PayTask(this@EndOfStrokeActivity)
                                val result: Map<String, String> = alipay.payV2(data.data, true)
                                val msg = Message()
                                // Tagged with payWhat so payHandler can tell this message apart
                                // from any other it receives.
                                msg.what = payWhat
                                msg.obj = result
                                payHandler.sendMessage(msg)
                            }
                            val thread = Thread(runnable)
                            thread.start()
                        }
                    }
                }
            }
        })
    }
    /**
     * Created with the no-argument Handler constructor while the activity is built, so it runs on
     * the main thread and can show toasts and finish the activity.
     */
    private val payHandler =@SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == payWhat) {
                val payResult = PayResult(msg.obj as Map<String, String>)
                payResult.parseResult()
                val resultStatus = payResult.resultStatus
                // 判断resultStatus为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText( this@EndOfStrokeActivity, "支付成功", Toast.LENGTH_SHORT).show()
                    // The shared creditFlag is set only on this Alipay success path, not on the
                    // balance or dialog payment paths.
                    creditFlag =true
                    finish()
                } else {
                    // Every other status, including cancellation, shows the same failure toast and
                    // keeps the screen open.
                    Toast.makeText(this@EndOfStrokeActivity, "支付失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Used only by the WeChat branch of requestPayOrder.
     */
    lateinit var msgApi: IWXAPI

    /**
     * Runs on the main thread for each PaySuccessEvent delivered to this activity and closes the
     * screen, as the other success paths do.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccess(event: PaySuccessEvent) {
        finish()
    }

    /**
     * 余额与赠送余额相加，得到可用于余额支付的金额
     */
    fun addBalances(balance:Double, giveBalance: Double):Double{
        // Each double goes through its decimal string before adding, so 0.1 plus 0.2 gives exactly
        // 0.3 rather than the binary sum 0.30000000000000004, and the balance comparison is not
        // thrown off by rounding.
        return BigDecimal(balance.toString()).add(BigDecimal(giveBalance.toString())).toDouble()
    }
}
