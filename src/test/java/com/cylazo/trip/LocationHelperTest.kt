/*
 * Starts location updates through LocationHelper against a controllable device position. It checks
 * that the callback gets one status per fix, false while there is no position and true once there
 * is one. It also checks that a second start while running is refused with a toast, and that
 * stopping ends the callbacks.
 */
package com.cylazo.trip

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.cylazo.trip.utils.LocationHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    @Test
    fun reportsTheStatusOfEachFixUntilStoppedAndRefusesASecondStart() {
        val app = RuntimeEnvironment.getApplication()
        val statuses = mutableListOf<Boolean>()
        // With no device position, every fix the client makes reports failure.
        AMapLocationClient.setDevicePosition(null)
        LocationHelper.startLocation(app) { statuses.add(it) }
        passTime(1500)
        AMapLocationClient.setDevicePosition(AMapLocation("gps").apply { latitude = HERE_LAT; longitude = HERE_LNG })
        passTime(1000)
        // Two failing fixes in the first 1500 ms, then one good fix once the position is set.
        assertEquals(listOf(false, false, true), statuses)
        // The helper is still running, so this start is refused. Its callback is never added.
        LocationHelper.startLocation(app) { statuses.add(it) }
        assertEquals("请勿多次点击", ShadowToast.getTextOfLatestToast())
        LocationHelper.stopLocation()
        // After stopping, time passes long enough for several more fixes, yet the count stays at
        // 3.
        passTime(3000)
        assertEquals(3, statuses.size)
    }
}
