package com.cylazo.trip.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implements Serializable so that a VehList holding Veh entries can also be serialized.
 */
data class Veh(
    @SerializedName("lat")
    val lat: Double,    //	double		纬度
    @SerializedName("lng")
    val lng: Double,    //	double		经度
    @SerializedName("vid")
    val vid: String,    //	string		车ID
    @SerializedName("areaid")
    val areaid: String  //	string		车所在区域
) :
    Serializable
