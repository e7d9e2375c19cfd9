/*
 * Runs continuous AMap location updates and hands every fix, success or failure, to the caller,
 * after storing it in App.aMapLocation. startLocation first stops any earlier client, then builds
 * a new client and option, attaches SuccessLocationListener and starts updates. It asks for
 * addresses and refuses mock locations. The client field is the shared state: only the newest
 * client is reachable, and stopLocation destroys it and clears the field.
 */
package com.cylazo.trip.utils

import android.annotation.SuppressLint
import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.cylazo.trip.App
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Date

object SingleLocationHelper {

    @SuppressLint("StaticFieldLeak")
    private var locationClient: AMapLocationClient? = null
    /**
     * Replaced on each startLocation call, and not cleared by stopLocation.
     */
    private var locationOption: AMapLocationClientOption? = null

    /**
     * Despite its name, this invokes the callback for failed fixes too, so the caller must check
     * errorCode. A null location is ignored.
     */
    class SuccessLocationListener(private val success: (AMapLocation) -> Unit) : AMapLocationListener {
        override fun onLocationChanged(aMapLocation: AMapLocation?) {
            aMapLocation?.run {
                if (this.errorCode == 0) {
                    // The global is updated before the callback runs, so code reading
                    // App.aMapLocation inside the callback sees this fix.
                    App.aMapLocation = this
                    val locationType = this.locationType//获取当前定位结果来源
                    val latitude = this.latitude//获取纬度
                    val longitude = this.longitude//获取经度
                    val accuracy = this.accuracy//获取精度信息
                    val address = this.address//地址
                    val country = this.country//国家信息
                    val province = this.province//省信息
                    val city = this.city//城市信息
                    val district = this.district//城区信息
                    val street = this.street//街道信息
                    val streetNum = this.streetNum//街道门牌号信息
                    val cityCode = this.cityCode//城市编码
                    val adCode = this.adCode//地区编码
                    val aoiName = this.aoiName//获取当前定位点的AOI信息
                    val poiName = this.buildingId//获取当前室内定位的建筑物Id
                    val floor = this.floor//获取当前室内定位的楼层
                    val gpsStatus = this.gpsAccuracyStatus//获取GPS的当前状态
                    //获取定位时间
                    val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val date = Date(getTime())
                    val time = df.format(date)
                    success.invoke(this)
                } else {
                    // A failed fix also overwrites App.aMapLocation, so that value can carry a
                    // non-zero errorCode.
                    App.aMapLocation = this
                    //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                    Logger.log("获取定位失败 e=${this.errorInfo}"
                                + " error code=${this.errorCode}"
                    )
                    success.invoke(this)
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun startLocation(context: Context, success: (AMapLocation) -> Unit) {
        // A client still running from an earlier call is stopped and destroyed before it is
        // replaced, since stopLocation reaches only the most recent one.
        stopLocation()
        locationClient = AMapLocationClient(context)
        locationOption = AMapLocationClientOption()
        locationClient?.setLocationListener(SuccessLocationListener(success))

        //设置定位模式为Hight_Accuracy高精度模式。
        locationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔,单位毫秒
        locationOption?.interval = 1000 * 20
        //设置是否返回地址信息
        locationOption?.isNeedAddress = true
        //设置是否允许模拟位置
        locationOption?.isMockEnable = false
        //设置请求超时时间,单位毫秒
        locationOption?.httpTimeOut = 50000
        //关闭缓存机制
        locationOption?.isLocationCacheEnable = false
        //设置是否只定位一次
        locationOption?.isOnceLocation = false
        // The option has to be set before startLocation for these values to apply to the new
        // client.
        locationClient?.setLocationOption(locationOption)
        locationClient?.startLocation()
    }

    fun stopLocation() {
        // The client is destroyed and dropped; a later startLocation builds a new one.
        locationClient?.stopLocation()
        locationClient?.onDestroy()
        locationClient = null
    }
}
