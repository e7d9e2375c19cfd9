/*
 * Keeps one trip record whose properties are all var and can be reassigned in place, which also
 * changes its hashCode.
 */
package com.cylazo.trip.model

import java.io.Serializable

data class MyTripBean(var orderid: String, var stime: String, var etime: String, var ridingtime: Int,
                      var orderno: String, var vid: String, var amount: Double,
                      var mile: Double, var paystatus: Int) : Serializable
