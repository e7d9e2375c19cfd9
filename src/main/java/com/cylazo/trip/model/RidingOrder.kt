/*
 * Holds one riding order parsed by Gson, with each property bound to its JSON key through
 * SerializedName.
 */
package com.cylazo.trip.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RidingOrder(
    @SerializedName("mile") val mile: String,
    @SerializedName("opentime") val opentime: String,
    @SerializedName("orderno") val orderno: String,
    @SerializedName("orderstatus") var orderstatus: Int,
    @SerializedName("stime") val stime: String,
    @SerializedName("v") val v: String,
    @SerializedName("vid") val vid: String,
    @SerializedName("batperc") val batperc: Double
) : Serializable
