package com.cylazo.trip.model

/**
 * gpstime stays a raw String; check is_gps before using latitude and longitude.
 */
data class VehNewPos(
    val gpstime: String,//车辆GPS 时间
    val is_gps: Boolean,//是否有效定位
    val latitude: Double,//纬度
    val longitude: Double,//经度
    val status: Int,//车辆状态
    val vid: String,
)
