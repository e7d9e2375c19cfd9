/*
 * Draws a walking route from a WalkPath as one textured polyline plus a start marker, using the
 * base overlay's tracking. The constructor converts the start and end points to map coordinates.
 * addToMap resets the polyline options, appends every step's points in order, then adds the start
 * marker and the finished polyline through the base helpers so removeFromMap can clear them. The
 * step-joining and step-marker helpers write into the same polyline options and marker list.
 */
package app.map.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.cylazo.trip.R;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay extends RouteOverlay {
    private BitmapDescriptor icon = null;
    private PolylineOptions polylineOptions;
    private WalkPath walkPath;

    public WalkRouteOverlay(Context context, AMap map, WalkPath path,
                            LatLonPoint start, LatLonPoint end) {
        super(context);
        this.map = map;
        this.walkPath = path;
        // MapUtils.toLatLng dereferences its argument, so a null start or end point throws here in
        // the constructor.
        this.startPoint = MapUtils.toLatLng(start);
        this.endPoint = MapUtils.toLatLng(end);
    }

    public void addToMap() {
        initPolylineOptions();
        try {
            List<WalkStep> steps = walkPath.getSteps();
            // All steps feed one PolylineOptions, so steps of 3 and 4 points give a single 7-point
            // line. Where one step ends at the point the next one starts, that point appears
            // twice.
            for (int i = 0; i < steps.size(); i++) {
                WalkStep step = steps.get(i);
                // A step with no points throws here. The catch then skips the start marker and the
                // polyline, so nothing of the route is drawn.
                LatLng position = MapUtils.toLatLng(step.getPolyline().get(0));
                addStepPolyline(step);
            }
            addStartMarker();
            addPolyline();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void drawBetween(WalkStep currStep, WalkStep nextStep) {
        LatLonPoint p0 = getEndPoint(currStep);
        LatLonPoint p1 = getStartPoint(nextStep);
        // Adjacent steps that already meet need no connector. Otherwise a two-point segment is
        // appended to the same polyline options.
        if (p0.equals(p1)) {
            return;
        }
        drawSegment(p0, p1);
    }

    private LatLonPoint getEndPoint(WalkStep step) {
        return step.getPolyline().get(step.getPolyline().size() - 1);
    }

    private LatLonPoint getStartPoint(WalkStep step) {
        return step.getPolyline().get(0);
    }

    private void drawSegment(LatLonPoint p0, LatLonPoint p1) {
        addLine(MapUtils.toLatLng(p0), MapUtils.toLatLng(p1));
    }

    private void addLine(LatLng p0, LatLng p1) {
        polylineOptions.add(p0, p1);
    }

    private void addStepPolyline(WalkStep step) {
        polylineOptions.addAll(MapUtils.toLatLngList(step.getPolyline()));
    }

    private void addStepMarker(WalkStep step, LatLng position) {
        // The title puts the step action and the road on two lines, and the snippet holds the
        // instruction. Anchor 0.5, 0.5 centers the icon on the point.
        addMarkerOption(new MarkerOptions()
                .position(position)
                .title("方向:" + step.getAction() + "\n" + "道路:"
                        + step.getRoad()).snippet(step.getInstruction())
                .visible(visible).anchor(0.5f, 0.5f).icon(icon));
    }

    private void initPolylineOptions() {
        // The icon is looked up once and reused. A null from getPassIcon leaves it null, so it is
        // requested again on every call.
        if (icon == null) {
            icon = getPassIcon();

        }
        polylineOptions = null;
        // A fresh options object for each addToMap keeps points from an earlier run out of the new
        // line.
        polylineOptions = new PolylineOptions();
        List<BitmapDescriptor> textureList = new ArrayList<>();
        BitmapDescriptor mRedTexture = BitmapDescriptorFactory.fromResource(R.mipmap.icon_routeline);
        BitmapDescriptor mGreenTexture = BitmapDescriptorFactory.fromResource(R.mipmap.icon_routeline);
        List<Integer> textureIndexList = new ArrayList<>();
        textureIndexList.add(0);
        textureIndexList.add(1);
        textureIndexList.add(2);
        textureList.add(mRedTexture);
        textureList.add(mGreenTexture);
        textureList.add(mGreenTexture);
        polylineOptions.setCustomTextureIndex(textureIndexList);
        polylineOptions.setCustomTextureList(textureList);
        polylineOptions.setUseTexture(true);
        // The width comes from getRouteWidth, which is 18 in RouteOverlay.
        polylineOptions.color(getPrimaryColor()).width(getRouteWidth());
    }

    private void addPolyline() {
        addPolylineOption(polylineOptions);
    }
}
