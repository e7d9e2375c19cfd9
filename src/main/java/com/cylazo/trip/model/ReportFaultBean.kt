/*
 * Pairs a type label with an Int image id; both read-only.
 */
package com.cylazo.trip.model

class ReportFaultBean(type:String,imgId:Int){
    val type=type
    val imgId=imgId
}
