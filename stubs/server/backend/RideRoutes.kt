/*
 * Stand-in backend (see TripBackend): scanning a bike (which opens an order), the bike's defined
 * area, position and detail, lock commands and their polls, the ride in progress, the return
 * check, the return (close-lock command), the ride's cost and charge rows, the unpaid order and
 * paying it. Commands are recorded; a bike's lock carries them out at once unless a test makes it
 * slow (done at the first poll) or dead (failed at the first poll). A ride accrues time from its
 * unlock and distance from the bike's reported positions (moveBike). Balance payments take the
 * rider's UserInfo.amount; WeChat and Alipay answers are pay parameters and the order stays unpaid
 * until a test calls markRidePaid.
 */
package backend

import app.config.ApiEndpoints
import com.cylazo.trip.model.AliPayResult
import com.cylazo.trip.model.AppParam
import com.cylazo.trip.model.Data
import com.cylazo.trip.model.DefinedAreaByVidBean
import com.cylazo.trip.model.GetRidingOrderBean
import com.cylazo.trip.model.GetUserCmdBean
import com.cylazo.trip.model.MyTripBean
import com.cylazo.trip.model.MyTripDetailBean
import com.cylazo.trip.model.OpVehVehDetailBean
import com.cylazo.trip.model.OrderChargeDetailBean
import com.cylazo.trip.model.OrderTrack
import com.cylazo.trip.model.RidingOrder
import com.cylazo.trip.model.VehNewPos
import com.cylazo.trip.model.WxPayResultNew
import com.cylazo.trip.utils.GpsCoordinateConverter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToLong

/** Order states: 0 scanned, waiting for the unlock; 1 riding; 5 locked for a while; 2 returned. */
val RIDING = setOf(1, 5)

enum class Lock { WORKS, SLOW, DEAD }

/** How each bike's lock answers; a bike not listed works. */
val locks = ConcurrentHashMap<String, Lock>()

/** A command sent to a bike; state 0 done, 2 pending, -1 failed. */
class BikeCommand(val id: String, val vid: String, val name: String, val orderno: String, var state: Int, val effect: () -> Unit)

val commands = CopyOnWriteArrayList<BikeCommand>()
val commandSeq = AtomicInteger()

/** The fees of each area's defined area; an area not listed charges 5 yuan outside a site and 20 outside the area. */
val definedAreas = ConcurrentHashMap<String, DefinedAreaByVidBean>()

fun definedArea(areaid: String) = definedAreas[areaid]
    ?: DefinedAreaByVidBean("D$areaid", "", "运营区域", areaid, areaid, 5.0, 20.0, "", 1)

class RideOrder(val orderno: String, val uid: String, val vid: String, val areaid: String) {
    val created = System.currentTimeMillis()
    var orderstatus = 0
    var start = 0L
    var end = 0L
    /** Start and end as GPS (WGS-84) coordinates; the track as the bike reported it (map coordinates). */
    var slat = 0.0
    var slng = 0.0
    var elat = 0.0
    var elng = 0.0
    val track = CopyOnWriteArrayList<OrderTrack>()
    var trafficfare = 0.0
    var costprice = 0.0
    var amount = 0.0
    var charges = listOf<OrderChargeDetailBean>()
    var paystatus = 0
    var paytype = 3
    var payno = ""

    fun minutes() = if (start == 0L) 0 else ceil(((if (end == 0L) System.currentTimeMillis() else end) - start) / 60000.0).toInt()

    fun km() = money(track.zipWithNext { a, b -> metresBetween(a.lat, a.lng, b.lat, b.lng) }.sum() / 1000)

    fun bean() = GetRidingOrderBean(
        orderno, areaid, "", vid, time(start), slng, slat, 0.0, km(), km(), elng, elat, time(end), elng, elat,
        minutes(), 0, costprice, 0.0, amount, 0, 0, "", "", 0.0, 0.0, 0.0, 0.0, trafficfare, orderstatus, paytype, 0,
        paystatus, time(start), time(end), payno, if (trafficfare > 0) 1 else 0, uid, uid, uid, time(created), 0, 0, 0,
        definedArea(areaid).id
    )

    fun tripBean() = MyTripBean(orderno, time(start), time(end), minutes(), orderno, vid, amount, km(), paystatus)

    fun tripDetail() = MyTripDetailBean(
        orderno, vid, km(), slng, slat, elng, elat, paytype, minutes(), time(start), time(end), amount, costprice,
        trafficfare, 0.0, "", ArrayList(track)
    )
}

val orders = CopyOnWriteArrayList<RideOrder>()
private val orderSeq = AtomicInteger()

fun time(ms: Long): String = if (ms == 0L) "" else SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(ms))

fun money(x: Double) = (x * 100).roundToLong() / 100.0

fun rideOn(vid: String) = orders.firstOrNull { it.vid == vid && it.orderstatus in RIDING }

fun ownOrder(call: Call, uid: String) = orders.firstOrNull { it.uid == uid && it.orderno == call.param("order_id") }

fun unpaidOrderOf(uid: String) = orders.lastOrNull { it.uid == uid && it.orderstatus == 2 && it.paystatus == 0 }

/** The bike's GPS reports a new place; a ride on it adds the place to its track. */
fun TripBackend.moveBike(vid: String, lat: Double, lng: Double) {
    val i = bikes.indexOfFirst { it.vid == vid }
    bikes[i] = bikes[i].copy(lat = lat, lng = lng)
    rideOn(vid)?.track?.add(OrderTrack(lng, lat))
}

/** The ride on this bike started the given minutes earlier. */
fun TripBackend.ageRide(vid: String, minutes: Int) {
    rideOn(vid)!!.start -= minutes * 60000L
}

/** The payment provider reports that the order was paid. */
fun TripBackend.markRidePaid(orderno: String, paytype: Int) {
    orders.first { it.orderno == orderno }.apply { paystatus = 1; this.paytype = paytype; payno = "P$orderno" }
}

/** The ride's cost by the area's rules: the start price covers startmin minutes (and startmile km
 * when charge_type is 2), then everyprice per started everymin minutes (and everymileprice per
 * started everymile km); free under freetime minutes (and freemile km); at most maxprice. */
fun charge(order: RideOrder, p: AppParam) {
    val minutes = order.minutes()
    val km = order.km()
    val byMile = p.charge_type == 2
    if (minutes < (p.freetime ?: 0) && (!byMile || km < (p.freemile ?: 0.0))) {
        order.charges = listOf()
        order.costprice = 0.0
        return
    }
    val over = max(0, minutes - p.startmin.toInt())
    val timePrice = ceil(over / p.everymin.toDouble()) * p.everyprice.toDouble()
    val overKm = max(0.0, km - (p.startmile ?: 0.0))
    val milePrice = if (byMile && (p.everymile ?: 0.0) > 0) ceil(overKm / p.everymile!!) * (p.everymileprice ?: 0.0) else 0.0
    order.charges = listOfNotNull(
        OrderChargeDetailBean("${order.orderno}-1", order.orderno, 1, p.startprice.toDouble(), p.startmin.toDouble()),
        OrderChargeDetailBean("${order.orderno}-2", order.orderno, 2, money(timePrice), over.toDouble()),
        if (byMile) OrderChargeDetailBean("${order.orderno}-5", order.orderno, 5, money(milePrice), money(overKm)) else null
    )
    val cap = (p.maxprice ?: 0f).toDouble()
    val total = order.charges.sumOf { it.price }
    order.costprice = money(if (cap > 0) minOf(total, cap) else total)
}

fun TripBackend.registerRideRoutes() {
    onReset {
        locks.clear()
        commands.clear()
        definedAreas.clear()
        orders.clear()
    }
    route(ApiEndpoints.scanPath) { call ->
        val user = caller(call) ?: return@route expired
        val bike = bike(call.param("vid")) ?: return@route fail("车辆不存在,请核对车辆编号")
        if (orders.any { it.uid == user.uid && it.orderstatus in RIDING }) return@route fail("您有正在进行的行程")
        if (unpaidOrderOf(user.uid) != null) return@route fail("您有未支付的订单")
        if (rideOn(bike.vid) != null) return@route fail("该车辆正在使用中")
        reservedBy(bike.vid)?.let { if (it.uid != user.uid) return@route fail("该车辆已被预约") }
        val params = areaParams[bike.areaid] ?: standardParams
        if (!user.hasridingcard && user.amount < params.startprice.toDouble()) return@route Reply(704, "余额不足,请先充值", null)
        orders.removeIf { it.uid == user.uid && it.orderstatus == 0 }
        val order = RideOrder("R${100000 + orderSeq.incrementAndGet()}", user.uid, bike.vid, bike.areaid)
        orders.add(order)
        ok(RidingOrder(rangeKm(bike.vid).toString(), "", order.orderno, 0, "", voltage(bike.vid), bike.vid, battery(bike.vid)))
    }
    route(ApiEndpoints.definedAreaByVidPath) { call ->
        val bike = bike(call.param("vid")) ?: return@route fail("车辆不存在")
        ok(definedArea(bike.areaid))
    }
    fun command(path: String, name: String, from: Set<Int>, effect: (RideOrder) -> Unit) = route(path) { call ->
        val user = caller(call) ?: return@route expired
        val order = ownOrder(call, user.uid) ?: return@route fail("订单不存在")
        if (order.orderstatus !in from) return@route fail("当前订单状态不能执行该操作")
        val lock = locks[order.vid] ?: Lock.WORKS
        val command = BikeCommand("C${commandSeq.incrementAndGet()}", order.vid, name, order.orderno, 2) { effect(order) }
        commands.add(command)
        if (lock != Lock.WORKS) return@route Reply(2, "指令已发送", GetUserCmdBean(2, command.id))
        command.effect()
        command.state = 0
        ok(GetUserCmdBean(0, command.id))
    }
    command(ApiEndpoints.sendCmdOpenLockPath, "open", setOf(0)) { order ->
        val bike = bike(order.vid)!!
        val gps = GpsCoordinateConverter.gcj02ToWgs84(bike.lat, bike.lng)
        order.orderstatus = 1
        order.start = System.currentTimeMillis()
        order.slat = gps.latitude
        order.slng = gps.longitude
        order.track.add(OrderTrack(bike.lng, bike.lat))
        reservations.remove(order.uid)
    }
    command(ApiEndpoints.sendCmdTempCloseLockPath, "tempClose", setOf(1)) { it.orderstatus = 5 }
    command(ApiEndpoints.sendCmdTempOpenLockPath, "tempOpen", setOf(5)) { it.orderstatus = 1 }
    command(ApiEndpoints.sendCmdCloseLockPath, "close", RIDING) { order ->
        val bike = bike(order.vid)!!
        if (order.elat == 0.0) GpsCoordinateConverter.gcj02ToWgs84(bike.lat, bike.lng).let { order.elat = it.latitude; order.elng = it.longitude }
        order.end = System.currentTimeMillis()
        order.orderstatus = 2
        charge(order, areaParams[order.areaid] ?: standardParams)
        order.amount = money(order.costprice + order.trafficfare)
    }
    val poll: (Call) -> Reply = poll@{ call ->
        caller(call) ?: return@poll expired
        val command = commands.firstOrNull { it.id == call.param("id") } ?: return@poll fail("指令不存在")
        if (command.state == 2) {
            if (locks[command.vid] == Lock.DEAD) {
                command.state = -1
            } else {
                command.effect()
                command.state = 0
            }
        }
        if (command.state == -1) fail("车辆无响应,操作失败") else ok(GetUserCmdBean(0, command.id))
    }
    route(ApiEndpoints.userCmdPath, poll)
    route(ApiEndpoints.closeLockQueryPath, poll)
    route(ApiEndpoints.calculateCostPath) { call ->
        val user = caller(call) ?: return@route expired
        val order = orders.firstOrNull { it.uid == user.uid && it.orderstatus in RIDING } ?: return@route ok(null)
        val vid = order.vid
        ok(RidingOrder(rangeKm(vid).toString(), time(order.start), order.orderno, order.orderstatus, time(order.start), voltage(vid), vid, battery(vid)))
    }
    route(ApiEndpoints.ridingOrderPath) { call ->
        val user = caller(call) ?: return@route expired
        val order = orders.lastOrNull { it.uid == user.uid && (it.orderno == call.param("id") || call.param("id").isEmpty()) }
            ?: return@route fail("订单不存在")
        ok(order.bean())
    }
    route(ApiEndpoints.unpayOrderPath) { call ->
        val user = caller(call) ?: return@route expired
        unpaidOrderOf(user.uid)?.let { ok(it.bean()) } ?: fail("没有未支付的订单")
    }
    // The app sends the rider's place as GPS (WGS-84) coordinates; type 1 accepts the dispatch fee.
    route(ApiEndpoints.isReturnCarRangePath) { call ->
        val user = caller(call) ?: return@route expired
        val order = orders.firstOrNull { it.uid == user.uid && it.vid == call.param("vid") && it.orderstatus in RIDING }
            ?: return@route fail("没有进行中的行程")
        val lat = call.param("lat").toDoubleOrNull() ?: return@route fail("缺少位置")
        val lng = call.param("lng").toDoubleOrNull() ?: return@route fail("缺少位置")
        order.elat = lat
        order.elng = lng
        order.trafficfare = 0.0
        if (returnSites.any { inside(outlineWgs(it.points), lat, lng) }) return@route ok(null)
        val area = definedArea(order.areaid)
        val areas = serviceAreas.filter { it.areaid == order.areaid }
        val inArea = areas.isEmpty() || areas.any { inside(outlineWgs(it.points), lat, lng) }
        val fee = if (inArea) area.trafficfare else area.outwardfee
        if (call.param("type") == "1") {
            order.trafficfare = fee
            return@route ok(null)
        }
        Reply(2, if (inArea) "当前在站点外,还车需收取${fee}元调度费" else "当前在运营区域外,还车需收取${fee}元调度费", null)
    }
    route(ApiEndpoints.orderChargeDetailListPath) { call ->
        caller(call) ?: return@route expired
        val order = orders.firstOrNull { it.orderno == call.param("id") } ?: return@route fail("订单不存在")
        ok(order.charges)
    }
    route(ApiEndpoints.payOrderV2Path) { call ->
        val user = caller(call) ?: return@route expired
        val order = unpaidOrderOf(user.uid) ?: return@route fail("没有待支付的订单")
        // For paytype 1 and 2 the answer carries made-up fields: the WeChat sign is a fixed
        // "sign-" plus the order number, and the Alipay order string has no sign or sign_type.
        // WeChat Pay and Alipay both require a signature computed over the other parameters.
        // Neither kind of payment changes the order here; it stays unpaid until markRidePaid is
        // called.
        when (call.param("paytype")) {
            "3" -> {
                if (user.amount < order.amount) return@route Reply(1, "余额不足,请先充值", null)
                user.amount = money(user.amount - order.amount)
                order.paystatus = 1
                order.paytype = 3
                ok(null)
            }
            "1" -> ok(WxPayResultNew(Data("wx-trip", "n${order.orderno}", "Sign=WXPay", "mch-trip", "prepay-${order.orderno}",
                "sign-${order.orderno}", (System.currentTimeMillis() / 1000).toString()), order.orderno))
            "2" -> ok(AliPayResult("app_id=trip&out_trade_no=${order.orderno}&total_amount=${order.amount}", order.orderno))
            else -> fail("不支持的支付方式")
        }
    }
    route(ApiEndpoints.vehNewPosPath) { call ->
        val bike = bike(call.param("vid")) ?: return@route fail("车辆不存在")
        val gps = GpsCoordinateConverter.gcj02ToWgs84(bike.lat, bike.lng)
        ok(VehNewPos(time(System.currentTimeMillis()), true, gps.latitude, gps.longitude, rideOn(bike.vid)?.orderstatus ?: 0, bike.vid))
    }
    route(ApiEndpoints.vehDetailPath) { call ->
        val bike = bike(call.param("vid")) ?: return@route fail("车辆不存在")
        val gps = GpsCoordinateConverter.gcj02ToWgs84(bike.lat, bike.lng)
        val ride = rideOn(bike.vid)
        ok(OpVehVehDetailBean(bike.vid, "E-bike", "48V", true, ride?.orderstatus != 1, voltage(bike.vid).toDouble(), "正常",
            time(System.currentTimeMillis()), "86${bike.vid}", "1.0", gps.latitude, gps.longitude, "B${bike.vid}", "",
            if (ride != null) 1 else 0, 0, bike.areaid))
    }
}
