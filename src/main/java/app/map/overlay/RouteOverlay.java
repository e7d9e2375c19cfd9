/*
 * Holds the state and helpers that route overlays share: the endpoints, the map, the markers and
 * polylines drawn so far, and a visibility flag. A subclass fills in map, startPoint and endPoint,
 * then draws through addStartMarker, addMarkerOption and addPolylineOption. Those helpers record
 * each result so removeFromMap can take it off the map before recycling any held bitmaps.
 * zoomToSpan frames the start and end points, and the color, width and icon getters give
 * subclasses default styling to override.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.cylazo.trip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base route drawing. Subclasses set map, startPoint and endPoint before drawing, and every marker
 * and polyline is added through the helpers so removeFromMap() can remove it.
 */
public class RouteOverlay {

    LatLng startPoint;
    LatLng endPoint;
    private Context context;
    AMap map;
    private Bitmap centerBitmap;
    private Bitmap nodeBitmap;
    private Bitmap passBitmap;
    private Bitmap turnBitmap;
    private Bitmap extraBitmap;
    private Marker startMarker;
    private Marker endMarker;
    private List<Marker> markers = new ArrayList<Marker>();
    private List<Polyline> polylines = new ArrayList<Polyline>();
    /**
     * Subclasses read this when they build markers, so markers added after
     * setMarkersVisible(false) also start hidden.
     */
    boolean visible = true;

    RouteOverlay(Context context) {
        this.context = context;
    }

    /**
     * Teardown runs in a fixed order: the start and end markers, then the tracked markers and
     * polylines, then the bitmaps. Only objects recorded through the helpers are reached.
     */
    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        for (Marker m : markers) {
            m.remove();
        }
        for (Polyline p : polylines) {
            p.remove();
        }
        recycleBitmaps();
    }

    /**
     * Each field is set to null after recycling, so a repeated removeFromMap() skips bitmaps that are
     * already recycled.
     */
    public void recycleBitmaps() {
        if (centerBitmap != null) {
            centerBitmap.recycle();
            centerBitmap = null;
        }
        if (nodeBitmap != null) {
            nodeBitmap.recycle();
            nodeBitmap = null;
        }
        if (passBitmap != null) {
            passBitmap.recycle();
            passBitmap = null;
        }
        if (turnBitmap != null) {
            turnBitmap.recycle();
            turnBitmap = null;
        }
        if (extraBitmap != null) {
            extraBitmap.recycle();
            extraBitmap = null;
        }
    }

    protected BitmapDescriptor getCenterIcon() {
        return BitmapDescriptorFactory.fromResource(R.mipmap.icon_local_center);
    }

    void addStartMarker() {
        // The icon comes from getCenterIcon, so a subclass changes the start icon by overriding
        // that method. A null map throws here, which WalkRouteOverlay's addToMap catches.
        startMarker = map.addMarker(new MarkerOptions().position(startPoint).icon(getCenterIcon()).title("起点"));
    }

    public void zoomToSpan() {
        if (startPoint == null) {
            return;
        }
        if (map == null) {
            return;
        }
        // endPoint is not checked above. If it is null, buildBounds throws and the catch only logs
        // it, leaving the camera where it was.
        try {
            LatLngBounds bounds = buildBounds();
            // The box is built from the two endpoints alone and padded by 300 pixels.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private LatLngBounds buildBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(new LatLng(startPoint.latitude, startPoint.longitude));
        builder.include(new LatLng(endPoint.latitude, endPoint.longitude));
        return builder.build();
    }

    public void setMarkersVisible(boolean isVisible) {
        try {
            // The flag is stored before the empty check, so it still applies to markers added
            // later even when none exist yet.
            visible = isVisible;
            if (markers == null || markers.size() <= 0) {
                return;
            }
            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).setVisible(isVisible);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null options are ignored. A null result is not tracked, so removeFromMap() never sees it.
     */
    void addMarkerOption(MarkerOptions markerOptions) {
        if (markerOptions == null) {
            return;
        }
        Marker marker = map.addMarker(markerOptions);
        if (marker != null) {
            markers.add(marker);
        }
    }

    void addPolylineOption(PolylineOptions polylineOptions) {
        if (polylineOptions == null) {
            return;
        }
        Polyline polyline = map.addPolyline(polylineOptions);
        if (polyline != null) {
            polylines.add(polyline);
        }
    }

    int getPrimaryColor() {
        return Color.parseColor("#01A9FF");
    }

    protected int getSecondaryColor() {
        // The secondary and tertiary colors return the same value by default. A subclass that
        // needs distinct colors overrides one of them.
        return Color.parseColor("#537edc");
    }

    protected int getTertiaryColor() {
        return Color.parseColor("#537edc");
    }

    /**
     * The icon getters return null by default. A subclass that uses one, as WalkRouteOverlay does
     * with getPassIcon, gets a null icon unless it overrides the getter.
     */
    protected BitmapDescriptor getNodeIcon() {
        return null;
    }

    protected BitmapDescriptor getEndIcon() {
        return null;
    }

    protected BitmapDescriptor getPassIcon() {
        return null;
    }

    protected BitmapDescriptor getTurnIcon() {
        return null;
    }

    /**
     * Default polyline width, read by WalkRouteOverlay when it builds its options. Overriding it
     * changes every route drawn that way.
     */
    float getRouteWidth() {
        return 18f;
    }
}
