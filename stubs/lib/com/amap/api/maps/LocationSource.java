/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), which no registry serves: the listener type a
 * location source reports to.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
