/*
 * Stand-in backend (see TripBackend): franchise enquiries and the web pages the app opens.
 */
package backend

import app.config.ApiEndpoints
import java.util.concurrent.CopyOnWriteArrayList

private val enquiryFields = listOf("name", "tel", "industry", "budget")

/** Franchise enquiries received, each with the fields above as sent. */
val franchiseEnquiries = CopyOnWriteArrayList<Map<String, String>>()

fun TripBackend.registerMiscRoutes() {
    onReset { franchiseEnquiries.clear() }
    route(ApiEndpoints.franchiserCountPath) { ok(franchiseEnquiries.size.toString()) }
    route(ApiEndpoints.franchiserApplyPath) { call ->
        val tel = call.param("tel")
        if (enquiryFields.any { call.param(it).isBlank() }) return@route fail("请填写完整的加盟信息")
        if (!takeCode(tel, call.param("code"), "6")) return@route fail("验证码错误")
        franchiseEnquiries.add(enquiryFields.associateWith { call.param(it) })
        ok(true)
    }

    webPage(ApiEndpoints.userProtocolUrl, "用户协议")
    webPage(ApiEndpoints.privacyPolicyUrl, "隐私政策")
    webPage(ApiEndpoints.paymentAgreementUrl, "支付协议")
    webPage(ApiEndpoints.explainUrl, "邀请说明")
    webPage(ApiEndpoints.noticeUrl, "公告")
    // Pages that use the app's bridge (window.android, app.web.JsBridge).
    webPage(ApiEndpoints.promotionUrl, "活动", "<p id=\"user\"></p>" +
            "<button onclick=\"android.startActivity(location.origin + '/File/Html/notice.html')\">活动公告</button>" +
            "<script>document.getElementById('user').textContent = '用户 ' + android.getUserId()</script>")
    webPage(ApiEndpoints.reportUrl, "举报", "<p>车辆编号 <input id=\"vid\"> <button onclick=\"android.startScan()\">扫码</button></p>" +
            "<button onclick=\"android.toast('已提交'); android.currentFinsh()\">提交</button>" +
            "<script>function scanResult(code) { document.getElementById('vid').value = code }</script>")
    webPage(ApiEndpoints.joinInUrl, "加盟合作", "<button onclick=\"android.callPhone('4005550100')\">电话咨询</button>" +
            "<button onclick=\"android.startSobotChat()\">在线咨询</button>")
}

/** Serves a plain page at the URL's path (query dropped). */
private fun TripBackend.webPage(url: String, title: String, body: String = "") {
    val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">" +
        "<title>$title</title></head><body><h3>$title</h3>$body</body></html>"
    route(url.removePrefix(ApiEndpoints.manageBaseUrl).substringBefore('?').removePrefix("/")) {
        raw(html.toByteArray(Charsets.UTF_8), "text/html; charset=utf-8")
    }
}
