/*
 * Holds one trip's details: ids, mileage, start and end coordinates, times, payment figures and
 * OrderTrack entries.
 */
package com.cylazo.trip.model

import java.util.ArrayList

data class MyTripDetailBean(
    var orderno :String,
    var vid :String,
    var mile :Double,
    var slng:Double,// 开锁经度
    var slat:Double,// 开锁纬度
    var elng :Double,// 关锁经度
    var elat :Double,// 关锁纬度
    var paytype:Int,
    var ridingtime:Int,
    var stime:String,
    var etime:String,
    var amount:Double,
    var costprice:Double,
    var dispatchamount:Double,
    var couponamount:Double,
    var coupontype:String,
    var list:ArrayList<OrderTrack>
)
