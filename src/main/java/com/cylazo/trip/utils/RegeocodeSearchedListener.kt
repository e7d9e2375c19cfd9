/*
 * Callback that receives a non-null reverse-geocoding result that reverseGeocode has judged
 * successful.
 */
package com.cylazo.trip.utils

import com.amap.api.services.geocoder.RegeocodeResult

interface RegeocodeSearchedListener {
    fun onRegeocodeSearched(regeocodeResult: RegeocodeResult)
}
