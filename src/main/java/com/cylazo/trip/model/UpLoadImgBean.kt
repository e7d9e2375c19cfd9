/*
 * Holds one parsed upload record: Gson fills the nested DataImg from the JSON key "Data" and maps
 * every other property from a key of the same name.
 */
package com.cylazo.trip.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are val, so an instance stays fixed after parsing; copy() gives changed versions.
 */
data class UpLoadImgBean(
    @SerializedName("Data")
    val Data: DataImg,
    val create_datetime: String,
    val file_extend_info: String,
    val file_extension: String,
    val file_full_name: String,
    val file_http_full_path: String,
    val file_io_full_path: String,
    val file_io_path: String,
    val file_md5: String,
    val file_resource_id: String,
    val file_size: Int,
    val file_type: Int,
    val is_delete: Boolean,
    val last_update_datetime: String,
    val remarks: String,
    val user_id: String
)
