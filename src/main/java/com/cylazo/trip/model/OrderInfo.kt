/*
 * Holds one order's charges, start and end times, mile, riding time and detail list, filled by
 * Gson from the keys named in each SerializedName annotation. All money values are Float.
 */
package com.cylazo.trip.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson can build this class without calling its constructor, so a missing ridingtime key may leave
 * it null rather than "0".
 */
data class OrderInfo(
    @SerializedName("amount")
    val amount: Float,
    @SerializedName("costprice")
    val costprice: Float,
    @SerializedName("couponamount")
    val couponamount: Float,
    @SerializedName("coupontype")
    val coupontype: String,
    @SerializedName("dispatchamount")
    val dispatchamount: Float,
    @SerializedName("etime")
    val etime: String,
    @SerializedName("mile")
    val mile: String,
    @SerializedName("ridingtime")//骑行时长
    val ridingtime: String="0",
    @SerializedName("stime")
    val stime: String,
    @SerializedName("detail")
    val details: List<Detail>
):Serializable{}
