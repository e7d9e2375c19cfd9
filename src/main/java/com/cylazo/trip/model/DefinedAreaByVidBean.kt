/*
 * Ties an id and a uid to a named area, together with its two fees, a notifier and a mode.
 */
package com.cylazo.trip.model

/**
 * Every property is var, so instances can change after creation, and the generated equals compares
 * all nine values.
 */
data class DefinedAreaByVidBean(var id: String,
                                var uid: String,
                                var definedname: String,
                                var areaid: String,
                                var areaname: String,
                                var trafficfare: Double,
                                var outwardfee: Double,
                                var notifier: String,
                                var mode:Int
)
