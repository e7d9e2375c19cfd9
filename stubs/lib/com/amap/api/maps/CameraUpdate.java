/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), which no registry serves: a camera move, worked
 * out against the map's current camera and size when the map applies it.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx);
}
