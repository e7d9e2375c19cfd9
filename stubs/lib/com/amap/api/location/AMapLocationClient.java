/*
 * Stand-in for AMap's location SDK (com.amap.api.location), which no registry serves: the device's
 * locator. It has no place of its own: tests and the start runner feed the device's position with
 * AMapLocationClient.setDevicePosition(AMapLocation). A started client reports a copy of that
 * position (timed now) to its listener on the main looper, at once and then every option interval
 * unless once-only, until stopLocation() or onDestroy(). With no position given it reports a
 * failed fix (errorCode 13, at 0,0), as a device that cannot locate does.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static volatile AMapLocation devicePosition;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                mainHandler.postDelayed(this, option.getInterval());
            }
            AMapLocationListener current = listener;
            if (current != null) {
                current.onLocationChanged(currentFix());
            }
        }
    };

    /**
     * The context is ignored here; the library's client uses it to reach the device's location
     * services.
     */
    public AMapLocationClient(Context context) {
    }

    /** Where the device is from now on; null leaves it with no fix. */
    public static void setDevicePosition(AMapLocation position) {
        devicePosition = position;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        mainHandler.removeCallbacks(report);
        started = true;
        mainHandler.post(report);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation currentFix() {
        AMapLocation position = devicePosition;
        if (position == null) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.setErrorCode(13);
            failed.setErrorInfo("location failed: the device has no position fix");
            failed.setLocationType(0);
            failed.setTime(System.currentTimeMillis());
            return failed;
        }
        AMapLocation fix = new AMapLocation(position);
        fix.setErrorCode(position.getErrorCode());
        fix.setErrorInfo(position.getErrorInfo());
        fix.setAdCode(position.getAdCode());
        fix.setCityCode(position.getCityCode());
        fix.setCountry(position.getCountry());
        fix.setProvince(position.getProvince());
        fix.setCity(position.getCity());
        fix.setDistrict(position.getDistrict());
        fix.setStreet(position.getStreet());
        fix.setStreetNum(position.getStreetNum());
        fix.setAddress(position.getAddress());
        fix.setAoiName(position.getAoiName());
        fix.setBuildingId(position.getBuildingId());
        fix.setFloor(position.getFloor());
        fix.setLocationType(position.getLocationType());
        fix.setGpsAccuracyStatus(position.getGpsAccuracyStatus());
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
