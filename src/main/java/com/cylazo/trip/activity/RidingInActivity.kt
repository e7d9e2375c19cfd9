/*
 * Runs the in-ride map screen for one rental order: it shows the rider's position, service areas,
 * parking and no-parking zones, and a walking route to a tapped marker, and it handles temporary
 * lock, unlock, vehicle ringing, ending the ride and settling payment. Location and camera
 * callbacks feed loadParkingSites and loadServiceAreas, which redraw shapes kept in list fields so
 * the next load can remove them. Each lock or return command is sent once. While the server
 * answers code 2, the pending command id is polled every two seconds through a Handler and
 * Runnable pair until a final code arrives. A confirmed return sends one message to
 * payResultHandler, which loads the order detail, waits for payment or starts it, and then opens
 * EndOfStrokeActivity and finishes. onDestroy cancels these polls so no callback runs against a
 * dead screen.
 */
package com.cylazo.trip.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.location.Location
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.sylelin.library.commonwidget.LoadingDialog
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.AppParam
import com.cylazo.trip.model.GetRidingOrderBean
import com.cylazo.trip.model.GetUserCmdBean
import com.cylazo.trip.model.OpVehVehDetailBean
import com.cylazo.trip.model.RidingOrder
import com.cylazo.trip.model.ServiceArea
import com.cylazo.trip.model.Site
import com.cylazo.trip.model.VehNewPos
import com.cylazo.trip.model.WxPayResultNew
import com.cylazo.trip.utils.GpsCoordinateConverter
import com.cylazo.trip.utils.GpsUtils
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.RomUtils
import com.cylazo.trip.utils.SingleLocationHelper
import app.request2.TripApi
import app.map.overlay.PoiTypeOverlay
import app.map.overlay.WalkRouteOverlay
import app.dialog.CommonDialog
import logging.Logger
import org.jetbrains.anko.startActivity
import java.util.ArrayList

/**
 * Implements the camera, location and route-search callbacks itself. onCreate2 and onResume start
 * the work, and the fields below hold the map shapes, dialogs and polling state that those
 * callbacks share.
 */
class RidingInActivity : BaseActivity(), AMap.OnCameraChangeListener,
    AMap.OnMyLocationChangeListener, RouteSearch.OnRouteSearchListener {

    /**
     * Gives the map view the saved state before initMap runs, because initMap takes its AMap from
     * mapView and installs the listeners on it.
     */
    override fun onCreate2(savedInstanceState: Bundle?) {
        super.onCreate2(savedInstanceState)
        mapView = findViewById(R.id.map)
        mapView?.onCreate(savedInstanceState)
        initMap()
    }

    /**
     * Counts the order-detail fetches that found pay type 15 still unpaid; the payment poll stops
     * after the fifth. It is only ever incremented, so the count covers the whole life of this
     * activity.
     */
    private var retryCount = 0
    /**
     * Waiting dialog shown while that poll runs. It is built once and dismissed when payment
     * succeeds or the poll gives up.
     */
    private var payDialog: AlertDialog? = null
    /**
     * Marker overlay that puts one marker on the nearest vertex of each parking site. It is
     * created on the first non-empty parking fetch and refilled afterwards through setPoiItems.
     */
    var parkingOverlay: PoiTypeOverlay? = null

    /**
     * Handles one payment check per message. The bundle carries vid and orderno, the order detail
     * is fetched, and the result decides between opening EndOfStrokeActivity, rescheduling itself,
     * starting a balance payment, or showing a manual-payment notice.
     */
    @SuppressLint("HandlerLeak")
    private inner class PayResultHandler : Handler() {

        override fun handleMessage(msg: Message?) {
            val bundle = msg?.data
            val vid = bundle?.getString("vid")
            val orderno = bundle?.getString("orderno")
            TripApi().getRidingOrderDetail(this,
                orderno,
                object : JsonCallback<HttpResult<GetRidingOrderBean>>(this@RidingInActivity) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(response: Response<HttpResult<GetRidingOrderBean>>?) {
                        super.onSuccess(response)
                        // Code 0 and code 1 both count as a usable detail. Any other code, or a
                        // null body, leaves the screen as it is and schedules no further check.
                        if (response?.body() != null && (response.body().code == 0 || response.body().code == 1)) {
                            val orderBean = response.body().data
                            // For pay type 15 this screen never starts a payment; it only
                            // re-fetches until paystatus turns 1. Other pay types go to the branch
                            // that can trigger handlePayResult.
                            if (orderBean.paytype == 15) {
                                if (orderBean.paystatus == 1) {
                                    val order = hashMapOf(
                                        Pair("vid", vid),
                                        Pair("orderno", orderno)
                                    )
                                    // The vid/orderno map and the fetched detail both go to
                                    // EndOfStrokeActivity. The waiting dialog is closed before
                                    // finish, and only while the activity is alive, so it is not
                                    // left attached to a destroyed window.
                                    this@RidingInActivity.startActivity<EndOfStrokeActivity>(
                                        Pair("order", order),
                                        Pair("orderbean", orderBean)
                                    )
                                    if (payDialog != null && payDialog!!.isShowing && !isDestroyed) {
                                        payDialog?.dismiss()
                                    }
                                    finish()
                                } else {
                                    // The waiting dialog is built and shown on the first unpaid
                                    // result only; later retries keep the same dialog on screen.
                                    if (payDialog == null) {
                                        payDialog =
                                            AlertDialog.Builder(this@RidingInActivity)
                                                .setTitle("付款中")
                                                .setMessage("付款中,请稍后")
                                                .setCancelable(false)
                                                .create()
                                        payDialog?.show()
                                    }
                                    // Example: the first unpaid result sets retryCount to 1 and
                                    // schedules a retry in 2 s. The fifth unpaid result sets it to
                                    // 5, so polling stops after five fetches separated by four 2 s
                                    // delays, and the manual-payment notice replaces the waiting
                                    // dialog.
                                    retryCount++
                                    if (retryCount < 5) {
                                        // The retry message is built from the activity's order
                                        // field and queued on payResultHandler with a 2 s delay,
                                        // so the next check runs on the same handler.
                                        val msg = Message.obtain()
                                        val bundle = Bundle()
                                        bundle.putString("vid", order?.vid.toString())
                                        bundle.putString("orderno", order?.orderno.toString())
                                        msg.data = bundle

                                        payResultHandler.sendMessageDelayed(msg, 2000)
                                    } else {
                                        if (payDialog != null && payDialog!!.isShowing && !isDestroyed) {
                                            payDialog?.dismiss()
                                        }

                                        // Once the retries are used up, a non-cancellable notice
                                        // appears whose only button finishes the activity. It is
                                        // shown only if the activity has not been destroyed
                                        // meanwhile.
                                        val ad = AlertDialog.Builder(this@RidingInActivity)
                                            .setTitle("提示")
                                            .setMessage("微信支付分支付遇到了问题,请到微信客户端的微信支付分界面手动支付.")
                                            .setCancelable(false)
                                            .setPositiveButton("确定"
                                            ) { dialog, which -> finish() }.create()

                                        if (!isDestroyed) {
                                            ad.show()
                                        }
                                    }
                                }
                            } else {
                                // For other pay types, paystatus 0 triggers handlePayResult with
                                // pay type 3; the non-null casts on vid and orderno require the
                                // bundle to have carried both. Any other paystatus counts as
                                // settled and goes straight to EndOfStrokeActivity.
                                if (orderBean.paystatus == 0) {
                                    handlePayResult(3, vid!!, orderno!!, orderBean)
                                } else {
                                    val order = hashMapOf(
                                        Pair("vid", vid),
                                        Pair("orderno", orderno)
                                    )
                                    this@RidingInActivity.startActivity<EndOfStrokeActivity>(
                                        Pair("order", order),
                                        Pair("orderbean", orderBean)
                                    )
                                    finish()
                                }
                            }
                        }
                    }
                })
        }

    }

    /**
     * Constructed along with the activity, so it is bound to the main looper and every payment
     * check runs on the UI thread.
     */
    private val payResultHandler: Handler = PayResultHandler()

    /**
     * Fill polygons of the parking sites; clearRouteOverlays removes them before each redraw.
     */
    var sitePolygons = ArrayList<Polygon>()
    /**
     * aMap stays null until initMap takes it from this view, so every aMap?. call before that does
     * nothing.
     */
    var mapView: MapView? = null
    var aMap: AMap? = null

    /**
     * The active order, read from the 'ridingOrder' intent extra in initMap. Its orderstatus is
     * changed locally as lock commands succeed or fail, and its vid and orderno feed the server
     * calls on this screen.
     */
    var order: RidingOrder? = null
    /**
     * Both dialogs are created on the first tap and reused afterwards, so each listener is
     * attached only once.
     */
    var lockDialog: CommonDialog? = null
    var endDialog: CommonDialog? = null
    /**
     * Built lazily on first use. The lock, unlock and return requests show it, and their final
     * results and HTTP errors close it.
     */
    val loadingDialog: LoadingDialog? by lazy { LoadingDialog.Builder().setMessage("加载中...").setCancelable(true).create(this) }
    /**
     * Service-area fills. onCameraChangeFinish shows them below zoom 15 and hides them at 15 and
     * above, and isInServiceArea tests the camera center against them.
     */
    val serviceAreaPolygons = ArrayList<Polygon>()
    var walkStartPoint: LatLonPoint? = null// 步行起点坐标
    var cameraTarget: LatLng? = null//相机中心点
    var lastCameraTarget: LatLng? = null//上次请求停车点时的相机中心点
    /**
     * Holds the last successful walking search; only its first path is drawn.
     */
    var walkRouteResult: WalkRouteResult? = null
    var walkRouteOverlay: WalkRouteOverlay? = null
    /**
     * Set once the first walking route is drawn. After that, camera moves no longer refetch
     * parking sites, because onCameraChangeFinish then only moves lastCameraTarget along.
     */
    var walkRouteShown = false
    /**
     * Guards the return-success branch so that the toast and the payment check run once, even if
     * both requestReturnCar and requestReturnCarByNo report code 0.
     */
    var returnHandled = false
    /**
     * Only the first location fix moves the camera; later fixes just refresh App.mLocation.
     */
    var firstLocate = true
    /**
     * Dashed outlines of the service areas. They are kept apart from the fills because the zoom
     * check toggles only the fills.
     */
    var serviceAreaPolygonLines: ArrayList<Polyline> = ArrayList()

    /**
     * Starts two independent requests on every resume. A cost query keeps or closes the screen
     * according to the current order status, and a one-shot location fix loads app parameters,
     * service areas and parking sites around the rider.
     */
    override fun onResume() {
        super.onResume()
        TripApi().calculateCost("RadingOrder",object :JsonCallback<HttpResult<RidingOrder>>(this){
            override fun onSuccess(response: Response<HttpResult<RidingOrder>>?) {
                super.onSuccess(response)
                // Only a code-0 answer that carries data can keep the screen open. A null
                // response, any other code, or missing data reaches finish().
                if (response != null && response.body() != null && response.body().code == 0){
                    if (response.body().data != null){
                        val ridingOrder = response.body().data
                        // Statuses 1, 4 and 5 count as a ride still in progress: 5 selects the
                        // temporary-lock layout, and 1 and 4 select the riding layout. An order
                        // with any other status returns without finishing.
                        if (ridingOrder.orderstatus == 1 || ridingOrder.orderstatus == 4 || ridingOrder.orderstatus == 5){
                            findViewById<TextView>(R.id.ridinga_vid_tv).text = ridingOrder.vid
                            // Example: a mile value of 12.7 floors to 12.0, which is a Double, so
                            // the label reads 可行驶12.0公里. The mile value is forced non-null.
                            findViewById<TextView>(R.id.tv_mile).text =
                                "可行驶" + Math.floor(ridingOrder.mile!!.toDouble()) + "公里"
                            if (ridingOrder.orderstatus == 5){
                                showTempLockState()
                            }else {
                                showRidingState()
                            }
                            return
                        }
                        return
                    }
                }
                finish()

            }
        })

        // When RomUtils reports sys_miui, the check is for high-accuracy location mode; elsewhere
        // it only checks that GPS is on. A failed check shows a dialog leading to settings, and no
        // fix is requested.
        if (RomUtils.getRomType() == "sys_miui") {
            if (!GpsUtils.isHighAccuracy(this)) {
                showLocationFailedDialog()
            } else {
                //获取一次定位
                SingleLocationHelper.startLocation(this) {
                    // These calls use the order set by initMap, which already ran from onCreate2.
                    // Without an order, only the parking sites are loaded.
                    fetchAppParam(order?.vid)
                    if (order != null) loadServiceAreaByVid(
                        order!!.vid
                    )
                    // Parking sites are looked up around the fix itself, and the camera moves
                    // there at zoom 16 over 500 ms. The camera-finish callback for that move can
                    // trigger its own reload if the center moved more than 200 m.
                    loadParkingSites(LatLng(it.latitude, it.longitude))
                    aMap?.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition(
                                LatLng(it.latitude, it.longitude),
                                16f,
                                0f,
                                0f
                            )
                        ),
                        500,
                        null
                    )
                }
            }
        } else {
            // Same flow as the sys_miui branch, but gated on GPS being enabled rather than on
            // high-accuracy mode.
            if (!GpsUtils.isGpsEnabled(this)) {
                showGpsDisabledDialog()
                return
            } else {
                //获得定位
                SingleLocationHelper.startLocation(this) {
                    fetchAppParam(order?.vid)
                    if (order != null) loadServiceAreaByVid(
                        order!!.vid
                    )
                    loadParkingSites(LatLng(it.latitude, it.longitude))
                    aMap?.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition(
                                LatLng(it.latitude, it.longitude),
                                16f,
                                0f,
                                0f
                            )
                        ),
                        500,
                        null
                    )
                }
            }
        }
    }

    /**
     * Fetches app parameters for the vehicle, with an empty second argument, and stores them in
     * the shared App.appParam on code 0. Any other code leaves the previous value in place.
     */
    private fun fetchAppParam(vid: String?) {
        TripApi().getAppParam(
            this,
            "",
            vid,
            object : JsonCallback<HttpResult<AppParam>>(this) {
                override fun onSuccess(response: Response<HttpResult<AppParam>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null && response.body().code == 0) {
                        App.appParam = response.body().data
                    }
                }

            })
    }

    /**
     * Shown when RomUtils reports sys_miui and high-accuracy location is off. Its button opens the
     * location settings, and the dialog itself can be cancelled.
     */
    fun showLocationFailedDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage("定位失败,请检查设备GPS定位是否打开")
        dialogBuilder.setTitle("提醒")
        dialogBuilder.setNegativeButton("确定") { dialog, which ->
            GpsUtils.openGpsSettings(this)
        }
        dialogBuilder.create().show()
    }

    /**
     * Shown when GPS is off on other systems. Unlike the sys_miui dialog it cannot be cancelled,
     * so the button to settings is the only way out.
     */
    fun showGpsDisabledDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage("GPS定位服务没有打开,为了提供更好的用车服务请手动打开")
        dialogBuilder.setTitle("提醒")
        dialogBuilder.setCancelable(false)
        dialogBuilder.setNegativeButton("确定") { dialog, which ->
            GpsUtils.openGpsSettings(this)
        }
        dialogBuilder.create().show()
    }

    /**
     * Sets up the map, reads the order from the intent and wires every button. It runs once from
     * onCreate2, before onResume starts the first location fix.
     */
    private fun initMap() {
        if (aMap == null) {
            // The AMap comes from the mapView that onCreate2 has just created; if mapView is null,
            // aMap stays null and later calls on it are skipped.
            aMap = mapView?.getMap()
        }
        val myLocationStyle =
            MyLocationStyle()//初始化定位蓝点样式类
        // The blue dot refreshes every 2000 ms. Its accuracy circle is fully transparent with a
        // zero-width stroke, so only the custom icon is visible.
        myLocationStyle.interval(2000)
        myLocationStyle.myLocationType(5)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked))

        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))//设置定位蓝点精度圈的边框颜色的方法。
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))//设置定位蓝点精度圆圈的填充颜色的方法。
        myLocationStyle.strokeWidth(0f)//设置定位蓝点精度圆圈的边框宽度的方法。
        myLocationStyle.showMyLocation(true)
        // Opens at zoom 18; the first fix in onMyLocationChange then recenters at the same zoom.
        aMap?.moveCamera(CameraUpdateFactory.zoomTo(18f))
        aMap?.setMyLocationStyle(myLocationStyle)
        aMap?.setOnMyLocationChangeListener(this)//设置定位监听//定位蓝点
        aMap?.isMyLocationEnabled = true
        val uiSettings = aMap?.uiSettings
        // A negative bottom margin pushes the map logo out of the visible area, as the inline note
        // says.
        uiSettings?.logoBottomMargin = -150//隐藏logo

        // With this false, zoom gestures center on the gesture point instead of on the screen
        // center.
        uiSettings?.setZoomInByScreenCenter(false)

        aMap?.setOnCameraChangeListener(this
        )
        uiSettings?.isZoomControlsEnabled = false//隐藏放大缩小
        uiSettings?.isMyLocationButtonEnabled = false


        // Without a 'ridingOrder' extra, order stays null, so no no-parking zones, mileage or
        // state layout are set here.
        if (intent.extras != null && intent.extras!!["ridingOrder"] != null) {
            order = intent.extras!!["ridingOrder"] as RidingOrder
            //行程开始 画出预停点
            val currentLocation: Location? = App.mLocation
            // No-parking zones are drawn only if a location is already cached in App.mLocation at
            // this moment.
            if (currentLocation != null) showSiteRoutes(
                order,
                currentLocation.latitude,
                currentLocation.longitude
            )
            //可行驶里程
            findViewById<TextView>(R.id.tv_mile).text =
                "可行驶" + Math.floor(order?.mile!!.toDouble()) + "公里"

            // Status 5 selects the temporary-lock layout, which also fetches the vehicle marker;
            // any other status selects the riding layout.
            if (order != null && order!!.orderstatus == 5) showTempLockState() else showRidingState()
        }

        // This extra marks a screen opened straight after unlocking, and only then does the unlock
        // sound play.
        if (intent.extras != null && intent.extras!!["key_fromunlock"] != null) {
            playOpenSound()
        }

        // Find-vehicle button: a tap sends a ring command and locks the button for 5 s, after
        // which resetLockRunnable re-enables it and restores the lock-state look. Taps during
        // those 5 s only show a toast. The order is read again from the intent with a non-null
        // cast.
        findViewById<RelativeLayout>(R.id.ridinga_findveh_img).setOnClickListener {
            if (findVehAllowed) {
                findVehAllowed = false
                showFindVehDisabled()
                resetLockHandler.postDelayed(resetLockRunnable, 5 * 1000L)
                var order = intent.extras!!["ridingOrder"] as RidingOrder
                submitCarCommand(order.vid)
            } else {
                val toast: Toast = Toast.makeText(
                    this,
                    "请勿频繁操作",
                    Toast.LENGTH_SHORT
                )
                toast.show()
            }

        }
        // Recenters on the cached location after the same sys_miui and GPS checks that onResume
        // uses.
        findViewById<ImageView>(R.id.img_move_center).setOnClickListener {
            //移动到当前位置
            if (RomUtils.getRomType() == "sys_miui") {
                if (!GpsUtils.isHighAccuracy(this)) {
                    showLocationFailedDialog()
                } else {
                    centerOnLocation()
                }
            } else {
                if (!GpsUtils.isGpsEnabled(this)) {
                    showGpsDisabledDialog()
                    return@setOnClickListener
                } else {
                    centerOnLocation()
                }
            }
        }
        // The same button toggles. In status 5 it unlocks; otherwise it asks for confirmation and
        // then requests a temporary lock. Unlocking cancels any pending find-vehicle reset and
        // re-enables that button, because the riding layout hides it.
        findViewById<TextView>(R.id.tv_temporary_lock_car).setOnClickListener {
            if (order != null && order!!.orderstatus == 5) {
                findVehAllowed = true
                resetLockHandler.removeCallbacks(resetLockRunnable)
                requestUnlock(order)
                clearVehicleMarkers()
            } else {
                if (lockDialog == null) {
                    lockDialog = CommonDialog(
                        this,
                        "提示",
                        "临时锁车期间按照正常用车持续计费，若临时锁车超过40分钟，系统将自动结束订单。",
                        "取消",
                        "确定"
                    )
                    // Confirm closes this dialog before sending the lock request, so the loading
                    // dialog takes its place. Cancel adds no action of its own.
                    lockDialog?.listener = (object : CommonDialog.DialogListener {
                        override fun onConfirm() {
                            lockDialog?.dismiss()
                            lockDialog?.setCancelable(false)
                            //开始暂时锁车
                            requestTempLock(order)
                        }

                        override fun onCancel() {

                        }
                    })
                }
                // The isShowing check keeps fast repeated taps from showing the same dialog twice.
                if (!lockDialog!!.isShowing) lockDialog?.show()
            }
        }
        // End-ride button: after confirmation, the cached location is converted with gcj02ToWgs84
        // and checked against the return range with isFourS 0. If no location is cached,
        // confirming does nothing.
        findViewById<TextView>(R.id.tv_end_stroke).setOnClickListener {
            if (endDialog == null) {
                endDialog = CommonDialog(
                    this,
                    "提示",
                    "确定结束本次行程?",
                    "取消",
                    "确定"
                )
                endDialog?.listener = (object : CommonDialog.DialogListener {
                    override fun onConfirm() {
                        endDialog?.dismiss()
                        //结束本次行程
                        val lastLocation: Location? = App.mLocation
                        if (lastLocation != null) {
                            val gpsPoint: LatLonPoint =
                                GpsCoordinateConverter.gcj02ToWgs84(
                                    lastLocation.latitude,
                                    lastLocation.longitude
                                )
                            //汇报
                            submitEndRide(order, gpsPoint.latitude, gpsPoint.longitude, 0)
                        }
                    }

                    override fun onCancel() {

                    }
                })
            }
            if (!endDialog!!.isShowing) endDialog?.show()
        }
        // Any marker tap plans a walking route from the cached location to that marker. Returning
        // true consumes the tap, and without a cached location the tap is ignored.
        aMap?.setOnMarkerClickListener {
            val location = App.mLocation
            if (location != null) {
                val startPoint = LatLonPoint(location.latitude, location.longitude)
                val endPoint =
                    LatLonPoint(it.options.position.latitude, it.options.position.longitude)
                searchWalkRoute(startPoint, endPoint)
            }
            return@setOnMarkerClickListener true
        }
    }

    /**
     * Animates to the cached location at zoom 16 over 500 ms; before the first fix it does
     * nothing.
     */
    private fun centerOnLocation() {
        val currentLocation: Location? = App.mLocation
        if (currentLocation != null) aMap?.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    LatLng(currentLocation.latitude, currentLocation.longitude),
                    16f,
                    0f,
                    0f
                )
            ),
            500,
            null
        )
    }

    // Kept so onDestroy can release it.
    private var openSound: SoundPool? = null

    //播放开锁成功提示音
    private fun playOpenSound() {
        // Each call builds a new SoundPool and keeps it in openSound so that onDestroy can release
        // it. play runs inside the load-complete listener because a sample cannot play before it
        // has loaded.
        val soundPool: SoundPool = SoundPool(
            0,
            AudioManager.STREAM_MUSIC,
            0
        )
        openSound = soundPool
        soundPool.load(assets.openFd("openok.mp3"), 1)
        soundPool.setOnLoadCompleteListener { _, _, _ ->
            soundPool.play(1, 1f, 1f, 0, 0, 1f)
        }
    }

    //判断地图中心点是否在服务区域内
    private fun isInServiceArea(): Boolean {
        // Returns true if any service-area polygon contains the last camera center; with no areas
        // loaded it returns false.
        var result = false
        for (polygon in serviceAreaPolygons) {
            if (polygon.contains(cameraTarget)) {
                result = true
            }
        }
        return result
    }

    //路线规划
    private fun searchWalkRoute(startPoint: LatLonPoint, endPoint: LatLonPoint) {
        // Stores the start point in walkStartPoint and starts an asynchronous walking search with
        // mode 0. The result arrives in onWalkRouteSearched.
        walkStartPoint = startPoint
        val mRouteSearch = RouteSearch(this)
        mRouteSearch.setRouteSearchListener(this)
        val fromAndTo = RouteSearch.FromAndTo(
            walkStartPoint,
            endPoint
        )
        val query =
            RouteSearch.WalkRouteQuery(
                fromAndTo,
                0
            )

        //设置查询参数
        mRouteSearch.calculateWalkRouteAsyn(query)

    }

    /**
     * Left empty because only the end of a camera move is acted on.
     */
    override fun onCameraChange(position: CameraPosition?) {
    }

    //相机停止移动
    override fun onCameraChangeFinish(position: CameraPosition?) {

        // Example: if the center has moved 250 m since lastCameraTarget, parking sites reload
        // around the new center and that center becomes the reference. At 150 m nothing reloads
        // and the reference stays, so small moves add up until they pass 200 m. The first move,
        // and any move after a route is shown, only records the center.
        cameraTarget = position?.target
        if (lastCameraTarget == null || walkRouteShown) {
            lastCameraTarget = position?.target
        } else {
            if (AMapUtils.calculateLineDistance(
                    lastCameraTarget,
                    cameraTarget
                ) > 200F
            ) {//相对上一次位置移动超过200米时重新请求停车点
                lastCameraTarget = position?.target
                loadParkingSites(cameraTarget)
            }
        }
        // Fills are visible below zoom 15 and hidden from 15 up, while the dashed outlines stay at
        // every zoom. The zoom is forced non-null, so this needs aMap to exist.
        Logger.debug("当前地图的缩放级别为:${aMap?.cameraPosition?.zoom}")
        if (aMap?.cameraPosition?.zoom!! < 15) {
            for (polygon in serviceAreaPolygons) {
                polygon.isVisible = true
            }
        } else {
            for (polygon in serviceAreaPolygons) {
                polygon.isVisible = false
            }
        }

    }

    /**
     * Only walking searches are started on this screen, through searchWalkRoute.
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
        TODO("not implemented")
    }

    //延时隐藏中心提示信息
    @SuppressLint("HandlerLeak")
    val centerInfoHandler: Handler = object : Handler() {
        // Any message hides the center info panel; showCenterInfo queues one 2 s after showing it.
        override fun handleMessage(msg: Message?) {
            findViewById<RelativeLayout>(R.id.ridinga_local_center_info_rl).visibility =
                View.INVISIBLE
        }
    }

    /**
     * Fades the center info panel in over 700 ms with the given text, and bounces the center pin
     * over the same 700 ms: it starts 20 px up, lands, dips 5 px and settles.
     */
    private fun showCenterInfo(info: String) {
        val alphaAnimation = AlphaAnimation(
            0f,
            1.0f
        )
        alphaAnimation.duration = 700
        findViewById<RelativeLayout>(R.id.ridinga_local_center_info_rl).startAnimation(
            alphaAnimation
        )
        findViewById<RelativeLayout>(R.id.ridinga_local_center_info_rl).visibility = View.VISIBLE

        findViewById<TextView>(R.id.ridinga_local_center_info_tv).text = info
        centerInfoHandler.sendEmptyMessageDelayed(0, 2000)

        val pinAnimator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.ridinga_local_center_img),
            "translationY",
            -20f,
            0f,
            5f,
            0f
        )
        pinAnimator.duration = 700
        pinAnimator.start()
    }

    /**
     * Replaces every service-area shape with those returned for the given location and area id.
     * The single location helper is stopped as soon as a successful HTTP response arrives,
     * whatever its code.
     */
    private fun loadServiceAreas(myLocation: AMapLocation, areaId: String?) {
        TripApi().getServiceAreas(
            this,
            myLocation.latitude,
            myLocation.longitude,
            areaId,
            object : JsonCallback<HttpResult<List<ServiceArea>>>(this) {
                override fun onSuccess(response: Response<HttpResult<List<ServiceArea>>>?) {
                    super.onSuccess(response)
                    SingleLocationHelper.stopLocation()
                    if (response?.body() != null && response.body().code == 0
                        && response.body().data != null
                    ) {
                        val serviceAreas: List<ServiceArea> = response.body().data
                        // Fills and outlines drawn by an earlier call are taken off the map first.
                        for (polygon in serviceAreaPolygons) {
                            polygon.remove()
                        }
                        serviceAreaPolygons.clear()
                        for (polyline in serviceAreaPolygonLines) {
                            polyline.remove()
                        }
                        serviceAreaPolygonLines.clear()
                        for (area in serviceAreas) {
                            // Points arrive as 'lng,lat' pairs joined by '|', longitude first.
                            // Example: "120.1,30.2|120.3,30.4|" yields LatLng(30.2, 120.1) and
                            // LatLng(30.4, 120.3), and the empty piece after the trailing '|' is
                            // filtered out.
                            val pointStrs = area.points.split("|")

                            val ps = pointStrs.filter {
                                return@filter it.isNotEmpty()
                            }
                            val polygonOptions = PolygonOptions()
                            val polylineOptions = PolylineOptions()
                            val latLngs = ArrayList<LatLng>()

                            ps.forEach {
                                if (it.isNotEmpty()) {
                                    val latlngStr = it.split(",")
                                    val lat = latlngStr[1].toDouble()
                                    val lng = latlngStr[0].toDouble()
                                    val latLng = LatLng(lat, lng)
                                    latLngs.add(latLng)
                                }
                            }
                            // The fill has a zero-width transparent stroke and an alpha of 50. The
                            // visible border is a separate 10 px dashed polyline built from the
                            // same points.
                            polygonOptions.strokeWidth(0f)
                            polygonOptions.addAll(latLngs)
                                .strokeColor(
                                    Color.argb(
                                        0, 15, 180,
                                        250
                                    )
                                )
                                .fillColor(
                                    Color.argb(
                                        50, 146, 213,
                                        243
                                    )
                                )
                            // Both shapes go into lists so that the next load can remove them;
                            // aMap is forced non-null here.
                            serviceAreaPolygons.add(aMap!!.addPolygon(polygonOptions))
                            polylineOptions.width(10F).color(Color.argb(255, 146, 213, 243))
                                .setDottedLine(true)
                                .addAll(latLngs)
                            serviceAreaPolygonLines.add(aMap!!.addPolyline(polylineOptions))
                        }
                    }
                }
            })
    }

    //根据车辆的ID查询当前区域的ID
    fun loadServiceAreaByVid(vid: String) {
        // Looks up the vehicle's area id, then loads that area's service polygons around
        // App.aMapLocation, which must already be set.
        TripApi().getVehicleDetail(
            "RadingOrder",
            vid,
            object : JsonCallback<HttpResult<OpVehVehDetailBean>>(this) {
                override fun onSuccess(response: Response<HttpResult<OpVehVehDetailBean>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null && response.body().code == 0) {
                        loadServiceAreas(App.aMapLocation!!, response.body().data.areaid)
                    }
                }
            })
    }

    //显示车辆位置标记
    fun showVehicleMarker(vid: String) {
        // Adds one marker at the vehicle's latest reported position, converted with
        // convertGpsToAmap before it is placed. Callers clear vehicleMarkers first; otherwise each
        // call adds another marker.
        TripApi().getVehicleNewPos(
            "RadingOrder",
            vid,
            object : JsonCallback<HttpResult<VehNewPos>>(this) {
                override fun onSuccess(response: Response<HttpResult<VehNewPos>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null && response.body().code == 0) {
                        val options = MarkerOptions()
                        val icon = BitmapDescriptorFactory.fromResource(R.mipmap.location_marker)
                        val lat: Double = response.body().data.latitude
                        val lng: Double = response.body().data.longitude
                        // 定义Marker坐标点
                        val vehicleLatLng = LatLng(lat, lng)
                        options.position(
                                convertGpsToAmap(
                                    this@RidingInActivity,
                                    vehicleLatLng
                                )
                            ).icon(icon)

                        vehicleMarkers.add(aMap!!.addMarker(options))
                    }
                }
            })
    }

    /**
     * Every blue-dot update refreshes the shared App.mLocation, which the end-ride, marker-click
     * and recenter actions read.
     */
    override fun onMyLocationChange(location: Location?) {
        Log.d("test1111", "a33333=Location=$location")
        if (location != null) {
            App.mLocation = location
            Log.d("test1111", "a44444=" + location.latitude + " b4444=" + location.longitude)
            if (firstLocate) {
                aMap?.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition(
                            LatLng(location.latitude, location.longitude),
                            18F,
                            0f,
                            0f
                        )
                    ),
                    500,
                    null
                )
                firstLocate = false
            }
        }
    }

    /**
     * Code 1000 is the search success code. An empty path list draws nothing, and any other code
     * shows a failure toast.
     */
    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
        //解析result获取规划路线信息
        if (errorCode == 1000) {
            if (result != null && result.paths != null) {
                if (result.paths.size > 0) {
                    walkRouteResult = result
                    val path = walkRouteResult?.paths?.get(0)

                    if (path != null) {
                        // Distance and time come from the first step of the first path, not from
                        // the path total. Example: 123.4 m shows 124米, and 90 s gives ceil(1.5) =
                        // 2分钟.
                        val distance = path.steps[0].distance//获取第一路段信息

                        val duration = path.steps[0].duration//获取第一路段信息

                        findViewById<TextView>(R.id.tv_distance).text =
                            Math.ceil(distance.toDouble()).toInt().toString() + "米"
                        findViewById<TextView>(R.id.tv_timer).text =
                            Math.ceil(duration.toDouble() / 60).toInt()
                                .toString() + "分钟"

                        // The previous route comes off before the new overlay is built, so the map
                        // holds only one walking route at a time.
                        walkRouteOverlay?.removeFromMap()
                        walkRouteOverlay =
                            WalkRouteOverlay(
                                this,
                                aMap,
                                path,
                                walkRouteResult?.startPos,
                                walkRouteResult?.targetPos
                            )
                        walkRouteOverlay?.recycleBitmaps()
                        walkRouteOverlay?.addToMap()
                        walkRouteShown = true
                    }
                }
            }
        } else {
            val toast: Toast = Toast.makeText(this, "路线规划失败", Toast.LENGTH_SHORT)
            toast.show()
        }
    }


    /**
     * Asks the server whether the given position is a valid return spot. Code 0 starts the return
     * command. Code 2 shows the server's retmsg, or a default text when it is empty, and on
     * confirm resends the check with isFourS 1. Any other code is ignored.
     */
    private fun submitEndRide(order: RidingOrder?, lat: Double, lng: Double, isFourS: Int) {
        TripApi().checkReturnCarRange(
            this,
            order?.vid,
            lat,
            lng,
            isFourS,
            object : JsonCallback<HttpResult<Any>>(this) {
                override fun onSuccess(response: Response<HttpResult<Any>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null) {
                        when (response.body().code) {
                            0 -> {
                                requestReturnCar(order)
                            }
                            2 -> {
                                val msg = if (response.body().retmsg == "") "当前在站点外,需产生调度费用" else response.body().retmsg
                                val dialog = CommonDialog(
                                    this@RidingInActivity,
                                    "提示",
                                    msg,
                                    "取消",
                                    "确定"
                                )
                                dialog.listener = (object : CommonDialog.DialogListener {
                                    override fun onConfirm() {
                                        submitEndRide(order, lat, lng, 1)
                                        dialog.dismiss()
                                    }

                                    override fun onCancel() {
                                    }
                                })
                                dialog.show()

                            }
                            else -> {
                            }

                        }
                    }
                }
            })

    }

    /**
     * 发送寻车指令
     */
    private fun submitCarCommand(vid: String?) {
        // A ring request with no follow-up action on any code; the 5 s button lock in initMap is
        // what limits how often it is sent.
        TripApi().ringVehicle(
            this,
            vid,
            object : JsonCallback<HttpResult<Any>>(this, true) {
                override fun onSuccess(response: Response<HttpResult<Any>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null) {
                        when (response.body().code) {
                            0 -> {

                            }
                            else -> {

                            }
                        }
                    }
                }
            })
    }

    //界面显示
    fun showTempLockState() {
        // Temporary-lock layout: the action button reads unlock and the find-vehicle button is
        // shown with its enabled background. When an order exists, the vehicle marker is redrawn
        // from the server's latest position.
        findViewById<TextView>(R.id.tv_temporary_lock_car).text = "开锁"
        findViewById<TextView>(R.id.tv_car_status).text = "临时锁车中"
        findViewById<RelativeLayout>(R.id.ridinga_findveh_img).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ridinga_findveh_img).background =
            resources.getDrawable(R.mipmap.ridinga_canfindveh)
        findViewById<ImageView>(R.id.ridinga_qixing_img).visibility = View.INVISIBLE
        if (order != null) {
            //显示车辆位置
            clearVehicleMarkers()
            showVehicleMarker(order!!.vid)
        }
    }

    /**
     * False for 5 s after a ring command; unlocking also sets it back to true.
     */
    var findVehAllowed = true

    /**
     * Same layout as showTempLockState, but with the disabled find-vehicle background and no
     * marker refresh. It is used while the 5 s lock lasts.
     */
    fun showFindVehDisabled() {
        findViewById<TextView>(R.id.tv_temporary_lock_car).text = "开锁"
        findViewById<TextView>(R.id.tv_car_status).text = "临时锁车中"
        findViewById<RelativeLayout>(R.id.ridinga_findveh_img).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ridinga_findveh_img).background =
            resources.getDrawable(R.mipmap.ridinga_nofindveh)
        findViewById<ImageView>(R.id.ridinga_qixing_img).visibility = View.INVISIBLE
    }

    //界面显示
    fun showRidingState() {
        //恢复正常骑行 临时锁车恢复正常骑行
        findViewById<TextView>(R.id.tv_temporary_lock_car).text = "临时锁车"
        // Riding layout: the riding icon shows, and the find-vehicle button and any vehicle
        // markers are removed.
        findViewById<TextView>(R.id.tv_car_status).text = "骑行中"
        findViewById<ImageView>(R.id.ridinga_qixing_img).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.ridinga_findveh_img).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.ridinga_findveh_img).background =
            resources.getDrawable(R.mipmap.ridinga_canfindveh)
        clearVehicleMarkers()
    }

    /**
     * Polls the unlock command by id. Code 2 means still pending and schedules another check in 2
     * s; 0 switches to the riding layout; -1 restores the locked texts and status 5; any other
     * code only closes the loading dialog. Polling goes on while the server keeps answering 2, and
     * onDestroy cancels it.
     */
    private fun requestUnlockByNo(orderno: String) {
        TripApi().getUserCmd(
            this,
            orderno,
            object : JsonCallback<HttpResult<Any>>(this) {
                override fun onSuccess(response: Response<HttpResult<Any>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null) {
                        when (response.body().code) {
                            0 -> {
                                loadingDialog?.close()
                                this@RidingInActivity.order?.orderstatus = 1//正常骑车
                                showRidingState()
                            }
                            2 -> {
                                unlockHandler.postDelayed(unlockRunnable, 2 * 1000L)
                            }
                            -1 -> {

                                loadingDialog?.close()
                                findViewById<TextView>(R.id.tv_temporary_lock_car).text = "开锁"
                                findViewById<TextView>(R.id.tv_car_status).text = "临时锁车中"
                                this@RidingInActivity.order?.orderstatus = 5
                            }
                            else -> {
                                loadingDialog?.close()
                            }

                        }
                    }
                }

            })
        return
    }

    //还车指令id，用于轮询还车结果
    private var pendingReturnNo = ""
    //开锁/临时锁车指令id，用于轮询指令结果
    private var pendingOrderNo = ""
    var pendingStatus = -1
    /**
     * Runs resetLockRunnable 5 s after a ring command, and the unlock tap cancels it with
     * removeCallbacks.
     */
    val resetLockHandler: Handler = object : Handler() {}
    val resetLockRunnable = Runnable {
        findVehAllowed = true
        showTempLockState()
    }

    /**
     * Mirrors requestUnlockByNo for the temporary lock. Code 0 shows the lock layout and sets
     * status 5, -1 restores the riding texts and status 1, and 2 checks again in 2 s.
     */
    private fun requestTempLockByNo(orderno: String) {
        TripApi().getUserCmd(
            this,
            orderno,
            object : JsonCallback<HttpResult<Any>>(this) {
                override fun onSuccess(response: Response<HttpResult<Any>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null) {
                        when (response.body().code) {
                            0 -> {
                                loadingDialog?.close()
                                showTempLockState()
                                this@RidingInActivity.order?.orderstatus = 5//临时锁车
                            }
                            2 -> {
                                tempLockHandler.postDelayed(tempLockRunnable, 2 * 1000L)
                            }
                            -1 -> {
                                loadingDialog?.close()
                                this@RidingInActivity.order?.orderstatus = 1//正常骑车
                                findViewById<TextView>(R.id.tv_car_status).text = "用车中"
                                findViewById<TextView>(R.id.tv_temporary_lock_car).text = "临时锁车"
                            }
                            else -> {
                                loadingDialog?.close()
                            }

                        }
                    }
                }

            })
        return
    }

    //开锁上报
    private fun requestUnlock(order: RidingOrder?) {
        // Sends the unlock command with type 2. Code 2 means the device has not confirmed yet, so
        // the command id goes to pendingOrderNo and polling starts; 0 means it is unlocked at
        // once. Since the caller passes the activity's order, the status changes here are what the
        // buttons read.
        loadingDialog?.show()
        TripApi().sendTempOpenLock(
            this,
            2,
            order?.orderno,
            object : JsonCallback<HttpResult<GetUserCmdBean>>(this) {
                override fun onSuccess(response: Response<HttpResult<GetUserCmdBean>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null) {
                        if (response.body().code == 2) {
                            pendingOrderNo = response.body().data.id
                            unlockHandler.postDelayed(unlockRunnable, 2 * 1000L)
                        } else if (response.body().code == 0) {
                            loadingDialog?.close()
                            order?.orderstatus = 1//正常骑车
                            showRidingState()
                        } else {
                            loadingDialog?.close()
                            findViewById<TextView>(R.id.tv_temporary_lock_car).text = "开锁"
                            findViewById<TextView>(R.id.tv_car_status).text = "临时锁车中"
                            order?.orderstatus = 5
                        }
                    } else {
                        loadingDialog?.close()
                    }
                }

                override fun onError(response: Response<HttpResult<GetUserCmdBean>>?) {
                    super.onError(response)
                    loadingDialog?.close()
                }
            })
    }

    /**
     * postDelayed with a Runnable runs it directly from the queue. handleMessage only comes into
     * play if a plain message is sent to this handler.
     */
    val unlockHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            unlockRunnable.run()
        }
    }
    /**
     * Reads pendingOrderNo when it runs, so it polls whichever command id was stored last.
     */
    val unlockRunnable = Runnable {
        requestUnlockByNo(pendingOrderNo)
    }

    val tempLockHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            tempLockRunnable.run()
        }
    }
    /**
     * Shares pendingOrderNo with unlockRunnable, so whichever command was sent last sets the id
     * that both of them poll.
     */
    val tempLockRunnable = Runnable {
        requestTempLockByNo(pendingOrderNo)
    }

    //请求临时锁车
    private fun requestTempLock(order: RidingOrder?) {
        // Sends the temporary-lock command with type 3. Results are handled as in
        // requestTempLockByNo, and an HTTP error or an empty body only closes the loading dialog.
        loadingDialog?.show()
        TripApi().sendTempCloseLock(
            this,
            3,
            order?.orderno,
            object : JsonCallback<HttpResult<GetUserCmdBean>>(this) {
                override fun onSuccess(response: Response<HttpResult<GetUserCmdBean>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null) {
                        if (response.body().code == 2) {
                            pendingOrderNo = response.body().data.id
                            tempLockHandler.postDelayed(tempLockRunnable, 2 * 1000L)
                        } else if (response.body().code == 0) {
                            loadingDialog?.close()
                            showTempLockState()
                            order?.orderstatus = 5//临时锁车
                        } else {
                            loadingDialog?.close()
                            order?.orderstatus = 1//正常骑车
                            findViewById<TextView>(R.id.tv_car_status).text = "用车中"
                            findViewById<TextView>(R.id.tv_temporary_lock_car).text = "临时锁车"
                        }
                    } else {
                        loadingDialog?.close()
                    }
                }

                override fun onError(response: Response<HttpResult<GetUserCmdBean>>?) {
                    super.onError(response)
                    loadingDialog?.close()
                }
            })
    }

    //请求还车
    private fun requestReturnCar(order: RidingOrder?) {
        // Sends the return command with type 1 under a non-cancellable loading dialog. Code 2
        // stores the id in pendingReturnNo and starts the 2 s poll, code 0 means the vehicle is
        // returned at once, and other codes show a failure toast.
        loadingDialog?.show()
        loadingDialog?.setCancelable(false)
        TripApi().sendCloseLock(
            this,
            1,
            order?.orderno,
            object : JsonCallback<HttpResult<GetUserCmdBean>>(this) {
                override fun onSuccess(response: Response<HttpResult<GetUserCmdBean>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null) {
                        if (response.body().code == 2) {
                            pendingReturnNo = response.body().data.id
                            returnCarHandler.postDelayed(returnCarRunnable, 2 * 1000L)
                        } else if (response.body().code == 0) {
                            loadingDialog?.close()
                            // On the first success, a message with vid and orderno goes to
                            // payResultHandler right away to start the payment check, and
                            // returnHandled blocks any second one.
                            if (!returnHandled) {
                                val toast: Toast = Toast.makeText(
                                    this@RidingInActivity,
                                    "车辆归还成功",
                                    Toast.LENGTH_SHORT
                                )
                                toast.show()
                                //归还 订单未支付 开始获取订单状态
                                val msg = Message.obtain()
                                val bundle = Bundle()
                                bundle.putString("vid", order?.vid.toString())
                                bundle.putString("orderno", order?.orderno.toString())
                                msg.data = bundle

                                payResultHandler.sendMessage(msg)
                                returnHandled = true
                            }
                        } else {
                            loadingDialog?.close()
                            val toast: Toast = Toast.makeText(
                                this@RidingInActivity,
                                "车辆归还失败",
                                Toast.LENGTH_SHORT
                            )
                            toast.show()
                        }
                    } else {
                        loadingDialog?.close()
                    }
                }

                override fun onError(response: Response<HttpResult<GetUserCmdBean>>?) {
                    super.onError(response)
                    loadingDialog?.close()
                }
            })
    }

    val returnCarHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            returnCarRunnable.run()
        }
    }

    /**
     * Polls pendingReturnNo for the activity's current order.
     */
    val returnCarRunnable = Runnable {
        requestReturnCarByNo(order, pendingReturnNo)
    }

    /**
     * Checks the return command by id. Code 2 repeats the check in 2 s, 0 runs the same success
     * path as requestReturnCar, and anything else shows the failure toast and ends polling.
     */
    private fun requestReturnCarByNo(order: RidingOrder?, orderno: String?) {
        TripApi().getCloseLockCmd(
            this,
            orderno,
            object : JsonCallback<HttpResult<GetUserCmdBean>>(this) {
                override fun onSuccess(response: Response<HttpResult<GetUserCmdBean>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null) {
                        if (response.body().code == 2) {
                            returnCarHandler.postDelayed(returnCarRunnable, 2 * 1000L)
                        } else if (response.body().code == 0) {
                            loadingDialog?.close()
                            if (!returnHandled) {
                                val toast: Toast = Toast.makeText(
                                    this@RidingInActivity,
                                    "车辆归还成功",
                                    Toast.LENGTH_SHORT
                                )
                                toast.show()
                                //归还 订单未支付 开始获取订单状态
                                val msg = Message.obtain()
                                val bundle = Bundle()
                                bundle.putString("vid", order?.vid.toString())
                                bundle.putString("orderno", order?.orderno.toString())
                                msg.data = bundle

                                payResultHandler.sendMessage(msg)
                                returnHandled = true
                            }
                        } else {
                            loadingDialog?.close()
                            val toast: Toast = Toast.makeText(
                                this@RidingInActivity,
                                "车辆归还失败",
                                Toast.LENGTH_SHORT
                            )
                            toast.show()
                        }
                    } else {
                        loadingDialog?.close()
                    }
                }

                override fun onError(response: Response<HttpResult<GetUserCmdBean>>?) {
                    super.onError(response)
                    loadingDialog?.close()
                }
            })
        return
    }

    //余额支付结果
    private fun handlePayResult(
        paytype: Int,
        vid: String,
        orderno: String,
        orderBean: GetRidingOrderBean
    ) {
        // Asks the server to pay with the given pay type, which this class only passes as 3. With
        // type 3, success marks the detail paid and failure marks it unpaid, and in both cases
        // EndOfStrokeActivity opens with that detail and this screen finishes. vid and orderno are
        // only passed on to that screen.
        TripApi().payRidingOrder(
            "getOrder",
            paytype,
            object : JsonCallback<HttpResult<WxPayResultNew>>(this) {
                override fun onSuccess(response: Response<HttpResult<WxPayResultNew>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null) {
                        if (response.body().code == 0) {
                            if (paytype == 3) {
                                val toast = Toast.makeText(
                                    this@RidingInActivity,
                                    "余额支付成功",
                                    Toast.LENGTH_SHORT
                                )
                                toast.show()

                                val order = hashMapOf(
                                    Pair("vid", vid),
                                    Pair("orderno", orderno)
                                )
                                orderBean.paystatus = 1
                                this@RidingInActivity.startActivity<EndOfStrokeActivity>(
                                    Pair("order", order),
                                    Pair("orderbean", orderBean)
                                )
                                finish()
                            }
                        } else {
                            if (paytype == 3) {
                                val order = hashMapOf(
                                    Pair("vid", vid),
                                    Pair("orderno", orderno)
                                )
                                orderBean.paystatus = 0
                                this@RidingInActivity.startActivity<EndOfStrokeActivity>(
                                    Pair("order", order),
                                    Pair("orderbean", orderBean)
                                )
                                finish()
                            }
                        }
                    }
                }
            })

    }


    /**
     * Removes the parking fills and every dashed outline in siteRoutePolylines, a list that holds
     * both parking and no-parking outlines.
     */
    fun clearRouteOverlays() {
        //下半部分停车点
        for (polyline in sitePolygons) {
            polyline.remove()
        }
        for (polyline in siteRoutePolylines) {
            polyline.remove()
        }
    }


    /**
     * Fetches parking sites around a map point and redraws them. The point is converted with
     * gcj02ToWgs84 before it is sent, and the returned outlines are drawn as they come. A null
     * point only shows a toast.
     */
    private fun loadParkingSites(cameraTarget: LatLng?) {
        if (cameraTarget == null) {
            Toast.makeText(this, "获取设备定位信息失败,无法获取停车区域", Toast.LENGTH_SHORT)
                .show()
            return
        }
        val wgs84Point = GpsCoordinateConverter.gcj02ToWgs84(
            cameraTarget.latitude,
            cameraTarget.longitude
        )
        TripApi().getParkingArea(this,
            wgs84Point.latitude,
            wgs84Point.longitude,
            order?.vid, object : JsonCallback<HttpResult<List<Site>>>(this) {
                override fun onSuccess(response: Response<HttpResult<List<Site>>>?) {
                    super.onSuccess(response)
                    //清除 路线 方便 更新停车区域
                    clearRouteOverlays()
                    if (response?.body() != null && response.body().code == 0) {
                        if (response.body().data != null) {
                            val siteList: List<Site> = response.body().data
                            // The center message says that nearby return points are being searched
                            // when the camera center is inside a service area or any site came
                            // back. Only when the center is outside every area and no site came
                            // back does it say the area has no service.
                            if (isInServiceArea()) {
                                showCenterInfo("查找附近还车点")
                            } else {
                                if (siteList.isNotEmpty()) {
                                    showCenterInfo("查找附近还车点")
                                } else {
                                    showCenterInfo("该区域尚未开通服务")
                                }
                            }
                            var poiitemList: ArrayList<PoiItem> = ArrayList<PoiItem>()

                            Logger.debug("停车点数量：" + siteList.size)
                            for (site in siteList) {
                                val pointStrs = site.points.split("|")

                                val ps = pointStrs.filter {
                                    return@filter it.isNotEmpty()
                                }
                                val polygonOptions = PolygonOptions()
                                val polylineOptions = PolylineOptions()
                                val latLngs = ArrayList<LatLng>()

                                ps.forEach {
                                    if (it.isNotEmpty()) {
                                        val latlngStr = it.split(",")
                                        val lat = latlngStr[1].toDouble()
                                        val lng = latlngStr[0].toDouble()
                                        val latLng = LatLng(lat, lng)
                                        latLngs.add(latLng)
                                    }
                                }
                                // Parking shapes follow the service-area pattern: a 10 px dashed
                                // outline plus a fill with an alpha of 50 and no visible stroke.
                                polylineOptions.width(10F).color(Color.argb(255, 50, 182, 171))
                                    .setDottedLine(true)
                                    .addAll(latLngs)
                                siteRoutePolylines.add(aMap!!.addPolyline(polylineOptions))
                                polygonOptions.addAll(latLngs).strokeWidth(0f)
                                    .strokeColor(Color.argb(0, 50, 182, 171))
                                    .fillColor(Color.argb(50, 50, 182, 171))
                                sitePolygons.add(aMap!!.addPolygon(polygonOptions))

                                // Each site's marker goes on the vertex closest to the last AMap
                                // fix. Example: vertex distances of 80, 35 and 120 m give a
                                // minimum of 35 at index 1, so the second vertex is used.
                                val lastLocation = App.aMapLocation
                                val nearestLPoint: LatLonPoint
                                if (lastLocation != null) {
                                    val myLatlng: LatLng = LatLng(
                                        lastLocation.latitude,
                                        lastLocation.longitude
                                    )
                                    //计算当前位置到停车区域各顶点的距离，取最近的顶点
                                    val listDistance =
                                        ArrayList<Float>()
                                    var distance: Float
                                    for (i in latLngs.indices) {
                                        //距离
                                        distance = AMapUtils.calculateLineDistance(
                                            latLngs[i],
                                            myLatlng
                                        )
                                        listDistance.add(distance)
                                    }
                                    val mindis = listDistance.min()
                                    nearestLPoint = LatLonPoint(
                                        latLngs[listDistance.indexOf(
                                            mindis
                                        )].latitude,
                                        latLngs[listDistance.indexOf(
                                            mindis
                                        )].longitude
                                    )
                                } else {
                                    // Without a fix, the first raw piece of the points string is
                                    // used, read longitude first like the other points.
                                    val firstPoint = pointStrs[0].split(",")
                                    nearestLPoint =
                                        LatLonPoint(
                                            firstPoint[1].toDouble(),
                                            firstPoint[0].toDouble()
                                        )
                                }

                                // The site id and name go into the PoiItem, and the snippet is
                                // left empty.
                                val poiItem = PoiItem(
                                    site.id,
                                    nearestLPoint, site.name, ""
                                )
                                poiitemList.add(poiItem)
                            }

                            // The old markers come off first. With an empty list nothing new is
                            // added, so no parking markers remain. The overlay is created with
                            // type 2 on first use and refilled afterwards.
                            parkingOverlay?.removeFromMap()
                            if (poiitemList.size > 0) {
                                if (parkingOverlay == null) {
                                    parkingOverlay = PoiTypeOverlay(
                                        2,
                                        aMap,
                                        poiitemList
                                    )
                                } else {
                                    parkingOverlay?.setPoiItems(poiitemList)
                                }
                                parkingOverlay?.removeFromMap()
                                parkingOverlay?.addToMap()
                            }
                            return
                        }
                    }
                    // Reached only when the code is not 0 or the data is null; in that case any
                    // walking route is removed too.
                    walkRouteOverlay?.removeFromMap()
                }

            })
    }

    /**
     * Dashed outlines of the parking sites and the no-parking zones, kept in one list.
     */
    var siteRoutePolylines: ArrayList<Polyline> = ArrayList()
    /**
     * Draws no-parking zones near the given point in red, using the same point format. The outline
     * joins siteRoutePolylines, so the next clearRouteOverlays removes it; the red fill is added
     * straight to the map and kept in no list.
     */
    private fun showSiteRoutes(order: RidingOrder?, lat: Double, lng: Double) {

        TripApi().getNoParking(
            this,
            order?.vid,
            lat,
            lng,
            object : JsonCallback<HttpResult<List<Site>>>(this) {
                override fun onSuccess(response: Response<HttpResult<List<Site>>>?) {
                    super.onSuccess(response)
                    if (response?.body() != null && response.body().code == 0) {
                        if (response.body().data != null) {
                            val siteList = response.body().data
                            for (site in siteList) {
                                val pointStrs = site.points.split("|")

                                val ps = pointStrs.filter {
                                    return@filter it.isNotEmpty()
                                }
                                val polygonOptions = PolygonOptions()
                                val polylineOptions = PolylineOptions()
                                val latLngs = ArrayList<LatLng>()

                                ps.forEach {
                                    if (it.isNotEmpty()) {
                                        val latlngStr = it.split(",")
                                        val lat = latlngStr[1].toDouble()
                                        val lng = latlngStr[0].toDouble()
                                        val latLng = LatLng(lat, lng)
                                        latLngs.add(latLng)
                                    }
                                }
                                polylineOptions.width(10F).color(Color.argb(255, 224, 27, 27))
                                    .setDottedLine(true)
                                    .addAll(latLngs)
                                siteRoutePolylines.add(aMap!!.addPolyline(polylineOptions))
                                polygonOptions.addAll(latLngs).strokeWidth(0f)
                                    .strokeColor(Color.argb(0, 224, 27, 27))
                                    .fillColor(Color.argb(50, 224, 27, 27))
                                aMap?.addPolygon(polygonOptions)
                            }
                        }
                    }
                }
            })
    }

    /**
     * The three command polls and the payment-result poll are cancelled so no callback runs after
     * the activity is gone, and the unlock sound is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        returnCarHandler.removeCallbacks(returnCarRunnable)
        tempLockHandler.removeCallbacks(tempLockRunnable)
        unlockHandler.removeCallbacks(unlockRunnable)
        payResultHandler.removeCallbacksAndMessages(null)
        openSound?.release()
        // Dismissing the loading dialog here keeps it from staying attached to the destroyed
        // window.
        loadingDialog?.dismiss()
    }

    /**
     * Requests dark status-bar text and icons for this screen.
     */
    override fun initStatusBar() {
        super.initStatusBar()
        setStatusBarDarkFont(true)
    }

    /**
     * This layout must contain every view id looked up in this class; a missing view makes the
     * text and visibility assignments throw.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_riding_in
    }

    //屏蔽返回键
    override fun onBackPressed() {
    }

    //清除车辆标识
    var vehicleMarkers: MutableList<Marker> = ArrayList()
    /**
     * Removes every vehicle marker and empties the list. An exception during removal is swallowed,
     * and the clear call is then skipped.
     */
    private fun clearVehicleMarkers() {
        try {
            for (marker in vehicleMarkers) {
                marker.remove()
            }
            vehicleMarkers.clear()
        } catch (e: Exception) {

        }
    }

}
