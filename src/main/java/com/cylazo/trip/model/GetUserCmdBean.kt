/*
 * Pairs a string id with an integer wait value, and both can change.
 */
package com.cylazo.trip.model

data class GetUserCmdBean(var wait: Int, var id: String)
