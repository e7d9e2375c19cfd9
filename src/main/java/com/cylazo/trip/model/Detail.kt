package com.cylazo.trip.model

import cd.c_2
import java.io.Serializable

/**
 * Serializable; price is held as text while time is a Float.
 */
data class Detail(
    @c_2(a = "type")
    val type: Int,
    @c_2(a = "price")
    val price: String,
    @c_2(a = "time")
    val time: Float,
): Serializable
