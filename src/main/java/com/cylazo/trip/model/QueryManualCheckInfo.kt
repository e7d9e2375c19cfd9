/*
 * Carries one manual identity check: the submitted identity details and photos, plus the review's
 * status, result, times and failure reason. Serializable, with no SerializedName annotations.
 */
package com.cylazo.trip.model

import java.io.Serializable

/**
 * Status is kept twice: the numeric stutas and its display text stutasname.
 */
data class QueryManualCheckInfo(
        val address: String,          //地址
        val auditor_time: String,     //审核时间
        val auditorid_result: String, //审核结果
        val certificate_no: String,   //证件号
        val certificate_type: Int,     //证件类型
        val fail_reason: String,      //失败原因
        val id: String,
        val id_info_photo: String,     //证件照
        val in_hand_id_photo:String,   //手持证件照
        val real_name: String,         //真实姓名
        val stutas: Int,             //当前人工审核的状态
        val stutasname: String,    //当前人工审核的状态名称
        val submit_time: String      // 提交审核时间
):Serializable{}
