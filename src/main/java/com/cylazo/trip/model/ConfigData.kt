/*
 * Holds one configuration entry as key, value, type and description strings.
 */
package com.cylazo.trip.model

data class ConfigData(
    val description: String,
    val key: String,
    val type: String,
    val value: String
)
