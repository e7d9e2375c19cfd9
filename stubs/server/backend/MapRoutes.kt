/*
 * Stand-in backend (see TripBackend): bikes near a place and the app's parameters of an area;
 * service areas, return sites and no-parking zones near a place; a bike's battery, range and state;
 * reservations; ringing a bike; promotions (banner, popups) and the coupons they give.
 */
package backend

import app.config.ApiEndpoints
import com.cylazo.trip.model.ADListBean
import com.cylazo.trip.model.ActivityDisplayBean
import com.cylazo.trip.model.AppParam
import com.cylazo.trip.model.AppointVeh
import com.cylazo.trip.model.MyCouponBean
import com.cylazo.trip.model.ReservedCar
import com.cylazo.trip.model.ServiceArea
import com.cylazo.trip.model.Site
import com.cylazo.trip.model.TravelMile
import com.cylazo.trip.model.Veh
import com.cylazo.trip.model.VehList
import com.cylazo.trip.utils.GpsCoordinateConverter
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Bikes within this many metres of the asked place are "near". */
const val NEAR_METRES = 2000.0

/** How long a reservation holds a bike. */
const val RESERVE_MS = 15 * 60 * 1000L

/** Areas are outlines "lng,lat|lng,lat|…" in map (GCJ-02) coordinates, as the app draws them. */
val serviceAreas = CopyOnWriteArrayList<ServiceArea>()
val returnSites = CopyOnWriteArrayList<Site>()
val noParkingZones = CopyOnWriteArrayList<Site>()

/** A bike's battery in percent; a bike not listed is at 80. */
val batteries = ConcurrentHashMap<String, Double>()

class Reservation(val uid: String, val vid: String, val appointTime: Long, val expirytime: Long)

/** Each rider's reservation, by uid. */
val reservations = ConcurrentHashMap<String, Reservation>()

/** A popup shown in an area ("" = everywhere); a type 6 popup gives its coupon. */
class Promotion(val areaid: String, val display: ActivityDisplayBean, val coupon: MyCouponBean?)

val promotions = CopyOnWriteArrayList<Promotion>()
val banners = CopyOnWriteArrayList<ADListBean>()

/** The coupons each rider holds, by uid. */
val userCoupons = ConcurrentHashMap<String, CopyOnWriteArrayList<MyCouponBean>>()

fun metresBetween(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val rad = Math.PI / 180
    val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
    return 2 * 6371000.0 * asin(sqrt(a))
}

/** A square outline of the given half side around a place, written as the app reads outlines. */
fun square(lat: Double, lng: Double, metres: Double): String {
    val dLat = metres / 111320.0
    val dLng = metres / (111320.0 * cos(Math.toRadians(lat)))
    return listOf(lat - dLat to lng - dLng, lat - dLat to lng + dLng, lat + dLat to lng + dLng, lat + dLat to lng - dLng)
        .joinToString("|", postfix = "|") { String.format(Locale.US, "%.6f,%.6f", it.second, it.first) }
}

/** An outline's points as (lat, lng). */
fun outline(points: String) = points.split("|").filter { it.isNotEmpty() }
    .map { it.split(",").let { p -> p[1].toDouble() to p[0].toDouble() } }

/** The same outline in WGS-84, for places the app sends as GPS coordinates. */
fun outlineWgs(points: String) = outline(points).map { GpsCoordinateConverter.gcj02ToWgs84(it.first, it.second) }
    .map { it.latitude to it.longitude }

fun inside(outline: List<Pair<Double, Double>>, lat: Double, lng: Double): Boolean {
    var result = false
    var j = outline.size - 1
    for (i in outline.indices) {
        val (aLat, aLng) = outline[i]
        val (bLat, bLng) = outline[j]
        if ((aLat > lat) != (bLat > lat) && lng < (bLng - aLng) * (lat - aLat) / (bLat - aLat) + aLng) result = !result
        j = i
    }
    return result
}

fun near(outline: List<Pair<Double, Double>>, lat: Double, lng: Double) =
    inside(outline, lat, lng) || outline.any { metresBetween(lat, lng, it.first, it.second) <= NEAR_METRES }

fun bike(vid: String) = TripBackend.bikes.firstOrNull { it.vid == vid }

fun battery(vid: String) = batteries[vid] ?: 80.0

/** A full battery takes a bike 50 km. */
fun rangeKm(vid: String) = battery(vid) / 2

fun voltage(vid: String) = String.format(Locale.US, "%.1f", 42 + 12 * battery(vid) / 100)

/** The rider's reservation while it holds; an expired one is dropped. */
fun reservationOf(uid: String): Reservation? {
    val r = reservations[uid] ?: return null
    if (r.expirytime > System.currentTimeMillis()) return r
    reservations.remove(uid)
    return null
}

fun reservedBy(vid: String) = reservations.keys.mapNotNull { reservationOf(it) }.firstOrNull { it.vid == vid }

fun TripBackend.registerMapRoutes() {
    onReset {
        serviceAreas.clear()
        returnSites.clear()
        noParkingZones.clear()
        batteries.clear()
        reservations.clear()
        promotions.clear()
        banners.clear()
        userCoupons.clear()
    }
    route(ApiEndpoints.allVehPath) { call ->
        val lat = call.param("lat").toDoubleOrNull() ?: return@route fail("缺少位置")
        val lng = call.param("lng").toDoubleOrNull() ?: return@route fail("缺少位置")
        val near = bikes.map { it to metresBetween(lat, lng, it.lat, it.lng) }
            .filter { it.second <= NEAR_METRES }.sortedBy { it.second }
            .map { Veh(it.first.lat, it.first.lng, it.first.vid, it.first.areaid) }
        ok(VehList(null, near))
    }
    route(ApiEndpoints.appParmPath) { call ->
        val area = call.param("areaid").ifEmpty { bikes.firstOrNull { it.vid == call.param("vid") }?.areaid ?: "" }
        ok(areaParams[area] ?: standardParams)
    }
    route(ApiEndpoints.serviceAreaPath) { call ->
        val lat = call.param("lat").toDoubleOrNull() ?: return@route fail("缺少位置")
        val lng = call.param("lng").toDoubleOrNull() ?: return@route fail("缺少位置")
        ok(serviceAreas.filter { it.areaid == call.param("adcode") || inside(outline(it.points), lat, lng) })
    }
    // The app sends this place as GPS (WGS-84) coordinates.
    route(ApiEndpoints.parkingAreaPath) { call ->
        val lat = call.param("lat").toDoubleOrNull() ?: return@route fail("缺少位置")
        val lng = call.param("lng").toDoubleOrNull() ?: return@route fail("缺少位置")
        ok(returnSites.filter { near(outlineWgs(it.points), lat, lng) })
    }
    route(ApiEndpoints.noParkingPath) { call ->
        val lat = call.param("lat").toDoubleOrNull() ?: return@route fail("缺少位置")
        val lng = call.param("lng").toDoubleOrNull() ?: return@route fail("缺少位置")
        ok(noParkingZones.filter { near(outline(it.points), lat, lng) })
    }
    route(ApiEndpoints.travelMilePath) { call ->
        val bike = bike(call.param("vid")) ?: return@route fail("车辆不存在")
        val state = when {
            rideOn(bike.vid) != null -> "使用中"
            reservedBy(bike.vid) != null -> "已预约"
            else -> "可用"
        }
        ok(TravelMile(bike.lat, bike.lng, rangeKm(bike.vid), voltage(bike.vid), battery(bike.vid), state))
    }
    route(ApiEndpoints.appointVehPath) { call ->
        val user = caller(call) ?: return@route expired
        val bike = bike(call.param("vid")) ?: return@route fail("车辆不存在")
        if (reservationOf(user.uid) != null) return@route fail("您已预约了一辆车")
        if (orders.any { it.uid == user.uid && it.orderstatus in RIDING }) return@route fail("您有正在进行的行程")
        if (reservedBy(bike.vid) != null) return@route fail("该车辆已被预约")
        if (rideOn(bike.vid) != null) return@route fail("该车辆正在使用中")
        val now = System.currentTimeMillis()
        reservations[user.uid] = Reservation(user.uid, bike.vid, now, now + RESERVE_MS)
        ok(AppointVeh(now, now + RESERVE_MS))
    }
    route(ApiEndpoints.cancelAppointVehPath) { call ->
        val user = caller(call) ?: return@route expired
        if (reservationOf(user.uid)?.vid != call.param("vid")) return@route fail("没有该车辆的预约")
        reservations.remove(user.uid)
        ok("已取消预约")
    }
    route(ApiEndpoints.queryAppointVehPath) { call ->
        val user = caller(call) ?: return@route expired
        val r = reservationOf(user.uid) ?: return@route ok(null)
        val bike = bike(r.vid) ?: return@route ok(null)
        ok(ReservedCar(r.appointTime, r.expirytime, bike.lat, bike.lng, r.vid))
    }
    route(ApiEndpoints.sendCmdCallPath) { call ->
        caller(call) ?: return@route expired
        val bike = bike(call.param("vid")) ?: return@route fail("车辆不存在")
        commands.add(BikeCommand("C${commandSeq.incrementAndGet()}", bike.vid, "ring", "", 0) {})
        ok(null)
    }
    route(ApiEndpoints.activityPath) { ok(banners.firstOrNull()) }
    route(ApiEndpoints.activityDisplayPath) { call ->
        ok(promotions.filter { it.areaid.isEmpty() || it.areaid == call.param("areaid") }.map { it.display })
    }
    route(ApiEndpoints.receiveCouponPath) { call ->
        val user = caller(call) ?: return@route expired
        val coupon = promotions.firstOrNull { it.display.id == call.param("activityid") }?.coupon
            ?: return@route fail("活动不存在")
        val held = userCoupons.getOrPut(user.uid) { CopyOnWriteArrayList() }
        if (held.any { it.id == coupon.id }) return@route fail("您已领取过该优惠券")
        held.add(coupon)
        ok(true)
    }
}

/** What an area charges unless a test sets its own in TripBackend.areaParams. */
val standardParams = AppParam(
    deposit = "199", everymin = "15", everyprice = "1", mileage = "2", servqq = "", servtel = "400-000-0000",
    sharedesc = "骑行分享", sharetitle = "一起骑行", shareurl = "https://manage.bikeshare.example/share.html",
    startmin = "15", startprice = "1.5", startupimg = "", maxprice = 20f, freetime = 2, freemile = 0.0,
    startmile = 0.0, everymile = 0.0, everymileprice = 0.0, charge_type = 1, restrict = 0
)
