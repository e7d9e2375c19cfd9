/*
 * Sells no-deposit riding cards. initView shows a collapsible explanation and loads the card list
 * for the current area code into a selectable list. The buy button sends the selected card id and
 * payment type to the server. The server's reply holds a JSON string whose Obj field carries
 * either an Alipay order string or a nested WeChat payment JSON. The Alipay order is paid on a
 * background thread, and its result comes back through payHandler, which posts PaySuccessEvent on
 * success; onPaySuccessEvent closes the screen when that event is delivered.
 */
package com.cylazo.trip.activity.deposit

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.activity.MwebViewActivity
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.MPayResult
import com.cylazo.trip.model.NoDepositCarBean
import com.cylazo.trip.model.WxPayResult
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.PayResult
import com.cylazo.trip.widget.MessageDialog
import com.cylazo.trip.widget.SelectPayType

import app.config.ApiEndpoints
import app.events.PaySuccessEvent
import app.request2.TripApi

import logging.Logger

import com.tencent.mm.opensdk.modelpay.PayReq

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import launcher.ActivityLauncher

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NoDepositCarBuyActivity : BaseActivity() {

    /**
     * False means the next tap on the explanation row shows the text; each tap flips it after
     * setting the visibility.
     */
    var explainVisible = false // 卡片说明显示状态

    /**
     * The Message.what value the payment thread sets and payHandler matches, so only Alipay
     * results are parsed.
     */
    private val payMessageWhat = 1 //支付

    /**
     * Created during construction on the thread that builds the activity, so handleMessage runs
     * there rather than on the payment thread that calls sendMessage.
     */
    @SuppressLint("HandlerLeak")
    private val payHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                payMessageWhat -> {
                    // msg.obj is the map returned by PayTask.payV2 in the Alipay branch of the buy
                    // callback.
                    @Suppress("UNCHECKED_CAST")
                    // 支付宝返回的支付结果
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    // 获取交易状态码
                    payResult.parseResult()
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.resultStatus, "9000")) {
                        Toast.makeText(
                            this@NoDepositCarBuyActivity, "支付成功", Toast.LENGTH_SHORT
                        ).show()
                        // Received by onPaySuccessEvent, which finishes this screen; a failed
                        // status only shows a toast and leaves the screen open.
                        EventBus.getDefault().post(PaySuccessEvent())
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        Toast.makeText(this@NoDepositCarBuyActivity, "支付失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Set in initView before any click can reach the buy button; it checks whether WeChat is
     * installed and sends the PayReq. No app id is passed when it is created.
     */
    lateinit var msgApi: IWXAPI

    override fun getLayoutId(): Int {
        return R.layout.activity_nodepositcar_buy
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val mToolbar: Toolbar = findViewById(R.id.toolbar)
        initTitleBar(
            toolbar = mToolbar,
            isShowBack = true,
            title = "免押金骑行卡",
            rightText = ""
        )

        val tvCardExplain: TextView = findViewById(R.id.nodepositcarbuy_cardexplain_tv)
        tvCardExplain.text = " • 免押金骑行卡是为了保障正式用户的使用权益所采用的会员制服务;\n" +
                " • 凡购买了免押金骑行卡的用户即属于示例单车正式用户,可享受免去支付额外的租车使用押金的服务;\n" +
                " • 不同类型的免押金骑行卡对应的免押金天数(次数)不同;\n" +
                " • 免押金骑行卡有效期从支付成功的当天开始计算,购买成功后可到我的钱包--押金 查看有效期;\n" +
                " • 免押金骑行卡超过有效期后,需再次购买才能继续用车,否则无法用车;"


        val llOpenCardExplain: LinearLayout = findViewById(R.id.nodepositcarbuy_opencardexplain_ly)
        llOpenCardExplain.setOnClickListener {
            if (!explainVisible) {
                tvCardExplain.visibility = View.VISIBLE
            } else {
                tvCardExplain.visibility = View.GONE
            }
            explainVisible = !explainVisible
        }

        //实例化IWXAPI
        msgApi = WXAPIFactory.createWXAPI(this, null)

        // Keeps the selected row inside the adapter; the buy button reads selectedPosition from
        // here to pick the card id.
        val mAdapter = object : BaseQuickAdapter<NoDepositCarBean, BaseViewHolder>(R.layout.item_buynodepositcar_detail) {


            // Starts at 0, so with three cards and no tap the buy button purchases the card at
            // index 0.
            var selectedPosition = 0

            fun selectPosition(position: Int) {
                selectedPosition = position
                // Rebinds every row so the old selection loses its selected background as the new
                // one gains it.
                notifyDataSetChanged()
            }

            override fun convert(helper: BaseViewHolder, item: NoDepositCarBean) {
                helper.setText(R.id.tv_nodepositcar_validity, item.name)
                    ?.setText(R.id.tv_nodepositcar_price, "${item.feeprice}元")
                    ?.setText(R.id.tv_nodepositcar_original_price, "原价${item.price}元")
                // A feeprice of exactly 0.0 shows the plain price and hides the original price;
                // any other value shows the struck-through original next to feeprice, e.g.
                // feeprice 9.9 and price 19.9 gives "9.9元" and a crossed-out "原价19.9元".
                if (item.feeprice == 0.0){
                    helper.getViewOrNull<TextView>(R.id.tv_nodepositcar_original_price)?.visibility = View.INVISIBLE
                    helper.getViewOrNull<TextView>(R.id.tv_nodepositcar_price)?.text = "${item.price}元"
                }else{
                    helper.getViewOrNull<TextView>(R.id.tv_nodepositcar_original_price)?.visibility = View.VISIBLE
                    helper.getViewOrNull<TextView>(R.id.tv_nodepositcar_original_price)?.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                }
                //图片
                if (helper.layoutPosition == selectedPosition) {
                    // Runs each time the selected row is bound, scrolling the page's ScrollView to
                    // its bottom.
                    findViewById<ScrollView>(R.id.scrollview_nodepositcar_detail).fullScroll(ScrollView.FOCUS_DOWN)
                    helper.getViewOrNull<LinearLayout>(R.id.ll_item_nodepositcar)?.setBackgroundResource(R.mipmap.bg_buy_nodepositcard_selected)
                } else {
                    helper.getViewOrNull<LinearLayout>(R.id.ll_item_nodepositcar)?.setBackgroundResource(R.mipmap.bg_buy_nodepositcard_normal)
                }
            }
        }

        val recBuyNodepositCar: RecyclerView = findViewById(R.id.rec_nodepositcar_detail)
        recBuyNodepositCar.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, i ->
            mAdapter.selectPosition(i)
        }

        val tvProtocol: TextView = findViewById(R.id.tv_pay_protocol)
        tvProtocol.setOnClickListener {
            val url = ApiEndpoints.paymentAgreementUrl
            ActivityLauncher.start(this, MwebViewActivity::class.java, "url" to url)
        }

        // Uses App.adcode first, then the located adCode, and an empty string when neither is
        // known.
        var adCode = if (App.adcode != null) {
            App.adcode!!
        } else {
            if (App.aMapLocation != null) App.aMapLocation!!.adCode else ""
        }


        // The callback either fills the list or, for an empty list, blocks the screen with a
        // dialog.
        TripApi().getFeeRidingCards(this, adCode, object : JsonCallback<HttpResult<List<NoDepositCarBean>>>(this) {
            override fun onSuccess(response: Response<HttpResult<List<NoDepositCarBean>>>?) {
                super.onSuccess(response)
                // A null body or null data ends the callback with no message, leaving the list
                // empty; the buy button then shows its empty-list toast.
                response?.body() ?: return
                response.body().data ?: return
                val data = response.body().data
                if (data.size == 0){
                    // Not cancelable, and both buttons finish the activity, so an area with no
                    // cards always leaves this screen.
                    val noRulesAlert = MessageDialog(this@NoDepositCarBuyActivity,"当前区域暂未发布免押金骑行卡。","提示")
                    noRulesAlert.listener = object : MessageDialog.MessageDialogListener{
                        override fun onCancel() {
                            noRulesAlert.dismiss()
                            finish()
                        }

                        override fun onConfirm() {
                            noRulesAlert.dismiss()
                            finish()
                        }

                    }
                    noRulesAlert.setCancelable(false)
                    noRulesAlert.show()
                }else{
                    mAdapter.setNewData(data.toMutableList())
                }
            }

            override fun onError(response: Response<HttpResult<List<NoDepositCarBean>>>?) {
                super.onError(response)
            }
        })
        val btnBuy: Button = findViewById(R.id.btn_buynodepositcar)
        btnBuy.setOnClickListener {
            // Also guards the index lookup below, which would fail on an empty list.
            if (mAdapter.data.size == 0) {
                Toast.makeText(this, "获取骑行卡列表失败", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // A value of 2 takes the Alipay branch; any other value takes the WeChat branch. The
            // WeChat-installed check only applies to 1.
            val selectPayType = findViewById<SelectPayType>(R.id.nodeposit_select_pay_type).getPoint()
            if (selectPayType == 1 && !msgApi.isWXAppInstalled) {
                //提醒用户没有安装微信
                Toast.makeText(this, "请先安装微信后再支付", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Uses the adapter's current selection, which is 0 unless a row was tapped.
            val id = mAdapter.data[mAdapter.selectedPosition].id
            TripApi().buyFeeRidingCard(this, "$id", selectPayType, object : JsonCallback<HttpResult<String>>(this) {
                override fun onSuccess(response: Response<HttpResult<String>>?) {
                    super.onSuccess(response)
                    response?.body() ?: return
                    // Any non-zero code, or a null body, ends here without feedback to the user.
                    if (response.body().code == 0) {
                        // data is itself a JSON string; its Obj field is used as is for Alipay and
                        // parsed again for WeChat.
                        val mPayResult = Gson().fromJson(response.body().data, MPayResult::class.java)
                        when (selectPayType) {
                            2 -> {//支付宝
                                val payInfo = mPayResult.Obj
                                Logger.log(payInfo)
                                // payV2 returns only when the payment flow ends, so it runs on a
                                // new thread and the result map goes back through payHandler.
                                val runnable = Runnable {
                                    // 构造PayTask 对象
                                    val alipay = PayTask(this@NoDepositCarBuyActivity)
                                    // 调用支付接口，获取支付结果
                                    val result = alipay.payV2(payInfo, true)
                                    val msg = Message()
                                    msg.what = payMessageWhat
                                    msg.obj = result
                                    payHandler.sendMessage(msg)
                                }
                                // 异步调用
                                val payThread = Thread(runnable)
                                payThread.start()
                            }
                            else -> {//微信
                                val req = PayReq()
                                // Copies the server's signed fields into the request field by
                                // field.
                                val mWxResult = Gson().fromJson(mPayResult.Obj, WxPayResult::class.java)
                                req.appId = mWxResult.appid
                                req.partnerId = mWxResult.partnerid
                                req.prepayId = mWxResult.prepayid
                                // Fixed package value set locally rather than taken from the
                                // server reply.
                                req.packageValue = "Sign=WXPay"
                                req.nonceStr = mWxResult.noncestr
                                req.timeStamp = mWxResult.timestamp
                                req.sign = mWxResult.sign

                                // The WeChat result is not handled in this activity; only the
                                // Alipay path posts PaySuccessEvent here.
                                msgApi.sendReq(req)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Runs on the main thread, since it finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaySuccessEvent(event: PaySuccessEvent) {
        finish()
    }

    private fun loadCardData() {}
}
