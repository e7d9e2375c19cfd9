/*
 * Holds one card plan (price, validity, area, discount and usage limits) for a multi-type list.
 * MultiItemEntity exposes itemType, which the adapter uses to choose a row layout. Serializable
 * lets the record be written out with Java serialization, for example as an Intent extra.
 */
package com.cylazo.trip.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * 月卡
 */
data class MonthlyCardBean(
    var id: String,
    var name: String,
    var type: Int,
    var price: Double,
    var expireday: Int,
    var status: Int,
    var usecount: Int,
    var areaid: String,
    var areaname: String,
    var createuserid: String,
    var createusername: String,
    var createtime: String,
    var discount: Double,
    var minute: Double,
    var mile: Double,
    val daycount: Int,
    val istop: Boolean,
    override val itemType: Int
) : MultiItemEntity, Serializable {

    /**
     * Layout codes 0 to 6 for itemType. The setters are private, so only this companion can
     * reassign them, and callers read them as constants.
     */
    companion object {
        val LAYOUT_TYPE_COUNTCARD = 0//计时卡
        var LAYOUT_TYPE_NOREPOSITCARD = 1//不记名月卡
            private set
        var LAYOUT_TYPE_MONTHCARD = 2//月卡
            private set
        var LAYOUT_TYPE_SEASONCARD = 3//季卡
            private set
        var LAYOUT_TYPE_HALFYEARCARD = 4//半年卡
            private set
        var LAYOUT_TYPE_YEARCARD = 5//年卡
            private set
        var LAYOUT_TYPE_CONTINUEMONTHCARD = 6//连续包月
            private set
    }
}
