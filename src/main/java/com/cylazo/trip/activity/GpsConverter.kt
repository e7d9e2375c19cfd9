/*
 * Converts a coordinate in GPS form into AMap's coordinate system, using a new CoordinateConverter
 * whose source type is set to GPS.
 */
package com.cylazo.trip.activity

import android.content.Context
import com.amap.api.maps.CoordinateConverter
import com.amap.api.maps.model.LatLng

fun convertGpsToAmap(context: Context, gpsLatLng: LatLng): LatLng {
    // 创建 CoordinateConverter 实例
    val converter = CoordinateConverter(context)
    // 设置源坐标类型为 GPS
    converter.from(CoordinateConverter.CoordType.GPS)
    // 设置源坐标
    converter.coord(gpsLatLng)
    // 执行转换
    return converter.convert()
}
