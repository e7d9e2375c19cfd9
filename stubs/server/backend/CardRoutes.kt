/*
 * Stand-in backend (see TripBackend): riding cards and auto-renewal. A card is bought from the
 * balance at once, otherwise only through confirmPayment (or a test's giveCard); its uses are
 * recorded by useRidingCard.
 */
package backend

import app.config.ApiEndpoints
import com.cylazo.trip.model.MonthlyCardBean
import com.cylazo.trip.model.MyDepositCarBean
import com.cylazo.trip.model.MyRidingCardDetail
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.floor

/** Riding cards on sale; one with areaid "" is sold in every area. */
val cardCatalogue = CopyOnWriteArrayList<MonthlyCardBean>()
/** The cards each rider owns, by phone. */
val riderCards = ConcurrentHashMap<String, CopyOnWriteArrayList<MyDepositCarBean>>()
/** When each owned card was used, by its id. */
val cardUses = ConcurrentHashMap<String, CopyOnWriteArrayList<Long>>()
/** Riders whose continuous monthly card renews itself. */
val autoRenewing: MutableSet<String> = ConcurrentHashMap.newKeySet()

private const val DAY_MS = 24 * 3600 * 1000L

fun catalogueCard(id: String, name: String, type: Int, price: Double, days: Int, uses: Int, discount: Double, daycount: Int,
                  areaid: String = "", istop: Boolean = false) =
    MonthlyCardBean(id, name, type, price, days, 1, uses, areaid, if (areaid.isEmpty()) "" else areaName(areaid), "op-1", "运营",
        "2020-04-26 00:00:00", discount, 120.0, 20.0, daycount, istop, type)

fun standardCards() = listOf(
    catalogueCard("card-count10", "10次卡", 0, 9.9, 30, 10, 10.0, 0),
    catalogueCard("card-count20", "20次卡", 0, 17.9, 30, 20, 9.0, 0),
    catalogueCard("card-month", "畅骑月卡", 2, 25.0, 30, 0, 8.0, 2),
    catalogueCard("card-season", "畅骑季卡", 3, 68.0, 90, 0, 10.0, 2),
    catalogueCard("card-year", "畅骑年卡", 5, 198.0, 365, 0, 8.5, 3)
)

fun catalogueOf(areaid: String) = cardCatalogue.filter { it.areaid.isEmpty() || it.areaid == areaid }

fun cardsOf(phone: String): List<MyDepositCarBean> = riderCards[phone].orEmpty()

/** Not expired, and for a count card some rides left. */
fun usable(card: MyDepositCarBean) =
    (parseTime(card.expiretime) ?: 0) > System.currentTimeMillis() && (card.type != 0 || card.remainingusecount > 0)

/** What a card costs after its discount (10 = full price), to one decimal as the app shows it. */
fun cardPrice(card: MonthlyCardBean) = floor(card.price * card.discount * 0.1 * 10) / 10

fun addOwnedCard(phone: String, productId: String, name: String, type: Int, uses: Int, price: Double, days: Int,
                 areaname: String, daycount: Int): MyDepositCarBean {
    val now = System.currentTimeMillis()
    val card = MyDepositCarBean(UUID.randomUUID().toString(), productId, name, type, uses, uses, price, timeText(now),
        timeText(now + days * DAY_MS), 0, areaname, daycount)
    riderCards.getOrPut(phone) { CopyOnWriteArrayList() }.add(card)
    return card
}

/** A bought riding card (for tests, or a confirmed card order). */
fun TripBackend.giveCard(phone: String, cardId: String, paytype: Int = 2): MyDepositCarBean {
    val card = cardCatalogue.first { it.id == cardId }
    val owned = addOwnedCard(phone, card.id, card.name, card.type, card.usecount, cardPrice(card), card.expireday, card.areaname, card.daycount)
    if (card.type == MonthlyCardBean.LAYOUT_TYPE_CONTINUEMONTHCARD) autoRenewing.add(phone)
    addStatement(phone, if (card.type == 0) KIND_COUNT_CARD else KIND_PERIOD_CARD, owned.buyprice, paytype)
    return owned
}

/** A ride paid with the card: one use today, and one ride fewer on a count card. */
fun TripBackend.useRidingCard(phone: String, ownedId: String) {
    val list = riderCards[phone] ?: error("$phone has no cards")
    val card = list.first { it.id == ownedId }
    cardUses.getOrPut(ownedId) { CopyOnWriteArrayList() }.add(System.currentTimeMillis())
    if (card.type == 0) list[list.indexOf(card)] = card.copy(remainingusecount = card.remainingusecount - 1)
}

fun TripBackend.registerCardRoutes() {
    onReset {
        cardCatalogue.clear()
        cardCatalogue.addAll(standardCards())
        riderCards.clear()
        cardUses.clear()
        autoRenewing.clear()
    }
    cardCatalogue.addAll(standardCards())
    route(ApiEndpoints.myRidingCardPath) { call ->
        val user = caller(call) ?: return@route expired
        ok(cardsOf(user.account).map { if (usable(it)) it else it.copy(state = 1) })
    }
    route(ApiEndpoints.monthCardUseCountPath) { call ->
        val user = caller(call) ?: return@route expired
        val card = cardsOf(user.account).firstOrNull { it.id == call.param("id") } ?: return@route fail("骑行卡不存在")
        val today = timeText(System.currentTimeMillis(), "yyyy-MM-dd")
        ok(cardUses[card.id].orEmpty().count { timeText(it, "yyyy-MM-dd") == today })
    }
    route(ApiEndpoints.ridingCardDetailPath) { call ->
        caller(call) ?: return@route expired
        val id = call.param("id")
        cardCatalogue.firstOrNull { it.id == id }?.let {
            return@route ok(MyRidingCardDetail(it.id, it.name, it.usecount, it.type, it.price, it.expireday, it.status, "",
                it.areaid, it.areaname, it.createuserid, it.createusername, it.createtime, it.discount, it.minute, it.mile))
        }
        feeCardCatalogue.firstOrNull { it.id == id }?.let {
            return@route ok(MyRidingCardDetail(it.id, it.name, 0, 1, it.price, it.expireday, 1, it.remark, it.areaid,
                it.areaname, "op-1", "运营", "2020-04-26 00:00:00", 10.0, 0.0, 0.0))
        }
        fail("骑行卡不存在")
    }
    route(ApiEndpoints.monthlyCardListPath) { call ->
        caller(call) ?: return@route expired
        ok(catalogueOf(call.param("areaid")))
    }
    route(ApiEndpoints.buyRidingCardPath) { call ->
        val user = caller(call) ?: return@route expired
        val card = catalogueOf(call.param("areaid")).firstOrNull { it.id == call.param("id") } ?: return@route fail("骑行卡不存在")
        val paytype = call.param("paytype").toIntOrNull()
        if (paytype != 1 && paytype != 2 && paytype != 3) return@route fail("请选择支付方式")
        if (card.type == MonthlyCardBean.LAYOUT_TYPE_CONTINUEMONTHCARD && paytype != 1) return@route fail("连续包月仅支持微信支付")
        val sameKind = cardsOf(user.account).count { usable(it) && (it.type == 0) == (card.type == 0) && it.type != 1 }
        if (sameKind >= 2) return@route fail(if (card.type == 0) "最多可拥有2张未失效的次数卡" else "最多可拥有2张未过期的畅骑卡")
        if (paytype == 3) {
            if (user.amount < cardPrice(card)) return@route fail("余额不足,请先充值")
            user.amount = money(user.amount - cardPrice(card))
            giveCard(user.account, card.id, paytype)
            return@route ok(null)
        }
        val kind = if (card.type == 0) KIND_COUNT_CARD else KIND_PERIOD_CARD
        ok(cardPayParams(openOrder(user.account, kind, cardPrice(card), paytype, call.param("areaid"), card.id)))
    }
    route(ApiEndpoints.checkFixedFeeOpenPath) { call ->
        val user = caller(call) ?: return@route expired
        ok(user.account in autoRenewing)
    }
    route(ApiEndpoints.closeFixedFeePath) { call ->
        val user = caller(call) ?: return@route expired
        if (!autoRenewing.remove(user.account)) return@route fail("未开通自动续费")
        ok(true)
    }
}
