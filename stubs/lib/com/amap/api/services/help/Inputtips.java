/*
 * Stand-in for AMap's search SDK (com.amap.api.services.help), which no registry serves: AMap's
 * input-tips server, answering from the keyword alone. No map of places is held here, so the only
 * place a keyword can name is a point written as "lat,lng" (as GeocodeSearch formats addresses):
 * that gives one tip named by the keyword at that point; any other keyword gives no tips. The
 * answer comes to the listener on the main looper with code 1000.
 */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        LatLonPoint point = parsePoint(query.keyword);
        if (point != null) {
            tips.add(new Tip(query.keyword, point));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InputtipsListener current = listener;
                if (current != null) {
                    current.onGetInputtips(tips, 1000);
                }
            }
        });
    }

    private static LatLonPoint parsePoint(String keyword) {
        if (keyword == null) {
            return null;
        }
        String[] parts = keyword.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new LatLonPoint(lat, lng);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
