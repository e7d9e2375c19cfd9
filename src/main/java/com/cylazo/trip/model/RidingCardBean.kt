/*
 * Describes one row for a multi-item list adapter, tagged with a layout type and an item type.
 */
package com.cylazo.trip.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 合并 月卡和次数卡 的数据封装
 **/
data class RidingCardBean(var layoutType: Int, override val itemType: Int) : MultiItemEntity {

    companion object {

        var LAYOUT_TYPE_MONTHCARD = 1
            private set
        var LAYOUT_TYPE_COUNTCARD = 2
            private set
    }
}
