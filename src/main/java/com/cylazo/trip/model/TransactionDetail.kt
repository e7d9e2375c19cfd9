/*
 * Serializable record of an amount and rechargetime as text, plus two integer codes.
 */
package com.cylazo.trip.model

import java.io.Serializable

data class TransactionDetail(
    val amount: String,
    val rechargetime: String,
    val recharge:Int,
    val paytype: Int
) : Serializable
