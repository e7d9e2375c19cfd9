package com.cylazo.trip.model

import cd.c_2

import java.io.Serializable

/**
 * Only orderstatus is a var, so only status can change after construction.
 */
data class RidingOrder(
    @c_2(a = "mile") val mile: String,
    @c_2(a = "opentime") val opentime: String,
    @c_2(a = "orderno") val orderno: String,
    @c_2(a = "orderstatus") var orderstatus: Int,
    @c_2(a = "stime") val stime: String,
    @c_2(a = "v") val v: String,
    @c_2(a = "vid") val vid: String,
    @c_2(a = "batperc") val batperc: Double
) : Serializable
