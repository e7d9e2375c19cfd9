/*
 * Carries one vehicle's detail fields, and can be written out with Java object serialization.
 */
package com.cylazo.trip.model

import java.io.Serializable

/**
 * Generated equals, hashCode and copy use all 17 properties; because each is var, changing one
 * alters the hash of an instance already used as a key.
 */
data class OpVehVehDetailBean(
    var vid: String,
    var model: String,
    var capacity: String,
    var power:Boolean,
    var locked: Boolean,
    var v: Double,
    var state: String,
    var gpstime: String,
    var imei: String,
    var protocol_version: String,
    var latitude: Double,
    var longitude: Double,
    var batid: String,
    var changlogdate: String,
    var usestate: Int,
    var movestate: Int,
    var areaid: String
):Serializable
