package com.cylazo.trip.model

import cd.c_2
import java.io.Serializable

/**
 * Serializable, so every Detail in details must be serializable too. ridingtime falls back to "0"
 * only when a Kotlin caller leaves it out.
 */
data class OrderInfo(
    @c_2(a = "amount")
    val amount: Float,
    @c_2(a = "costprice")
    val costprice: Float,
    @c_2(a = "couponamount")
    val couponamount: Float,
    @c_2(a = "coupontype")
    val coupontype: String,
    @c_2(a = "dispatchamount")
    val dispatchamount: Float,
    @c_2(a = "etime")
    val etime: String,
    @c_2(a = "mile")
    val mile: String,
    @c_2(a = "ridingtime")//骑行时长
    val ridingtime: String="0",
    @c_2(a = "stime")
    val stime: String,
    @c_2(a = "detail")
    val details: List<Detail>
):Serializable{}
