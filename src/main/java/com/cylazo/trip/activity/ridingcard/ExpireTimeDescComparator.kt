/*
 * Orders deposit cards by expiretime descending by comparing o2 against o1; a null item throws at
 * the !!.
 */
package com.cylazo.trip.activity.ridingcard

import com.cylazo.trip.model.MyDepositCarBean

//降序排列
object ExpireTimeDescComparator : Comparator<MyDepositCarBean> {
    override fun compare(o1: MyDepositCarBean?, o2: MyDepositCarBean?): Int {
        return compareExpireTimeDesc(o1, o2)
    }

    fun compareExpireTimeDesc(o1: MyDepositCarBean?, o2: MyDepositCarBean?): Int {
        return o2!!.expiretime.compareTo(o1!!.expiretime)
    }
}
