/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model), which no registry serves: a point in
 * degrees on the map (GCJ-02 for AMap's maps).
 */
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
