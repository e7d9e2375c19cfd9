package com.cylazo.trip.model

import cd.c_2
import java.io.Serializable

/**
 * img may be null. veh is never null but may be empty.
 */
data class VehList(
    @c_2(a = "img")
    val img: String?,   //	string		图片
    @c_2(a = "veh")
    val veh: List<Veh>  //	array		车列表
) : Serializable
