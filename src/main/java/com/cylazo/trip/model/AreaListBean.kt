/*
 * Holds one area record as flat strings, linked upward through parentid and level.
 */
package com.cylazo.trip.model

data class AreaListBean(
	var id: String,
	var dictionaryname: String,
	var city: String,
	var cityname: String,
	var province: String,
	var provincename: String,
	var level: Int,
	var parentid: String
)
