/*
 * Converts a GCJ-02 point back to WGS-84 by estimating the offset that gcj02Offset would add and
 * subtracting it. gcj02Offset builds that offset from two polynomial-plus-sine series taken
 * relative to a fixed reference point, then turns them into degree deltas using ellipsoid terms at
 * the point's latitude. It returns zero outside a rough bounding box. The inverse starts from the
 * offset at the input point and then refines it once at the current estimate.
 */
package com.cylazo.trip.utils;

import com.amap.api.services.core.LatLonPoint;

public class GpsCoordinateConverter {

    private static final double SEMI_MAJOR_AXIS = 6378245.0;
    private static final double ECCENTRICITY_SQ = 0.00669342162296594323;
    private static final double PI = 3.14159265358979324;

    public static LatLonPoint gcj02ToWgs84(double lat, double lng) {
        // The first estimate uses the offset evaluated at the GCJ-02 input itself.
        LatLonPoint offset = gcj02Offset(lat, lng);
        double tempLat = lat - offset.getLatitude();
        double tempLng = lng - offset.getLongitude();

        // Runs exactly one refinement. The offset is re-evaluated at the current estimate and
        // subtracted from the original input, not from the estimate, so each pass is the
        // fixed-point step estimate = input - offset(estimate).
        for (int i = 0; i < 1; i++) {
            LatLonPoint nextOffset = gcj02Offset(
                    tempLat,
                    tempLng);

            tempLat = lat - nextOffset.getLatitude();
            tempLng = lng - nextOffset.getLongitude();

        }

        return new LatLonPoint(tempLat,tempLng);
    }

    // returns the GCJ-02 offset (latitude and longitude deltas) for a WGS-84 point, zero outside China
    private static LatLonPoint gcj02Offset(double wgsLat, double wgsLng) {

        // With a zero offset, gcj02ToWgs84 returns the input unchanged.
        if (isOutOfChina(wgsLat, wgsLng)) {
            return new LatLonPoint(0,0);
        }

        double deltaLat = transformLatitude(wgsLng - 105.0, wgsLat - 35.0);
        double deltaLng = transformLongitude(wgsLng - 105.0, wgsLat - 35.0);

        // magic becomes 1 - e²·sin²(lat). It and its square root scale the two degree conversions
        // below.
        double radWgsLat = wgsLat / 180.0 * PI;
        double magic = Math.sin(radWgsLat);
        magic = 1 - ECCENTRICITY_SQ * magic * magic;
        double sqrtMagic = Math.sqrt(magic);

        deltaLat = (deltaLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQ)) / (magic * sqrtMagic) * PI);
        deltaLng = (deltaLng * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radWgsLat) * PI);

        return new LatLonPoint(deltaLat,deltaLng);
    }

    /**
     * Takes coordinates already shifted by the reference point (105, 35) in gcj02Offset, not raw
     * coordinates.
     */
    private static double transformLatitude(double lng, double lat) {
        double result = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat
                + 0.2 * Math.sqrt(Math.abs(lng));

        result += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(lat * PI) + 40.0 * Math.sin(lat / 3.0 * PI)) * 2.0 / 3.0;
        result += (160.0 * Math.sin(lat / 12.0 * PI) + 320 * Math.sin(lat * PI / 30.0)) * 2.0 / 3.0;

        return result;
    }

    private static double transformLongitude(double lng, double lat) {
        double result = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat
                + 0.1 * Math.sqrt(Math.abs(lng));

        result += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(lng * PI) + 40.0 * Math.sin(lng / 3.0 * PI)) * 2.0 / 3.0;
        result += (150.0 * Math.sin(lng / 12.0 * PI) + 300.0 * Math.sin(lng / 30.0 * PI)) * 2.0 / 3.0;

        return result;
    }

    /**
     * A plain latitude/longitude rectangle: any point inside it gets an offset.
     */
    private static boolean isOutOfChina(double lat, double lng) {

        if (lng < 72.004 || lng > 137.8347) {
            return true;
        }

        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }

        return false;
    }


}
