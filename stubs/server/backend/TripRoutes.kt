/*
 * Stand-in backend (see TripBackend): the rider's finished trips (the ride orders of RideRoutes)
 * paged by start time and each with its track; the regions the service runs in as a
 * province/city/district tree and each district's defined-area fees; image uploads; fault and
 * violation reports kept with their photos.
 */
package backend

import app.config.ApiEndpoints
import com.cylazo.trip.model.Area
import com.cylazo.trip.model.AreasListBean
import com.cylazo.trip.model.City
import com.cylazo.trip.model.DataImg
import com.cylazo.trip.model.UpLoadImgBean
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

/** Trips per MyTrip page. */
const val TRIP_PAGE = 10

/** A district the service runs in (adcode as 330106), with the names of its province and city. */
class Region(val adcode: String, val province: String, val city: String, val district: String)

val regions = CopyOnWriteArrayList<Region>()

/** A report sent through FaultApply: faulttype 1 a fault, 4 a violation; types as the rider chose them. */
class FaultReport(val uid: String, val faulttype: Int, val vid: String, val types: List<String>, val photo: StoredImage, val content: String)

val faultReports = CopyOnWriteArrayList<FaultReport>()

fun TripBackend.registerTripRoutes() {
    onReset {
        regions.clear()
        faultReports.clear()
    }
    // The cursor etime is "now" first, then the start time of the last trip shown: trips that
    // started before it come newest first.
    route(ApiEndpoints.myTripPath) { call ->
        val user = caller(call) ?: return@route expired
        val before = call.param("etime").replace('T', ' ').ifEmpty { return@route fail("缺少时间") }
        ok(orders.filter { it.uid == user.uid && it.orderstatus == 2 && time(it.start) < before }
            .sortedByDescending { it.start }.take(TRIP_PAGE).map { it.tripBean() })
    }
    route(ApiEndpoints.myTripTrailPath) { call ->
        val user = caller(call) ?: return@route expired
        val order = orders.firstOrNull { it.uid == user.uid && it.orderstatus == 2 && it.orderno == call.param("orderno") }
            ?: return@route fail("行程不存在")
        ok(order.tripDetail())
    }
    route(ApiEndpoints.areasListPath) { _ ->
        ok(regions.groupBy { it.province }.map { (province, inProvince) ->
            AreasListBean(inProvince[0].adcode.take(2) + "0000", province, inProvince.groupBy { it.city }.map { (city, inCity) ->
                City(inCity[0].adcode.take(4) + "00", city, inCity.map { Area(it.adcode, it.district) })
            })
        })
    }
    route(ApiEndpoints.definedAreaListPath) { call ->
        val areaid = call.param("areaid").ifEmpty { return@route fail("请选择区域") }
        ok(listOf(definedArea(areaid)))
    }
    route(ApiEndpoints.uploadImagesPath) { call ->
        val user = caller(call) ?: return@route expired
        val field = call.files.keys.firstOrNull() ?: return@route fail("请选择要上传的图片")
        val name = call.files.getValue(field)
        val bytes = call.fileBytes[field]?.takeIf { it.isNotEmpty() } ?: return@route fail("图片内容为空")
        val id = UUID.randomUUID().toString().replace("-", "")
        storedImages[id] = StoredImage(name, bytes, user.uid)
        val image = runCatching { ImageIO.read(bytes.inputStream()) }.getOrNull()
        val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        val now = time(System.currentTimeMillis())
        ok(listOf(UpLoadImgBean(
            DataImg("", image?.height ?: 0, image?.width ?: 0, "", "", 0, 0), now, "", name.substringAfterLast('.', ""),
            name, ApiEndpoints.resBaseUrl + "FileResources/GetImage?imageID=" + id, "upload/$id/$name", "upload/$id",
            md5, id, bytes.size, 1, false, now, "", user.uid
        )))
    }
    route(ApiEndpoints.faultApplyPath) { call ->
        val user = caller(call) ?: return@route expired
        val type = call.param("faulttype").toIntOrNull()
        val types = call.param("place").split("|").filter { it.isNotEmpty() }
        val photo = storedImages[call.param("image_id")]?.takeIf { it.owner == user.uid }
        when {
            type != 1 && type != 4 -> fail("上报类型不正确")
            bike(call.param("vid")) == null -> fail("车辆不存在,请核对车辆编号")
            types.isEmpty() -> fail("请选择类型")
            photo == null -> fail("请上传图片")
            call.param("content").isBlank() -> fail("请填写描述")
            else -> {
                faultReports.add(FaultReport(user.uid, type!!, call.param("vid"), types, photo, call.param("content")))
                ok(null)
            }
        }
    }
}
