/*
 * Holds an areaid and its points as one string, and is Java-serializable.
 */
package com.cylazo.trip.model

import java.io.Serializable

data class ServiceArea(
    var areaid: String,
    var points: String
) : Serializable
