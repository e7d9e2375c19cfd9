/*
 * Checks with Gson that JSON keys unlike the Kotlin property names, such as "package" and
 * "appoint_time", still fill WxPayResult.packageX and ReservedCar.appointTime.
 */
package com.cylazo.trip

import com.cylazo.trip.model.ReservedCar
import com.cylazo.trip.model.WxPayResult
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class ModelJsonTest {
    @Test
    fun renamedKeysReachTheirFields() {
        val pay = Gson().fromJson("""{"appid":"wx1","package":"Sign=WXPay","prepayid":"p"}""", WxPayResult::class.java)
        assertEquals("Sign=WXPay", pay.packageX)
        val car = Gson().fromJson("""{"appoint_time":1000,"expirytime":2000,"vid":"V1"}""", ReservedCar::class.java)
        assertEquals(1000L, car.appointTime)
    }
}
