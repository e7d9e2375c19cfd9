/*
 * A reservation read from JSON: appointment and expiry times as Long, a location, and the vid.
 */
package com.cylazo.trip.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only appointTime is renamed from its key appoint_time.
 */
data class ReservedCar(
    @SerializedName("appoint_time")
    val appointTime: Long,
    @SerializedName("expirytime")
    val expirytime: Long,
    @SerializedName("lat")
    val lat: Double,
    @SerializedName("lng")
    val lng: Double,
    @SerializedName("vid")
    val vid: String
):Serializable{}
