package com.cylazo.trip.model

import cd.c_2
import java.io.Serializable

/**
 * Must stay Serializable; packageX is used because package is a reserved Kotlin keyword.
 */
data class Data(
    @c_2(a = "appid")
    val appid: String,
    @c_2(a = "noncestr")
    val noncestr: String,
    @c_2(a = "package")
    var packageX: String,
    @c_2(a = "partnerid")
    val partnerid: String,
    @c_2(a = "prepayid")
    val prepayid: String,
    @c_2(a = "sign")
    val sign: String,
    @c_2(a = "timestamp")
    val timestamp: String
) : Serializable
