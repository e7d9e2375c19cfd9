/*
 * Stand-in backend (see TripBackend): bikes near a place and the app's parameters of an area.
 */
package backend

import app.config.ApiEndpoints
import com.cylazo.trip.model.AppParam
import com.cylazo.trip.model.Veh
import com.cylazo.trip.model.VehList
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** Bikes within this many metres of the asked place are "near". */
const val NEAR_METRES = 2000.0

fun metresBetween(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val rad = Math.PI / 180
    val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
    return 2 * 6371000.0 * asin(sqrt(a))
}

fun TripBackend.registerMapRoutes() {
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
}

/** What an area charges unless a test sets its own in TripBackend.areaParams. */
val standardParams = AppParam(
    deposit = "199", everymin = "0.5", everyprice = "1", mileage = "2", servqq = "", servtel = "400-000-0000",
    sharedesc = "骑行分享", sharetitle = "一起骑行", shareurl = "https://manage.bikeshare.example/share.html",
    startmin = "15", startprice = "1.5", startupimg = "", maxprice = 20f, freetime = 2, freemile = 0.0,
    startmile = 0.0, everymile = 0.0, everymileprice = 0.0, charge_type = 0, restrict = 0
)
