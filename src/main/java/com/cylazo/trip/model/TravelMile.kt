/*
 * Gson-mapped, serializable values: lat and lng doubles, mile, batperc, a string v and
 * usestate_text.
 */
package com.cylazo.trip.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Each SerializedName key matches its property, so renaming a property keeps the JSON key.
 */
data class TravelMile(
    @SerializedName("lat")
    val lat: Double,
    @SerializedName("lng")
    val lng: Double,
    @SerializedName("mile")
    val mile: Double,
    @SerializedName("v")
    val v: String,
    @SerializedName("batperc")
    val batperc:Double,
    @SerializedName("usestate_text")
    val usestate_text:String
) : Serializable
