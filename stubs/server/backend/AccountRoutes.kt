/*
 * Stand-in backend (see TripBackend): SMS codes, login and the account.
 */
package backend

import app.config.ApiEndpoints
import com.cylazo.trip.model.UserInfo
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

private val phonePattern = Regex("^1\\d{10}$")

/** What each phone's last code was sent for (the app's type: 4 login, 5 new number). */
private val codeTypes = ConcurrentHashMap<String, String>()

/** True when code is the one last sent to phone for type; a code is used once. */
fun TripBackend.takeCode(phone: String, code: String, type: String): Boolean {
    if (smsCodes[phone] == null || smsCodes[phone] != code || codeTypes[phone] != type) return false
    smsCodes.remove(phone)
    codeTypes.remove(phone)
    return true
}

fun TripBackend.registerAccountRoutes() {
    onReset { codeTypes.clear() }
    route(ApiEndpoints.codePath) { call ->
        val phone = call.param("account")
        if (!phonePattern.matches(phone)) return@route fail("手机号码格式不正确")
        // The code is only kept for takeCode and no SMS is sent, where the real service texts it
        // to the phone.
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        smsCodes[phone] = code
        codeTypes[phone] = call.param("type")
        ok(null)
    }
    route(ApiEndpoints.userLoginPath) { call ->
        val phone = call.param("account")
        if (!takeCode(phone, call.param("code"), "4")) return@route fail("验证码错误")
        val user = (users[phone] ?: UserInfo(UUID.randomUUID().toString(), phone, 0, false, 0.0, 0.0, false, 0, "", 0))
            .copy(token = UUID.randomUUID().toString())
        users[phone] = user
        ok(user)
    }
    route(ApiEndpoints.userInfoPath) { call -> caller(call)?.let { ok(it) } ?: expired }
    route(ApiEndpoints.changeAccountPath) { call ->
        val user = caller(call) ?: return@route expired
        val newPhone = call.param("newaccount")
        if (call.param("account") != user.account) return@route fail("原手机号码不正确")
        if (users.containsKey(newPhone)) return@route fail("该手机号码已注册")
        if (!takeCode(newPhone, call.param("code"), "5")) return@route fail("验证码错误")
        users.remove(user.account)
        users[newPhone] = user.copy(account = newPhone)
        ok(null)
    }
}
