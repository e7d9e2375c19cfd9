/*
 * Orders MonthlyCardBean items by usecount from highest to lowest.
 */
package com.cylazo.trip.activity.ridingcard

import com.cylazo.trip.model.MonthlyCardBean

class UseCountComparator<T> : Comparator<T> {
    override fun compare(v1: T, v2: T) = compareValues((v2 as MonthlyCardBean).usecount, (v1 as MonthlyCardBean).usecount)
}
