/*
 * Stand-in for AMap's search SDK (com.amap.api.services.geocoder), which no registry serves: AMap's
 * reverse-geocode server, answering from the point alone. The formatted address is the point as
 * "lat,lng" (6 decimals); province and district code are empty, as no map of places is held here.
 * The answer comes to the listener on the main looper with code 1000, or with no result and
 * code 1804 (unknown host) while the device has no network.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;
    private final Context context;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.point;
        String formatAddress = String.format(Locale.US, "%.6f,%.6f", point.getLatitude(), point.getLongitude());
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(formatAddress, "", ""));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGeocodeSearchListener current = listener;
                if (current != null) {
                    current.onRegeocodeSearched(online ? result : null, online ? 1000 : 1804);
                }
            }
        });
    }
}
