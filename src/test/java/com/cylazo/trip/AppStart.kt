/*
 * Runs the full start-up once with three bikes placed around the device's position, and prints the
 * marker titles the map ends up showing.
 */
package com.cylazo.trip

import backend.TripBackend
import com.amap.api.maps.MapView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as Android would and does the host's part: the stand-in backend with a few bikes
 * near the device's position, a person who agrees and grants the permissions. Each screen reached
 * is written to target/screens/<Activity>.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        freshWorld()
        // Offsets of 0.001 to 0.002 degrees keep every bike close to the position, and all three
        // are in the same area.
        TripBackend.addBike("100001", HERE_LAT + 0.001, HERE_LNG + 0.001, HERE_AREA)
        TripBackend.addBike("100002", HERE_LAT - 0.001, HERE_LNG + 0.002, HERE_AREA)
        TripBackend.addBike("100003", HERE_LAT + 0.002, HERE_LNG - 0.001, HERE_AREA)
        val main = startApp { shot(it) }
        // The titles are only printed; nothing is asserted about them.
        val bikes = main.findViewById<MapView>(R.id.map).map.mapScreenMarkers.map { it.title }
        println("Bikes on the map: $bikes")
    }
}
