/*
 * Robolectric tests of the wallet screens against the TripBackend test backend. Each test starts
 * from freshWorld and loggedInRider, which leave a rider with a balance of 20. The tests drive the
 * real activities by clicks and follow(), waiting with awaitMain or passTime for the backend's
 * answers. Top-ups go through the PayTask stub, which answers unpaid unless told otherwise, and
 * are credited only when a test calls confirmPayment. WeChat's answer is built as the intent
 * WXPayEntryActivity receives.
 */
package com.cylazo.trip

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.config.ApiEndpoints
import backend.TripBackend
import backend.confirmPayment
import backend.creditBalance
import backend.standardPrices
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cylazo.trip.activity.MyCouponActivity
import com.cylazo.trip.activity.MyWalletActivity
import com.cylazo.trip.activity.RechargeActivity
import com.cylazo.trip.activity.TransactionDetailsActivity
import com.cylazo.trip.activity.ridingcard.MyRidingCardActivity
import com.cylazo.trip.model.TransactionDetail
import com.cylazo.trip.widget.NoBalanceDialog
import com.cylazo.trip.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.android.synthetic.main.activity_my_coupon.*
import kotlinx.android.synthetic.main.activity_my_wallet.*
import kotlinx.android.synthetic.main.activity_recharge.*
import kotlinx.android.synthetic.main.activity_transaction_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * Goes through the main screen's wallet row rather than launching MyWalletActivity directly,
     * so each test also covers that the row opens it.
     */
    private fun openWallet(): MyWalletActivity {
        val main = startApp()
        main.findViewById<View>(R.id.rl_wallet).performClick()
        return follow(main, MyWalletActivity::class.java)
    }

    /**
     * Gives -1 when no adapter is set, so a wait for a given count does not pass on a list that
     * was never filled.
     */
    private fun RecyclerView.count() = adapter?.itemCount ?: -1

    @Test
    fun theWalletShowsBalanceGiftAndDepositAndOpensItsScreens() {
        freshWorld()
        val rider = loggedInRider()
        // The balance of 20, plus the 30 paid, plus the 2 given, makes the ¥52.0 awaited below.
        TripBackend.creditBalance(rider.account, standardPrices(HERE_AREA)[1]) // 30 and 2 given
        val wallet = openWallet()
        awaitMain { wallet.tv_balance.text == "¥52.0" }
        assertEquals("(赠送：¥2.0)", wallet.tv_balance_description.text)
        assertEquals("已缴纳押金", wallet.tv_deposit.text)
        assertEquals(View.VISIBLE, wallet.mywalleta_buyridingcard_rl.visibility)
        // Each click starts one activity, and nextStartedActivity takes it off the queue, so each
        // row is checked in turn against the screen it should open.
        for ((row, screen) in listOf<Pair<View, Class<*>>>(wallet.rl_recharge to RechargeActivity::class.java,
                wallet.rl_coupon to MyCouponActivity::class.java, wallet.findViewById<View>(R.id.tv_right) to TransactionDetailsActivity::class.java,
                wallet.mywalleta_myridingcard_rl to MyRidingCardActivity::class.java)) {
            row.performClick()
            assertEquals(screen.name, shadowOf(wallet).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun aTopUpStaysUnpaidUntilAlipayPaysAndTheBackendCreditsIt() {
        freshWorld()
        val rider = loggedInRider()
        val wallet = openWallet()
        awaitMain { wallet.tv_balance.text == "¥20.0" }
        wallet.rl_recharge.performClick()
        val recharge = follow(wallet, RechargeActivity::class.java)
        awaitMain { recharge.rec_recharge.count() == 5 }
        // With WeChat chosen, the app refuses before any order is made, as the toast and the zero
        // recharge calls show.
        recharge.findViewById<View>(R.id.ll_wx_pay).performClick()
        recharge.btn_recharge.performClick()
        assertEquals("请先安装微信后再支付", ShadowToast.getTextOfLatestToast())
        assertEquals(0, TripBackend.calls.count { it.path == ApiEndpoints.rechargePath })

        recharge.findViewById<View>(R.id.rl_ali_pay).performClick()
        // Position 1 is the 30 option, as the amount sent below shows.
        recharge.rec_recharge.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Thread.sleep(3100) // the button takes one tap in more than 3 s
        recharge.btn_recharge.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "支付失败" }
        // The order is posted even though the PayTask stub answered 6001. The Alipay choice goes
        // out as paytype 2, and the balance stays 20 until the backend confirms a payment.
        val order = TripBackend.lastCall(ApiEndpoints.rechargePath)
        assertEquals(listOf("30", "0", "2", HERE_AREA), listOf("amount", "recharge", "paytype", "areaid").map { order.param(it) })
        assertEquals(20.0, TripBackend.users[rider.account]!!.amount, 0.0)
        assertFalse(recharge.isFinishing)

        Thread.sleep(3100)
        // Makes only the next payV2 answer 9000, so this second tap pays.
        PayTask.answerNextPaid()
        recharge.btn_recharge.performClick()
        awaitMain { recharge.isFinishing }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        // Crediting is the backend's step, not the app's: confirmPayment adds the 30 and the 2,
        // and resuming the wallet reloads the balance to ¥52.0.
        TripBackend.confirmPayment(rider.account)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(wallet)
        awaitMain { wallet.tv_balance.text == "¥52.0" }
    }

    @Test
    fun theStatementIsEmptyForANewRiderAndPagesByTime() {
        freshWorld()
        val rider = loggedInRider()
        val wallet = openWallet()
        wallet.findViewById<View>(R.id.tv_right).performClick()
        val empty = follow(wallet, TransactionDetailsActivity::class.java)
        awaitMain { TripBackend.calls.any { it.path == ApiEndpoints.rechargeDetailPath } }
        passTime(500)
        assertEquals(0, (empty.rec_transaction_detail.adapter as BaseQuickAdapter<*, *>).data.size)

        val hourAgo = System.currentTimeMillis() - 3600_000
        // Nine credits at the first price, each a minute older than the one before: the first is
        // an hour ago and the ninth is 8 minutes before that.
        repeat(9) { TripBackend.creditBalance(rider.account, standardPrices(HERE_AREA)[0], 1, hourAgo - it * 60_000L) }
        wallet.findViewById<View>(R.id.tv_right).performClick()
        val details = follow(wallet, TransactionDetailsActivity::class.java)
        @Suppress("UNCHECKED_CAST")
        val adapter = details.rec_transaction_detail.adapter as BaseQuickAdapter<TransactionDetail, *>
        // The first page holds 8 rows, and loading more brings in the ninth.
        awaitMain { adapter.data.size == 8 }
        adapter.loadMoreModule.loadMoreToLoading()
        awaitMain { adapter.data.size == 9 }
        // The next page is requested by time: its etime is the rechargetime of the last row
        // already shown, at index 7.
        assertEquals(adapter.data[7].rechargetime, TripBackend.lastCall(ApiEndpoints.rechargeDetailPath).param("etime"))
        val row = details.rec_transaction_detail.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 is the newest credit, the one from an hour ago.
        assertEquals(listOf("余额充值", "+10元", "微信支付"), listOf(R.id.tv_transaction_name, R.id.tv_money, R.id.tv_payment_method)
            .map { row.findViewById<android.widget.TextView>(it).text.toString() })
    }

    @Test
    fun couponsAreEmptyUntilATopUpGivesThem() {
        freshWorld()
        val rider = loggedInRider()
        val wallet = openWallet()
        wallet.rl_coupon.performClick()
        val none = follow(wallet, MyCouponActivity::class.java)
        awaitMain { TripBackend.calls.any { it.path == ApiEndpoints.myCouponPath } }
        passTime(500)
        // The adapter counts its empty view as one item while its data list is empty, which is why
        // this count is 1 and the data size below is 0.
        assertEquals(1, none.mucoupona_rv.count()) // the empty view
        assertEquals(0, (none.mucoupona_rv.adapter as BaseQuickAdapter<*, *>).data.size)

        TripBackend.creditBalance(rider.account, standardPrices(HERE_AREA)[4]) // 20 with two 3元 coupons
        wallet.rl_coupon.performClick()
        val two = follow(wallet, MyCouponActivity::class.java)
        awaitMain { (two.mucoupona_rv.adapter as BaseQuickAdapter<*, *>).data.size == 2 }
        val row = two.mucoupona_rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("3元", row.findViewById<android.widget.TextView>(R.id.mycoupona_couponfee_tv).text)
    }

    @Test
    fun aScanWithTooLittleBalanceOffersTheTopUp() {
        freshWorld()
        TripBackend.addBike("100001", HERE_LAT + 0.001, HERE_LNG + 0.001, HERE_AREA)
        // The rider is stored with no balance both in the backend and as the app's saved user, so
        // the two agree on 0.
        loggedInRider().copy(amount = 0.0).also { TripBackend.users[it.account] = it; App.saveUserInfo(it) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        wxScoreFlag = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        passTime(1000)
        // Clears the activities started while the main screen set up, so the next one taken is the
        // one the scan button starts.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.img_scan_code).performClick()
        awaitStarted(main)
        val scan = shadowOf(main).nextStartedActivityForResult
        // The scanned link carries id 100001, the bike placed above. With a balance of 0 the app
        // answers with NoBalanceDialog, and tapping its message opens the top-up screen.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "https://www.bikeshare.example/wel.html?id=100001"))
        awaitMain { ShadowDialog.getLatestDialog() is NoBalanceDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.view_nobalancedialog_message_tv).performClick()
        assertEquals(RechargeActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    /** The intent WeChat sends back to the app's WXPayEntryActivity after a payment. */
    private fun weChatAnswer(errCode: Int): Intent {
        val content = "weixin://sendresp?appid=" + backend.WX_APP_ID
        val intent = Intent(InstrumentationRegistry.getInstrumentation().targetContext, WXPayEntryActivity::class.java)
        val bundle = android.os.Bundle()
        // PayResp writes its fields, errCode among them, into the bundle that becomes the intent's
        // extras.
        PayResp().apply { this.errCode = errCode }.toBundle(bundle)
        return intent.putExtras(bundle)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0x28000000)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
    }

    @Test
    fun weChatsAnswerIsReadAsPaidCancelledOrFailed() {
        freshWorld()
        loggedInRider()
        val recharge = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        // Paid comes last because the top-up screen stays finishing once it starts to finish, and
        // the earlier cases check that it has not.
        for ((code, toast) in listOf(-2 to "取消支付成功", -1 to "微信支付异常", 0 to "支付成功")) {
            val result = Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatAnswer(code)).setup().get()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assert(result.isFinishing)
            // Only a paid answer finishes the top-up screen opened at the start; cancel and
            // failure leave it open.
            assertEquals(code == 0, recharge.isFinishing)
        }
    }
}
