package com.cylazo.trip.model

import java.io.Serializable

/**
 * 押金退款记录数据
 **/

data class ReturnDepositInfoBean(
        var id: String,
        var deposit_id:String,

        var uid: String,
        var nickname: String,
        var amount:Double,
        var cardtype:Int,
        var cardno:String,
        var bank:String,
        var applytime: String,
        var returnstate: Int,
        var returntype: Int,
        var returntime: String,
        var examine_time: String,
        var remark: String,
        var sn: String,
        var payno: String,
        var areaid: String
) : Serializable
