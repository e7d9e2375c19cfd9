/*
 * Carries one detail record as read-only, non-null properties, so every field must be supplied
 * when it is built.
 */
package com.cylazo.trip.model

import java.io.Serializable

/**
 * As a data class, equality and hashCode compare all sixteen fields, and copy changes chosen ones.
 */
data class MyRidingCardDetail(val id: String, val name: String, val usecount: Int, val type: Int, val price: Double,
                              val expireday: Int, val status: Int, val remark: String, val areaid: String,
                              val areaname: String, val createuserid: String, val createusername: String,
                              val createtime: String, val discount: Double, val minute: Double, val mile: Double) : Serializable
