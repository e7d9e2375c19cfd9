/*
 * Carries a result as a success flag, message, code and object text.
 */
package com.cylazo.trip.model

import java.io.Serializable

/**
 * This is not a data class, so equals compares references.
 */
class MPayResult(
    val Success: Boolean,
    val Message: String,
    val Code: Int,
    val Obj: String
): Serializable
