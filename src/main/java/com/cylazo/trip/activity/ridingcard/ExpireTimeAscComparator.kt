/*
 * Orders deposit cards by expiretime ascending, using that field's compareTo; both items must be
 * non-null, or the !! throws.
 */
package com.cylazo.trip.activity.ridingcard

import com.cylazo.trip.model.MyDepositCarBean

object ExpireTimeAscComparator : Comparator<MyDepositCarBean> {
        override fun compare(o1: MyDepositCarBean?, o2: MyDepositCarBean?): Int {
            return compareExpireTime(o1, o2)
        }

        fun compareExpireTime(o1: MyDepositCarBean?, o2: MyDepositCarBean?): Int {
            return o1!!.expiretime.compareTo(o2!!.expiretime)
        }
    }
