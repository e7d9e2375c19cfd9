/*
 * Value record for one coupon held by the user.
 */
package com.cylazo.trip.model

/**
 * As a data class it gets equals, hashCode, copy and toString over all eleven properties.
 */
data class MyCouponBean(
    var id: String,
    var name: String,
    var type: String,
    var stime: String,
    var etime: String,
    var discount: Double,
    var couponfee: Int,
    var remark: String,
    var areaid: String,
    var arearname: String,
    var state: Int
)
