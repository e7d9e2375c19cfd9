/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder), which no registry serves: a
 * reverse-geocode request (point, radius in metres, coordinate system).
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    /**
     * Radius and coordinate type are ignored here, unlike AMap, which uses both to find the
     * address.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
