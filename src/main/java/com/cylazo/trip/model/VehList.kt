/*
 * Pairs a nullable image string with a list of Veh records, read from the JSON keys img and veh.
 */
package com.cylazo.trip.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VehList(
    @SerializedName("img")
    val img: String?,   //	string		图片
    @SerializedName("veh")
    val veh: List<Veh>  //	array		车列表
) : Serializable
