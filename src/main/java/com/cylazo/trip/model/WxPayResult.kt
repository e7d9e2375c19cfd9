package com.cylazo.trip.model

import cd.c_2
import java.io.Serializable

/**
 * packageX carries the "package" key through c_2, since package is a Kotlin keyword.
 */
data class WxPayResult(
    @c_2(a = "appid")
    val appid: String,
    @c_2(a = "noncestr")
    val noncestr: String,
    @c_2(a = "package")
    val packageX: String,
    @c_2(a = "partnerid")
    val partnerid: String,
    @c_2(a = "prepayid")
    val prepayid: String,
    @c_2(a = "sign")
    val sign: String,
    @c_2(a = "timestamp")
    val timestamp: String
):Serializable
