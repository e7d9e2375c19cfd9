/*
 * Drives the deposit, no-deposit card and refund screens against TripBackend. Payments first fail
 * on the client, and the backend's confirmPayment then decides the outcome when a screen resumes
 * or reloads. The tests cover the map's jump to the deposit screen, buying a card, listing owned
 * cards while rows are reused, and asking for a refund, then following or cancelling it. They also
 * cover refusal without a deposit, and the bank-card route with its failed review. freshWorld
 * starts every test, so no backend or local state carries over.
 */
package com.cylazo.trip

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.config.ApiEndpoints
import backend.REFUND_FAILED
import backend.REFUND_NEEDS_BANK_CARD
import backend.TripBackend
import backend.addOwnedCard
import backend.confirmPayment
import backend.markDepositPaid
import backend.refunds
import backend.reviewRefund
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cylazo.trip.activity.ManualReturnDepositActivity
import com.cylazo.trip.activity.MyWalletActivity
import com.cylazo.trip.activity.ReturnDepositProgressActivity
import com.cylazo.trip.activity.ReturnThedepositMoneyActivity
import com.cylazo.trip.activity.ReturnThedepositMoneySuccActivity
import com.cylazo.trip.activity.deposit.DepositRechargeActivity
import com.cylazo.trip.activity.deposit.LongDepositFreeActivity
import com.cylazo.trip.activity.deposit.NoDepositCarBuyActivity
import com.cylazo.trip.activity.deposit.NoDepositCardDetailActivity
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.widget.ReturnDepositDialog
import kotlinx.android.synthetic.main.activity_deposit_recharge.*
import kotlinx.android.synthetic.main.activity_my_wallet.*
import kotlinx.android.synthetic.main.activity_return_deposit_progress.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DepositTest {
    private fun riderWithoutDeposit(): UserInfo =
        loggedInRider().copy(deposit = 0).also { TripBackend.users[it.account] = it; App.saveUserInfo(it) }

    /**
     * Toasts can come from background replies, so this waits on the main thread until the latest
     * toast has the expected text.
     */
    private fun toastIs(text: String) = awaitMain { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun theMapSendsARiderWithoutDepositHereAndAnUnpaidDepositLeavesRidingRefused() {
        freshWorld()
        val rider = riderWithoutDeposit()
        wxScoreFlag = false // the map's one jump to the deposit screen in this process
        val main = startApp()
        val deposit = follow(main, DepositRechargeActivity::class.java)
        // Both the cash row and the zhima image must be loaded before anything is clicked.
        awaitMain { deposit.depositrechargea_cash_rl.visibility == View.VISIBLE && deposit.depositrechargea_zhima_img.visibility == View.VISIBLE }
        // Each row's click is checked only through the intent it starts; the target screens are
        // not built.
        for ((row, screen) in listOf<Pair<View, Class<*>>>(deposit.depositrechargea_card_rl to NoDepositCarBuyActivity::class.java,
                deposit.depositrechargea_yongjiu_rl to LongDepositFreeActivity::class.java)) {
            row.performClick()
            assertEquals(screen.name, shadowOf(deposit).nextStartedActivity.component?.className)
        }
        deposit.depositrechargea_zhima_img.performClick()
        // The zhima image ends in a confirm dialog with this exact message.
        awaitMain { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == "是否下载并安装支付宝完成认证?" }

        deposit.depositrechargea_cash_rl.performClick()
        val pay = ShadowDialog.getLatestDialog()
        // The cash deposit's amount, 199, is shown in the payment dialog.
        assertEquals("199元", pay.findViewById<TextView>(R.id.tv_amount).text)
        pay.findViewById<View>(R.id.btn_submit).performClick()
        // Payment fails on the client, but the recharge order has already been sent.
        toastIs("支付失败")
        val order = TripBackend.lastCall(ApiEndpoints.rechargePath)
        // The order carries amount 199, recharge 1 and paytype 2.
        assertEquals(listOf("199", "1", "2"), listOf("amount", "recharge", "paytype").map { order.param(it) })
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(deposit)
        passTime(1000)
        // Resuming after a failed payment, with a second's wait, must leave riding refused and the
        // screen open.
        assertFalse(isRideAllowed || deposit.isFinishing)

        TripBackend.confirmPayment(rider.account)
        // After the backend confirms payment, resuming re-checks the deposit; the screen closes
        // and riding is allowed.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(deposit)
        awaitMain { deposit.isFinishing }
        assertTrue(isRideAllowed)
    }

    @Test
    fun aNoDepositCardIsChosenLeftUnpaidAndListedOncePaid() {
        freshWorld()
        val rider = riderWithoutDeposit()
        val buy = Robolectric.buildActivity(NoDepositCarBuyActivity::class.java).setup().get()
        val cards = buy.findViewById<RecyclerView>(R.id.rec_nodepositcar_detail)
        // Two cards are offered: 19.9 and 199.0.
        awaitMain { cards.adapter?.itemCount == 2 }
        fun price(row: Int) = cards.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<TextView>(R.id.tv_nodepositcar_price).text
        assertEquals(listOf("19.9元", "199.0元"), listOf(price(0), price(1)))
        // Row 1 is the 199.0 card, which sends id fee-year when bought.
        cards.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        buy.findViewById<View>(R.id.btn_buynodepositcar).performClick()
        toastIs("支付失败")
        assertEquals("fee-year", TripBackend.lastCall(ApiEndpoints.buyFeeRidingCardPath).param("id"))
        // A failed client payment must not mark the rider as holding a card.
        assertFalse(TripBackend.users[rider.account]!!.hasridingcard)

        TripBackend.confirmPayment(rider.account)
        val mine = Robolectric.buildActivity(NoDepositCardDetailActivity::class.java).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.rec_mynodepositcar_detail)
        awaitMain { (list.adapter as BaseQuickAdapter<*, *>).data.size == 1 }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The card is named with its area in parentheses.
        assertEquals("免押金年卡(全国)", row.findViewById<TextView>(R.id.tv_mydepositcard_name).text)
        // This card has no use count, so that view is hidden. INVISIBLE keeps its space.
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.tv_mydepositcard_remainingusecount).visibility)
    }

    @Test
    fun myCardsShowAnExpiredCardAsUnusableAndTheOthersAsUsableWhileScrolling() {
        freshWorld()
        val rider = loggedInRider()
        // It is added first, so it sits at position 0, which the loop below skips.
        addOwnedCard(rider.account, "fee-year", "免押金年卡", 1, 0, 199.0, -1, "全国", 0) // expired yesterday
        // Fourteen ten-use cards, each valid for 30 days, make 15 cards in all.
        repeat(14) { addOwnedCard(rider.account, "card-count10", "10次卡", 0, 10, 9.9, 30, "西湖区", 0) }
        val mine = Robolectric.buildActivity(NoDepositCardDetailActivity::class.java).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.rec_mynodepositcar_detail)
        val cards = (list.adapter as BaseQuickAdapter<*, *>).data
        awaitMain { cards.size == 15 }
        // Scrolling 60 px at a time and idling the main looper binds every row, and reused holders
        // are rebound. Each usable card is checked wherever its view came from, until the list
        // cannot scroll further.
        do {
            for (row in (0 until list.childCount).map { list.getChildAt(it) }.filter { list.getChildAdapterPosition(it) in 1 until 15 }) {
                assertTrue(row.background is ColorDrawable) // rows reused from the expired card too
                assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_mydepositcard_remainingusecount).visibility)
            }
            list.scrollBy(0, 60)
            shadowOf(Looper.getMainLooper()).idle()
        } while (list.canScrollVertically(1))
    }

    @Test
    fun aRefundIsAskedFollowedAndCancelled() {
        freshWorld()
        val rider = loggedInRider()
        TripBackend.markDepositPaid(rider.account)
        val main = startApp()
        main.findViewById<View>(R.id.rl_wallet).performClick()
        val wallet = follow(main, MyWalletActivity::class.java)
        // The wallet shows the paid deposit only after its request returns.
        awaitMain { wallet.tv_deposit.text == "已缴纳押金" }
        wallet.rl_deposit_recharge.performClick()
        val ask = follow(wallet, ReturnThedepositMoneyActivity::class.java)
        ask.findViewById<View>(R.id.tv_submit).performClick()
        awaitMain { ShadowDialog.getLatestDialog() is ReturnDepositDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog states the 199 deposit and that it returns by the original route within 24
        // hours.
        assertEquals("199元押金将在24小时内原路退回至您的支付账户", dialog.findViewById<TextView>(R.id.view_returndepositdialog_content).text)
        dialog.findViewById<View>(R.id.view_returndepositdialog_checkprogress_tv).performClick()
        awaitStarted(ask)
        val progress = follow(ask, ReturnDepositProgressActivity::class.java)
        assertEquals("支付宝", progress.returndepositprogressa_returntype_tv.text)
        assertEquals("等待平台审核", progress.returndepositprogressa_returncheck_tv.text)
        // Asking for a refund moves the user's deposit state from 1 to 2.
        assertEquals(2, TripBackend.users[rider.account]!!.deposit)

        progress.returndepositprogressa_canclereturn_btn.performClick()
        awaitMain { progress.isFinishing }
        assertEquals("取消退押金成功", ShadowToast.getTextOfLatestToast())
        // Cancelling puts the deposit state back to 1 and removes the refund record.
        assertEquals(1, TripBackend.users[rider.account]!!.deposit)
        assertTrue(refunds.isEmpty())
    }

    @Test
    fun aRefundAskedWithNoDepositIsRefused() {
        freshWorld()
        riderWithoutDeposit()
        val ask = Robolectric.buildActivity(ReturnThedepositMoneyActivity::class.java).setup().get()
        ask.findViewById<View>(R.id.tv_submit).performClick()
        // Without a deposit, submit only shows this toast; no refund is recorded and the screen
        // stays.
        toastIs("您还未缴纳押金")
        assertTrue(refunds.isEmpty())
        assertFalse(ask.isFinishing)
    }

    @Test
    fun aClosedAlipayRouteAndAFailedRefundGoToABankCard() {
        freshWorld()
        val rider = loggedInRider()
        // 100 days is 100 × 24 × 3600000 = 8,640,000,000 ms, more than an Int holds, so the L
        // makes the product a Long. This old payment, with the second argument 2, sends submit
        // straight to the bank-card form.
        TripBackend.markDepositPaid(rider.account, 2, 199.0, System.currentTimeMillis() - 100 * 24 * 3600_000L)
        val ask = Robolectric.buildActivity(ReturnThedepositMoneyActivity::class.java).setup().get()
        ask.findViewById<View>(R.id.tv_submit).performClick()
        awaitStarted(ask)
        val manual = follow(ask, ManualReturnDepositActivity::class.java)
        mapOf(R.id.manualreturndeposita_username_et to "张三", R.id.manualreturndeposita_userphone_et to rider.account,
            R.id.manualreturndeposita_userid_et to "330106199001011234", R.id.manualreturndeposita_usercard_et to "6222021234567890",
            R.id.manualreturndeposita_userbankname_et to "招商银行", R.id.manualreturndeposita_userzhihangname_et to "西湖支行")
            .forEach { (id, text) -> manual.findViewById<EditText>(id).setText(text) }
        manual.findViewById<View>(R.id.manualreturndeposita_push_btn).performClick()
        // Sending the form needs one more confirm in the dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.view_myalertdialog_confirm_tv).performClick()
        awaitStarted(manual)
        follow(manual, ReturnThedepositMoneySuccActivity::class.java)
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast())
        val sent = TripBackend.lastCall(ApiEndpoints.returnDepositPath)
        // The form sends cardtype 2 and joins the bank and branch names into one bank value.
        assertEquals(listOf("2", "招商银行西湖支行"), listOf(sent.param("cardtype"), sent.param("bank")))

        // A failed review leaves the wallet in its refund-in-progress state.
        TripBackend.reviewRefund(rider.account, REFUND_FAILED)
        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java).setup().get()
        awaitMain { wallet.tv_deposit.text == "退押金中" }
        wallet.rl_deposit_recharge.performClick()
        awaitStarted(wallet)
        val progress = follow(wallet, ReturnDepositProgressActivity::class.java)
        // The card number 6222021234567890 is shown by its last four digits, next to the failure
        // text and the retry button.
        assertEquals(listOf("尾号7890", "平台退款失败", "重新申请"), listOf(progress.returndepositprogressa_returntype_tv,
            progress.returndepositprogressa_returnresult_tv, progress.returndepositprogressa_returnagain_btn).map { it.text.toString() })
        progress.returndepositprogressa_returnagain_btn.performClick()
        awaitStarted(progress)
        follow(progress, ManualReturnDepositActivity::class.java)
        // Retrying opens the bank-card form again, and the refund's state becomes
        // REFUND_NEEDS_BANK_CARD.
        assertEquals(REFUND_NEEDS_BANK_CARD, refunds.last().returnstate)
    }
}
