/*
 * Offers the ways to meet the deposit requirement: credit authorization through Alipay, a cash
 * deposit paid through DepositPayDialog, buying a riding card, and a long-term deposit-free
 * recharge. initView asks the server, once per auth type, whether to reveal the credit and cash
 * sections. onResume re-fetches user info and app parameters each time the screen returns. The
 * screen closes itself when refreshed user info makes isRideAllowed hold, when the credit request
 * reports authorization already granted, or when a PaySuccessEvent arrives. Shared state lives in
 * App (appParam, userInfo, adcode, aMapLocation) and in the payDialog field.
 */
package com.cylazo.trip.activity.deposit

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.events.PaySuccessEvent
import app.request2.TripApi
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.isRideAllowed
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.AppParam
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.widget.DepositPayDialog
import kotlinx.android.synthetic.main.activity_deposit_recharge.*
import com.tencent.mm.opensdk.openapi.IWXAPI
import launcher.ActivityLauncher
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URLEncoder

class DepositRechargeActivity : BaseActivity() {
    lateinit var msgApi: IWXAPI
    var payType = 0
    /**
     * Holds the latest cash-deposit dialog so onPaySuccessEvent can dismiss it; stays null until
     * the cash row is first tapped.
     */
    var payDialog: DepositPayDialog? = null
    /**
     * Every DepositPayDialog built here gets type 1, whereas LongDepositFreeActivity passes 2.
     */
    private val dialogType = 1
    override fun getLayoutId(): Int = R.layout.activity_deposit_recharge

    override fun onResume() {
        super.onResume()
        // A dialog is rebuilt only if one was created earlier and is no longer showing, so it
        // picks up the current App.appParam deposit; a dialog still on screen is left alone.
        if (payDialog != null && !payDialog!!.isShowing) {
            payDialog = DepositPayDialog(this, dialogType, App.appParam?.deposit)
        }
        // Both requests are asynchronous and run on every resume, so returning from the
        // authorization or payment app re-checks the user's status.
        refreshUserInfo()
        fetchAppParam()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        initTitleBar(toolbar, true, "押金充值")
        // Each call sends its own area request; the credit and cash sections keep their layout
        // visibility until a response reveals them.
        updateAuthVisibility(ZHIMA_CREDIT)
        updateAuthVisibility(DEPOSIT)
        depositrechargea_zhima_img.setOnClickListener(clickListener)
        depositrechargea_card_rl.setOnClickListener(clickListener)
        depositrechargea_cash_rl.setOnClickListener(clickListener)
        depositrechargea_yongjiu_rl.setOnClickListener(clickListener)
        App.appParam?.let {
            depositrechargea_cashprice_tv.text = "${it.deposit}元"
            // The long-term row is shown when recharge_nodeposit is null or any value other than
            // -1, so only -1 keeps it hidden.
            if (it.recharge_nodeposit == null || it.recharge_nodeposit != -1) {
                depositrechargea_yongjiu_tv.visibility = View.VISIBLE
                depositrechargea_yongjiu_rl.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 更新用户信息
     */
    private fun refreshUserInfo() {
        TripApi().fetchUserInfo(this, object : JsonCallback<HttpResult<UserInfo>>(this) {
            override fun onSuccess(response: Response<HttpResult<UserInfo>>?) {
                super.onSuccess(response)
                // A null body, a non-zero code or null data leaves the stored user untouched.
                if (response?.body() != null) {
                    if (response.body().code == 0) {
                        response.body().data?.let {
                            // copy overwrites only these fields of the stored user; if
                            // App.userInfo is null, copy yields null and null is passed to
                            // saveUserInfo.
                            val user = App.userInfo?.copy(
                                uid = it.uid,
                                account = it.account,
                                deposit = it.deposit,
                                certify = it.certify,
                                amount = it.amount,
                                totalmile = it.totalmile,
                                hasridingcard = it.hasridingcard,
                                zhimacreditstate = it.zhimacreditstate,
                                wxpayscorestate = it.wxpayscorestate
                            )
                            App.saveUserInfo(user)
                            // Closing here means the refreshed status already satisfies
                            // isRideAllowed, so this screen has nothing left to do.
                            if (App.userInfo != null && isRideAllowed) {
                                finish()
                            }
                        }
                    }
                }
            }
        })
    }

    private fun fetchAppParam() {
        TripApi().getAppParam(this, "", "", object : JsonCallback<HttpResult<AppParam>>(this) {
            override fun onSuccess(response: Response<HttpResult<AppParam>>?) {
                super.onSuccess(response)
                val result = response?.body()
                if (result != null) {
                    // A non-zero code keeps the previous App.appParam, while code 0 replaces it
                    // even when data is null.
                    if (result.code == 0) {
                        App.appParam = result.data
                    }
                }
            }
        })
    }

    private fun updateAuthVisibility(authType: String?) {
        // Uses App.adcode first, then the last location's adCode; if neither exists, the request
        // is still sent with an empty adcode.
        var adcode = ""
        if (App.adcode != null) {
            adcode = App.adcode!!
        } else {
            if (App.aMapLocation != null) {
                adcode = App.aMapLocation!!.adCode
            }
        }
        TripApi().getAreaGrayLevel(this, adcode, authType, object : JsonCallback<HttpResult<Boolean>>(this) {
            override fun onSuccess(response: Response<HttpResult<Boolean>>?) {
                super.onSuccess(response)
                if (response?.body() != null) {
                    val visibilityFlag = response.body().data
                    if (visibilityFlag != null) {
                        val codeValue = response.body().code
                        // A section is revealed when the flag is false or the code is -1, for
                        // example data=false with code 0 reveals the cash section for DEPOSIT.
                        // data=true with code 0 reveals nothing, and null data reveals nothing
                        // whatever the code.
                        if (!visibilityFlag || codeValue == -1) {
                            if (authType == ZHIMA_CREDIT) {
                                depositrechargea_zhima_title.visibility = View.VISIBLE
                                depositrechargea_zhima_img.visibility = View.VISIBLE
                            } else if (authType == DEPOSIT) {
                                //押金
                                depositrechargea_cashtitile_tv.visibility = View.VISIBLE
                                depositrechargea_cash_rl.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * 获取授权地址，发起支付宝免押授权
     */
    private fun requestZhimaAuth() {
        TripApi().getZhimaCredit(this, object : JsonCallback<HttpResult<String>>(this) {
            override fun onSuccess(response: Response<HttpResult<String>>?) {
                super.onSuccess(response)
                // Code 0 with non-null data carries the authorization URL.
                if (response != null && response.body() != null && response.body().code == 0
                    && response.body().data != null
                ) {
                    //拉起支付宝
                    launchAlipayAuth(response.body().data.toString())
                }
                // Code 1 is treated as authorization already granted: a toast is shown and the
                // screen closes. Any other code does nothing.
                if (response != null && response.body() != null && response.body().code == 1) {
                    Toast.makeText(this@DepositRechargeActivity, "芝麻信用权限已获取", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        })
    }

    /**
     * 启动支付宝芝麻授权
     */
    private fun launchAlipayAuth(url: String?) {
        if (isAlipayInstalled) {
            val intent = Intent(Intent.ACTION_VIEW)
            // The URL is encoded before being set as the url query parameter, so its own '&' and
            // '=' characters cannot split the outer query.
            intent.data = Uri.parse(
                "alipays://platformapi/startapp?appId=20000067&url="
                        + URLEncoder.encode(url)
            )
            startActivity(intent)
        } else {
            AlertDialog.Builder(this)
                .setMessage("是否下载并安装支付宝完成认证?")
                .setPositiveButton("好的") { dialog, which ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://m.alipay.com")
                    startActivity(intent)
                }
                .setNegativeButton("算了", DismissListener)
                .show()
        }
    }

    /**
     * 判断支付宝客户端是否已安装
     *
     * @return true 表示已安装客户端
     */
    private val isAlipayInstalled: Boolean
        private get() {
            val pm = packageManager
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("alipays://")
            val componentsList = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
            return !componentsList.isNullOrEmpty()
        }

    /**
     * A single stateless listener shared by every dialog that uses it.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            //取消弹窗
            dialog.dismiss()
        }
    }

    /**
     * The card and long-term rows start their activities with no extras, and the credit image
     * starts the server authorization request.
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.depositrechargea_card_rl -> ActivityLauncher.start(
                this@DepositRechargeActivity,
                NoDepositCarBuyActivity::class.java,
                emptyArray<Pair<String, Any?>>()
            )
            R.id.depositrechargea_cash_rl -> {
                // Builds a new dialog on each tap so the amount reflects the App.appParam deposit
                // at that moment.
                payDialog = DepositPayDialog(
                    this@DepositRechargeActivity,
                    dialogType,
                    App.appParam?.deposit
                )
                payDialog?.show()
            }
            R.id.depositrechargea_zhima_img -> requestZhimaAuth()
            R.id.depositrechargea_yongjiu_rl -> ActivityLauncher.start(
                this@DepositRechargeActivity,
                LongDepositFreeActivity::class.java,
                emptyArray<Pair<String, Any?>>()
            )
        }
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    /**
     * Dismisses the dialog first if one was ever created, then closes the screen.
     */
    fun onPaySuccessEvent(event: PaySuccessEvent) {
        //关闭支付弹窗并结束页面
        if (payDialog != null) {
            payDialog!!.dismiss()
        }
        finish()
    }

    companion object {
        /**
         * Sent as authType to getAreaGrayLevel; updateAuthVisibility compares against them to pick
         * which section to reveal.
         */
        const val ZHIMA_CREDIT = "zhimacredit"
        const val DEPOSIT = "deposit"
    }
}
