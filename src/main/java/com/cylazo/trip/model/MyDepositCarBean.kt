/*
 * Holds one record as immutable vals with generated equals, hashCode and copy, and is Serializable
 * so it can pass through Java serialization.
 */
package com.cylazo.trip.model

import java.io.Serializable

data class MyDepositCarBean(val id: String, val ridingcardid: String, val name: String, val type: Int, val totalcount: Int,
                            val remainingusecount: Int, val buyprice: Double, val buytime: String,
                            val expiretime: String, val state: Int, val areaname: String, val daycount: Int) : Serializable
