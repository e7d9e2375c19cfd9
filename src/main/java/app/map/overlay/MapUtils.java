/*
 * Static helpers that the overlays share. They convert between the search-side LatLonPoint and the
 * map-side LatLng, drain a stream into a byte array, and resize a bitmap.
 */
package app.map.overlay;

import android.graphics.Bitmap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class MapUtils {

    public static int BUFFER_SIZE = 2048;

    /**
     * Reads until read returns -1 and copies only the len bytes filled each time. For example, a
     * 5000-byte stream may arrive as 2048, 2048 and 904 bytes.
     */
    public static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
            baos.write(buffer, 0, len);
        }
        return baos.toByteArray();
    }

    public static LatLonPoint toLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public static ArrayList<LatLng> toLatLngList(List<LatLonPoint> points) {
        ArrayList<LatLng> latlngs = new ArrayList<>();
        for (LatLonPoint point : points) {
            latlngs.add(toLatLng(point));
        }
        return latlngs;
    }

    public static Bitmap scaleBitmap(Bitmap source, float scale) {
        if (null == source) {
            return null;
        }
        // Sizes are truncated toward zero, so a 100x50 bitmap at scale 0.333 becomes 33x16.
        int width = (int) (source.getWidth() * scale);
        int height = (int) (source.getHeight() * scale);
        return Bitmap.createScaledBitmap(source, width, height, true);
    }


}
