/*
 * Top tree node pairing a value and label with its City children.
 */
package com.cylazo.trip.model

data class AreasListBean (
    var value: String,
    var label: String,
    var children: List<City>
)
