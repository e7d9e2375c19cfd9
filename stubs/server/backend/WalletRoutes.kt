/*
 * Stand-in backend (see TripBackend): the wallet: balance, top-ups, statement and coupons. A top-up,
 * a deposit or a card bought here only gets pay parameters and an unpaid order; the order is paid
 * only when a test says the payment channel took the money (confirmPayment).
 */
package backend

import app.config.ApiEndpoints
import com.cylazo.trip.model.AliPayResult
import com.cylazo.trip.model.Data
import com.cylazo.trip.model.GetRechargePrice
import com.cylazo.trip.model.MPayResult
import com.cylazo.trip.model.MyCouponBean
import com.cylazo.trip.model.MyWallet
import com.cylazo.trip.model.TransactionDetail
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.model.WxPayResult
import com.cylazo.trip.model.WxPayResultNew
import com.google.gson.Gson
import java.math.BigDecimal
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Statement kinds (TransactionDetail.recharge) and what a paid order does. */
const val KIND_BALANCE = 0
const val KIND_DEPOSIT = 1
const val KIND_COUPONS = 2
const val KIND_DEPOSIT_REFUND = 3
const val KIND_LIFETIME_FREE = 4
const val KIND_FEE_CARD = 7
const val KIND_PERIOD_CARD = 12
const val KIND_COUNT_CARD = 13

/** The page size of the statement (etime cursor, newest first): the app asks for more while a page comes back full. */
const val STATEMENT_PAGE = ApiEndpoints.pageSize

const val WX_APP_ID = "YOUR_WX_APP_ID"
private const val WX_PARTNER_ID = "1900000109"

/** An order the backend opened with a payment channel; nothing pays it but confirmPayment. */
class PayOrder(
    val id: String, val phone: String, val kind: Int, val amount: Double, val paytype: Int,
    val areaid: String, val item: String
) {
    @Volatile var paid = false
}

class StatementLine(val phone: String, val at: Long, val detail: TransactionDetail)

val payOrders = CopyOnWriteArrayList<PayOrder>()
val statement = CopyOnWriteArrayList<StatementLine>()
val giftBalances = ConcurrentHashMap<String, Double>()
/** Top-up prices of an area; an area a test has not set gets standardPrices. */
val rechargePrices = ConcurrentHashMap<String, List<GetRechargePrice>>()
/** Riders whose lifetime deposit-free recharge was paid. */
val lifetimeFree: MutableSet<String> = ConcurrentHashMap.newKeySet()

private val gson = Gson()
private const val DAY_MS = 24 * 3600 * 1000L

fun areaName(areaid: String) = if (areaid.isEmpty()) "全国" else "服务区$areaid"

fun standardPrices(areaid: String) = listOf(
    GetRechargePrice(1, 10, 0, 0, 0, 0, areaName(areaid)),
    GetRechargePrice(1, 30, 2, 0, 0, 0, areaName(areaid)),
    GetRechargePrice(1, 50, 5, 0, 0, 0, areaName(areaid)),
    GetRechargePrice(1, 100, 15, 0, 0, 0, areaName(areaid)),
    GetRechargePrice(3, 0, 0, 20, 3, 2, areaName(areaid))
)

fun pricesOf(areaid: String) = rechargePrices[areaid] ?: standardPrices(areaid)

/** Replaces the stored user with a changed copy (the app may hold the old object). */
@Synchronized
fun TripBackend.updateUser(phone: String, change: (UserInfo) -> UserInfo) {
    users[phone]?.let { users[phone] = change(it) }
}

fun timeText(ms: Long, pattern: String = "yyyy-MM-dd HH:mm:ss") = SimpleDateFormat(pattern, Locale.CHINA).format(ms)

fun parseTime(text: String): Long? = try {
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text.replace("T", " "))?.time
} catch (e: Exception) {
    null
}

fun yuanText(value: Double) = BigDecimal(value.toString()).stripTrailingZeros().toPlainString()

/** Writes one line of the rider's statement. */
fun addStatement(phone: String, kind: Int, amount: Double, paytype: Int, at: Long = System.currentTimeMillis()) {
    statement.add(StatementLine(phone, at, TransactionDetail(yuanText(amount), timeText(at, "yyyy-MM-dd'T'HH:mm:ss"), kind, paytype)))
}

/** Opens an unpaid order and gives the channel's pay parameters for it. */
fun openOrder(phone: String, kind: Int, amount: Double, paytype: Int, areaid: String, item: String): PayOrder {
    val order = PayOrder(UUID.randomUUID().toString().replace("-", ""), phone, kind, amount, paytype, areaid, item)
    payOrders.add(order)
    return order
}

private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray())
    .joinToString("") { "%02x".format(it) }

/** What WeChat's app payment needs for the order, signed over its fields. */
fun wxPayFields(order: PayOrder): WxPayResult {
    val nonce = md5(order.id + "nonce").take(16)
    val stamp = (System.currentTimeMillis() / 1000).toString()
    val prepay = "wx" + order.id
    // The sign is the uppercased MD5 of these fields alone. WeChat's MD5 sign for app payment is
    // taken over the fields with the merchant's API key appended as key=.
    val sign = md5("appid=$WX_APP_ID&noncestr=$nonce&package=Sign=WXPay&partnerid=$WX_PARTNER_ID&prepayid=$prepay&timestamp=$stamp").uppercase()
    return WxPayResult(WX_APP_ID, nonce, "Sign=WXPay", WX_PARTNER_ID, prepay, sign, stamp)
}

/** Alipay's order string for the order. */
fun aliPayOrder(order: PayOrder): String {
    // The sign here is an MD5 of the content, and there is no sign_type field, unlike Alipay's app
    // payment, which takes an RSA or RSA2 signature named by sign_type.
    val content = "app_id=2021000000000000&biz_content={\"out_trade_no\":\"${order.id}\",\"total_amount\":\"${yuanText(order.amount)}\"," +
        "\"subject\":\"${order.kind}\"}&charset=utf-8&method=alipay.trade.app.pay&timestamp=${timeText(System.currentTimeMillis())}"
    return content + "&sign=" + md5(content)
}

/** Recharge's answer: WxPayResultNew for WeChat, AliPayResult for Alipay. */
fun rechargePayParams(order: PayOrder): Any = if (order.paytype == 1) {
    val wx = wxPayFields(order)
    WxPayResultNew(Data(wx.appid, wx.noncestr, wx.packageX, wx.partnerid, wx.prepayid, wx.sign, wx.timestamp), order.id)
} else {
    AliPayResult(aliPayOrder(order), order.id)
}

/** A card purchase's answer: the JSON text of MPayResult, its Obj the Alipay string or WeChat's fields. */
fun cardPayParams(order: PayOrder): String {
    val obj = if (order.paytype == 2) aliPayOrder(order) else gson.toJson(wxPayFields(order))
    return gson.toJson(MPayResult(true, "", 0, obj))
}

/**
 * A paid top-up (for tests, or a confirmed top-up order): the amount, the price's gift balance or
 * its coupons, each on the statement at the given time.
 */
fun TripBackend.creditBalance(phone: String, price: GetRechargePrice, paytype: Int = 2, at: Long = System.currentTimeMillis()) {
    val amount = if (price.type == 3) price.volumeAmount else price.amount
    updateUser(phone) { it.copy(amount = it.amount + amount) }
    addStatement(phone, KIND_BALANCE, amount.toDouble(), paytype, at)
    if (price.type == 1 && price.giveamount > 0) {
        giftBalances.merge(phone, price.giveamount.toDouble(), Double::plus)
        addStatement(phone, KIND_BALANCE, price.giveamount.toDouble(), 12, at)
    }
    if (price.type == 3) {
        val now = at
        val list = userCoupons.getOrPut(users[phone]?.uid ?: return) { CopyOnWriteArrayList() }
        repeat(price.receiveqty) {
            list.add(MyCouponBean(UUID.randomUUID().toString(), "充值赠送券", "1", timeText(now), timeText(now + 30 * DAY_MS),
                10.0, price.minmount, "充值赠送", price.arearname.removePrefix("服务区"), price.arearname, 1))
        }
        addStatement(phone, KIND_COUPONS, (price.minmount * price.receiveqty).toDouble(), 12, at)
    }
}

/** For tests: the payment channel took the money for the rider's latest unpaid order. */
fun TripBackend.confirmPayment(phone: String) {
    val order = payOrders.lastOrNull { it.phone == phone && !it.paid } ?: error("$phone has no unpaid order")
    order.paid = true
    when (order.kind) {
        KIND_BALANCE -> creditBalance(phone, pricesOf(order.areaid).first { priceAmount(it) == order.amount }, order.paytype)
        KIND_DEPOSIT -> markDepositPaid(phone, order.paytype, order.amount)
        KIND_LIFETIME_FREE -> {
            lifetimeFree.add(phone)
            updateUser(phone) { it.copy(amount = it.amount + order.amount, deposit = 1) }
            addStatement(phone, KIND_BALANCE, order.amount, order.paytype)
        }
        KIND_FEE_CARD -> giveFeeCard(phone, order.item, order.paytype)
        else -> giveCard(phone, order.item, order.paytype)
    }
}

private fun priceAmount(price: GetRechargePrice) = (if (price.type == 3) price.volumeAmount else price.amount).toDouble()

fun TripBackend.registerWalletRoutes() {
    onReset {
        payOrders.clear()
        statement.clear()
        giftBalances.clear()
        rechargePrices.clear()
        lifetimeFree.clear()
    }
    route(ApiEndpoints.coinPursePath) { call ->
        val user = caller(call) ?: return@route expired
        val phone = user.account
        val gift = giftBalances[phone] ?: 0.0
        val cards = cardsOf(phone).filter { usable(it) }
        ok(MyWallet(
            deposit = user.deposit, balance = user.amount, givebalance = gift,
            coupon = userCoupons[user.uid]?.count { it.state == 1 } ?: 0, integral = "0", depositstate = user.deposit,
            hasridingcard = user.hasridingcard, zhimacreditstate = user.zhimacreditstate,
            depositamout = (areaParams[call.param("areaid")] ?: standardParams).deposit.toDouble(),
            wxpayscorestate = user.wxpayscorestate, ridingcard = cards.size,
            cardActivity = catalogueOf(call.param("areaid")).isNotEmpty(),
            isallowdepositrefund = user.deposit == 1 && phone !in lifetimeFree
        ))
    }
    route(ApiEndpoints.rechargePricePath) { call ->
        caller(call) ?: return@route expired
        ok(pricesOf(call.param("areaid")))
    }
    route(ApiEndpoints.rechargePath) { call ->
        val user = caller(call) ?: return@route expired
        val amount = call.param("amount").toDoubleOrNull()?.takeIf { it > 0 } ?: return@route fail("充值金额不正确")
        val paytype = call.param("paytype").toIntOrNull()
        if (paytype != 1 && paytype != 2) return@route fail("请选择支付方式")
        val area = call.param("areaid")
        val params = areaParams[area] ?: standardParams
        val kind = when (call.param("recharge")) {
            "0" -> if (pricesOf(area).any { priceAmount(it) == amount }) KIND_BALANCE else return@route fail("充值金额不正确")
            "1" -> when {
                user.deposit == 1 || user.deposit == 2 -> return@route fail("您已缴纳押金")
                amount != params.deposit.toDoubleOrNull() -> return@route fail("押金金额不正确")
                else -> KIND_DEPOSIT
            }
            "2" -> when {
                user.account in lifetimeFree -> return@route fail("您已获得永久免押资格")
                params.recharge_nodeposit == null || amount != params.recharge_nodeposit.toDouble() -> return@route fail("充值金额不正确")
                else -> KIND_LIFETIME_FREE
            }
            else -> return@route fail("充值类型不正确")
        }
        ok(rechargePayParams(openOrder(user.account, kind, amount, paytype, area, "")))
    }
    route(ApiEndpoints.rechargeDetailPath) { call ->
        val user = caller(call) ?: return@route expired
        val end = parseTime(call.param("etime")) ?: return@route fail("时间格式不正确")
        ok(statement.filter { it.phone == user.account && it.at < end }.sortedByDescending { it.at }
            .take(STATEMENT_PAGE).map { it.detail })
    }
    route(ApiEndpoints.myCouponPath) { call ->
        val user = caller(call) ?: return@route expired
        val now = System.currentTimeMillis()
        ok(userCoupons[user.uid].orEmpty().map {
            if (it.state == 1 && (parseTime(it.etime) ?: Long.MAX_VALUE) < now) it.copy(state = 0) else it
        })
    }
}
