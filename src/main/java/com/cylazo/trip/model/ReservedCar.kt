package com.cylazo.trip.model

import cd.c_2
import java.io.Serializable

/**
 * As a data class, two reservations with identical fields compare equal and share a hash code.
 */
data class ReservedCar(
    @c_2(a = "appoint_time")
    val appointTime: Long,
    @c_2(a = "expirytime")
    val expirytime: Long,
    @c_2(a = "lat")
    val lat: Double,
    @c_2(a = "lng")
    val lng: Double,
    @c_2(a = "vid")
    val vid: String
):Serializable{}
