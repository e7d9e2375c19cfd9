/*
 * Shows the user's wallet: the combined balance, the riding card count and a deposit status line,
 * plus rows that open the recharge, coupon, transaction, riding card and auto-renew screens. Each
 * onResume sends two independent requests. The wallet request fills the views and binds a deposit
 * click handler to that response's data. The riding card request looks for an unexpired card of
 * type 1 and keeps it in depositCar, which the handler reads when tapped, so that branch depends
 * on the second request having finished. A refund in progress triggers a third request whose
 * result picks the screen to open.
 */
package com.cylazo.trip.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.request2.TripApi
import com.sylelin.library.base.HttpResult
import com.lzy.okgo.model.Response
import com.tencent.bugly.crashreport.BuglyLog
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.activity.deposit.DepositRechargeActivity
import com.cylazo.trip.activity.ridingcard.AutoChargeActivity
import com.cylazo.trip.activity.ridingcard.MyRidingCardActivity
import com.cylazo.trip.activity.ridingcard.MyRidingCardDetailActivity
import com.cylazo.trip.activity.ridingcard.RidingCardBuyActivity
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.MyDepositCarBean
import com.cylazo.trip.model.MyWallet
import com.cylazo.trip.model.ReturnDepositInfoBean
import util.TimeUtils
import com.cylazo.trip.utils.JsonCallback
import launcher.ActivityLauncher
import kotlinx.android.synthetic.main.activity_my_wallet.*
import java.math.BigDecimal
import java.util.ArrayList

class MyWalletActivity : BaseActivity() {

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initTitleBar(toolbar, true, "我的钱包", "明细")
        mywalleta_buyridingcard_rl.setOnClickListener(clickListener)
        rl_recharge.setOnClickListener(clickListener)
        rl_coupon.setOnClickListener(clickListener)
        tv_right.setOnClickListener(clickListener)
        mywalleta_myridingcard_rl.setOnClickListener(clickListener)
        mywalleta_autocharge_rl.setOnClickListener(clickListener)

    }

    /**
     * This is a property, so it is set at construction, before initView attaches it to the views.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // A null view or an unlisted id does nothing; every target except the card purchase
            // screen opens through ActivityLauncher with no extras.
            when (v?.id) {
                R.id.rl_recharge -> {//充值
                    ActivityLauncher.startActivity(
                        this@MyWalletActivity,
                        RechargeActivity::class.java,
                        arrayOf()
                    )
                }
                R.id.rl_coupon -> {//优惠券列表
                    ActivityLauncher.startActivity(
                        this@MyWalletActivity,
                        MyCouponActivity::class.java,
                        arrayOf()
                    )
                }
                R.id.tv_right -> {//交易记录
                    ActivityLauncher.startActivity(
                        this@MyWalletActivity,
                        TransactionDetailsActivity::class.java,
                        arrayOf()
                    )
                }

                R.id.mywalleta_buyridingcard_rl -> {//购买骑行卡
                    val intent = Intent(this@MyWalletActivity, RidingCardBuyActivity::class.java)
                    startActivity(intent)
                }
                R.id.mywalleta_myridingcard_rl -> {//我的骑行卡
                    ActivityLauncher.startActivity(
                        this@MyWalletActivity,
                        MyRidingCardActivity::class.java,
                        arrayOf()
                    )
                }
                R.id.mywalleta_autocharge_rl -> {//自动续费
                    ActivityLauncher.startActivity(this@MyWalletActivity, AutoChargeActivity::class.java, arrayOf())
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_wallet
    }

    /**
     * Both requests run on every resume, so returning from a recharge, purchase or refund screen
     * shows fresh figures; the two are not ordered relative to each other.
     */
    override fun onResume() {
        super.onResume()
        loadWallet()
        fetchDepositCars()
    }

    /**
     * Adds through BigDecimal built from each Double's string form, so 0.1 and 0.2 give 0.3 rather
     * than the plain Double sum 0.30000000000000004; the result is converted back to Double.
     */
    fun addAmounts(amount1: Double, amount2: Double): Double {
        val bigDecimal1 = BigDecimal(amount1.toString())//Double类型先转为String再传入Decimal参数创建
        val bigDecimal2 = BigDecimal(amount2.toString())
        return bigDecimal1.add(bigDecimal2).toDouble()
    }

    /**
     * Kept as a field only so onDestroy can detach the activity from it; the other requests'
     * callbacks are not stored.
     */
    var walletCallback: JsonCallback<HttpResult<MyWallet>>? = null
    private fun loadWallet() {
        walletCallback = WalletCallback(this, true)
        // A stored App.adcode takes priority; the location's adCode is used only when it is null.
        var adCode = ""
        if (App.adcode != null) {
            adCode = App.adcode!!
        } else if (App.aMapLocation != null) {
            adCode = App.aMapLocation!!.adCode
        }
        TripApi().getCoinPurse(this, adCode, walletCallback)
    }

    inner class WalletCallback(context: Context?, canShow: Boolean) :
        JsonCallback<HttpResult<MyWallet>>(context, canShow) {
        @SuppressLint("SetTextI18n")
        override fun onSuccess(response: Response<HttpResult<MyWallet>>?) {
            super.onSuccess(response)
            val data = response?.body()?.data
            if (data != null) {
                var responseString = data.toString()
                BuglyLog.d("buglylog", "responsedata$responseString")
                // This code only ever makes the purchase row visible; when cardActivity is false
                // the row keeps whatever visibility it already had.
                if (data.cardActivity) {
                    mywalleta_buyridingcard_rl.visibility = View.VISIBLE
                }
                mywalleta_myridingcardcount_tv.text = "" + data.ridingcard + "张"
                // Shows paid plus gift balance: balance 10.5 and givebalance 2.0 display as ¥12.5,
                // with the gift part repeated in the line below.
                tv_balance.text = "¥${addAmounts(data.balance, data.givebalance)}"
                tv_balance_description.text = "(赠送：¥${data.givebalance})"

                // The checks run in this order and the first match wins, so a riding card outranks
                // every credit or pay-score state, and zhimacreditstate 2 outranks wxpayscorestate
                // 1; with no match the label is empty.
                var depositText = if (data.hasridingcard) {//用骑行卡免单
                    "骑行卡免押"
                } else if (data.zhimacreditstate == 2) {//用芝麻信用免单
                    "芝麻信用免押"
                } else if (data.wxpayscorestate == 1) {//微信支付分免单
                    "微信支付分免押"
                } else if (data.zhimacreditstate == 1) {
                    "芝麻授权中"
                } else if (data.deposit == 0 || data.deposit == 3) {//未缴纳
                    "去缴纳"
                } else if (data.deposit == 2) {//退押金中
                    "退押金中"
                } else {
                    ""
                }
                // Applied after the chain, so deposit 1 replaces every label above, including the
                // riding card one.
                if (data.deposit == 1) {//已缴纳
                    depositText = "已缴纳押金"
                }
                tv_deposit.text = depositText
                // A new listener is bound on each response, so a tap acts on the latest wallet
                // data.
                rl_deposit_recharge.setOnClickListener(DepositClickListener(data))

                //更新本地数据
                val userInfo = App.userInfo
                // The local copy takes depositstate, not the deposit field used for the label; if
                // App.userInfo is null, nothing is stored.
                userInfo?.deposit = data.depositstate
                App.userInfo = userInfo
            }
        }

        /**
         * The branch order matters: hasridingcard first, then deposit 1, then the credit and
         * pay-score states, and only then deposit 0, 3 and 2. For example, zhimacreditstate 1
         * opens the recharge screen even when deposit is 0.
         */
        inner class DepositClickListener(val wallet: MyWallet) : View.OnClickListener {
            override fun onClick(v: View?) {
                if (wallet.hasridingcard) {//用骑行卡免单
                    // depositCar is filled by fetchDepositCars, which runs alongside the wallet
                    // request; a tap before it returns, or when it found no unexpired type 1 card,
                    // ends at this toast.
                    if (depositCar == null) {
                        val toast = Toast.makeText(
                            this@MyWalletActivity, "获取免押金骑行卡信息失败",
                            Toast.LENGTH_SHORT
                        );
                        toast.show();
                        return
                    }
                    val intent =
                        Intent(this@MyWalletActivity, MyRidingCardDetailActivity::class.java)
                    intent.putExtra("key_currentridingcard", depositCar)
                    startActivity(intent)
                } else {
                    if (wallet.deposit == 1) {//已缴纳   退押金
                        // When refunds are not allowed the tap does nothing.
                        if (wallet.isallowdepositrefund) {//是否允许退押金
                            ActivityLauncher.startActivity(
                                this@MyWalletActivity,
                                ReturnThedepositMoneyActivity::class.java,
                                arrayOf()
                            )
                        }
                    } else if (wallet.zhimacreditstate == 1) {//未缴纳
                        ActivityLauncher.startActivity(
                            this@MyWalletActivity,
                            DepositRechargeActivity::class.java,
                            arrayOf()
                        )
                    } else if (wallet.wxpayscorestate == 1) {//微信支付分免单

                    } else if (wallet.deposit == 0) {//未缴纳
                        // Opens recharge only when zhimacreditstate is 0; with deposit 0 and any
                        // other credit state the tap has no effect.
                        if (wallet.zhimacreditstate == 0 && !wallet.hasridingcard) {
                            ActivityLauncher.startActivity(
                                this@MyWalletActivity,
                                DepositRechargeActivity::class.java,
                                arrayOf()
                            )
                        }
                    } else if (wallet.deposit == 3) {//未缴纳
                        // Matches the label chain, where zhimacreditstate 2 is shown as a
                        // credit-based exemption, so nothing opens; any other state goes to
                        // recharge.
                        if (wallet.zhimacreditstate == 2) {

                        } else {
                            ActivityLauncher.startActivity(
                                this@MyWalletActivity,
                                DepositRechargeActivity::class.java,
                                arrayOf()
                            )
                        }
                    } else if (wallet.deposit == 2) {//退押金中
                        // The screen to open depends on the refund's current state, so that state
                        // is fetched at tap time instead of being taken from the wallet data.
                        fetchReturnDeposit()
                    }
                }
            }
        }
    }

    private fun fetchReturnDeposit() {
        TripApi().getReturnDepositInfo(this, object : JsonCallback<HttpResult<ReturnDepositInfoBean>>(this) {
            override fun onSuccess(response: Response<HttpResult<ReturnDepositInfoBean>>?) {
                super.onSuccess(response)
                // Only a body code of 0 with non-null data opens a screen; any other outcome
                // leaves the user here.
                if (response?.body()?.code == 0) {//成功
                    val depositInfoBean = response.body().data
                    if (depositInfoBean != null) {
                        // Return state 5 goes to the manual refund screen; every other state opens
                        // the progress screen, with the fetched bean passed whole under
                        // key_returndeposit.
                        if (depositInfoBean.returnstate == 5) {
                            ActivityLauncher.startActivity(
                                this@MyWalletActivity,
                                ManualReturnDepositActivity::class.java,
                                arrayOf()
                            )
                        } else {
                            val intent = Intent(
                                this@MyWalletActivity,
                                ReturnDepositProgressActivity::class.java
                            )
                            intent.putExtra(
                                "key_returndeposit",
                                depositInfoBean
                            )
                            startActivity(intent)
                        }
                    }
                }
            }
        })
    }

    /**
     * Set by fetchDepositCars and read by DepositClickListener to open the detail screen of the
     * card that covers the deposit.
     */
    private var depositCar: MyDepositCarBean? = null
    private fun fetchDepositCars() {
        //获取骑行卡列表
        TripApi().getMyRidingCards(this, object :
            JsonCallback<HttpResult<ArrayList<MyDepositCarBean>>>(this) {
            override fun onSuccess(response: Response<HttpResult<ArrayList<MyDepositCarBean>>>?) {
                super.onSuccess(response)
                val data = response?.body()?.data
                if (data != null) {
                    // The loop does not stop at a match, so when several unexpired type 1 cards
                    // exist the last one in the list is kept.
                    for (item in data) {
                        if (item.type == 1) {//免押车
                            //有效期
                            val expiredTime = TimeUtils.getDateL(item.expiretime)
                            //没有过期
                            if (System.currentTimeMillis() - expiredTime < 0) {
                                depositCar = item
                            }
                        }
                    }
                }
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the activity from the stored wallet callback through setContext(null); the
        // other callbacks in this file are not reached here.
        walletCallback?.setContext(null)
    }
}
