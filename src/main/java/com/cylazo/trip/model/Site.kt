package com.cylazo.trip.model

import com.google.gson.annotations.SerializedName

/**
 * 网点
 */
data class Site(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("points")
    val points: String,
    @SerializedName("surplus")
    val surplus: Int,
    @SerializedName("type")
    val type: Int,
    @SerializedName("vehcount")
    val vehcount: Int

)
