/*
 * Mutable data class whose equality and hashCode compare all eight fields, including id and sort.
 */
package com.cylazo.trip.model

data class ActivityDisplayBean(
    var id: String,
    var title: String,
    var picturepath: String,
    var image_id: String,
    var startime: String,
    var endtime: String,
    var activitytype: Int,
    var sort:Int
)
