/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), which no registry serves: the map view, usable
 * in layouts. It draws only a plain background and holds one AMap (see AMap for what it keeps).
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty here; AMap's real MapView needs these lifecycle calls to create, run and save its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Stops the map's my-location reports. */
    public void onDestroy() {
        map.stopMyLocation();
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
