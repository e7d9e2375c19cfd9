/*
 * Reads the state of the GPS and network location providers, and opens the system location
 * settings screen.
 */
package com.cylazo.trip.utils

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

object GpsUtils {
    fun isGpsEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // True whenever GPS is on, whether or not network location is also on.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /** Whether the location mode is "high accuracy" (GPS and network together). */
    fun isHighAccuracy(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun openGpsSettings(context: Context) {
        // The intent has no FLAG_ACTIVITY_NEW_TASK, so context needs to be an Activity.
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
