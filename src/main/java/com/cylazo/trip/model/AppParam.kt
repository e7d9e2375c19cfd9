package com.cylazo.trip.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

// 系统参数
data class AppParam(
    @SerializedName("deposit")
    val deposit: String,
    @SerializedName("everymin")
    val everymin: String,//一分钟价格
    @SerializedName("everyprice")
    val everyprice: String,
    @SerializedName("mileage")
    val mileage: String,//超公里取消行程最大里程
    @SerializedName("servqq")
    val servqq: String,
    @SerializedName("servtel")
    val servtel: String,
    @SerializedName("sharedesc")
    val sharedesc: String,
    @SerializedName("sharetitle")
    val sharetitle: String,
    @SerializedName("shareurl")
    val shareurl: String,
    @SerializedName("startmin")
    val startmin: String,
    @SerializedName("startprice")
    val startprice: String,
    @SerializedName("startupimg")
    val startupimg: String,
    @SerializedName("maxprice")
    val maxprice: Float? = 0f,
    @SerializedName("freetime")
    val freetime: Int? = 0,
    @SerializedName("freemile")
    val freemile: Double? = 0.0,
    @SerializedName("startmile")
    val startmile: Double? = 0.0,
    @SerializedName("everymile")
    val everymile: Double? = 0.0,
    @SerializedName("everymileprice")
    val everymileprice: Double? = 0.0,
    @SerializedName("charge_type")
    val charge_type: Int? = 0, // 计费类型：0=分钟，1=里程
    @SerializedName("restrict")
    val restrict: Int? = 0,//限制时间
    //充值不需要查询保证金
    val recharge_nodeposit: Int? = 0,
    // 是否只有余额一种支付方式（余额支付时长租车）
    val only_balance_play: Boolean = false
) : Serializable
