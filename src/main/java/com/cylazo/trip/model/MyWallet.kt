/*
 * Holds a wallet summary of balances, deposit, coupon count, integral and card and credit states,
 * serializable as one object.
 */
package com.cylazo.trip.model

import java.io.Serializable

data class MyWallet(
    var deposit: Int,
    val balance: Double,
    val givebalance: Double,
    val coupon: Int,
    val integral: String,
    val depositstate: Int,
    val hasridingcard: Boolean,
    val zhimacreditstate:Int,
    val depositamout: Double,
    val wxpayscorestate:Int,
    val ridingcard:Int,
    val cardActivity:Boolean,
    val isallowdepositrefund :Boolean
):Serializable
