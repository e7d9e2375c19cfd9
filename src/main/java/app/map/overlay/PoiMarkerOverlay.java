/*
 * Draws one marker per POI in a list and moves the camera to show them. addToMap builds each
 * marker from the POI at the same index and records it in markers, which removeFromMap and
 * indexOfMarker later read. removeFromMap empties that list, so the two calls are meant to
 * alternate. A tapped marker maps back to its POI through indexOfMarker followed by getPoiItem,
 * which returns null for a -1 miss. zoomToSpan reads only poiItems, so it works whether or not
 * markers are shown.
 */
package app.map.overlay;

import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.cylazo.trip.App;
import com.cylazo.trip.R;

import java.util.ArrayList;
import java.util.List;

public class PoiMarkerOverlay {
    private AMap map;
    private ArrayList<Marker> markers = new ArrayList<>();
    private ArrayList<Marker> extraMarkers = new ArrayList<>();
    private List<PoiItem> poiItems;

    public PoiMarkerOverlay(AMap map, List<PoiItem> poiItems) {
        this.map = map;
        this.poiItems = poiItems;
    }

    public List<PoiItem> getPoiItems() {
        return poiItems;
    }

    public void setPoiItems(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
    }

    public AMap getMap() {
        return map;
    }

    public void setMap(AMap map) {
        this.map = map;
    }

    public void addToMap() {
        try {
            for (int i = 0; i < poiItems.size(); i++) {
                Marker marker = map.addMarker(createMarkerOptions(i));
                // The POI index travels with the marker as its object, so a click handler can read
                // it back without searching the list.
                marker.setObject(i);
                markers.add(marker);
            }
        } catch (Throwable e) {
            // A failure on any POI ends the loop, whether from a null map, a null list or a null
            // snippet. Markers added before the failure stay on the map and in markers, so
            // removeFromMap still removes them.
            e.printStackTrace();
        }

    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    public void zoomToSpan() {
        try {
            if (poiItems == null || poiItems.size() <= 0) {
                return;
            }
            if (map == null) {
                return;
            }
            // A single POI has no span to fit, so the camera centers on it at zoom 18. Two or more
            // POIs are framed by their bounding box with 200 pixels of padding.
            if (poiItems.size() == 1) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(),
                        poiItems.get(0).getLatLonPoint().getLongitude()), 18));
            } else {
                LatLngBounds bounds = buildBounds();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private LatLngBounds buildBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Called only from zoomToSpan, after it has returned early for fewer than two POIs.
        for (int i = 0; i < poiItems.size(); i++) {
            builder.include(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(),
                    poiItems.get(i).getLatLonPoint().getLongitude()));
        }
        return builder.build();
    }

    private MarkerOptions createMarkerOptions(int index) {
        // The marker title is the POI id, not its title. A null snippet throws here, and
        // addToMap's catch then stops adding markers.
        if (getSnippetAt(index).isEmpty()) {
            return new MarkerOptions().position(
                    new LatLng(poiItems.get(index).getLatLonPoint().getLatitude(), poiItems.get(index).getLatLonPoint().getLongitude()))
                    .title(poiItems.get(index).getPoiId()).infoWindowEnable(false).icon(getMarkerIcon(index));
        } else {
            return new MarkerOptions().position(
                    new LatLng(poiItems.get(index).getLatLonPoint().getLatitude(), poiItems.get(index).getLatLonPoint().getLongitude()))
                    .title(poiItems.get(index).getPoiId()).infoWindowEnable(false).icon(getMarkerIcon(index));
        }
    }

    /**
     * Decodes the resource on every call, so each marker gets its own bitmap. It ignores index
     * here, but because it is protected a subclass can override it to pick an icon per POI.
     */
    protected BitmapDescriptor getMarkerIcon(int index) {
        return BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(App.Companion.getInstance().getResources(), R.mipmap.location_marker));
    }

    protected String getTitleAt(int index) {
        return poiItems.get(index).getTitle();
    }

    protected String getSnippetAt(int index) {
        return poiItems.get(index).getSnippet();
    }

    /**
     * This matches POI indexes only when every marker came from one complete addToMap run.
     * Returns -1 if the marker is not found.
     */
    public int indexOfMarker(Marker mark) {
        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).equals(mark)) {
                return i;
            }
        }
        return -1;
    }

    public PoiItem getPoiItem(int index) {
        // The range check comes first, so the -1 from indexOfMarker, or an index from an older
        // list, yields null instead of an exception.
        if (index < 0 || index >= poiItems.size()) {
            return null;
        }
        return poiItems.get(index);
    }
}
