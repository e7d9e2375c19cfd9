/*
 * Describes one price entry, with its price kept as text and its time as a float.
 */
package com.cylazo.trip.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The SerializedName keys fix the JSON field names Gson uses, and Serializable allows Java
 * serialization.
 */
data class Detail(
    @SerializedName("type")
    val type: Int,
    @SerializedName("price")
    val price: String,
    @SerializedName("time")
    val time: Float,
): Serializable
