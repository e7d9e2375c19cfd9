/*
 * Turns a map coordinate into an address with the AMap search SDK. reverseGeocode builds a new
 * GeocodeSearch on each call and registers a listener that forwards only successful reverse
 * results to the caller's RegeocodeSearchedListener. It then starts the asynchronous query, so the
 * result arrives later through that listener instead of as a return value.
 */
package com.cylazo.trip.utils

import android.content.Context
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult

fun reverseGeocode(context: Context, latLng: LatLng, regeocodeSearchedListener: RegeocodeSearchedListener) {
    val geocodeSearch = GeocodeSearch(context)
    geocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
        override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
            // Only a successful search (code 1000) reaches the listener; a failed one is dropped.
            if (rCode == 1000 && regeocodeResult != null) regeocodeSearchedListener.onRegeocodeSearched(regeocodeResult)
        }

        // Forward geocoding is never requested here, so this callback has nothing to do.
        override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {

        }
    })
    val latLonPoint = LatLonPoint(latLng.latitude, latLng.longitude)
    // Searches within 200 metres of the point, and the last argument names the coordinate system
    // the point is given in.
    geocodeSearch.getFromLocationAsyn(RegeocodeQuery(latLonPoint, 200f, "autonavi"))
}
