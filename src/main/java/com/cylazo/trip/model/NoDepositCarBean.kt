package com.cylazo.trip.model

import java.io.Serializable

//信控车
data class NoDepositCarBean(
    val id: String,//产品id
    val name: String,//产品名称
    val price: Double,
    val feeprice: Double,//手续费
    val expireday: Int,//可享有信控服务时长
    val remark: String,//产品介绍
    val areaid: String,//城市id
    val areaname: String//城市名称
) : Serializable
