/*
 * Groups an image's pixel size with where, when and on what device it was shot, with coordinates
 * as whole numbers.
 */
package com.cylazo.trip.model

data class DataImg(
    val equipment_type: String,
    val image_height: Int,
    val image_width: Int,
    val shooting_address: String,
    val shooting_datetime: String,
    val shooting_lat: Int,
    val shooting_lon: Int
)
