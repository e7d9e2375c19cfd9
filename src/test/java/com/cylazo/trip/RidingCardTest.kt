/*
 * Takes the rider through the wallet's riding card features. Cards for the rider's area are listed
 * with the top card shown apart, priced with the saving displayed. A purchase with the default pay
 * type is left unpaid until balance pay is chosen. A location fix with no area code warns but
 * still sends the purchase with an empty area, and an empty catalogue leaves nothing to buy. Owned
 * cards show today's or total use and open a detail screen. A continuous monthly card can be paid
 * only through WeChat, and its auto renewal can be switched off once, after which the switch stays
 * off.
 */
package com.cylazo.trip

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.ApiEndpoints
import backend.TripBackend
import backend.autoRenewing
import backend.cardCatalogue
import backend.cardsOf
import backend.catalogueCard
import backend.giveCard
import backend.useRidingCard
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cylazo.trip.activity.MyWalletActivity
import com.cylazo.trip.activity.ridingcard.AutoChargeActivity
import com.cylazo.trip.activity.ridingcard.MyRidingCardActivity
import com.cylazo.trip.activity.ridingcard.MyRidingCardDetailActivity
import com.cylazo.trip.activity.ridingcard.RidingCardBuyActivity
import com.cylazo.trip.model.MonthlyCardBean
import kotlinx.android.synthetic.main.activity_my_riding_card_detail.*
import kotlinx.android.synthetic.main.activity_my_wallet.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RidingCardTest {
    /**
     * Opens the wallet as a rider does, from the main screen, and returns the wallet activity that
     * the tap started.
     */
    private fun openWallet(): MyWalletActivity {
        val main = startApp()
        main.findViewById<View>(R.id.rl_wallet).performClick()
        return follow(main, MyWalletActivity::class.java)
    }

    private fun openBuy(wallet: MyWalletActivity): RidingCardBuyActivity {
        // The buy row is not visible at first, and tapping it before it shows would not open the
        // buy screen.
        awaitMain { wallet.mywalleta_buyridingcard_rl.visibility == View.VISIBLE }
        wallet.mywalleta_buyridingcard_rl.performClick()
        return follow(wallet, RidingCardBuyActivity::class.java)
    }

    /**
     * Reads the text of several child views of one item, in the order of the ids given.
     */
    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    /**
     * Counts backend calls to one path; the tests use this count to know that a screen's load has
     * been answered.
     */
    private fun count(path: String) = TripBackend.calls.count { it.path == path }

    @Test
    fun cardsForMyAreaAreSortedPricedAndAPurchaseIsLeftUnpaid() {
        freshWorld()
        val rider = loggedInRider()
        val buy = openBuy(openWallet())
        val list = buy.findViewById<RecyclerView>(R.id.ridingcardbuya_rv)
        // The list holds four entries; the top card is shown in its own view and is not among
        // them.
        awaitMain { list.adapter?.itemCount == 4 }
        assertEquals("畅骑年卡", buy.findViewById<TextView>(R.id.ridingcardbuya_topcard_type_tv).text)
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("畅骑季卡", "畅骑月卡", "20次卡", "10次卡"), (list.adapter as BaseQuickAdapter<MonthlyCardBean, *>).data.map { it.name })
        val month = list.findViewHolderForAdapterPosition(1)!!.itemView
        // The month card's current price of 20.0 and list price of 25.0 give the shown saving of
        // 25.0 - 20.0 = 5.0.
        assertEquals(listOf("￥20.0", "￥25.0", "立省5.0元"), month.texts(R.id.item_ridingcardbuya_rv_cardcurrentprice_tv,
            R.id.item_ridingcardbuya_rv_cardyuanjia_tv, R.id.item_ridingcardbuya_rv_carddiscount_tv))
        month.findViewById<View>(R.id.item_ridingcardbuya_rv_card_bg).performClick()
        // Selecting a card replaces the info text with that card's rules, here a daily limit of 2
        // rides.
        assertTrue(buy.findViewById<TextView>(R.id.ridingcardbuya_cardinfo_tv).text.contains("每日最多可骑行2次"))

        buy.findViewById<View>(R.id.ridingcardbuya_buycard_btn).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // The sheet prices the month card that was just selected, not the top card.
        assertEquals("￥20.0", sheet.findViewById<TextView>(R.id.view_ridingcardbuya_popupwindow_jiage_tv).text)
        sheet.findViewById<View>(R.id.dialog_ridingcardbuya_submit_btn).performClick()
        // The first submit goes out with pay type 2 and ends in a payment failure, so the rider
        // gets no card.
        awaitMain { ShadowToast.getTextOfLatestToast() == "支付失败" }
        val sent = TripBackend.lastCall(ApiEndpoints.buyRidingCardPath)
        // The purchase names the selected card, the pay type and the area code taken from the
        // location fix.
        assertEquals(listOf("card-month", "2", HERE_AREA), listOf("id", "paytype", "areaid").map { sent.param(it) })
        assertTrue(cardsOf(rider.account).isEmpty())

        Thread.sleep(3100) // the pay button takes one tap in more than 3 s
        // Choosing balance pay in the same sheet before submitting again is what changes the
        // outcome.
        sheet.findViewById<View>(R.id.selectpaytype_end_balancepay_rl).performClick()
        sheet.findViewById<View>(R.id.dialog_ridingcardbuya_submit_btn).performClick()
        awaitMain { !sheet.isShowing }
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast())
        // The month card is now the rider's only card, and paying its price has left the balance
        // at zero.
        assertEquals(listOf("card-month"), cardsOf(rider.account).map { it.ridingcardid })
        assertEquals(0.0, TripBackend.users[rider.account]!!.amount, 0.0)
    }

    @Test
    fun aFixWithNoAreaCodeWarnsAndStillSellsTheCardsSoldEverywhere() {
        freshWorld()
        // This device fix has coordinates but no area code.
        AMapLocationClient.setDevicePosition(AMapLocation("gps").apply { latitude = HERE_LAT; longitude = HERE_LNG; adCode = null })
        loggedInRider()
        val buy = openBuy(openWallet())
        awaitMain { buy.findViewById<RecyclerView>(R.id.ridingcardbuya_rv).adapter?.itemCount == 4 }
        buy.findViewById<View>(R.id.ridingcardbuya_buycard_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_ridingcardbuya_submit_btn).performClick()
        // The warning toast appears right after the tap, before any answer arrives, yet the
        // purchase request still goes out.
        assertEquals("获取当前区域骑行卡信息失败,请检查定位", ShadowToast.getTextOfLatestToast())
        awaitMain { ShadowToast.getTextOfLatestToast() == "支付失败" }
        // With no area code the purchase is sent with an empty areaid instead of being held back.
        assertEquals("", TripBackend.lastCall(ApiEndpoints.buyRidingCardPath).param("areaid"))
    }

    @Test
    fun noCardsInTheAreaLeaveNothingToBuy() {
        freshWorld()
        loggedInRider()
        // Clearing the catalogue before the screen opens makes its card list come back empty.
        cardCatalogue.clear()
        val buy = Robolectric.buildActivity(RidingCardBuyActivity::class.java).setup().get()
        // One answered list call plus a short wait lets the screen apply the empty result before
        // the buy button is tried.
        awaitMain { count(ApiEndpoints.monthlyCardListPath) == 1 }
        passTime(500)
        buy.findViewById<View>(R.id.ridingcardbuya_buycard_btn).performClick()
        // With no cards, the buy button shows a toast instead of the pay sheet.
        assertEquals("当前没有骑行卡", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun myCardsAreEmptyThenListedWithTodaysAndTotalUseAndOpenTheirRules() {
        freshWorld()
        val rider = loggedInRider()
        val wallet = openWallet()
        // The card list screen makes the same call, so its own answer is the second one counted.
        awaitMain { count(ApiEndpoints.myRidingCardPath) == 1 } // the wallet's
        wallet.mywalleta_myridingcard_rl.performClick()
        val none = follow(wallet, MyRidingCardActivity::class.java)
        val emptyList = none.findViewById<RecyclerView>(R.id.myridingcarda_rv)
        awaitMain { count(ApiEndpoints.myRidingCardPath) == 2 }
        passTime(500)
        assertEquals(0, (emptyList.adapter as BaseQuickAdapter<*, *>).data.size)

        // The month card is used once and the ten-ride card twice before the list screen is opened
        // again.
        val month = TripBackend.giveCard(rider.account, "card-month")
        TripBackend.useRidingCard(rider.account, month.id)
        val tenRides = TripBackend.giveCard(rider.account, "card-count10")
        repeat(2) { TripBackend.useRidingCard(rider.account, tenRides.id) }
        wallet.mywalleta_myridingcard_rl.performClick()
        val mine = follow(wallet, MyRidingCardActivity::class.java)
        val list = mine.findViewById<RecyclerView>(R.id.myridingcarda_rv)
        // The list screen waits on the use-count call, which fills in the month card's use for
        // today.
        awaitMain { count(ApiEndpoints.monthCardUseCountPath) == 1 }
        passTime(500)
        val title = R.id.item_myridingcarda_rv_cardcounttitle_tv
        val used = R.id.item_myridingcarda_rv_cardcount_tv
        // The month card counts today's rides against its daily limit of 2, giving 1/2, while the
        // ten-ride card counts all its rides, giving 2/10.
        assertEquals(listOf("畅骑月卡", "今日已使用", "1/2"), list.findViewHolderForAdapterPosition(0)!!.itemView
            .texts(R.id.item_myridingcarda_rv_cardname_tv, title, used))
        assertEquals(listOf("10次卡", "已使用", "2/10"), list.findViewHolderForAdapterPosition(1)!!.itemView
            .texts(R.id.item_myridingcarda_rv_cardname_tv, title, used))

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = follow(mine, MyRidingCardDetailActivity::class.java)
        // The detail screen names the card type and repeats the list's 1/2.
        assertEquals(listOf("卡类型: 畅骑卡", "1/2"), listOf(detail.myridingcarddetaila_cardtypecontent_tv.text.toString(),
            detail.myridingcarddetaila_usestatus_tv.text.toString()))
        // The rules text arrives later than the other fields, so it is awaited separately.
        awaitMain { detail.myridingcarddetaila_cardinfo_tv.text.contains("每次最多可骑行120.0分钟") }
    }

    @Test
    fun aContinuousMonthlyCardPaysOnlyByWeChatAndItsAutoRenewalIsTurnedOffOnce() {
        freshWorld()
        val rider = loggedInRider()
        // A catalogue entry marked istop becomes the top card, and its title is awaited next.
        cardCatalogue.add(catalogueCard("card-auto", "连续包月", 6, 20.0, 30, 0, 5.0, 2, istop = true))
        val wallet = openWallet()
        val buy = openBuy(wallet)
        awaitMain { buy.findViewById<TextView>(R.id.ridingcardbuya_topcard_type_tv).text == "连续包月·首月特惠" }
        buy.findViewById<View>(R.id.ridingcardbuya_buycard_btn).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // For this card the pay sheet shows the WeChat-only panel.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.dialog_ridingcardbuya_onlywxpay_ly).visibility)
        sheet.findViewById<View>(R.id.dialog_ridingcardbuya_submit_btn).performClick()
        // Without WeChat installed, the submit is refused on the device and no purchase call is
        // made.
        assertEquals("请先安装微信后再支付", ShadowToast.getTextOfLatestToast())
        assertEquals(0, count(ApiEndpoints.buyRidingCardPath))

        // Owning the card gives the auto-charge screen a renewal to show as switched on.
        TripBackend.giveCard(rider.account, "card-auto")
        wallet.mywalleta_autocharge_rl.performClick()
        val auto = follow(wallet, AutoChargeActivity::class.java)
        val switch = auto.findViewById<Switch>(R.id.autuchargea_switch_sw)
        awaitMain { switch.isChecked }
        // Tapping the checked switch turns renewal off on the backend, as the toast and the
        // autoRenewing check confirm.
        switch.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "关闭骑行卡自动续费成功" }
        assertFalse(rider.account in autoRenewing)

        wallet.mywalleta_autocharge_rl.performClick()
        val off = follow(wallet, AutoChargeActivity::class.java).findViewById<Switch>(R.id.autuchargea_switch_sw)
        // The second check call belongs to this screen; the first came from the earlier
        // auto-charge screen.
        awaitMain { count(ApiEndpoints.checkFixedFeeOpenPath) == 2 }
        passTime(500)
        // With renewal off, the switch is unchecked and also not clickable, so the close call has
        // happened only once.
        assertFalse(off.isChecked || off.isClickable)
        assertEquals(1, count(ApiEndpoints.closeFixedFeePath))
    }
}
