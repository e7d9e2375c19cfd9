/*
 * Checks the sort orders used by the riding card screens. Deposit cards are ordered by expiry,
 * ascending or descending, and a second pass places cards with equal expiry by type, highest
 * first. Monthly cards are ordered by use count, highest first.
 */
package com.cylazo.trip

import com.cylazo.trip.activity.ridingcard.ExpireTieTypeDescComparator
import com.cylazo.trip.activity.ridingcard.ExpireTimeAscComparator
import com.cylazo.trip.activity.ridingcard.ExpireTimeDescComparator
import com.cylazo.trip.activity.ridingcard.UseCountComparator
import com.cylazo.trip.model.MonthlyCardBean
import com.cylazo.trip.model.MyDepositCarBean
import org.junit.Assert.assertEquals
import org.junit.Test

class RidingCardComparatorsTest {
    /**
     * Only the id, type and expiry vary, so no other constructor value can affect the order.
     */
    private fun card(id: String, type: Int, expire: String) =
        MyDepositCarBean(id, "r", "card", type, 10, 5, 9.9, "2026-01-01", expire, 1, "area", 30)

    /**
     * Only the id and use count vary between these monthly cards.
     */
    private fun monthly(id: String, useCount: Int) = MonthlyCardBean(
        id, "m", 2, 10.0, 30, 1, useCount, "a", "area", "u", "n", "t", 1.0, 0.0, 0.0, 30, false, 0
    )

    @Test
    fun cardsSortByExpiryAndTiesByType() {
        val cards = listOf(card("b", 1, "2026-03-01"), card("a", 1, "2026-01-01"), card("c", 2, "2026-03-01"))
        assertEquals(listOf("a", "b", "c"), cards.sortedWith(ExpireTimeAscComparator).map { it.id })
        assertEquals(listOf("b", "c", "a"), cards.sortedWith(ExpireTimeDescComparator).map { it.id })
        // The tie pass keeps a last, while b and c, which share an expiry, are reordered so that
        // the type 2 card comes first.
        val tied = cards.sortedWith(ExpireTimeDescComparator).sortedWith(ExpireTieTypeDescComparator)
        assertEquals(listOf("c", "b", "a"), tied.map { it.id })
    }

    @Test
    fun monthlyCardsSortByUseCountHighestFirst() {
        val sorted = arrayListOf(monthly("x", 10), monthly("y", 30), monthly("z", 20))
        // Use counts 10, 30 and 20 sort to 30, 20, 10, which is y, z, x.
        sorted.sortWith(UseCountComparator())
        assertEquals(listOf("y", "z", "x"), sorted.map { it.id })
    }
}
