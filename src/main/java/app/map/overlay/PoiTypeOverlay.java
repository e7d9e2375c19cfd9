/*
 * Shows a list of POIs as markers with one shared icon and frames them with the camera, filing the
 * markers under one of two lists chosen by type. addToMap and removeFromMap both branch on the
 * current type, so the list one fills is the list the other empties only while type stays
 * unchanged between them. Each marker carries its POI index as its object, and getPoiItem maps an
 * index back to a POI with a range check. zoomToSpan works from poiItems alone and does not depend
 * on markers being shown.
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

public class PoiTypeOverlay {
    private AMap map;
    private ArrayList<Marker> markers = new ArrayList<>();
    private ArrayList<Marker> parkingMarkers = new ArrayList<>();
    private ArrayList<PoiItem> poiItems;
    private int type;// 1 uses markers, any other value parkingMarkers

    /**
     * The list is kept by reference, so changes the caller makes to it before addToMap show up in
     * the markers.
     */
    public PoiTypeOverlay(int type, AMap map, ArrayList<PoiItem> poiItems) {
        this.type = type;
        this.map = map;
        this.poiItems = poiItems;
    }

    public ArrayList<PoiItem> getPoiItems() {
        return poiItems;
    }

    public void setPoiItems(ArrayList<PoiItem> poiItems) {
        this.poiItems = poiItems;
    }

    public AMap getMap() {
        return map;
    }

    public void setMap(AMap map) {
        this.map = map;
    }

    public int getType() {
        return type;
    }

    /**
     * Change this only when no markers are shown. removeFromMap clears the list for the current
     * type, so markers added under the old type would stay on the map.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void addToMap() {
        try {
            // Both branches build the same markers. Only the list that records them differs, and
            // that list decides what removeFromMap later removes.
            if (type == 1) {
                for (int i = 0; i < poiItems.size(); i++) {
                    Marker marker = map.addMarker(createMarkerOptions(i));
                    marker.setObject(i);
                    markers.add(marker);
                }
            } else {
                for (int i = 0; i < poiItems.size(); i++) {
                    Marker marker = map.addMarker(createMarkerOptions(i));
                    marker.setObject(i);
                    parkingMarkers.add(marker);
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a null map, a null list or a null snippet, stops the loop.
            // Markers already added stay recorded in the list for the current type.
            e.printStackTrace();
        }

    }

    public void removeFromMap() {
        // Only the list matching the current type is removed. The other list keeps its markers and
        // references.
        if (type == 1) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        } else {
            for (Marker marker : parkingMarkers) {
                marker.remove();
            }
            parkingMarkers.clear();
        }
    }

    public void zoomToSpan() {
        try {
            if (poiItems == null || poiItems.size() <= 0) {
                return;
            }
            if (map == null) {
                return;
            }
            // A single POI is centered at zoom 17. Two or more are fitted to their bounding box
            // with 100 pixels of padding.
            if (poiItems.size() == 1) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(),
                        poiItems.get(0).getLatLonPoint().getLongitude()), 17));
            } else {
                LatLngBounds bounds = buildBounds();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private LatLngBounds buildBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // Reached only with two or more POIs, since zoomToSpan handles the empty and single cases
        // first.
        for (int i = 0; i < poiItems.size(); i++) {
            builder.include(new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(),
                    poiItems.get(i).getLatLonPoint().getLongitude()));
        }
        return builder.build();
    }

    /**
     * The marker title is the POI title. A null snippet throws here, and addToMap's catch stops
     * the loop.
     */
    private MarkerOptions createMarkerOptions(int index) {
        if (getSnippetAt(index).isEmpty()) {
            return new MarkerOptions().position(
                    new LatLng(poiItems.get(index).getLatLonPoint().getLatitude(), poiItems.get(index).getLatLonPoint().getLongitude()))
                    .title(poiItems.get(index).getTitle()).infoWindowEnable(false).icon(getMarkerIcon(index));
        } else {
            return new MarkerOptions().position(
                    new LatLng(poiItems.get(index).getLatLonPoint().getLatitude(), poiItems.get(index).getLatLonPoint().getLongitude()))
                    .title(poiItems.get(index).getTitle()).infoWindowEnable(false).icon(getMarkerIcon(index));
        }
    }

    /**
     * A fresh bitmap is decoded from the app's resources for each marker. Every index gets the
     * same icon unless a subclass overrides this method.
     */
    protected BitmapDescriptor getMarkerIcon(int index) {
        return BitmapDescriptorFactory
                .fromBitmap(BitmapFactory.decodeResource(App.Companion.getInstance().getResources(), R.mipmap.icon_parking_area));
    }

    protected String getTitleAt(int index) {
        return poiItems.get(index).getTitle();
    }

    protected String getSnippetAt(int index) {
        return poiItems.get(index).getSnippet();
    }

    /**
     * Searches only markers, the list filled when type is 1. With any other type the markers sit
     * in parkingMarkers, so every lookup returns -1.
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
        // Returns null for -1 and for out-of-range indexes instead of throwing.
        if (index < 0 || index >= poiItems.size()) {
            return null;
        }
        return poiItems.get(index);
    }
}
