/*
 * Serializable pair of data and id strings, so it can be put into a Bundle.
 */
package com.cylazo.trip.model

import java.io.Serializable

class AliPayResult(val data: String, val id: String) : Serializable {
}
