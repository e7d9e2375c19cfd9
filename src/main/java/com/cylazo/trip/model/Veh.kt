package com.cylazo.trip.model

import cd.c_2
import java.io.Serializable

/**
 * Implements Serializable so that a VehList holding Veh entries can also be serialized.
 */
data class Veh(
    @c_2(a = "lat")
    val lat: Double,    //	double		纬度
    @c_2(a = "lng")
    val lng: Double,    //	double		经度
    @c_2(a = "vid")
    val vid: String,    //	string		车ID
    @c_2(a = "areaid")
    val areaid: String  //	string		车所在区域
) :
    Serializable
