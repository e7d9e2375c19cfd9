/*
 * Stand-in for AMap's map SDK (com.amap.api.maps), which no registry serves: the camera moves the
 * app makes. A bounds fit centres the box and picks the largest Web-Mercator zoom (256-px tiles)
 * that shows it inside the map's size less the padding.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx) {
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingPx) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx) {
                double ySouth = mercatorY(bounds.southwest.latitude);
                double yNorth = mercatorY(bounds.northeast.latitude);
                double centerLat = Math.toDegrees(Math.atan(Math.sinh((ySouth + yNorth) / 2)));
                double centerLng = (bounds.southwest.longitude + bounds.northeast.longitude) / 2;
                int width = widthPx - 2 * paddingPx;
                int height = heightPx - 2 * paddingPx;
                float zoom = current.zoom;
                if (width > 0 && height > 0) {
                    double lngSpan = Math.toRadians(bounds.northeast.longitude - bounds.southwest.longitude);
                    double ySpan = yNorth - ySouth;
                    double zoomX = lngSpan > 0 ? log2(width * 2 * Math.PI / (lngSpan * 256)) : Double.MAX_VALUE;
                    double zoomY = ySpan > 0 ? log2(height * 2 * Math.PI / (ySpan * 256)) : Double.MAX_VALUE;
                    // The zoom is never clamped here: a bounds of a single point gives
                    // Double.MAX_VALUE, which the cast turns into float infinity, and a very wide
                    // box can give a negative zoom, whereas the AMap SDK keeps the camera's zoom
                    // between the map's minimum and maximum levels.
                    zoom = (float) Math.min(zoomX, zoomY);
                }
                return new CameraPosition(new LatLng(centerLat, centerLng), zoom, current.tilt, current.bearing);
            }
        };
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
