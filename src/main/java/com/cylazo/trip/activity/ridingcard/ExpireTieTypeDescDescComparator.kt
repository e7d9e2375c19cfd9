/*
 * Orders deposit cards with equal expiretime by type descending and returns 0 for any pair with
 * differing expiry times, leaving their order untouched.
 */
package com.cylazo.trip.activity.ridingcard

import com.cylazo.trip.model.MyDepositCarBean

object ExpireTieTypeDescDescComparator : Comparator<MyDepositCarBean> {
    override fun compare(o1: MyDepositCarBean?, o2: MyDepositCarBean?): Int {
        return compareExpireTieTypeDesc(o1, o2)
    }

    fun compareExpireTieTypeDesc(o1: MyDepositCarBean?, o2: MyDepositCarBean?): Int {
        return if (o1?.expiretime == o2?.expiretime) {
            o2!!.type.compareTo(o1!!.type)
        } else {
            0
        }
    }
}
