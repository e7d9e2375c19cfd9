/*
 * Keeps at most one continuous AMap location client and tells the caller only whether each fix
 * succeeded. startLocation creates and configures the client, wraps the callback in
 * LocationStatusListener and starts updates. stopLocation tears the client down and clears the
 * field. That field is the shared state: while it is non-null, further startLocation calls just
 * show a toast and return, so stopLocation must run between sessions.
 */
package com.cylazo.trip.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

object LocationHelper {

    /**
     * Set only by startLocation and cleared only by stopLocation, and its null state is what
     * allows a new start.
     */
    @SuppressLint("StaticFieldLeak")
    private var locationClient: AMapLocationClient? = null

    /**
     * Reduces each fix to a Boolean, where errorCode 0 means success. A null location is ignored
     * and the callback is not invoked.
     */
    class LocationStatusListener(private val locationStatus: (Boolean) -> Unit) : AMapLocationListener {
        override fun onLocationChanged(aMapLocation: AMapLocation?) {
            aMapLocation?.run {
                Log.d("test", " aMapLocation.errorCode=${aMapLocation.errorCode}")
                if (this.errorCode == 0) {
                    locationStatus.invoke(true)
                } else {
                    locationStatus.invoke(false)
                    Log.d(
                        "test", "获取定位失败 e=${this.errorInfo}"
                                + " error code=${this.errorCode}"
                    )
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun startLocation(context: Context, locationStatus: (Boolean) -> Unit) {
        // 防止多次点击
        if (locationClient != null) {
            Toast.makeText(context, "请勿多次点击", Toast.LENGTH_SHORT).show()
            return
        }
        locationClient = AMapLocationClient(context)
        val locationOption = AMapLocationClientOption()
        locationClient?.setLocationListener(LocationStatusListener(locationStatus))
        // 设置定位模式为高精度模式
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 设置定位间隔,单位毫秒
        locationOption.interval = 1000
        // 设置是否返回地址信息
        locationOption.isNeedAddress = false
        // 设置是否允许模拟位置
        locationOption.isMockEnable = true
        // 设置请求超时时间,单位毫秒
        locationOption.httpTimeOut = 50000
        // 关闭缓存机制
        locationOption.isLocationCacheEnable = false
        // 设置是否只定位一次
        locationOption.isOnceLocation = false
        // With a 1000 ms interval and isOnceLocation false, the callback fires about once a second
        // until stopLocation is called.
        locationClient?.setLocationOption(locationOption)
        locationClient?.startLocation()
    }

    fun stopLocation() {
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        // Clearing the field lets the next startLocation pass its guard.
        locationClient = null
    }
}
