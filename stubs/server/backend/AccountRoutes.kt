/*
 * Stand-in backend (see TripBackend): SMS codes, login and the account.
 */
package backend

import app.config.ApiEndpoints
import com.cylazo.trip.model.UserInfo
import java.util.UUID

private val phonePattern = Regex("^1\\d{10}$")

fun TripBackend.registerAccountRoutes() {
    route(ApiEndpoints.codePath) { call ->
        val phone = call.param("account")
        if (!phonePattern.matches(phone)) return@route fail("手机号码格式不正确")
        val code = (1000 + (Math.random() * 9000).toInt()).toString()
        smsCodes[phone] = code
        ok(null)
    }
    route(ApiEndpoints.userLoginPath) { call ->
        val phone = call.param("account")
        if (smsCodes[phone] == null || smsCodes[phone] != call.param("code")) return@route fail("验证码错误")
        smsCodes.remove(phone)
        val user = (users[phone] ?: UserInfo(UUID.randomUUID().toString(), phone, 0, false, 0.0, 0.0, false, 0, "", 0))
            .copy(token = UUID.randomUUID().toString())
        users[phone] = user
        ok(user)
    }
    route(ApiEndpoints.userInfoPath) { call -> caller(call)?.let { ok(it) } ?: expired }
}
