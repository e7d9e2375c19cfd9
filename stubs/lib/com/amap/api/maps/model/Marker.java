/*
 * Stand-in for AMap's map SDK (com.amap.api.maps.model), which no registry serves: a marker kept
 * on its map's list until remove().
 */
package com.amap.api.maps.model;

import java.util.Collection;

public final class Marker {
    private final MarkerOptions options;
    private final Collection<Marker> map;
    private boolean visible;
    private Object object;

    /** Made by AMap.addMarker, which passes the map's list of markers. */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.options = options;
        this.map = map;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Only stores the flag, and the marker stays on the map's list either way; AMap's real map
     * hides it.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
