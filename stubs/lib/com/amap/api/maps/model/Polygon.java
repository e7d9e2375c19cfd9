/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model), which no registry serves: an area kept on
 * its map's list until remove(), with a real point-in-polygon test.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    private final Collection<Polygon> map;
    private boolean visible = true;

    /** Made by AMap.addPolygon, which passes the map's list of areas. */
    public Polygon(PolygonOptions options, Collection<Polygon> map) {
        this.points = new ArrayList<>(options.points);
        this.map = map;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** Even-odd ray casting over latitude and longitude; no point is inside no area. */
    public boolean contains(LatLng point) {
        if (point == null) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
