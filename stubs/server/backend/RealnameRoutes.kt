/*
 * Stand-in backend (see TripBackend): real-name certification and its manual review.
 */
package backend

import app.config.ApiEndpoints
import com.cylazo.trip.model.ConfigData
import com.cylazo.trip.model.DataImg
import com.cylazo.trip.model.QueryManualCheckInfo
import com.cylazo.trip.model.SysConfigGridBean
import com.cylazo.trip.model.UpLoadImgBean
import java.net.URLConnection
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

/** An uploaded image: its file name, content and the uid of the rider who sent it. */
class StoredImage(val name: String, val bytes: ByteArray, val owner: String)

/** Uploaded images by resource id. */
val storedImages = ConcurrentHashMap<String, StoredImage>()

/** Each rider's latest manual-review application, by phone. */
val manualReviews = ConcurrentHashMap<String, QueryManualCheckInfo>()

/** Certificate types in code order (1 ID card … 6 home-return permit). */
private val certificateTypes = listOf("身份证", "护照", "台胞证", "外国人永久居留证", "出入境通行证", "回乡证")

private val idWeights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)

/** A mainland ID number: 15 digits, or 17 digits and the check character of GB 11643. */
private fun validIdNumber(id: String): Boolean {
    if (Regex("^\\d{15}$").matches(id)) return true
    if (!Regex("^\\d{17}[\\dX]$").matches(id)) return false
    val sum = (0 until 17).sumOf { (id[it] - '0') * idWeights[it] }
    return "10X98765432"[sum % 11] == id[17]
}

private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

fun TripBackend.registerRealnameRoutes() {
    onReset {
        storedImages.clear()
        manualReviews.clear()
    }
    route(ApiEndpoints.certifyPath) { call ->
        val user = caller(call) ?: return@route expired
        if (call.param("user_name").isBlank()) return@route fail("请输入姓名")
        if (!validIdNumber(call.param("idcard").uppercase())) return@route fail("身份证号码不正确")
        user.certify = true
        ok(null)
    }
    route(ApiEndpoints.queryMemberCheckTagPath) { call ->
        val user = caller(call) ?: return@route expired
        ok(manualReviews.containsKey(user.account))
    }
    route(ApiEndpoints.uploadWaterImagePath) { call ->
        val user = caller(call) ?: return@route expired
        val field = call.files.keys.firstOrNull() ?: return@route fail("请选择要上传的图片")
        val name = call.files.getValue(field)
        val bytes = call.fileBytes[field] ?: ByteArray(0)
        if (bytes.isEmpty()) return@route fail("图片内容为空")
        val id = UUID.randomUUID().toString().replace("-", "")
        storedImages[id] = StoredImage(name, bytes, user.uid)
        val image = runCatching { ImageIO.read(bytes.inputStream()) }.getOrNull()
        val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        val time = now()
        ok(listOf(UpLoadImgBean(
            DataImg("", image?.height ?: 0, image?.width ?: 0, "", "", 0, 0), time, "", name.substringAfterLast('.', ""),
            name, ApiEndpoints.resBaseUrl + "FileResources/GetImage?imageID=" + id, "upload/$id/$name", "upload/$id",
            md5, id, bytes.size, 1, false, time, call.param("waterWords"), user.uid
        )))
    }
    route(ApiEndpoints.sysConfigGridPath) { _ ->
        ok(SysConfigGridBean(certificateTypes.mapIndexed { i, label -> ConfigData(label, "certificate_type", "${i + 1}", label) }, certificateTypes.size))
    }
    route(ApiEndpoints.addMemberCheckInfoPath) { call ->
        val user = caller(call) ?: return@route expired
        val type = call.param("certificate_type").toIntOrNull() ?: 0
        val hand = call.param("in_hand_id_photo")
        val card = call.param("id_info_photo")
        when {
            call.param("real_name").isBlank() -> return@route fail("请输入姓名")
            type !in 1..certificateTypes.size -> return@route fail("证件类型不正确")
            call.param("certificate_no").isBlank() -> return@route fail("请输入证件号码")
            call.param("address").isBlank() -> return@route fail("请输入国家/地区")
            storedImages[hand]?.owner != user.uid || storedImages[card]?.owner != user.uid -> return@route fail("请上传证件照片")
            manualReviews[user.account]?.stutas == 1 -> return@route fail("您的申请正在审核中")
        }
        val review = QueryManualCheckInfo(
            call.param("address"), "", "", call.param("certificate_no"), type, "", UUID.randomUUID().toString(),
            card, hand, call.param("real_name"), 1, "待审核", now()
        )
        manualReviews[user.account] = review
        ok(review.id)
    }
    route(ApiEndpoints.queryMemberCheckInfoPath) { call ->
        val user = caller(call) ?: return@route expired
        ok(manualReviews[user.account])
    }
    route("FileResources/GetImage") { call ->
        val image = storedImages[call.param("imageID")] ?: return@route fail("图片不存在")
        raw(image.bytes, URLConnection.guessContentTypeFromName(image.name) ?: "application/octet-stream")
    }
}

/** For tests: the platform decides the rider's pending review; passing it certifies the rider. */
fun TripBackend.decideManualReview(phone: String, passed: Boolean, reason: String = "") {
    val review = manualReviews.getValue(phone)
    manualReviews[phone] = review.copy(
        stutas = if (passed) 3 else 4, stutasname = if (passed) "审核通过" else "审核不通过",
        auditorid_result = if (passed) "通过" else "不通过", fail_reason = reason, auditor_time = now()
    )
    if (passed) users[phone]?.certify = true
}
