/*
 * Shows a wallet top-up screen that loads recharge options for the user's area, lets the user pick
 * one and pays for it through WeChat or Alipay. initView fills a two-column list from a
 * location-driven price request. The recharge button reads the selected row and the chosen pay
 * type, creates a recharge order on the server and then starts the matching SDK. Alipay results
 * come back from a worker thread through payHandler on the main thread. The screen closes after a
 * reported Alipay success or when a PaySuccessEvent is received.
 */
package com.cylazo.trip.activity

import android.annotation.SuppressLint
import android.content.Context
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
import androidx.recyclerview.widget.GridLayoutManager
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.sylelin.library.base.HttpResult
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.cylazo.trip.App
import com.cylazo.trip.MainActivity
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.AliPayResult
import com.cylazo.trip.model.GetRechargePrice
import com.cylazo.trip.model.WxPayResultNew
import com.cylazo.trip.utils.loadDrawable
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.PayResult
import com.cylazo.trip.utils.SingleLocationHelper
import com.cylazo.trip.widget.SelectPayType
import app.config.ApiEndpoints
import app.events.PaySuccessEvent
import kotlinx.android.synthetic.main.activity_recharge.*
import launcher.ActivityLauncher
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.request2.TripApi

class RechargeActivity : BaseActivity() {

    /**
     * Created in initView with a null app id, then used both for the installed-app check and to
     * send the payment request, so it must not be read before initView runs.
     */
    lateinit var msgApi: IWXAPI
    /**
     * Tags the messages that carry the Alipay result, so handleMessage can ignore any other
     * message.
     */
    private val payMessageWhat = 1

    private val mAdapter = object : BaseQuickAdapter<GetRechargePrice, BaseViewHolder>(R.layout.item_recharge_money) {

        // Starts at 0, so the first row is highlighted and is the one charged until the user taps
        // another.
        var selectedPosition = 0

        override fun convert(helper: BaseViewHolder, item: GetRechargePrice) {
            // A type 1 row shows a plain amount plus bonus, for example amount 50 and giveamount
            // 10 render as 充50元 and (赠送10元).
            if (item.type == 1) {
                helper.setText(R.id.tv_recharge_money, "充" + item.amount + "元")
                        .setText(R.id.tv_description, "(赠送" + item.giveamount + "元)")
                // A zero bonus hides the description line, so rows with nothing extra only show
                // the amount.
                if (item.giveamount > 0) {
                    helper.setGone(R.id.tv_description, false)
                } else {
                    helper.setGone(R.id.tv_description, true)
                }
            } else if (item.type == 3) {
                // A type 3 row shows volumeAmount and describes coupons from minmount and
                // receiveqty instead of a cash bonus.
                helper.setText(R.id.tv_recharge_money, "充值" + item.volumeAmount + "元")
                        .setText(R.id.tv_description, "(赠送" + item.minmount + "元优惠券" + item.receiveqty + "张)")
                // Here visibility depends on volumeAmount, not on the coupon fields.
                if (item.volumeAmount > 0) {
                    helper.setGone(R.id.tv_description, false)
                } else {
                    helper.setGone(R.id.tv_description, true)
                }

                var noticeContent =
                    "尊敬的用户，为了让您更好地使用充值服务，在充值之前请您阅读以下说明:\n1.请您根据本人骑行频率选择充值金额，避免充值过多;\n2.余额仅可用于支付骑行订单，不可用于支付押金、购买骑行卡，不可退款，不可转赠;\n3.如您因特殊原因需退款，将按照您使用星途出行时同意的用户协议处理;\n4.余额充值赠送的优惠券仅限在${item.arearname}使用。"

                // Every bound type 3 row replaces the default notice set in initView with one
                // that adds the area line, so the last bound type 3 row decides the text.
                findViewById<TextView>(R.id.rechara_rechargenotice_tv).setText(noticeContent)
            }


            // Styling is set in both branches because rows are recycled and would otherwise keep
            // the old row's look.
            if (helper.layoutPosition == selectedPosition) {
                helper.itemView.findViewById<TextView>(R.id.tv_recharge_money).isSelected = true
                helper.itemView.findViewById<TextView>(R.id.tv_description).isSelected = true
                helper.itemView.findViewById<RelativeLayout>(R.id.ll_content).background = this@RechargeActivity.loadDrawable(R.drawable.shape_item_recharge_money_selected)
            } else {
                helper.itemView.findViewById<TextView>(R.id.tv_recharge_money).isSelected = false
                helper.itemView.findViewById<TextView>(R.id.tv_description).isSelected = false
                helper.itemView.findViewById<RelativeLayout>(R.id.ll_content).background = this@RechargeActivity.loadDrawable(R.drawable.shape_item_recharge_money_normal)
            }
        }

        // Rebinds every row so the old selection is drawn as normal and the new one as selected.
        fun selectPosition(position: Int) {
            selectedPosition = position
            notifyDataSetChanged()
        }

    }

    /**
     * Built while the activity is constructed on the main thread, so its messages are handled on
     * the main thread, where Toast and finish can run.
     */
    private val payHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == payMessageWhat) {
                // payV2 returns a map of result fields, which PayResult wraps to read
                // resultStatus.
                val result = PayResult(msg.obj as Map<String, String>)
                result.result
                val resultStatus = result.resultStatus

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(
                        this@RechargeActivity, "支付成功", Toast.LENGTH_SHORT
                    ).show()


                    // Only success closes the screen, and a failure leaves it open so the user can
                    // try again.
                    finish()
                } else {
                    Toast.makeText(
                        this@RechargeActivity, "支付失败", Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge
    }



    @SuppressLint("SetTextI18n")
    override fun initView() {
        initTitleBar(toolbar, true, "钱包充值")
        msgApi = WXAPIFactory.createWXAPI(this, null);

        // Two columns, with a spacing of 35 between cells and no spacing on the outer edges.
        rec_recharge.layoutManager = GridLayoutManager(this, 2)
        rec_recharge.addItemDecoration(GridSpacingItemDecoration(2, 35, false))
        rec_recharge.adapter = mAdapter

        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                mAdapter.selectPosition(position)
            }
        })

        val agreementText = SpannableString("点击立即充值，即表示已阅读并同意《星途支付协议》")
        // The agreement text is 24 characters and the title in brackets starts at index 16, so the
        // span from 16 to 24 colours the bracketed title through the end of the string.
        agreementText.setSpan(ForegroundColorSpan(Color.argb(255, 1, 169, 255)), 16, 24, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        tv_pay_pro.text = agreementText;

        tv_pay_pro.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                ActivityLauncher.startActivity(this@RechargeActivity,MwebViewActivity::class.java, Pair<String, Any>("url", ApiEndpoints.paymentAgreementUrl))
            }

        })

        // onRapidClick is empty, so taps the listener reports as fast are dropped instead of
        // creating another order.
        btn_recharge.setOnClickListener(object  : MainActivity.DebouncedClickListener(3000){

            override fun onValidClick(v: View) {
                // 1 means WeChat and 2 means Alipay, and any other value creates no order.
                val payType = findViewById<SelectPayType>(R.id.select_pay_type).getPoint()

                if (payType == 1) { //微信支付
                    // Checked before any order is created, so no server order is made when WeChat
                    // cannot open.
                    if (!msgApi.isWXAppInstalled) {
                        Toast.makeText(this@RechargeActivity, "请先安装微信后再支付", Toast.LENGTH_SHORT).show()

                        return
                    }
                }

                // An empty list means prices have not loaded or none exist for the area, so there
                // is nothing to charge.
                if (!(mAdapter.data.size == 0)) {
                    val type = mAdapter.data.get(mAdapter.selectedPosition).type
                    // The charged sum depends on the row type, for example a type 3 row with
                    // volumeAmount 100 sends "100", and a row of any other type sends "0".
                    val money = if (type == 1) {
                        mAdapter.data.get(mAdapter.selectedPosition).amount
                    } else if (type == 3) {
                        mAdapter.data.get(mAdapter.selectedPosition).volumeAmount
                    } else {
                        0
                    }
                    if (payType == 1) {
                        //微信支付生成订单
                        requestWxPay(money.toString(), 0, payType)
                    } else if (payType == 2) {
                        //支付宝支付生成订单
                        requestAliPay(money.toString(), 0, payType)
                    }

                } else {
                    Toast.makeText(this@RechargeActivity, "请选择充值金额", Toast.LENGTH_SHORT).show()
                }

            }

            override fun onRapidClick() {}
        })


        // Kept in a field so onDestroy can reach the same callback the price request was given.
        priceCallback = PriceListCallback(this, true)
        // The area code comes from App.adcode first, then the last AMap location; a failed fix
        // sends "0". Location is stopped after the first callback, so the price list is requested
        // once.
        SingleLocationHelper.startLocation(this, { location ->
            if (location.errorCode == 0) {
                var adCode = "";
                if (App.adcode != null) {
                    adCode = App.adcode!!;
                }
                else if (App.aMapLocation != null) {
                    adCode = App.aMapLocation!!.adCode;
                }
                TripApi().getRechargePrice(this@RechargeActivity, adCode, priceCallback)
            } else {
                TripApi().getRechargePrice(this@RechargeActivity, "0", priceCallback)
            }
            SingleLocationHelper.stopLocation()
        })



        val content =
            "尊敬的用户，为了让您更好地使用充值服务，在充值之前请您阅读以下说明:\n1.请您根据本人骑行频率选择充值金额，避免充值过多;\n2.余额仅可用于支付骑行订单，不可用于支付押金、购买骑行卡，不可退款，不可转赠;\n3.如您因特殊原因需退款，将按照您使用星途出行时同意的用户协议处理;"

        // This runs after location starts, and the price list arrives later, so any type 3 row
        // bound afterwards replaces this text.
        findViewById<TextView>(R.id.rechara_rechargenotice_tv).setText(content)
    }

    //微信充值
    private fun requestWxPay(
        money: String,
        couponid: Int, payType: Int
    ) {
        // Both pay paths call the same order endpoint, and only payType and the expected response
        // model differ.
        TripApi().createRechargeOrder(
            this@RechargeActivity,
            money,
            couponid,
            payType,
            object : JsonCallback<HttpResult<WxPayResultNew>>(this@RechargeActivity) {
                override fun onSuccess(response: Response<HttpResult<WxPayResultNew>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null) {
                        // A non-zero code shows nothing here, so the user only sees what
                        // JsonCallback itself reports.
                        if (response.body().code == 0) {
                            val data = response.body().data.data
                            val payReq = PayReq()
                            payReq.appId = data.appid
                            payReq.partnerId = data.partnerid
                            payReq.prepayId = data.prepayid
                            // WeChat app payment expects this fixed package value, and the signed
                            // fields come from the server.
                            payReq.packageValue = "Sign=WXPay"
                            payReq.nonceStr = data.noncestr
                            payReq.timeStamp = data.timestamp
                            payReq.sign = data.sign

                            // This only hands the request to the WeChat app, and this class sees
                            // the outcome only through onCloseEvent.
                            msgApi.sendReq(payReq);

                        }
                    }
                }
            })
    }

    //支付宝充值
    private fun requestAliPay(money: String, couponId: Int, payType: Int) {
        TripApi().createRechargeOrder(
            this@RechargeActivity,
            money,
            couponId,
            payType,
            object : JsonCallback<HttpResult<AliPayResult>>(this@RechargeActivity) {
                override fun onSuccess(response: Response<HttpResult<AliPayResult>>?) {
                    super.onSuccess(response)

                    if (response?.body() != null) {
                        if (response.body().code == 0) {
                            // payV2 blocks until the Alipay flow ends, so it runs on its own
                            // thread and the result is passed back through payHandler.
                            val runnable = Runnable {
                                val alipay = PayTask(this@RechargeActivity)
                                // The order string from the server goes to Alipay, and true asks
                                // the SDK to show its loading screen.
                                val result = alipay.payV2(response.body().data.data, true)
                                val msg = Message()
                                msg.what = payMessageWhat;
                                msg.obj = result
                                payHandler.sendMessage(msg)
                            }
                            val payThread = Thread(runnable)
                            payThread.start()
                        }

                    }
                }
            })
    }

    /**
     * Any PaySuccessEvent posted on the main thread closes the screen, whichever payment path
     * raised it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseEvent(event: PaySuccessEvent) {
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()

        // The price response can arrive after the screen is gone, so the callback is handed a null
        // context here.
        priceCallback?.setContext(null)
    }

    private var priceCallback: JsonCallback<HttpResult<List<GetRechargePrice>>>? = null
    /**
     * Declared inner so onSuccess can fill mAdapter, and the body is only used when data is
     * present and code is 0.
     */
    private inner class PriceListCallback(
        context: Context?,
        canShow: Boolean
    ) : JsonCallback<HttpResult<List<GetRechargePrice>>>(context, canShow) {

        override fun onSuccess(response: Response<HttpResult<List<GetRechargePrice>>>?) {
            super.onSuccess(response)

            if (response?.body() != null && response.body().data != null) {
                if (response.body().code == 0) {
                    // Replaces all rows but keeps selectedPosition, so the highlighted index
                    // carries over to the new list.
                    mAdapter.setList(response.body().data)
                }
            }
        }
    }
}
