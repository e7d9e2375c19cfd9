/*
 * Middle tree level: a value/label pair holding its Area children.
 */
package com.cylazo.trip.model

data class City(
	var value: String,
	var label: String,
	var children: List<Area>
)
