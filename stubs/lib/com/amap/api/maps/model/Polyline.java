/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model), which no registry serves: a line kept on
 * its map's list until remove().
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final Collection<Polyline> map;

    /** Made by AMap.addPolyline, which passes the map's list of lines. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.points = new ArrayList<>(options.points);
        this.map = map;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.remove(this);
    }
}
