/*
 * Shows the long-term deposit-free recharge offer: the rules text, the recharge_nodeposit price
 * from App.appParam, and a recharge button. The button opens DepositPayDialog for that amount, and
 * the top bar closes the screen.
 */
package com.cylazo.trip.activity.deposit

import android.os.Bundle
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.widget.DepositPayDialog
import kotlinx.android.synthetic.main.activity_long_deposit_free.*

class LongDepositFreeActivity : BaseActivity() {
    var payDialog: DepositPayDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_long_deposit_free
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()

        longdepositfreea_top_rl.setOnClickListener { finish() }
        setTranslucentStatusBar(true)
        longdepositfreea_content_tv.setText(
            ("1.活动期间，完成余额充值，即可获赠永久免押资格。\n" +
                    "2.本活动每个用户仅可参与一次。\n" +
                    "3.充值成功后，充值的余额即刻到账，可在钱包-余额处查看。\n" +
                    "4.余额仅可用于支付骑行订单，不可退款，不能转赠。\n" +
                    "5.本活动最终解释权归示例公司所有。如有疑问，请联系客服：400-000-0000。")
        )
        // When App.appParam or its recharge_nodeposit is null, both this text and the dialog
        // amount contain the literal string "null".
        longdepositfreea_price_tv.setText("${App.appParam?.recharge_nodeposit}元")
        longdepositfreea_recharge_sl.setOnClickListener {
            // Passes type 2 where DepositRechargeActivity passes 1; the amount is read when the
            // button is tapped, not when the view is built.
            payDialog = DepositPayDialog(
                this@LongDepositFreeActivity,
                2,
                App.appParam?.recharge_nodeposit.toString()
            )
            payDialog?.show()
        }
    }
}
