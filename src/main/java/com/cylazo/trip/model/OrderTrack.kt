/*
 * A mutable longitude and latitude pair, with lng first.
 */
package com.cylazo.trip.model

data class OrderTrack(
    var lng: Double,
    var lat: Double
)
