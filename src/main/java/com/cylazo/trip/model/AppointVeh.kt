/*
 * Pairs a vehicle reservation's mutable booking timestamp with its fixed expiry timestamp.
 */
package com.cylazo.trip.model

import java.io.Serializable

data class AppointVeh(
    // 最后预约时间戳
    var appoint_time: Long,
    // 过期时间戳
    val expirytime: Long
) : Serializable
