/*
 * Carries a user's account state; Serializable lets it pass through Java serialization.
 */
package com.cylazo.trip.model

import java.io.Serializable

/**
 * The first six fields are var and can change in place; the last four are fixed.
 */
data class UserInfo(
    var uid: String,
    var account: String,
    var deposit: Int,
    var certify: Boolean,
    var amount: Double,
    var totalmile: Double,
    val hasridingcard: Boolean,
    val zhimacreditstate: Int,
    val token: String,
    val wxpayscorestate: Int
) : Serializable
