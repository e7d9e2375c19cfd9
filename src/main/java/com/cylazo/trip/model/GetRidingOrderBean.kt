/*
 * Holds one riding order's trip, pricing, coupon, payment and audit fields as a mutable data class
 * that can pass through Java object serialization.
 */
package com.cylazo.trip.model

import java.io.Serializable

/**
 * Every property is non-null with no default, so callers must supply all values. Times stay as raw
 * Strings, and coordinates, mileage and money are Doubles. The generated equals and hashCode
 * compare every property, so two orders that differ only in payno are unequal.
 */
data class GetRidingOrderBean(
    var orderid: String,
    var areaid: String,
    var remark: String,
    var vid : String,
    var stime: String,  //起始时间
    var slng: Double,   //起始时经度
    var slat: Double, //起始时纬度
    var smile: Double, //起始公里数
    var emile: Double, //结束公里数
    var mile: Double, //里程
    var ulng: Double,
    var ulat: Double,
    var etime: String, //结束时间
    var elng: Double, //结束时经度
    var elat: Double, //结束时纬度
    var ridingtime: Int, //用车时长
    var exceedtime: Int, //超时时长
    var costprice: Double, //用车费用
    var exceedprice: Double, //超时费用

    var amount: Double, //订单金额
    var ischangeprice: Int,  //是否改价
    var coupontype: Int, //优惠券类型
    var couponid: String, //优惠券ID
    var cardid: String, //卡服务ID
    var cardprice: Double,
    var couponamount: Double,  //优惠金额
    var cashback: Double, //赠送金额
    var givebalance: Double,

    var trafficfare: Double, //订单路费
    var orderstatus: Int,
    var paytype: Int,
    var settle: Int,
    var paystatus: Int,
    var opentime: String,
    var locktime: String,
    var payno: String,
    var returntype: Int,
    var user_id: String,
    var createuserid: String,
    var createusername: String,
    var createtime: String,
    var fromto: Int,
    var deletemark: Int,
    var isrecharge: Int,
    var definedid: String
) : Serializable
