package com.cylazo.trip.model

import com.google.gson.annotations.SerializedName

/**
 * 待支付
 */
data class NoPayOrder(
    @SerializedName("amount") val amount: String,
    @SerializedName("vid") val vid: String,
    @SerializedName("costprice") val costprice: String,
    @SerializedName("couponamount") val couponamount: String,
    @SerializedName("coupontype") val coupontype: String,
    @SerializedName("dispatchamount") val dispatchamount: String,//调度费
    @SerializedName("orderno") val orderno: String,
    @SerializedName("stime") val stime: Long,
    @SerializedName("etime") val etime: Long
)
