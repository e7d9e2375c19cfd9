/*
 * Pairs a Data value with an id string, both reassignable after construction.
 */
package com.cylazo.trip.model

data class WxPayResultNew(
    var `data`: Data,
    var id: String
)
