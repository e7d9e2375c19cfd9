/*
 * Holds one charge entry tied to an order; unlike the vehicle bean, it is not Serializable.
 */
package com.cylazo.trip.model

data class OrderChargeDetailBean (var id: String,
                                  var orderno: String,
                                  var type: Int,
                                  var price: Double,
                                  var value: Double)
