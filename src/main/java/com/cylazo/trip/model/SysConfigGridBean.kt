/*
 * Pairs a list of ConfigData entries with an integer total_count.
 */
package com.cylazo.trip.model

data class SysConfigGridBean(
    val data: List<ConfigData>,
    val total_count: Int
)
