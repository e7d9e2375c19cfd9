/*
 * Holds one shared real-name flag, false at start, which only setRealNameUseFlag can change.
 */
package com.cylazo.trip.activity.realname

object RealnameFlagHolder {
    //实名认证标识
    @JvmStatic
    var flag: Boolean = false
        private set

    @JvmStatic
    fun setRealNameUseFlag(
        newUseflag: Boolean,
    ) {
        flag = newUseflag
    }
}
