/*
 * Immutable record holding activityurl, activitypicurl, updatetime, displayfrequency and
 * activitytype.
 */
package com.cylazo.trip.model

class ADListBean(
    val activityurl: String,
    val updatetime: String,
    val displayfrequency: Int,
    val activitypicurl: String,
    val activitytype: Int)
