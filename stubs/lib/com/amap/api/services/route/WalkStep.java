/*
 * Stand-in for AMap's search SDK (com.amap.api.services.route), which no registry serves: one leg
 * of a walking path (its points, length in metres, time in seconds and directions).
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkStep {
    private final List<LatLonPoint> polyline;
    private final float distance;
    private final float duration;
    private final String instruction;

    WalkStep(List<LatLonPoint> polyline, float distance, float duration, String instruction) {
        this.polyline = polyline;
        this.distance = distance;
        this.duration = duration;
        this.instruction = instruction;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public float getDistance() {
        return distance;
    }

    public float getDuration() {
        return duration;
    }

    public String getInstruction() {
        return instruction;
    }

    /**
     * These are always empty here, unlike AMap, which gives each step's turn action and road name.
     */
    public String getAction() {
        return "";
    }

    public String getRoad() {
        return "";
    }
}
