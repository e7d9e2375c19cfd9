/*
 * Stand-in backend (see TripBackend): the deposit, its refund and no-deposit cards. A deposit is
 * paid only through confirmPayment (or a test's markDepositPaid); a refund application waits for
 * review until a test calls reviewRefund.
 */
package backend

import app.config.ApiEndpoints
import com.cylazo.trip.model.NoDepositCarBean
import com.cylazo.trip.model.ReturnDepositInfoBean
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Refund states (ReturnDepositInfoBean.returnstate). */
const val REFUND_APPROVED = 0
const val REFUND_DONE = 1
const val REFUND_FAILED = 2
const val REFUND_WAITING = 3
const val REFUND_NEEDS_BANK_CARD = 5

class DepositPaid(val amount: Double, val paytype: Int, val at: Long)

val depositsPaid = ConcurrentHashMap<String, DepositPaid>()
val refunds = CopyOnWriteArrayList<ReturnDepositInfoBean>()
/** An option of an area ("$areaid/zhimacredit", "$areaid/deposit") a test hid; all are offered otherwise. */
val grayLevels = ConcurrentHashMap<String, Boolean>()
/** No-deposit cards on sale; one with areaid "" is sold in every area. */
val feeCardCatalogue = CopyOnWriteArrayList<NoDepositCarBean>()

private const val DAY_MS = 24 * 3600 * 1000L

fun standardFeeCards() = listOf(
    NoDepositCarBean("fee-month", "免押金月卡", 30.0, 19.9, 30, "30天内免押金骑行", "", "全国"),
    NoDepositCarBean("fee-year", "免押金年卡", 199.0, 0.0, 365, "365天内免押金骑行", "", "全国")
)

fun feeCardsOf(areaid: String) = feeCardCatalogue.filter { it.areaid.isEmpty() || it.areaid == areaid }

/** The deposit is paid (for tests, or a confirmed deposit order): riding is allowed. */
fun TripBackend.markDepositPaid(phone: String, paytype: Int = 2, amount: Double = standardParams.deposit.toDouble(),
                                at: Long = System.currentTimeMillis()) {
    depositsPaid[phone] = DepositPaid(amount, paytype, at)
    updateUser(phone) { it.copy(deposit = 1) }
    addStatement(phone, KIND_DEPOSIT, amount, paytype)
}

/** A bought no-deposit card: the rider rides without a deposit until it expires. */
fun TripBackend.giveFeeCard(phone: String, cardId: String, paytype: Int) {
    val card = feeCardCatalogue.first { it.id == cardId }
    val price = if (card.feeprice > 0) card.feeprice else card.price
    addOwnedCard(phone, card.id, card.name, 1, 0, price, card.expireday, card.areaname, 0)
    updateUser(phone) { it.copy(hasridingcard = true) }
    addStatement(phone, KIND_FEE_CARD, price, paytype)
}

/** For tests: the platform's review of the rider's refund (approved, refunded or failed). */
fun TripBackend.reviewRefund(phone: String, returnstate: Int) {
    val user = users[phone] ?: error("no user $phone")
    val refund = refunds.last { it.uid == user.uid }
    val now = timeText(System.currentTimeMillis())
    refund.returnstate = returnstate
    refund.examine_time = now
    if (returnstate == REFUND_DONE || returnstate == REFUND_FAILED) refund.returntime = now
    if (returnstate == REFUND_DONE) {
        depositsPaid.remove(phone)
        updateUser(phone) { it.copy(deposit = 3) }
        addStatement(phone, KIND_DEPOSIT_REFUND, refund.amount, when (refund.cardtype) { 1 -> 5; 0 -> 6; else -> 3 })
    }
}

/** WeChat refunds the original way within a year of paying, Alipay within three months. */
private fun originalRouteOpen(paid: DepositPaid): Boolean {
    val age = System.currentTimeMillis() - paid.at
    return (paid.paytype == 1 && age < 365 * DAY_MS) || (paid.paytype == 2 && age < 90 * DAY_MS)
}

private fun newRefund(uid: String, name: String, paid: DepositPaid, cardtype: Int, cardno: String, bank: String, state: Int) =
    ReturnDepositInfoBean(
        UUID.randomUUID().toString().replace("-", "").take(16), "dep-$uid", uid, name, paid.amount, cardtype, cardno, bank,
        timeText(System.currentTimeMillis()), state, if (cardtype == 2) 1 else 0, "", "", "", "R" + System.nanoTime(),
        "P" + paid.at, ""
    ).also { refunds.add(it) }

fun TripBackend.registerDepositRoutes() {
    onReset {
        depositsPaid.clear()
        refunds.clear()
        grayLevels.clear()
        feeCardCatalogue.clear()
        feeCardCatalogue.addAll(standardFeeCards())
    }
    feeCardCatalogue.addAll(standardFeeCards())
    route(ApiEndpoints.areaGrayLevelPath) { call ->
        caller(call) ?: return@route expired
        val type = call.param("type")
        if (type != "zhimacredit" && type != "deposit") return@route fail("类型不正确")
        ok(grayLevels["${call.param("areaid")}/$type"] ?: false)
    }
    route(ApiEndpoints.zhimaCreditPath) { call ->
        val user = caller(call) ?: return@route expired
        if (user.zhimacreditstate == 2) return@route Reply(1, "芝麻信用权限已获取", null)
        val biz = "{\"out_order_no\":\"${user.uid}-${System.currentTimeMillis()}\",\"product_code\":\"w1010100000000002858\"}"
        ok("https://openapi.alipay.com/gateway.do?method=zhima.credit.auth&biz_content=" + URLEncoder.encode(biz, "UTF-8"))
    }
    route(ApiEndpoints.returnDepositInfoPath) { call ->
        val user = caller(call) ?: return@route expired
        refunds.lastOrNull { it.uid == user.uid }?.let { ok(it) } ?: fail("暂无退押金申请")
    }
    route(ApiEndpoints.returnDepositPath) { call ->
        val user = caller(call) ?: return@route expired
        val paid = depositsPaid[user.account]
        val waiting = refunds.lastOrNull { it.uid == user.uid && it.returnstate == REFUND_NEEDS_BANK_CARD }
        when (call.param("cardtype")) {
            "-1" -> {
                if (user.deposit != 1 || paid == null) return@route fail("您还未缴纳押金")
                updateUser(user.account) { it.copy(deposit = 2) }
                if (!originalRouteOpen(paid)) {
                    newRefund(user.uid, "", paid, if (paid.paytype == 1) 1 else 0, "", "", REFUND_NEEDS_BANK_CARD)
                    return@route Reply(1, "原支付通道已关闭，请填写银行卡信息", null)
                }
                ok(newRefund(user.uid, "", paid, if (paid.paytype == 1) 1 else 0, "", "", REFUND_WAITING).id)
            }
            "2" -> {
                val fields = listOf("user_name", "mobile", "user_idno", "cardno", "bank").map { call.param(it) }
                if (fields.any { it.isBlank() }) return@route fail("请填写完整的银行卡信息")
                val refund = when {
                    waiting != null -> waiting
                    user.deposit == 1 && paid != null -> newRefund(user.uid, "", paid, 2, "", "", REFUND_WAITING)
                    else -> return@route fail("您还未缴纳押金")
                }
                refund.nickname = fields[0]
                refund.cardtype = 2
                refund.cardno = fields[3]
                refund.bank = fields[4]
                refund.returntype = 1
                refund.returnstate = REFUND_WAITING
                refund.applytime = timeText(System.currentTimeMillis())
                updateUser(user.account) { it.copy(deposit = 2) }
                ok(refund.id)
            }
            else -> fail("退款方式不正确")
        }
    }
    route(ApiEndpoints.cancelReturnDepositPath) { call ->
        val user = caller(call) ?: return@route expired
        val refund = refunds.firstOrNull { it.id == call.param("id") && it.uid == user.uid }
            ?: return@route fail("退押金申请不存在")
        if (refund.returnstate == REFUND_APPROVED || refund.returnstate == REFUND_DONE) return@route fail("退押金申请已审核，无法取消")
        refunds.remove(refund)
        updateUser(user.account) { it.copy(deposit = 1) }
        ok(true)
    }
    route(ApiEndpoints.applyReturnDepositPath) { call ->
        val user = caller(call) ?: return@route expired
        val refund = refunds.firstOrNull { it.id == call.param("id") && it.uid == user.uid }
            ?: return@route fail("退押金申请不存在")
        if (refund.returnstate != REFUND_FAILED) return@route fail("当前状态不能重新申请")
        refund.returnstate = REFUND_NEEDS_BANK_CARD
        ok(true)
    }
    route(ApiEndpoints.feeRidingCardPath) { call ->
        caller(call) ?: return@route expired
        ok(feeCardsOf(call.param("areaid")))
    }
    route(ApiEndpoints.buyFeeRidingCardPath) { call ->
        val user = caller(call) ?: return@route expired
        val card = feeCardCatalogue.firstOrNull { it.id == call.param("id") } ?: return@route fail("骑行卡不存在")
        val paytype = call.param("paytype").toIntOrNull()
        if (paytype != 1 && paytype != 2) return@route fail("请选择支付方式")
        if (cardsOf(user.account).any { it.type == 1 && usable(it) }) return@route fail("您已拥有免押金骑行卡，到期后方可再次购买")
        val price = if (card.feeprice > 0) card.feeprice else card.price
        ok(cardPayParams(openOrder(user.account, KIND_FEE_CARD, price, paytype, card.areaid, card.id)))
    }
}
