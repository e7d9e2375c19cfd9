/*
 * Home screen built around a map, with a drawer of account entries, two tabs for vehicles and
 * return sites, and the flows for reserving, ringing and scanning a vehicle. Map callbacks drive
 * most of the work. onMyLocationChange sets the first centre. onCameraChangeFinish reloads the
 * active tab after moves over 200 m and reverse-geocodes the centre. onRegeocodeSearched reloads
 * service areas when the area code changes. Requests go through TripApi with JsonCallback, and
 * their results redraw the markers, polygons and polylines kept in the overlay fields and lists.
 * onResume refreshes the user, the order state and the reservation, using shared values in App and
 * RideStatus.
 */
package com.cylazo.trip

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.bumptech.glide.Glide
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.sylelin.library.commonwidget.LoadingDialog
import com.cylazo.trip.activity.InviteFriendsActivity
import com.cylazo.trip.activity.LoginActivity
import com.cylazo.trip.activity.MwebViewActivity
import com.cylazo.trip.activity.MyCouponActivity
import com.cylazo.trip.activity.MyWalletActivity
import com.cylazo.trip.activity.NewQrScanActivity
import com.cylazo.trip.activity.RechargeActivity
import com.cylazo.trip.activity.RidingInActivity
import com.cylazo.trip.activity.SearchActivity
import com.cylazo.trip.activity.SettingActivity
import com.cylazo.trip.activity.TripActivity
import com.cylazo.trip.activity.TripDetailActivity
import com.cylazo.trip.activity.extractIdFromUrl
import com.cylazo.trip.activity.UserInfoActivity
import com.cylazo.trip.activity.deposit.DepositRechargeActivity
import com.cylazo.trip.activity.realname.RealNameAuthActivity
import com.cylazo.trip.activity.ridingcard.RidingCardBuyActivity
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.ADListBean
import com.cylazo.trip.model.ActivityDisplayBean
import com.cylazo.trip.model.AppParam
import com.cylazo.trip.model.AppointVeh
import com.cylazo.trip.model.GetRidingOrderBean
import com.cylazo.trip.model.MyTripBean
import com.cylazo.trip.model.ReservedCar
import com.cylazo.trip.model.RidingOrder
import com.cylazo.trip.model.ServiceArea
import com.cylazo.trip.model.Site
import com.cylazo.trip.model.TravelMile
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.model.VehList
import com.cylazo.trip.utils.GpsCoordinateConverter
import com.cylazo.trip.utils.GpsUtils
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.LoadingDialogUtils
import com.cylazo.trip.utils.RegeocodeSearchedListener
import com.cylazo.trip.utils.RomUtils
import com.cylazo.trip.utils.SingleLocationHelper
import com.cylazo.trip.utils.getUserQueryString
import com.cylazo.trip.utils.maskPhoneNumber
import com.cylazo.trip.utils.reverseGeocode
import com.cylazo.trip.widget.AdDialog
import com.cylazo.trip.widget.CountDownView
import com.cylazo.trip.widget.EventTipDialog
import com.cylazo.trip.widget.FragmentSwitchView
import com.cylazo.trip.widget.LoopAdDialog
import com.yanzhenjie.permission.AndPermission
import app.config.ApiEndpoints
import app.dialog.CommonDialog
import app.events.MessageHolder
import app.events.TypeHolder
import launcher.ActivityLauncher
import app.map.overlay.PoiMarkerOverlay
import app.map.overlay.PoiTypeOverlay
import app.map.overlay.WalkRouteOverlay
import app.request2.TripApi
import com.google.zxing.integration.android.IntentIntegrator
import logging.Logger
import util.TimeUtils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.ArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.cylazo.trip.activity.ScanResultActivity
import com.cylazo.trip.widget.NoBalanceDialog
import com.yanzhenjie.permission.Action

class MainActivity : BaseActivity(), AMap.OnCameraChangeListener, AMap.OnMyLocationChangeListener,
    GeocodeSearch.OnGeocodeSearchListener, RouteSearch.OnRouteSearchListener {

    /**
     * True while this screen shows a reservation. reserveVehicle, loadReservedCar, cancellation
     * and expiry set it, and it is read through isAppointVeh so that map taps and tab switches
     * keep the reserved car's marker and route on screen.
     */
    private var appointVeh = false

    /**
     * Built on first need by pollRidingOrder and reused afterwards. The poll closes it when no
     * unpaid order remains, on code -1, or on the sixth orderPollHandler tick.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Guards loadActivityPopups, so the promotion popup is requested at most once per instance of
     * this activity.
     */
    private var activityPopupShown = false

    var popupWidget: AdDialog? = null


    /**
     * Guards loadAdvertising, so the banner request runs once per activity instance even though
     * checkRidingOrder can reach it on every resume.
     */
    private var adRequested = false


    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }


    lateinit var msgApi: IWXAPI


    var mapView: MapView? = null
    var aMap: AMap? = null
    var locationInitialized: Boolean = false //定位无效时只以北京经纬度移动地图一次
    /**
     * Used only as a timer. A pending message 0 means back was pressed less than 2000 ms ago; the
     * handler does no work of its own.
     */
    val exitHandler: Handler = object : Handler() {}
    var locationListener: LocationSource.OnLocationChangedListener? = null //当前的位置的监听
    var walkRouteResult: WalkRouteResult? = null//路径规划
    /**
     * The single walking-route overlay. onWalkRouteSearched removes the old one before storing the
     * new one, and map taps, recentring, cancellation and expiry take it off the map.
     */
    var routeOverlay: WalkRouteOverlay? = null
    /**
     * Shared by the nearby-vehicle markers and the reserved car's marker. It is created on first
     * use and afterwards refilled with setPoiItems instead of being recreated.
     */
    var poiOverlay: PoiMarkerOverlay? = null //POI覆盖物
    /**
     * Created by SitePlotThread when the first sites arrive and refilled afterwards. It is removed
     * whenever vehicle markers are drawn.
     */
    var siteOverlay: PoiTypeOverlay? = null //运营站点覆盖物
    /**
     * While true, onCameraChangeFinish neither moves startPoint nor reloads data, so the camera
     * move that zoomToSpan makes for a route leaves the route in place.
     */
    private var inRouteMode: Boolean = false //地图是否是显示控制路线的状态


    /**
     * Set by the first one-shot fix in onCreate2, so service areas load from that callback only
     * once. Later loads come from reverse geocoding in onRegeocodeSearched.
     */
    var mapLocked: Boolean = false //是否已经加载过一次服务区域了

    /**
     * Target of the last finished camera move, or the first valid fix before any move. Vehicle,
     * site and area requests all use this point.
     */
    var centerLatLng: LatLng? = null //中心点的经纬度信息
    /**
     * Centre at the last reload. Camera moves are measured from it, and it only advances when a
     * move passes 200 m on a tab, so small pans add up until they cross that distance.
     */
    var lastCameraLatLng: LatLng? = null

    /**
     * Set from the tapped marker. The navigation button, the address lookup in loadVehicleInfo and
     * the reservation marker read it.
     */
    var vehicleLatLng: LatLng? = null //车辆的经纬度信息

    /**
     * Also the origin of walking routes. Outside route mode it follows the camera centre; a map
     * tap on the vehicle tab animates back to it and then clears it.
     */
    var startPoint: LatLonPoint? = null //起点的经纬度信息
    /**
     * Target of walking routes and position of the reserved car's marker. It is kept while a
     * reservation exists, so camera stops and tab switches can redraw both.
     */
    var endPoint: LatLonPoint? = null //终点的经纬度信息
    var progressDialog: LoadingDialog? = null
    var geocodeSearch: GeocodeSearch? = null
    var followMyLocation: Boolean = true //是否跟踪自己位置： 默认跟踪一下位置
    /**
     * Passed as the vehicle id to the ring, reserve, cancel and live-data requests, and shown on
     * the booked panel.
     */
    var selectedName = "" //选中车的车牌号
    /**
     * Only scanDebounceHandler sets this back to true after a scan tap has cleared it.
     */
    private var scanEnabled: Boolean = true

    /**
     * Sends a click to onValidClick only when more than 3000 ms have passed since the last
     * accepted click, and to onRapidClick otherwise. lastClickTime starts at 0, so the first click
     * passes. A rejected click does not reset the timer. For example, with clicks at t, t+2000 ms
     * and t+3001 ms, the second is rapid and the third is accepted.
     */
    abstract class DebouncedClickListener(time: Long) :
        View.OnClickListener {
        private var lastClickTime: Long = 0
        private val debounceInterval: Long = 3000

        override fun onClick(view: View?) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > debounceInterval) {
                onValidClick(view!!)
                lastClickTime = currentTime
            } else {
                onRapidClick()
            }
        }

        abstract fun onValidClick(v: View)

        abstract fun onRapidClick()
    }


    /**
     * Empty until the first successful reverse geocode, so that first result always triggers a
     * service-area load.
     */
    var currentAdCode: String = "" //上次逆地址编码得到的区域编码


    /**
     * isInServiceArea tests the centre against these polygons, and onCameraChangeFinish shows them
     * only below zoom 13.
     */
    val serviceAreaPolygons: ArrayList<Polygon> = ArrayList<Polygon>() //服务区域覆盖物
    val sitePolygons: ArrayList<Polygon> = ArrayList<Polygon>() //站点覆盖物
    val serviceAreaPolylines: ArrayList<Polyline> = ArrayList<Polyline>() //服务区域覆盖物
    val sitePolylines: ArrayList<Polyline> = ArrayList<Polyline>() //站点覆盖物


    private val initialMode: Int = 1


    /**
     * Shapes drawn by SitePlotThread. clearNaviOverlays removes them from the map before emptying
     * both lists.
     */
    private var naviPolygons = ArrayList<Polygon>()
    private var naviPolylines = ArrayList<Polyline>()


    /**
     * Sticky subscription, so the upgrade event App posted earlier is delivered whenever this
     * subscriber registers. Type 1 shows the update tip dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    fun onMessageEvent(event: TypeHolder) {
        if (event.type == 1) {
            EventTipDialog.show(this)
        }
    }

    /**
     * Receives events whose payload is an EventBus instance. It redraws the drawer, reloads nearby
     * vehicles, and rechecks the current and unpaid orders.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eventBus: EventBus) {
        updateUserInfoView()
        loadNearbyVehicles()
        checkRidingOrder()
        pollRidingOrder()
    }


    /**
     * Copies the listed server fields into the cached user instead of replacing it, so other
     * cached fields keep their values. If App.userInfo is null, the copy is null and null is
     * saved. The drawer redraws in onFinish2, whatever the response holds.
     */
    private fun refreshUserInfo() {
        TripApi().fetchUserInfo(this, object : JsonCallback<HttpResult<UserInfo>>(this) {
            override fun onSuccess(response: Response<HttpResult<UserInfo>>?) {
                super.onSuccess(response)
                if (response != null && response.body() != null && response.body().code == 0 && response.body().data != null) {
                    val data = response.body().data
                    val userInfo = App.userInfo?.copy(
                        uid = data.uid,
                        account = data.account,
                        deposit = data.deposit,
                        certify = data.certify,
                        amount = data.amount,
                        totalmile = data.totalmile,
                        hasridingcard = data.hasridingcard,
                        zhimacreditstate = data.zhimacreditstate,
                        wxpayscorestate = data.wxpayscorestate
                    )
                    App.saveUserInfo(userInfo)
                }
            }

            override fun onFinish2() {
                super.onFinish2()
                updateUserInfoView()
            }
        })
    }

    /**
     * Wires all screen listeners. Most drawer entries share one gate: with no user they open
     * login, for an uncertified user real-name authentication, and when isRideAllowed is false the
     * deposit screen; only past these checks does the entry open its own target. Marker and
     * map-tap listeners are attached to aMap here, so initMap must run first.
     */
    private fun initClickListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.START)
        }

        findViewById<RelativeLayout>(R.id.rl_wallet).setOnClickListener {
            if (App.userInfo == null) {
                ActivityLauncher.start(this, LoginActivity::class.java, arrayOf())
            } else {
                if (App.userInfo?.certify == false) {
                    ActivityLauncher.start(this, RealNameAuthActivity::class.java, arrayOf())
                } else {
                    ActivityLauncher.start(this, MyWalletActivity::class.java, arrayOf())
                }
            }
        }
        // Once all checks pass, this entry does nothing; in that state updateUserInfoView hides
        // the strip anyway.
        findViewById<LinearLayout>(R.id.ll_tipsOrStatus).setOnClickListener {
            if (App.userInfo == null) {
                ActivityLauncher.start(this, LoginActivity::class.java, arrayOf())
            } else {
                if (App.userInfo?.certify == false) {
                    ActivityLauncher.start(this, RealNameAuthActivity::class.java, arrayOf())
                } else {
                    if (!isRideAllowed) {
                        ActivityLauncher.start(
                            this, DepositRechargeActivity::class.java, arrayOf()
                        )
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_identity_status).setOnClickListener {
            if (App.userInfo == null) {
                ActivityLauncher.start(this, LoginActivity::class.java, arrayOf())
            } else {
                if (App.userInfo?.certify == false) {
                    ActivityLauncher.start(this, RealNameAuthActivity::class.java, arrayOf())
                } else {
                    if (!isRideAllowed) {
                        ActivityLauncher.start(
                            this, DepositRechargeActivity::class.java, arrayOf()
                        )
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_userInfo).setOnClickListener {
            if (App.userInfo == null) {
                ActivityLauncher.start(this, LoginActivity::class.java, arrayOf())
            } else {
                ActivityLauncher.start(this, UserInfoActivity::class.java, arrayOf())
            }
        }
        findViewById<RelativeLayout>(R.id.rl_trip).setOnClickListener {
            if (App.userInfo == null) {
                ActivityLauncher.start(this, LoginActivity::class.java, arrayOf())
            } else {
                if (App.userInfo?.certify == false) {
                    ActivityLauncher.start(this, RealNameAuthActivity::class.java, arrayOf())
                } else {
                    if (!isRideAllowed) {
                        ActivityLauncher.start(
                            this, DepositRechargeActivity::class.java, arrayOf()
                        )
                    } else {
                        ActivityLauncher.start(this, TripActivity::class.java, arrayOf())
                    }
                }
            }

        }
        findViewById<TextView>(R.id.tv_message).setOnClickListener {
            if (App.userInfo == null) {
                ActivityLauncher.start(this, LoginActivity::class.java, arrayOf())
            } else {
                ActivityLauncher.start(
                    this, MwebViewActivity::class.java, arrayOf("url" to ApiEndpoints.reportUrl + getUserQueryString())
                )
            }

        }
        findViewById<TextView>(R.id.tv_join).setOnClickListener {
            if (App.userInfo == null) {
                ActivityLauncher.start(this, LoginActivity::class.java, arrayOf())
            } else {
                ActivityLauncher.start(
                    this, MwebViewActivity::class.java, arrayOf("url" to ApiEndpoints.joinInUrl + getUserQueryString())
                )
            }
        }
        // Request code 1011 brings back the picked place, and onActivityResult animates the map to
        // it.
        findViewById<TextView>(R.id.tv_title).setOnClickListener { ActivityLauncher.startForResult(this, SearchActivity::class.java, 1011) }
        findViewById<TextView>(R.id.tv_setting).setOnClickListener {
            ActivityLauncher.start(this, SettingActivity::class.java, arrayOf())
        }
        findViewById<RelativeLayout>(R.id.img_scan_code).setOnClickListener {
            // 500ms 内只响应一次点击
            if (!scanEnabled) return@setOnClickListener
            // The flag is cleared before the login and certification checks, so even a tap that
            // only opens login blocks further taps until the delayed message arrives.
            scanEnabled = false
            scanDebounceHandler.sendEmptyMessageDelayed(0, 500)

            if (App.userInfo == null) {
                ActivityLauncher.start(this, LoginActivity::class.java, arrayOf())
                return@setOnClickListener
            }
            if (App.userInfo?.certify == false) {
                ActivityLauncher.start(this, RealNameAuthActivity::class.java, arrayOf())
            } else {
                if (!isRideAllowed) {
                    ActivityLauncher.start(
                        this, DepositRechargeActivity::class.java, arrayOf()
                    )
                } else {
                    Log.d("MainActivity", "1111system=" + RomUtils.getRomType().equals("sys_miui"))
                    // On ROMs reported as sys_miui the check is for the high-accuracy location
                    // mode; on others it is only whether GPS is on. Either failure shows a
                    // settings dialog and skips the camera permission request.
                    if (RomUtils.getRomType().equals("sys_miui")) {
                        Log.d("MainActivity", "2222 mode=" + GpsUtils.isHighAccuracy(this))
                        if (!GpsUtils.isHighAccuracy(this)) {
                            showGpsLowAccuracyDialog()
                        } else {
                            requestCameraPermission()
                        }

                    } else {
                        if (!GpsUtils.isGpsEnabled(this)) {
                            showGpsDisabledDialog()
                        } else {
                            requestCameraPermission()
                        }
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_invite_friends).setOnClickListener {
            if (App.userInfo == null) {
                ActivityLauncher.start(this, LoginActivity::class.java, arrayOf())
            } else {
                ActivityLauncher.start(this, InviteFriendsActivity::class.java, arrayOf())
            }
        }

        // Returning true consumes the click, so the map SDK does not run its default marker
        // handling. The marker title is taken as the vehicle id.
        aMap?.setOnMarkerClickListener {
            if (App.userInfo == null) {
                ActivityLauncher.start(this, LoginActivity::class.java, arrayOf())
            } else {
                vehicleLatLng = it.position
                selectedName = it.title
                showCarInfoPanel()
            }
            true
        }
        findViewById<ImageView>(R.id.img_move_center).setOnClickListener {
            if (RomUtils.getRomType().equals("sys_miui")) {
                if (!GpsUtils.isHighAccuracy(this)) {
                    showGpsLowAccuracyDialog()
                } else {
                    moveToCurrentLocation()
                }

            } else {
                if (!GpsUtils.isGpsEnabled(this)) {
                    showGpsDisabledDialog()
                } else {
                    moveToCurrentLocation()
                }
            }
        }
        // A map tap dismisses the vehicle panel and the route. On the vehicle tab the whole step
        // is skipped while a reservation is active, so the reserved route stays. On the site tab
        // the route always goes, and the site markers are removed and added again.
        aMap?.setOnMapClickListener { lng ->
            if (findViewById<FragmentSwitchView>(R.id.fragmentswitchview).currentItem == 0) {
                if (!isAppointVeh()) {
                    findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE
                    setInRouteMode(false)
                    routeOverlay?.removeFromMap()
                    findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE
                    // Animates back to the saved start point at the current zoom, or at 16 when
                    // there is no camera position. startPoint is then cleared, so the next camera
                    // stop sets it again.
                    startPoint?.also {
                        aMap?.let { aMapInstance ->
                            val latLng = LatLng(it.latitude, it.longitude)
                            var zoom = 16f
                            aMap?.also {
                                if (it.cameraPosition != null) {
                                    zoom = it.cameraPosition.zoom
                                }
                            }
                            aMapInstance.animateCamera(
                                CameraUpdateFactory.newCameraPosition(
                                    CameraPosition(latLng, zoom, 0f, 0f)
                                ), 500, null
                            )
                        }
                    }
                    startPoint = null
                }
            } else {
                findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE
                if (!isAppointVeh()) {
                    findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE
                }
                setInRouteMode(false)
                routeOverlay?.removeFromMap()
                siteOverlay?.removeFromMap(); siteOverlay?.addToMap()
            }
        }

        // Runs on every tab switch. Tab 0 reloads vehicles or, during a reservation, redraws the
        // reserved car and its walking route. Tab 1 clears vehicle markers and navigation shapes,
        // then loads return sites through loadParkingArea and the areas from loadSites around the
        // centre.
        findViewById<FragmentSwitchView>(R.id.fragmentswitchview).fragmentChangedListener = (object :
            FragmentSwitchView.FragmentChangedListener {
            override fun onFragmentChanged(currentItem: Int) {
                // On a tab switch the GPS check only warns; the tab's data loads either way.
                if (RomUtils.getRomType().equals("sys_miui")) {
                    if (!GpsUtils.isHighAccuracy(this@MainActivity)) {
                        showGpsLowAccuracyDialog()
                    }
                } else {
                    if (!GpsUtils.isGpsEnabled(this@MainActivity)) {
                        showGpsDisabledDialog()
                    }
                }
                if (currentItem == 0) {
                    routeOverlay?.removeFromMap()
                    if (isAppointVeh()) {
                        poiOverlay?.removeFromMap()
                        // The reserved marker is redrawn only when endPoint and selectedName are
                        // both set. The route also needs startPoint, otherwise a route error toast
                        // shows.
                        if (endPoint != null && selectedName.length > 0) {
                            poiOverlay?.setPoiItems(arrayListOf<PoiItem>(PoiItem(selectedName, endPoint, selectedName, "")))
                            poiOverlay?.addToMap()
                        }
                        siteOverlay?.removeFromMap()
                        clearNaviOverlays()
                        clearSiteOverlays()
                        if (startPoint != null && endPoint != null) {
                            planWalkRoute(startPoint!!, endPoint!!)

                        } else {
                            Toast.makeText(this@MainActivity, "路线信息错误", Toast.LENGTH_SHORT).show()
                        }

                    } else {
                        findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE
                        loadNearbyVehicles()
                    }
                } else if (currentItem == 1) {
                    poiOverlay?.removeFromMap()
                    siteOverlay?.removeFromMap()
                    if (!isAppointVeh()) {
                        findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE
                    }
                    findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE

                    clearNaviOverlays()
                    loadParkingArea()
                    centerLatLng?.let { loadSites(it.latitude, it.longitude) }
                    setInRouteMode(false)
                }
            }

        })

        // The label holds the state. When it reads the reserve text, a tap reserves; any other
        // text cancels.
        findViewById<TextView>(R.id.tv_appoint_car).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_appoint_car).text == "预约用车") {
                reserveVehicle()
            } else {
                cancelReservation()
            }
        }
        findViewById<TextView>(R.id.tv_search_for_bell).setOnClickListener {
            sendFindCarCommand()
        }
        findViewById<RelativeLayout>(R.id.mainactivity_notif_bg).setOnClickListener {
            ActivityLauncher.start(this, RechargeActivity::class.java, arrayOf())
        }
        findViewById<ImageView>(R.id.mainactivity_notifclose_img)
            .setOnClickListener { findViewById<RelativeLayout>(R.id.mainactivity_notif_bg).visibility = View.GONE }
        // Needs both the user's location and the tapped vehicle's position. Without a user
        // location nothing happens; without a vehicle position a toast shows. endPoint is
        // overwritten only when no reservation is active, so a reserved car stays the target for
        // later redraws.
        findViewById<Button>(R.id.layout_maina_vehinfo_daohang_btn).setOnClickListener {
            App.mLocation?.let { myLocation ->
                vehicleLatLng?.let {
                    val point = LatLonPoint(vehicleLatLng!!.latitude, vehicleLatLng!!.longitude)
                    if (!isAppointVeh()) {
                        endPoint = point
                    }
                    planWalkRoute(LatLonPoint(myLocation.latitude, myLocation.longitude), point)
                } ?: Toast.makeText(this, "获取车辆位置失败", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Any message re-enables scanning. The scan button posts one 500 ms after each accepted tap.
     */
    private val scanDebounceHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            scanEnabled = true
        }
    }


    /**
     * Sends the ring-to-find command for selectedName through ringVehicle. Success is only
     * logged.
     */
    private fun sendFindCarCommand() {
        TripApi().ringVehicle(this, selectedName, object : JsonCallback<HttpResult<Any>>(this, true) {
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                super.onSuccess(response)
                if (response != null && response.body() != null) {
                    if (response.body().code == 0) {
                        Logger.debug("寻车指令发送成功")
                    }
                }
            }
        })
    }


    /**
     * Handles three kinds of result. 101 comes from the QR scanner started by
     * checkUnfinishedOrder, and 1011 from the place search. 1012 and 1013 come from the
     * authentication and deposit screens opened by updateUserInfoView, after which the map
     * recentres on the last stored fix.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            // The scanned text must yield an id through extractIdFromUrl. An empty id shows the
            // wrong-code dialog and sends no request.
            val result: String? = data?.getStringExtra("SCAN_RESULT")
            if (result != null) {
                val orderno = extractIdFromUrl(result)
                if (orderno == "") {
                    val dialog = CommonDialog(
                        this,
                        "提示",
                        "二维码错误，\n请扫描示例车身上的二维码",
                        "",
                        "知道了"
                    )
                    dialog.listener = (object : CommonDialog.DialogListener {
                        override fun onConfirm() {
                            dialog.dismiss()

                        }

                        override fun onCancel() {
                            dialog.dismiss()
                        }
                    })
                    dialog.show()
                } else {
                    queryVehicleAt(orderno)
                }

            }
        }
        // RESULT_OK is required only for the search result; codes 101, 1012 and 1013 are handled
        // whatever the result code.
        if (RESULT_OK == resultCode && requestCode == 1011 && data != null) {
            val point: LatLonPoint? =
                data.getParcelableExtra<LatLonPoint>("localPoint")
            aMap?.let {
                // The search screen must return localPoint. The camera then moves to it at zoom
                // 16.
                val latLng = LatLng(point!!.latitude, point.longitude)
                it.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition(
                            latLng,
                            16f,
                            0f,
                            0f
                        )
                    ), 500, null
                )
            }
        }
        if (requestCode == 1012 || requestCode == 1013) {
            // Uses App.aMapLocation, the last stored one-shot fix, not App.mLocation. If no fix
            // was stored, nothing moves.
            App.aMapLocation?.let { location ->
                aMap?.let {
                    val latLng = LatLng(location.latitude, location.longitude)
                    it.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition(
                                latLng,
                                16f,
                                0f,
                                0f
                            )
                        ), 500, null
                    )
                }
            }
        }
    }


    /**
     * Setup order matters. The MapView must get onCreate(bundle) before initMap reads its map, and
     * initMap must come before initClickListeners attaches listeners to aMap. The first one-shot
     * fix loads service areas. When no user is cached, login opens and wxScoreFlag is set, so the
     * first updateUserInfoView after login does not also redirect to authentication or deposit.
     */
    override fun onCreate2(bundle: Bundle?) {
        mapView = findViewById<View>(R.id.map) as MapView
        mapView?.onCreate(bundle)
        StatusBarUtil.setColorForDrawerLayout(
            this,
            findViewById(R.id.drawerLayout),
            ContextCompat.getColor(this, R.color.colorPrimary),
            0
        )
        msgApi = WXAPIFactory.createWXAPI(this, null)
        StatusBarUtil.setLightMode(this)
        requestLocationPermission()

        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.icon_navigationcircle_start)


        BGAQRCodeUtil.setDebug(true)

        // 初始化地图
        initMap()

        initClickListeners()

        SingleLocationHelper.startLocation(this) { aMapLocation ->
            if (!mapLocked) {
                mapLocked = true //锁住
                loadServiceAreas(aMapLocation.latitude, aMapLocation.longitude)
            }

        }

        if (App.userInfo == null) {
            wxScoreFlag = true
            ActivityLauncher.start(this, LoginActivity::class.java, arrayOf())
        }
    }

    /**
     * Tests centerLatLng against every service-area polygon and returns false when the list is
     * empty. Callers use the result only to pick the hint text.
     */
    private fun isInServiceArea(): Boolean {
        var ret: Boolean = false
        for (polygon in serviceAreaPolygons) {
            if (polygon.contains(centerLatLng)) ret = true
        }
        return ret
    }


    override fun onCameraChange(p0: CameraPosition?) {

    }

    /**
     * The first stop, while no lastCameraLatLng exists, and stops in route mode only record the
     * position. Otherwise startPoint follows the centre, and a move over 200 m from the last
     * reload point reloads the current tab. Each such stop also reverse-geocodes the centre. For
     * example, two 150 m pans in the same direction reload after the second, which is 300 m from
     * the stored point.
     */
    override fun onCameraChangeFinish(position: CameraPosition?) {
        centerLatLng = position?.target
        if (lastCameraLatLng != null && !inRouteMode) {
            startPoint = centerLatLng?.let {
                LatLonPoint(it.latitude, it.longitude)
            }
            val move = AMapUtils.calculateLineDistance(
                lastCameraLatLng, centerLatLng
            )
            Logger.debug("移动距离:" + move)
            if (move > 200f && findViewById<FragmentSwitchView>(R.id.fragmentswitchview).currentItem == 0) {
                lastCameraLatLng = position?.target
                if (!appointVeh) {
                    loadNearbyVehicles()

                } else {
                    poiOverlay?.removeFromMap()
                    if (endPoint != null && selectedName.length > 0) {
                        poiOverlay?.setPoiItems(arrayListOf<PoiItem>(PoiItem(selectedName, endPoint, selectedName, "")))
                        poiOverlay?.addToMap()
                    }
                    // The route that comes back sets route mode, so later camera stops stop
                    // replanning until a map tap or the location button leaves route mode.
                    if (startPoint != null && endPoint != null) {
                        planWalkRoute(startPoint!!, endPoint!!)

                    }

                }

            }
            if (move > 200f && findViewById<FragmentSwitchView>(R.id.fragmentswitchview).currentItem == 1) {
                lastCameraLatLng = position?.target
                loadParkingArea()
                centerLatLng?.let { loadSites(it.latitude, it.longitude) }
            }
            // 中心点需要重新进行逆地址编码
            if (geocodeSearch == null) {
                // The search object is created once and reused for later stops. The answer arrives
                // asynchronously in onRegeocodeSearched.
                geocodeSearch = GeocodeSearch(applicationContext)
            }
            geocodeSearch?.setOnGeocodeSearchListener(this)
            centerLatLng?.let {
                val point = LatLonPoint(it.latitude, it.longitude)
                val regeocodeQuery = RegeocodeQuery(point, 0f, "autonavi")
                geocodeSearch?.getFromLocationAsyn(regeocodeQuery)
            }
        } else {
            lastCameraLatLng = position?.target
        }
        Logger.debug("当前地图的缩放级别为:" + aMap?.cameraPosition?.zoom)
        // Only the filled polygons are toggled; the dotted polylines stay visible at every zoom.
        // For example, zoom 12.5 shows the fills and zoom 13 hides them.
        if (aMap?.cameraPosition?.zoom!! < 13) {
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
     * 1000 is treated as success. A first or changed adCode reloads service areas around the
     * centre, while the same code does nothing, so panning within one area does not refetch. A
     * result without an address turns into the text null through toString, and that still counts
     * as a code.
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, errorCode: Int) {
        if (errorCode == 1000) {
            val code = result?.regeocodeAddress?.adCode.toString()
            if (currentAdCode.length == 0 || currentAdCode != code) {
                centerLatLng?.let {
                    loadServiceAreas(
                        it.latitude, it.longitude
                    )
                }
                currentAdCode = code

            }
        }
    }

    /**
     * Called on fixes from the map's location layer. A fix at exactly 0,0 is changed in place to
     * fixed fallback coordinates before it is stored in App.mLocation. The map moves there once at
     * zoom 10, and the method returns without loading vehicles. A valid fix sets centerLatLng if
     * it is unset. Only while followMyLocation is true does it zoom to 18 on the fix, load
     * parameters and nearby vehicles, then turn following off, so later fixes only update
     * App.mLocation.
     */
    override fun onMyLocationChange(location: Location?) {
        if (location != null) {
            val invalid = location.latitude == 0.toDouble() && location.longitude == 0.toDouble()
            if (invalid) {
                location.latitude = 39.904989
                location.longitude = 116.405285
                App.mLocation = location
            } else {
                App.mLocation = location
            }
            if (centerLatLng == null) {
                centerLatLng = LatLng(location.latitude, location.longitude)
            }

            if (invalid) {
                if (!locationInitialized) { // 定位更新一次
                    centerLatLng = LatLng(39.904989, 116.405285)
                    locationInitialized = true
                    aMap?.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                            CameraPosition(LatLng(39.904989, 116.405285), 10f, 0f, 0f)
                        ), 500, null
                    )
                }
                return
            }
            if (followMyLocation) { //第一次进入且没有选中状态时，跟踪自己位置
                startPoint = LatLonPoint(location.latitude, location.longitude)

                aMap?.animateCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition(
                            LatLng(location.latitude, location.longitude), 18f, 0f, 0f
                        )
                    ), 500, null
                )
                // Hidden because the camera goes to zoom 18, a level at which onCameraChangeFinish
                // keeps them hidden too.
                for (polygon in serviceAreaPolygons) {
                    polygon.isVisible = false
                }
                followMyLocation = false
                if (App.userInfo != null) loadAppParams()
                loadNearbyVehicles() //查询附近车辆
            }
        }

    }

    override fun onGeocodeSearched(p0: GeocodeResult?, p1: Int) {

    }


    /**
     * Each call creates its own RouteSearch. The result arrives in onWalkRouteSearched, which
     * draws it. from becomes the new startPoint.
     */
    private fun planWalkRoute(from: LatLonPoint, to: LatLonPoint) {

        startPoint = from
        val routeSearch = RouteSearch(this)
        routeSearch.setRouteSearchListener(this)
        val fromAndTo: RouteSearch.FromAndTo = RouteSearch.FromAndTo(from, to)
        val query = RouteSearch.WalkRouteQuery(fromAndTo, 0)
        routeSearch.calculateWalkRouteAsyn(query)

    }

    override fun onDriveRouteSearched(p0: DriveRouteResult?, p1: Int) {
    }

    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {
    }

    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

    }

    /**
     * Draws only the first returned path. The previous overlay is removed first, so a single route
     * shows. Setting route mode here keeps onCameraChangeFinish from reloading data when the
     * zoomToSpan move finishes. A failed search leaves the map unchanged.
     */
    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size > 0) {
                    walkRouteResult = result
                    val walkPath = walkRouteResult?.paths?.get(0)
                    walkPath?.let {
                        walkPath.steps[0].distance
                        walkPath.steps[0].duration
                        routeOverlay?.removeFromMap()
                        val overlay = WalkRouteOverlay(
                            this,
                            aMap,
                            walkPath,
                            walkRouteResult?.startPos,
                            walkRouteResult?.targetPos
                        )
                        routeOverlay = overlay
                        overlay.addToMap()
                        overlay.zoomToSpan()
                        setInRouteMode(true)
                        findViewById<ImageView>(R.id.img_local_center).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.VISIBLE
                    }

                }
            }
        }
    }

    /**
     * Shown where GPS is tested with isGpsEnabled; showGpsLowAccuracyDialog serves the sys_miui
     * path. Both buttons send the user to the location settings through GpsUtils.
     */
    fun showGpsDisabledDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("GPS定位没有打开无法定位到当前位置,请手动打开,否则无法用车")
        builder.setTitle("提醒")
        builder.setNegativeButton("确定") { _, _ -> GpsUtils.openGpsSettings(this) }
        builder.create().show()
    }

    fun showGpsLowAccuracyDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("当前GPS未打开,请到系统设置界面打开高精度定位模式")
        builder.setTitle("提醒")
        builder.setNegativeButton("确定") { _, _ -> GpsUtils.openGpsSettings(this) }
        builder.create().show()
    }


    @SuppressLint("SetTextI18n")
    fun showCarInfoPanel() {
        findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_car_info).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_booked).visibility = View.GONE
        if (findViewById<FragmentSwitchView>(R.id.fragmentswitchview).currentItem == 0) {
            findViewById<TextView>(R.id.tv_appoint_car).visibility = View.VISIBLE
            loadVehicleInfo()
        } else {
            findViewById<TextView>(R.id.tv_appoint_car).visibility = View.GONE

        }

    }

    /**
     * Removes each drawn area shape from the map before emptying the lists, so no drawn shape is
     * left without a reference for later removal.
     */
    fun clearServiceAreaOverlays() {
        for (polygon in serviceAreaPolygons) {
            polygon.remove()
        }
        serviceAreaPolygons.clear()
        for (polyline in serviceAreaPolylines) {
            polyline.remove()
        }
        serviceAreaPolylines.clear()
    }

    /**
     * Same pattern for the shapes that loadSites draws.
     */
    fun clearSiteOverlays() {
        for (polygon in sitePolygons) {
            polygon.remove()
        }
        sitePolygons.clear()
        for (polyline in sitePolylines) {
            polyline.remove()
        }
        sitePolylines.clear()
    }


    /**
     * The area code comes from App.adcode, which the splash screen sets from the nearest vehicle.
     * Failing that it comes from the last stored fix, and otherwise it stays empty. On success the
     * one-shot location helper started in onCreate2 is stopped, and a returned list replaces every
     * old area shape.
     */
    private fun loadServiceAreas(latitude: Double, longitude: Double) {
        var code = ""
        if (App.adcode != null) {
            code = App.adcode!!
        } else {
            if (App.aMapLocation != null) {
                code = App.aMapLocation!!.adCode
            }
        }
        TripApi().getServiceAreas(this,
            latitude,
            longitude,
            code,
            object : JsonCallback<HttpResult<List<ServiceArea>>>(this) {
                override fun onSuccess(response: Response<HttpResult<List<ServiceArea>>>?) {
                    super.onSuccess(response)
                    SingleLocationHelper.stopLocation()
                    if (response != null && response.body() != null) {
                        if (response.body().code == 0) {
                            if (response.body().data != null) {
                                val areaList = response.body().data
                                clearServiceAreaOverlays()
                                for (area in areaList) {
                                    val points = area.points
                                    // points holds pairs separated by |, each written longitude
                                    // then latitude, so index 1 is the latitude. For example,
                                    // 120.1,30.2|120.3,30.4 gives LatLng(30.2,120.1) and
                                    // LatLng(30.4,120.3). Empty pieces, such as one after a
                                    // trailing |, are skipped.
                                    val pointsArr = points.split("|")
                                    // 调用 MAP SDK 的接口绘制多边形
                                    val polygonOptions = PolygonOptions()
                                    val tmpPoints = ArrayList<LatLng>()
                                    tmpPoints.clear()
                                    for (pointStr in pointsArr) {
                                        if (pointStr.length > 0) {
                                            val lngLat = pointStr.split(",")
                                            tmpPoints.add(
                                                LatLng(
                                                    lngLat[1].toDouble(),
                                                    lngLat[0].toDouble()
                                                )
                                            )
                                        }
                                    }
                                    // The later strokeWidth(0f) overrides the 5f, and the stroke
                                    // colour has alpha 0, so the polygon is fill only. The visible
                                    // outline is the dotted polyline built from the same points.
                                    polygonOptions.strokeWidth(5f)
                                        .addAll(tmpPoints)//多边形的边框
                                        .strokeWidth(0f)
                                        .strokeColor(
                                            Color.argb(
                                                0,
                                                15,
                                                180,
                                                250
                                            )
                                        )
                                        .fillColor(
                                            Color.argb(
                                                50,
                                                146,
                                                213,
                                                243
                                            )
                                        )
                                    // 加入虚线
                                    val polylineOptions = PolylineOptions()
                                        .width(10f)
                                        .color(Color.argb(255, 15, 180, 250))
                                        .setDottedLine(true)
                                        .addAll(tmpPoints)
                                    // Polygon and polyline go into parallel lists so
                                    // clearServiceAreaOverlays can remove both on the next load.
                                    serviceAreaPolygons.add(aMap?.addPolygon(polygonOptions)!!)
                                    // 调用 MAP SDK 的接口绘制虚线框
                                    serviceAreaPolylines.add(aMap?.addPolyline(polylineOptions)!!)
                                }
                            }
                        }
                    }

                }
            })

    }

    /**
     * Reserves selectedName through the reserveVehicle endpoint. On success it switches the panel
     * to the booked view and starts a countdown of expirytime minus now in ms. For example, an
     * expiry 900000 ms ahead counts down 15 minutes. When the countdown ends, the reservation is
     * dropped locally and the current tab's data reloads.
     */
    private fun reserveVehicle() {
        TripApi().reserveVehicle(this, selectedName, object : JsonCallback<HttpResult<AppointVeh>>(this, true) {
            override fun onSuccess(response: Response<HttpResult<AppointVeh>>?) {
                super.onSuccess(response)
                if (response != null && response.body() != null && response.body().code == 0 && response.body().data != null) {
                    val data = response.body().data
                    Toast.makeText(this@MainActivity, "预约成功", Toast.LENGTH_SHORT).show()
                    setAppointVeh(true)
                    findViewById<TextView>(R.id.tv_car_num).text = selectedName
                    findViewById<LinearLayout>(R.id.ll_booked).visibility = View.VISIBLE
                    findViewById<View>(R.id.ll_car_info).visibility = View.GONE
                    Logger.debug("结束时间" + data.expirytime)
                    Logger.debug("当前时间" + System.currentTimeMillis())
                    findViewById<TextView>(R.id.tv_search_for_bell).visibility = View.VISIBLE
                    findViewById<CountDownView>(R.id.tv_retention_time).setTotalSeconds(data.expirytime - System.currentTimeMillis())
                    findViewById<CountDownView>(R.id.tv_retention_time).start()
                    findViewById<CountDownView>(R.id.tv_retention_time).setOnTimeCompleteListener(object :
                        CountDownView.OnTimeCompleteListener {
                        // Expiry only resets local state and reloads the current tab; no cancel
                        // request is sent.
                        override fun onTimeComplete() {
                            if (findViewById<FragmentSwitchView>(R.id.fragmentswitchview).currentItem == 0) {
                                loadNearbyVehicles()
                            } else {
                                centerLatLng?.let {
                                    loadSites(it.latitude, it.longitude)
                                }
                            }
                            findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE
                            setInRouteMode(false)
                            setAppointVeh(false)
                            routeOverlay?.removeFromMap()
                        }
                    })
                    findViewById<TextView>(R.id.tv_appoint_car).text = "取消预约"
                    poiOverlay?.removeFromMap()
                    // The reserved car's marker is drawn at the tapped car's position.
                    vehicleLatLng?.let { endPoint = LatLonPoint(it.latitude, it.longitude) }
                    poiOverlay?.setPoiItems(arrayListOf<PoiItem>(PoiItem(selectedName, endPoint, selectedName, "")))
                    poiOverlay?.addToMap()
                    poiOverlay?.zoomToSpan()

                } else {
                    // A refused reservation shows the server's retmsg, if any, and leaves the
                    // panel as it was.
                    response?.body()?.retmsg?.let { Toast.makeText(this@MainActivity, it, Toast.LENGTH_SHORT).show() }

                }

            }
        })
    }

    fun isAppointVeh(): Boolean {
        return appointVeh
    }

    fun setAppointVeh(appointVeh: Boolean) {
        this.appointVeh = appointVeh
    }

    /**
     * Syncs the screen with the server's current reservation; onResume calls it once a centre
     * exists. No reservation resets the booked UI and reloads vehicles on tab 0. Otherwise the
     * booked view, countdown, marker and a walking route are rebuilt, so a reservation is restored
     * after leaving and returning to the screen. A failed request falls back to loading nearby
     * vehicles.
     */
    private fun loadReservedCar() {
        TripApi().getReservation(this, object : JsonCallback<HttpResult<ReservedCar>>(this, true) {
            override fun onSuccess(response: Response<HttpResult<ReservedCar>>?) {
                super.onSuccess(response)
                if (response != null && response.body() != null && response.body().code == 0) {
                    val reservedCar = response.body().data
                    Log.d("test111", "reservedCar=" + reservedCar)
                    if (reservedCar == null) {
                        findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_search_for_bell).visibility = View.GONE
                        setAppointVeh(false)
                        findViewById<TextView>(R.id.tv_appoint_car).text = "预约用车"
                        routeOverlay?.removeFromMap()
                        findViewById<CountDownView>(R.id.tv_retention_time).stop()
                        if (findViewById<FragmentSwitchView>(R.id.fragmentswitchview).currentItem == 0) {
                            loadNearbyVehicles()
                        }

                    } else {
                        Log.d("test111", "reservedCar.vid=" + reservedCar.vid)
                        // A reservation without vid is treated as none but, unlike the null case,
                        // leaves the current UI untouched.
                        if (reservedCar.vid == null) {
                            return
                        }
                        Log.d("test111", "isAppointVeh=" + isAppointVeh())
                        setAppointVeh(true)
                        findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_search_for_bell).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_booked).visibility = View.VISIBLE
                        selectedName = reservedCar.vid
                        findViewById<TextView>(R.id.tv_car_num).text = reservedCar.vid
                        findViewById<View>(R.id.ll_car_info).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_appoint_car).text = "取消预约"
                        Logger.debug("结束时间" + reservedCar.expirytime)
                        Logger.debug("当前时间" + System.currentTimeMillis())
                        findViewById<CountDownView>(R.id.tv_retention_time).setTotalSeconds(reservedCar.expirytime - System.currentTimeMillis())
                        findViewById<CountDownView>(R.id.tv_retention_time).start()
                        findViewById<CountDownView>(R.id.tv_retention_time).setOnTimeCompleteListener(object :
                            CountDownView.OnTimeCompleteListener {
                            override fun onTimeComplete() {
                                if (findViewById<FragmentSwitchView>(R.id.fragmentswitchview).currentItem == 0) {
                                    loadNearbyVehicles()
                                } else {
                                    centerLatLng?.let {
                                        loadSites(it.latitude, it.longitude)
                                    }
                                }
                                findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE
                                setInRouteMode(false)
                                setAppointVeh(false)
                                routeOverlay?.removeFromMap()
                                findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_appoint_car).text = "预约用车"
                            }
                        })
                        val list: ArrayList<PoiItem> = arrayListOf()
                        // The reservation's position is given as lat then lng here, unlike the
                        // site point strings, which put longitude first.
                        endPoint = LatLonPoint(reservedCar.lat, reservedCar.lng)
                        list.add(PoiItem(reservedCar.vid, endPoint, reservedCar.vid, ""))
                        poiOverlay?.removeFromMap()
                        siteOverlay?.removeFromMap()
                        // Created on first use, otherwise refilled, so vehicles and the reserved
                        // car share one marker overlay.
                        if (poiOverlay == null) {
                            poiOverlay = PoiMarkerOverlay(aMap, list)
                        } else {
                            poiOverlay?.setPoiItems(list)

                        }
                        poiOverlay?.addToMap()
                        poiOverlay?.zoomToSpan()
                        // The route starts at the map centre, not at the user's fix. With no
                        // centre, no route is requested.
                        centerLatLng?.let {
                            planWalkRoute(
                                LatLonPoint(
                                    it.latitude,
                                    it.longitude
                                ), endPoint!!
                            )
                        }

                        // Navigation shapes are cleared right after the route request; the route
                        // itself arrives later in onWalkRouteSearched.
                        clearNaviOverlays()
                    }
                }
            }

            override fun onError(response: Response<HttpResult<ReservedCar>>?) {
                super.onError(response)
                loadNearbyVehicles()
            }
        })
    }

    /**
     * Cancels the reservation for selectedName through the cancelReservation endpoint. The UI resets
     * only on code 0, and any other response leaves the booked view in place.
     */
    private fun cancelReservation() {
        TripApi().cancelReservation(this, selectedName, object : JsonCallback<HttpResult<String>>(this, true) {
            override fun onSuccess(response: Response<HttpResult<String>>?) {
                super.onSuccess(response)
                if (response != null && response.body() != null && response.body().code == 0) {
                    findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE
                    findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_search_for_bell).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_appoint_car).text = "预约用车"
                    setAppointVeh(false)
                    poiOverlay?.removeFromMap()
                    siteOverlay?.removeFromMap()
                    findViewById<CountDownView>(R.id.tv_retention_time).stop()
                    routeOverlay?.removeFromMap()
                    clearNaviOverlays()
                    clearSiteOverlays()
                    if (findViewById<FragmentSwitchView>(R.id.fragmentswitchview).currentItem == 0) {
                        loadNearbyVehicles()
                    } else {
                        centerLatLng?.let {
                            loadSites(it.latitude, it.longitude)

                        }
                    }
                }
            }
        })
    }


    fun isInRouteMode(): Boolean {
        return inRouteMode
    }


    fun setInRouteMode(inRouteMode: Boolean) {
        this.inRouteMode = inRouteMode
    }


    /**
     * Loads live data for selectedName through getTravelMile. The result is dropped when another
     * screen is on top. Battery at 40% or more shows as sufficient, and 39% or less switches to
     * the red low-battery style.
     */
    private fun loadVehicleInfo() { //车辆实时数据
        TripApi().getTravelMile(
            this,
            selectedName,
            "",
            object : JsonCallback<HttpResult<TravelMile>>(this) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: Response<HttpResult<TravelMile>>?) {
                    super.onSuccess(response)
                    if (response != null && response.body() != null && response.body().code == 0 && response.body().data != null) {
                        if (!isTopActivity(this@MainActivity)) {
                            return
                        }
                        val data: TravelMile = response.body().data

                        findViewById<TextView>(R.id.layout_maina_vehinfo_vid_tv).setText("车辆编号: " + selectedName)
                        findViewById<TextView>(R.id.layout_maina_vehinfo_status_tv).setText(data.usestate_text)
                        findViewById<TextView>(R.id.layout_maina_vehinfo_bat_tv).setText(data.batperc.toString() + "%")
                        findViewById<TextView>(R.id.layout_maina_vehinfo_mile_tv).setText(data.mile.toString() + "km")

                        if (data.batperc >= 40) {
                            findViewById<ImageView>(R.id.layout_maina_vehinfo_batstatus_img).background =
                                resources.getDrawable(R.mipmap.icon_maina_vehinfo_bat)
                            findViewById<TextView>(R.id.layout_maina_vehinfo_bat_tv).setTextColor(
                                Color.argb(
                                    255,
                                    0,
                                    169,
                                    255
                                )
                            )
                            findViewById<TextView>(R.id.layout_maina_vehinfo_batstatus_tv).setText("电量充足")
                            findViewById<TextView>(R.id.layout_maina_vehinfo_batstatus_tv).setTextColor(
                                Color.argb(
                                    255,
                                    51,
                                    51,
                                    51
                                )
                            )
                        } else {
                            findViewById<ImageView>(R.id.layout_maina_vehinfo_batstatus_img).background =
                                resources.getDrawable(R.mipmap.icon_maina_vehinfo_nobat)
                            findViewById<TextView>(R.id.layout_maina_vehinfo_bat_tv).setTextColor(
                                Color.argb(
                                    255,
                                    255,
                                    0,
                                    12
                                )
                            )
                            findViewById<TextView>(R.id.layout_maina_vehinfo_batstatus_tv).setText("电量不足")
                            findViewById<TextView>(R.id.layout_maina_vehinfo_batstatus_tv).setTextColor(
                                Color.argb(
                                    255,
                                    255,
                                    0,
                                    12
                                )
                            )

                        }

                        // The address comes from a separate reverse geocode of the tapped
                        // vehicle's position. When a province is present, its first occurrence is
                        // cut from the formatted address, so ProvinceA CityB StreetC shows as
                        // CityB StreetC.
                        vehicleLatLng?.also {
                            reverseGeocode(this@MainActivity, vehicleLatLng!!, object : RegeocodeSearchedListener {
                                override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult) {
                                    if (regeocodeResult.regeocodeAddress.province != null) {
                                        findViewById<TextView>(R.id.layout_maina_vehinfo_location_tv).setText(
                                            regeocodeResult.regeocodeAddress.formatAddress.replaceFirst(
                                                regeocodeResult.regeocodeAddress.province, ""
                                            )
                                        )
                                    } else {
                                        findViewById<TextView>(R.id.layout_maina_vehinfo_location_tv).setText(regeocodeResult.regeocodeAddress.formatAddress)
                                    }


                                }
                            })

                        }
                    }
                }
            })
    }


    /**
     * Polls for an unpaid order and keeps a blocking dialog up while one exists. A response with
     * paystatus 0 shows or keeps the dialog and schedules the next poll through orderPollHandler
     * after 5000 ms. No order, or any other paystatus, closes the dialog and schedules nothing.
     * Code -2 logs out, code -1 closes the dialog, and a network error retries after 5000 ms.
     */
    private fun pollRidingOrder() {
        TripApi().getUnpayOrder("getOrder", "", object : JsonCallback<HttpResult<GetRidingOrderBean>>(this) {
            override fun onSuccess(response: Response<HttpResult<GetRidingOrderBean>>?) {
                if (response == null || response.body() == null) return
                if (response.body().code == 0) {
                    val data: GetRidingOrderBean? = response.body().data
                    if (data == null || data.paystatus != 0) {
                        if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog?.close()
                        return
                    }
                    // The dialog is built once; later polls reuse the instance and show it again
                    // if it was closed.
                    if (loadingDialog == null) {
                        loadingDialog =
                            LoadingDialog.Builder().setMessage("订单处理中...").setCancelable(false)
                                .create(this@MainActivity)
                    }
                    if (!loadingDialog!!.isShowing) {
                        loadingDialog?.show()
                    }
                    orderPollHandler.sendEmptyMessageDelayed(0, 5000L)
                } else if (response.body().code == -2) { //session失效，直接退出登录
                    if (App.userInfo != null) {
                        // Logout runs only while a user is still cached, so repeated -2 answers
                        // post the message once.
                        EventBus.getDefault().post(MessageHolder(response.body().retmsg))
                        App.saveUserInfo(null)

                    }

                } else if (response.body().code == -1) {
                    if (loadingDialog != null && loadingDialog!!.isShowing) {
                        loadingDialog?.close()
                    }
                }
            }

            override fun onError(response: Response<HttpResult<GetRidingOrderBean>>?) {
                super.onError(response)
                orderPollHandler.sendEmptyMessageDelayed(0, 5000L)
            }
        })
    }

    /**
     * Runs after camera permission is granted from the scan button. An unpaid order opens a dialog
     * that leads to its detail screen instead of the scanner. Code -1 starts the QR scanner, and
     * -2 logs out. Code 0 with no unpaid order opens nothing.
     */
    private fun checkUnfinishedOrder() {
        TripApi().getUnpayOrder("getOrder", "", object : JsonCallback<HttpResult<GetRidingOrderBean>>(this) {
            override fun onSuccess(response: Response<HttpResult<GetRidingOrderBean>>?) {
                if (response == null || response.body() == null) return
                if (response.body().code == 0) {
                    val data: GetRidingOrderBean? = response.body().data
                    if (data == null || data.paystatus != 0) return
                    val dialog = CommonDialog(
                        this@MainActivity,
                        "提示",
                        "您有一个未完成订单",
                        "退出",
                        "确定"
                    )
                    dialog.listener = (object : CommonDialog.DialogListener {
                        override fun onConfirm() {
                            dialog.dismiss()
                            val myTripBean = MyTripBean(
                                data.orderid,
                                data.stime,
                                data.etime,
                                data.ridingtime,
                                data.orderid,
                                data.vid,
                                data.amount,
                                data.mile,
                                data.paystatus
                            )
                            ActivityLauncher.start(
                                this@MainActivity,
                                TripDetailActivity::class.java,
                                arrayOf("key_orderinfo" to myTripBean)
                            )
                        }

                        override fun onCancel() {
                            dialog.dismiss()

                        }
                    })
                    dialog.show()

                } else if (response.body().code == -2) { //session失效，直接退出登录
                    if (App.userInfo != null) {
                        EventBus.getDefault().post(MessageHolder(response.body().retmsg))
                        App.saveUserInfo(null)
                    }

                } else if (response.body().code == -1) {
                    // The capture screen is NewQrScanActivity. The scan accepts QR codes only and
                    // beeps on a read, and its text comes back to onActivityResult under request
                    // code 101.
                    val scanActivity = NewQrScanActivity()
                    IntentIntegrator(this@MainActivity).also {
                        it.setRequestCode(101)
                        it.setCaptureActivity(scanActivity.javaClass)
                        it.setDesiredBarcodeFormats(*arrayOf("QR_CODE"))
                        it.setBeepEnabled(true)
                    }.initiateScan()
                }
            }
        })
    }


    /**
     * Code 0 with an order in status 1, 4 or 5 opens the riding screen with that order; other
     * statuses do nothing. Any other response, such as no order, another code or an empty body,
     * loads the banner and, after a fresh one-shot fix, the promotion popups. Both are guarded so
     * they run once.
     */
    private fun checkRidingOrder() {
        TripApi().getCurrentRidingOrder("RadingOrder", object : JsonCallback<HttpResult<RidingOrder>>(this) {
            override fun onSuccess(response: Response<HttpResult<RidingOrder>>?) {
                super.onSuccess(response)
                if (response != null && response.body() != null && response.body().code == 0 && response.body().data != null) {
                    val ridingOrder = response.body().data
                    if (ridingOrder.orderstatus == 1 || ridingOrder.orderstatus == 4 || ridingOrder.orderstatus == 5) {
                        ActivityLauncher.start(this@MainActivity,
                            RidingInActivity::class.java,
                            arrayOf("ridingOrder" to ridingOrder))

                    }
                } else {
                    loadAdvertising()
                    // The helper is stopped inside its own callback, so one fix triggers one popup
                    // request.
                    SingleLocationHelper.startLocation(this@MainActivity) {
                        loadActivityPopups()
                        SingleLocationHelper.stopLocation()
                    }
                }
            }
        })

    }


    /**
     * The banner shows only for activitytype 1 with a non-empty picture URL. The image load is
     * skipped once the activity is destroyed, because Glide does not accept a destroyed activity.
     */
    private fun loadAdvertising() {
        if (adRequested) return
        adRequested = true
        TripApi().getAdvertising("AdvertisingList", object : JsonCallback<HttpResult<ADListBean>>(this) {
            override fun onSuccess(response: Response<HttpResult<ADListBean>>?) {
                super.onSuccess(response)
                if (response != null && response.body() != null && response.body().code == 0 && response.body().data != null) {
                    val data = response.body()?.data
                    var activitypicurl = data?.activitypicurl
                    if (activitypicurl != null && !activitypicurl.equals("")) {
                        activitypicurl = response.body()?.data?.activitypicurl
                        if (response.body()?.data?.activitytype == 1) {
                            findViewById<RelativeLayout>(R.id.mainactivity_notif_bg).visibility = View.VISIBLE
                            if (!isDestroyed) {
                                Glide.with(this@MainActivity)
                                    .load(activitypicurl)
                                    .into(findViewById<ImageView>(R.id.mainactivity_notif_img))
                            }

                        }
                    }
                }
            }

            override fun onError(response: Response<HttpResult<ADListBean>>?) {
                super.onError(response)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateUserInfoView() {
        if (App.userInfo == null) {
            findViewById<TextView>(R.id.tv_phone).text = "未登录"
            findViewById<TextView>(R.id.tv_status).text = "请登录后再使用"
            findViewById<TextView>(R.id.tv_wallet_value).text = "0元"
            findViewById<TextView>(R.id.tv_identity_status).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_tipsOrStatus).visibility = View.VISIBLE
        } else {
            App.userInfo?.let {
                findViewById<TextView>(R.id.tv_phone).text = maskPhoneNumber(it.account)
                findViewById<TextView>(R.id.tv_wallet_value).text = "" + it.amount + "元"
                if (!it.certify) {
                    findViewById<TextView>(R.id.tv_identity_status).text = "未认证"
                    findViewById<TextView>(R.id.tv_status).text = "请实名认证"
                    findViewById<TextView>(R.id.tv_identity_status).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_tipsOrStatus).visibility = View.VISIBLE

                } else if ((it.deposit == 0 || it.deposit == 3) && !it.hasridingcard && it.zhimacreditstate == 0 && ((App.userInfo?.wxpayscorestate == 0 || App.userInfo?.wxpayscorestate == 2))) {
                    findViewById<TextView>(R.id.tv_identity_status).text = "未缴纳押金"
                    findViewById<TextView>(R.id.tv_status).text = "请缴纳押金后再使用"
                    findViewById<TextView>(R.id.tv_identity_status).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_tipsOrStatus).visibility = View.VISIBLE

                } else {
                    findViewById<TextView>(R.id.tv_identity_status).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_status).text = ""
                    findViewById<LinearLayout>(R.id.ll_tipsOrStatus).visibility = View.GONE
                }

            }
            if (!wxScoreFlag) {
                wxScoreFlag = true
                if (App.userInfo != null && App.userInfo?.certify == false) {
                    startActivityForResult(Intent(this, RealNameAuthActivity::class.java), 1012)
                } else if (!isRideAllowed) {
                    startActivityForResult(Intent(this, DepositRechargeActivity::class.java), 1013)
                }
            }
        }
    }


    /**
     * Leaves route mode and recentres on App.mLocation at zoom 16. With no stored fix, only the
     * vehicle panel is hidden.
     */
    private fun moveToCurrentLocation() {
        App.mLocation?.also {
            findViewById<ImageView>(R.id.img_local_center).visibility = View.VISIBLE
            setInRouteMode(false)
            routeOverlay?.removeFromMap()
            aMap?.animateCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                        LatLng(it.latitude, it.longitude), 16f, 0f, 0f
                    )
                ), 500L, null
            )

        }
        findViewById<LinearLayout>(R.id.ll_car_content_info).visibility = View.GONE
    }


    /**
     * With no user, only the drawer is redrawn. Otherwise each resume refreshes parameters, the
     * user and the current order, and a set creditFlag is cleared and starts order polling once.
     * The reservation is synced only after a centre exists, which the first location fix provides.
     */
    override fun onResume() {
        super.onResume()
        mapView?.onResume()
        if (App.userInfo == null) {
            updateUserInfoView()
        } else {
            loadAppParams() //查询配置
            refreshUserInfo() //更新用户信息
            checkRidingOrder()
            if (creditFlag) {
                creditFlag = false
                pollRidingOrder()
            }
            if (centerLatLng != null) {
                loadReservedCar()
            }

            if (RomUtils.getRomType().equals("sys_miui")) {
                if (!GpsUtils.isHighAccuracy(this)) {
                    showGpsLowAccuracyDialog()
                }
            } else {
                if (!GpsUtils.isGpsEnabled(this)) {
                    showGpsDisabledDialog()
                    return
                }
            }
        }
    }


    /**
     * The area code is chosen as in loadServiceAreas. Popups show only while this screen is on
     * top. Ticking the check box stores today's date under todayIfShow, and unticking stores an
     * empty value.
     */
    private fun loadActivityPopups() {
        if (activityPopupShown) return
        activityPopupShown = true
        var adcode = ""
        if (App.adcode != null) {
            adcode = App.adcode!!
        } else {
            if (App.aMapLocation != null) {
                adcode = App.aMapLocation!!.adCode
            }
        }
        TripApi().getActivityList(this, adcode, object : JsonCallback<HttpResult<List<ActivityDisplayBean>>>(this) {
            override fun onSuccess(response: Response<HttpResult<List<ActivityDisplayBean>>>?) {
                super.onSuccess(response)
                if (response != null) {
                    if (response.body() != null && response.body().code == 0) {
                        // A null list ends the callback without a popup, and an empty list builds
                        // no URLs, so nothing shows.
                        val data = response.body().data ?: return
                        if (isTopActivity(this@MainActivity)) {
                            val urls = ArrayList<String>()
                            for (activityDisplay in data) {
                                val today = TimeUtils.format(
                                    System.currentTimeMillis(), TimeUtils.DAY_PATTERN
                                )
                                // An empty stored value, or one that differs from today's date,
                                // lets the image through; a value equal to today skips it. Because
                                // the check gives the same answer for every item, either all
                                // images are kept or none.
                                val value = LoadingDialogUtils.getParam(
                                    this@MainActivity, "todayIfShow", ""
                                ) as String
                                // 今天已勾选不再显示时跳过
                                if ((value != today && value != "") || value == "") {
                                    urls.add(ApiEndpoints.resBaseUrl + "FileResources/GetImage?imageID=" + activityDisplay.image_id)
                                }

                            }
                            if (urls.size == 0) return
                            val popup = LoopAdDialog(this@MainActivity)
                            popup.imageUrls = urls
                            popup.checkListener = (object : LoopAdDialog.CheckListener {
                                override fun onCheckChanged(isChecked: Boolean) {
                                    val today = TimeUtils.format(
                                        System.currentTimeMillis(), TimeUtils.DAY_PATTERN
                                    )
                                    if (isChecked) LoadingDialogUtils.setParam(
                                        // 执行每天显示一次的逻辑
                                        this@MainActivity, "todayIfShow", today
                                    )
                                    else LoadingDialogUtils.setParam(
                                        // 执行不限制显示的逻辑
                                        this@MainActivity, "todayIfShow", ""
                                    )
                                }
                            }
                            )
                            popup.pageClickListener = (object : LoopAdDialog.PageClickListener {
                                override fun onPageClick(position: Int) {
                                    // position indexes data directly, which matches the popup
                                    // pages because images are kept or skipped as a whole set.
                                    // Types 1 and 3 open recharge, 5 opens riding card purchase,
                                    // and 6 claims a coupon with the item's id; other types leave
                                    // the popup open.
                                    val activitytype = data[position].activitytype

                                    Log.d("test111", "activitytype=" + activitytype)
                                    if (activitytype == 1 || activitytype == 3) {
                                        ActivityLauncher.start(this@MainActivity, RechargeActivity::class.java, arrayOf())
                                        popup.dismiss()

                                    } else if (activitytype == 5) {
                                        ActivityLauncher.start(this@MainActivity, RidingCardBuyActivity::class.java, arrayOf())
                                        popup.dismiss()

                                    } else if (activitytype == 6) {
                                        receiveCoupon(data[position].id)
                                        popup.dismiss()

                                    }
                                }

                            })
                            popup.show()


                        }
                    }
                }
            }
        })
    }


    /**
     * Needs centerLatLng; without it a toast shows and nothing loads. On success the search hint
     * shows if the centre is inside a service area or any vehicle came back, and the not-open hint
     * otherwise. Markers are then built on a VehicleMarkerThread.
     */
    private fun loadNearbyVehicles() {
        if (centerLatLng == null) {
            Toast.makeText(this, "获取设备定位信息失败,无法获取附近车辆", Toast.LENGTH_SHORT).show()
            return
        }
        TripApi().getAllVehicles(this,
            centerLatLng?.latitude,
            centerLatLng?.longitude,
            object : JsonCallback<HttpResult<VehList>>(this) {
                override fun onSuccess(response: Response<HttpResult<VehList>>?) {
                    super.onSuccess(response)
                    if (response != null && response.body() != null) {
                        if (response.body().code == 0) {
                            if (response.body().data != null) {
                                val vehicles = response.body().data
                                if (isInServiceArea()) {
                                    showLocateHint("查找附近车辆")
                                } else if (vehicles.veh.isNotEmpty()) {
                                    showLocateHint("查找附近车辆")
                                } else {
                                    showLocateHint("该区域尚未开通服务") //显示搜索动画
                                }
                                VehicleMarkerThread(vehicles).start()//绘制车辆标记异步线程

                            }
                        }
                    }
                }
            }
        )
    }


    /**
     * Fades the hint in over 700 ms and bounces the centre pin 20 px up, down past rest by 5 px
     * and back, over the same time.
     */
    private fun showLocateHint(text: String) {
        val animation = AlphaAnimation(0f, 1f)
        animation.duration = 700
        findViewById<RelativeLayout>(R.id.img_local_center_rl).startAnimation(animation)
        findViewById<RelativeLayout>(R.id.img_local_center_rl).visibility = View.VISIBLE
        findViewById<TextView>(R.id.img_local_center_tv).setText(text)
        val animator = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.img_local_center),
            "translationY",
            -20f,
            0f,
            5f,
            0f
        )
        animator.duration = 700
        animator.start()

    }

    /**
     * Turns the vehicle list into PoiItems, with the vid as title and snippet and the list-wide
     * img as the last field. It then replaces site markers and earlier vehicle markers with them,
     * and clears navigation and site shapes so only vehicles remain. An empty list removes the old
     * markers and adds none.
     */
    inner class VehicleMarkerThread(private val vehicles: VehList?) : Thread() {

        override fun run() {
            super.run()
            // 绘制Marker
            val poiItems = ArrayList<PoiItem>()
            vehicles?.veh?.let {
                for (detail in it) {
                    poiItems.add(
                        PoiItem(
                            detail.vid, LatLonPoint(detail.lat, detail.lng), detail.vid, vehicles.img ?: ""
                        )
                    )
                }
            }

            poiOverlay?.removeFromMap()
            siteOverlay?.removeFromMap()
            if (poiItems.size > 0) {
                if (poiOverlay == null) { //之前沒有站點資訊
                    poiOverlay = PoiMarkerOverlay(aMap, poiItems)

                } else {
                    poiOverlay?.setPoiItems(poiItems)
                }
                poiOverlay?.addToMap()
                aMap?.cameraPosition?.zoom
            }

            clearNaviOverlays()
            clearSiteOverlays()
        }

    }

    /**
     * Removes the shapes SitePlotThread drew from the map, then empties both lists.
     */
    fun clearNaviOverlays() {
        for (polygon in naviPolygons) {
            polygon.remove()
        }
        naviPolygons.clear()
        for (polyline in naviPolylines) {
            polyline.remove()
        }
        naviPolylines.clear()
    }


    /**
     * Asks for vehicles at the centre only to get the first vehicle's vid, which is passed to
     * loadNearbySites as its area argument. With no vehicles an empty area is passed.
     */
    private fun loadParkingArea() {
        if (centerLatLng == null) {
            Toast.makeText(this, "获取设备定位信息失败,无法获取停车区域", Toast.LENGTH_SHORT).show()
            return
        }
        TripApi().getAllVehicles(this,
            centerLatLng!!.latitude,
            centerLatLng!!.longitude,
            object : JsonCallback<HttpResult<VehList>>(this) {
                override fun onSuccess(response: Response<HttpResult<VehList>>?) {
                    super.onSuccess(response)
                    if (response != null && response.body() != null) {
                        if (response.body().code == 0) {
                            if (response.body().data != null) {
                                val vehicles = response.body().data
                                loadNearbySites(if (vehicles.veh.size > 0) vehicles.veh[0].vid else "")
                            }
                        }
                    }
                }

                override fun onFinish2() {
                    super.onFinish2()
                }
            }
        )
    }

    fun getNaviPolygons(): ArrayList<Polygon> {
        return naviPolygons
    }

    fun setNaviPolygons(naviPolygons: ArrayList<Polygon>) {
        this.naviPolygons = naviPolygons
    }

    fun getNaviPolylines(): ArrayList<Polyline> {
        return naviPolylines
    }


    fun setNaviPolylines(naviPolylines: ArrayList<Polyline>) {
        this.naviPolylines = naviPolylines
    }


    /**
     * Needs the user's location, and does nothing without it. The answer goes to
     * RidingOrderCallback, which opens the scan result (then unlocking) or offers a recharge.
     */
    private fun queryVehicleAt(orderno: String) {
        App.mLocation?.let {
            TripApi().scanVehicle(
                this,
                it.latitude,
                it.longitude,
                orderno,
                RidingOrderCallback(this, true, this, null))
        }
    }


    /**
     * On code 0, confirms with a toast and opens the coupon list; other codes show nothing here.
     */
    private fun receiveCoupon(id: String) {
        TripApi().joinActivity("RadingOrder", id, object : JsonCallback<HttpResult<Boolean>>(this) {
            override fun onSuccess(response: Response<HttpResult<Boolean>>?) {
                super.onSuccess(response)
                if (response != null && response.body() != null && response.body().code == 0) {
                    Toast.makeText(this@MainActivity, "优惠券领取成功", Toast.LENGTH_SHORT).show()
                    ActivityLauncher.start(this@MainActivity, MyCouponActivity::class.java, arrayOf())

                }
            }
        })

    }

    /**
     * True when the top activity of the first running task contains localClassName. For example,
     * ComponentInfo{com.cylazo.trip/com.cylazo.trip.MainActivity} matches MainActivity.
     */
    private fun isTopActivity(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks =
            manager.getRunningTasks(1)
        val topActivityName = tasks?.get(0)?.topActivity?.toString()

        return topActivityName?.contains(localClassName) == true
    }


    /**
     * The centre is converted with gcj02ToWgs84 before this request, while the other requests here
     * send map coordinates unchanged. Navigation shapes are cleared on every response. A
     * successful answer redraws sites on a SitePlotThread, and any other answer also removes the
     * route and the site markers.
     */
    private fun loadNearbySites(area: String) {
        if (centerLatLng == null) {
            Toast.makeText(this, "获取设备定位信息失败,无法获取停车区域", Toast.LENGTH_SHORT).show()
            return
        }
        // 将中心点坐标进行转换
        val latLng = GpsCoordinateConverter.gcj02ToWgs84(centerLatLng!!.latitude, centerLatLng!!.longitude)
        TripApi().getParkingArea(this,
            latLng.latitude,
            latLng.longitude,
            area,
            object : JsonCallback<HttpResult<ArrayList<Site>>>(this) {
                override fun onSuccess(response: Response<HttpResult<ArrayList<Site>>>?) {
                    super.onSuccess(response)
                    clearNaviOverlays()
                    if (response != null && response.body() != null && response.body().code == 0 && response.body().data != null) {
                        val sites = response.body().data
                        if (isInServiceArea()) {
                            showLocateHint("查找附近还车点")
                        } else if (sites.isNotEmpty()) {
                            showLocateHint("查找附近还车点")
                        } else {
                            showLocateHint("该区域尚未开通服务")
                        }
                        SitePlotThread(sites).start()
                    } else {
                        routeOverlay?.removeFromMap()
                        siteOverlay?.removeFromMap()
                    }

                }
            })
    }

    /**
     * Draws one dotted outline and one fill at alpha 50 in the same colour for each site around
     * the given point. Old site shapes are cleared on every response, even an unsuccessful one.
     */
    private fun loadSites(latitude: Double, longitude: Double) {
        TripApi().getNoParking(this, "", latitude, longitude,
            object : JsonCallback<HttpResult<List<Site>>>(this) {
                override fun onSuccess(response: Response<HttpResult<List<Site>>>?) {
                    super.onSuccess(response)
                    clearSiteOverlays()
                    if (response != null && response.body() != null && response.body().code == 0 && response.body().data != null) {
                        val sites = response.body().data

                        val points = ArrayList<PoiItem>()
                        for (site in sites) {
                            val pointsArr = site.points.split("|")
                            val polygonOptions = PolygonOptions()
                            val polylineOptions = PolylineOptions()
                            val tmpPoints = ArrayList<LatLng>()
                            for (pointStr in pointsArr) {
                                if (pointStr.length > 0) {
                                    val lngLat = pointStr.split(",")
                                    tmpPoints.add(
                                        LatLng(lngLat[1].toDouble(), lngLat[0].toDouble())
                                    )
                                }
                            }
                            // 调用 MAP SDK 的接口绘制虚线框
                            polylineOptions.width(10f).color(Color.argb(255, 224, 27, 27))
                                .setDottedLine(true).addAll(tmpPoints)
                            // Outline and fill go into sitePolylines and sitePolygons, so
                            // clearSiteOverlays can remove them on the next response.
                            sitePolylines.add(aMap?.addPolyline(polylineOptions)!!)
                            polygonOptions.addAll(tmpPoints).strokeWidth(0f)
                                .strokeColor(Color.argb(0, 224, 27, 27)).fillColor(
                                    Color.argb(50, 224, 27, 27)
                                )
                            sitePolygons.add(aMap?.addPolygon(polygonOptions)!!)

                        }
                    }

                }
            })
    }

    /**
     * For each site, draws the outline and fill into the navigation lists and places one marker on
     * the outline vertex nearest the map centre, or on the first vertex when no centre is known.
     * The markers replace vehicle markers and earlier site markers through a single
     * PoiTypeOverlay.
     */
    inner class SitePlotThread(private val sites: ArrayList<Site>?) : Thread() {
        override fun run() {
            super.run()
            // 绘制Marker

            val points = ArrayList<PoiItem>()
            routeOverlay?.removeFromMap()
            sites?.also {
                for (site in sites) {
                    // points 格式：经度1,纬度1|经度2,纬度2|经度3,纬度3
                    val pointsArr = site.points.split("|")
                    val tmpPoints = ArrayList<LatLng>()
                    val polylineOptions = PolylineOptions()
                    val polygonOptions = PolygonOptions()
                    tmpPoints.clear()
                    for (pointStr in pointsArr) {
                        if (pointStr.length > 0) {
                            val lngLat = pointStr.split(",")
                            tmpPoints.add(LatLng(lngLat[1].toDouble(), lngLat[0].toDouble()))
                        }
                    }
                    // 调用 MAP SDK 的接口绘制虚线框
                    polylineOptions.width(10f).color(Color.argb(255, 50, 182, 171)).setDottedLine(true)
                        .addAll(tmpPoints)
                    naviPolylines.add(aMap?.addPolyline(polylineOptions)!!)
                    polygonOptions.addAll(tmpPoints).strokeWidth(0f)
                        .strokeColor(Color.argb(0, 50, 182, 171)).fillColor(
                            Color.argb(50, 50, 182, 171)
                        )
                    naviPolygons.add(aMap?.addPolygon(polygonOptions)!!)

                    // 在线路上找出站点的位置
                    val latlon: LatLonPoint
                    if (centerLatLng != null) {
                        val curPoint = LatLng(centerLatLng!!.latitude, centerLatLng!!.longitude)
                        val distances = ArrayList<Float>()
                        for (i in 0..tmpPoints.size - 1) {
                            distances.add(
                                AMapUtils.calculateLineDistance(
                                    tmpPoints[i], curPoint
                                )
                            )
                        }

                        // For example, vertices 120 m, 40 m and 75 m from the centre give index 1,
                        // so the marker sits on the second vertex.
                        val index = distances.indexOf(distances.min())
                        latlon = LatLonPoint(tmpPoints[index].latitude, tmpPoints[index].longitude)
                    } else {
                        val firstPoint = pointsArr[0].split(",")
                        // The fallback reads the first pair directly, longitude first, so index 1
                        // is again the latitude.
                        latlon = LatLonPoint(firstPoint[1].toDouble(), firstPoint[0].toDouble())
                    }
                    points.add(PoiItem(site.id, latlon, site.name, ""))
                }
            }

            siteOverlay?.removeFromMap()
            if (points.size > 0) {
                if (siteOverlay == null) { //之前沒有站點資訊
                    siteOverlay = PoiTypeOverlay(2, aMap, points)

                } else {
                    siteOverlay?.setPoiItems(points)
                }
                siteOverlay?.removeFromMap()
                poiOverlay?.removeFromMap()
                siteOverlay?.addToMap()
            }
        }

    }

    /**
     * On code 0, stores the server parameters in App.appParam; a null data field stores null.
     */
    private fun loadAppParams() {
        //获取App相关的参数
        TripApi().getAppParam(this, "", "", object : JsonCallback<HttpResult<AppParam>>(this) {
            override fun onSuccess(response: Response<HttpResult<AppParam>>?) {
                super.onSuccess(response)
                if (response != null && response.body() != null && response.body().code == 0) {
                    App.appParam = response.body().data
                }
            }
        })
    }


    /**
     * Granting the camera permission leads to checkUnfinishedOrder, which chooses between the
     * unpaid-order dialog and the scanner.
     */
    private fun requestCameraPermission() {
        AndPermission.with(this).runtime().permission("android.permission.CAMERA").onGranted {
            checkUnfinishedOrder()
        }.onDenied {
            Toast.makeText(this, "获取拍照和闪光灯权限失败", Toast.LENGTH_SHORT).show()
        }.start()
    }

    /**
     * Denial only shows a toast, and the screen keeps running.
     */
    private fun requestLocationPermission() {
        AndPermission.with(this).runtime().permission("android.permission.ACCESS_FINE_LOCATION").onGranted {
        }.onDenied {
            Toast.makeText(this, "获取定位权限失败", Toast.LENGTH_SHORT).show()
        }.start()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_main_drawer, menu)
        return true
    }

    /**
     * Only menu_activity is handled, yet every item is reported as consumed by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_activity -> {
                ActivityLauncher.start(
                    this, MwebViewActivity::class.java, arrayOf("url" to ApiEndpoints.promotionUrl + getUserQueryString())
                )
            }
        }
        return true
    }


    /**
     * The map view gets its lifecycle calls forwarded here and in onCreate2, onResume, onPause and
     * onDestroy, as the MapView API requires.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)

    }

    /**
     * Gets the map once, sets the location dot style, registers this activity for location and
     * camera callbacks, and turns the location layer on, which starts the fixes reaching
     * onMyLocationChange. Zoom gestures are anchored at the screen centre, so the camera target
     * used as centerLatLng does not shift while zooming. The built-in zoom and location buttons
     * are hidden, and img_move_center handles recentring.
     */
    private fun initMap() {
        findViewById<TextView>(R.id.tv_title).compoundDrawablePadding = 8

        if (aMap == null) {
            aMap = mapView?.getMap()
        }

        val myLocationStyle = MyLocationStyle()
        myLocationStyle.interval(2000L)//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationType(5)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_map_gps_locked))// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.strokeWidth(0f)
        myLocationStyle.showMyLocation(true)
        aMap?.setMyLocationStyle(myLocationStyle)
        aMap?.setOnMyLocationChangeListener(this@MainActivity)


        aMap?.setOnCameraChangeListener(this@MainActivity)
        aMap?.isMyLocationEnabled = true
        aMap?.uiSettings?.let {
            it.logoBottomMargin = -150
            it.isGestureScaleByMapCenter = true
            it.isZoomInByScreenCenter = true
            it.isZoomControlsEnabled = false
            it.isMyLocationButtonEnabled = false

        }

    }

    /**
     * The first back press shows a toast and posts message 0 with a 2000 ms delay. A second press
     * while that message is pending finishes the activity. For example, presses at 0 and 1500 ms
     * exit; presses at 0 and 2500 ms show the toast twice.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //判断是否已经发送了handler 消息
            if (!exitHandler.hasMessages(0)) {
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show()//如果没有,发送延时消息
                exitHandler.sendEmptyMessageDelayed(0, 2000)
                return true
            } else {
                finish()
            }

        }
        return super.onKeyDown(keyCode, event)

    }


    /**
     * Each tick increments pollCount. Ticks 1 to 5 start another poll, and the sixth closes the
     * dialog and resets the count instead. With the 5000 ms delay, the sixth tick comes about 30 s
     * after the first unpaid response.
     */
    private val orderPollHandler: Handler = object : Handler() {
        private var pollCount: Int = 0
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            pollCount++
            if (pollCount == 6) {
                pollCount = 0
                if (loadingDialog != null && loadingDialog!!.isShowing) {
                    loadingDialog?.close()
                }
            } else pollRidingOrder()
        }
    }

    val hideHintHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            findViewById<RelativeLayout>(R.id.img_local_center_rl).visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    /**
     * cancelAll acts on the global OkGo client, so requests started by other screens are cancelled
     * as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
        mainActive = false
        OkGo.getInstance().cancelAll()

    }


    /**
     * Handles the scan-vehicle answer. Code 0 opens ScanResultActivity with the order. 704 or 705
     * offers a recharge through NoBalanceDialog unless the activity is already destroyed. Other
     * codes do nothing here.
     */
    class RidingOrderCallback(context: Context, showDialog: Boolean, activity: MainActivity, extra: String?) : JsonCallback<HttpResult<RidingOrder>>(context, showDialog) {
        private val activity: MainActivity = activity
        private val extra: String? = extra
        override fun onSuccess(response: Response<HttpResult<RidingOrder>>?) {
            super.onSuccess(response)
            if (response?.body() != null && response.body().code == 0) {
                val ridingOrder: RidingOrder = response.body().data
                ActivityLauncher.startActivity(activity, ScanResultActivity::class.java,
                        "carInfo" to ridingOrder)
                return
            }
            if (response?.body() != null && (response.body().code == 704 || response.body().code == 705)) {
                if (activity.isDestroyed) return
                val dialog = NoBalanceDialog(activity)
                dialog.listener = (object : NoBalanceDialog.NoBalanceListener {
                    override fun onConfirm() {
                        dialog.dismiss()
                        ActivityLauncher.startActivity(activity, RechargeActivity::class.java)
                    }

                    override fun onCancel() {
                        dialog.dismiss()

                    }
                })
                dialog.show()
                return
            }
        }

    }

    // 忽略权限申请
    private object IgnoreAction : Action<List<String?>?> {
        override fun onAction(data: List<String?>?) {}
    }

    /**
     * Closes its dialog on confirm; cancel does nothing, so the dialog stays open.
     */
    class DismissCallback(private val dialog: CommonDialog) : CommonDialog.DialogListener {
        override fun onConfirm() {
            dialog.dismiss()
        }

        override fun onCancel() {}
    }

    class MainHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
        }
    }

}
