/*
 * Drives the main map screen under Robolectric against the in-process trip backend. setUp puts one
 * bike just north-east of HERE inside a square service area, a return site to the north and a
 * no-parking zone to the south. It grants the location and camera permissions and clears the app
 * parameters, so the map has to load them itself. openMap opens the screen and waits until the
 * first vehicle query has gone out. The tests then cover what the map shows, bike details,
 * reserving, scanning and its gates, unpaid and running rides, the drawer, promotions, search and
 * the countdown view. Most steps wait on the main looper for a backend answer before checking
 * anything.
 */
package com.cylazo.trip

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.events.TypeHolder
import backend.*
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.cylazo.trip.activity.LoginActivity
import com.cylazo.trip.activity.MyCouponActivity
import com.cylazo.trip.activity.MyWalletActivity
import com.cylazo.trip.activity.NewQrScanActivity
import com.cylazo.trip.activity.RechargeActivity
import com.cylazo.trip.activity.RidingInActivity
import com.cylazo.trip.activity.ScanResultActivity
import com.cylazo.trip.activity.SettingActivity
import com.cylazo.trip.activity.TripDetailActivity
import com.cylazo.trip.activity.deposit.DepositRechargeActivity
import com.cylazo.trip.activity.realname.RealNameAuthActivity
import com.cylazo.trip.model.ADListBean
import com.cylazo.trip.model.ActivityDisplayBean
import com.cylazo.trip.model.MyCouponBean
import com.cylazo.trip.model.MyTripBean
import com.cylazo.trip.model.RidingOrder
import com.cylazo.trip.model.ServiceArea
import com.cylazo.trip.model.Site
import com.cylazo.trip.utils.LoadingDialogUtils
import com.cylazo.trip.widget.CountDownView
import com.cylazo.trip.widget.FragmentSwitchView
import com.cylazo.trip.widget.LoopAdDialog
import com.sylelin.library.commonwidget.LoadingDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import util.TimeUtils

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * 0.001 degrees north and east of HERE, so the bike's location text below reads as these
     * coordinates.
     */
    private val bikeAt = LatLng(HERE_LAT + 0.001, HERE_LNG + 0.001)

    @Before
    fun setUp() {
        freshWorld()
        TripBackend.addBike("100001", bikeAt.latitude, bikeAt.longitude, HERE_AREA)
        // A 3000 square around HERE covers the bike, the site and the zone, and the map draws it
        // as one polygon with 4 points.
        serviceAreas.add(ServiceArea(HERE_AREA, square(HERE_LAT, HERE_LNG, 3000.0)))
        returnSites.add(Site("S1", "西湖站", square(HERE_LAT + 0.002, HERE_LNG, 30.0), 10, 1, 2))
        noParkingZones.add(Site("N1", "湖滨禁停", square(HERE_LAT - 0.002, HERE_LNG, 30.0), 0, 2, 0))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        // Both flags are reset before each test.
        // anUnpaidOrderIsOfferedInsteadOfTheScannerAndAPaymentIsWaitedFor and
        // theDrawerShowsTheRidersStateAndOpensEachEntryOrTheStepBeforeIt change them to reach
        // other branches.
        creditFlag = false
        wxScoreFlag = true
        // A null value here makes the map request the parameters, and the first test checks that
        // they arrive equal to standardParams.
        App.appParam = null
    }

    /** The map as Splash opens it, once the first fix has loaded what lies around. */
    private fun openMap(): MainActivity {
        // Kept in a field so tests can pause, stop, restart and resume the same activity.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The vehicle query follows the first fix. The extra 500 ms lets the requests that come
        // right after it go out too.
        awaitMain { TripBackend.calls.any { it.path == "api/Veh/GetALLVeh" } }
        passTime(500)
        return main
    }

    private fun map(main: MainActivity) = main.findViewById<MapView>(R.id.map).map

    /**
     * Marker titles are bike ids or site names, which is how the tests tell what the map is
     * showing.
     */
    private fun markers(main: MainActivity) = map(main).mapScreenMarkers.map { it.title }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Takes and clears the next started activity, so each check sees only the screen started by
     * the tap just before it.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    private fun tapBike(main: MainActivity) {
        map(main).performMarkerClick(map(main).mapScreenMarkers.first { it.title == "100001" })
        // The vehicle panel is filled in from the backend, so the tap only counts once the panel
        // shows this bike's id.
        awaitMain { text(main, R.id.layout_maina_vehinfo_vid_tv) == "车辆编号: 100001" }
    }

    @Test
    fun theMapShowsItsAreaAndBikesAndTheSecondTabShowsSitesAndNoParkingZones() {
        loggedInRider()
        val main = openMap()
        awaitMain { markers(main) == listOf("100001") && map(main).polygons.size == 1 && App.appParam != null }
        assertEquals(4, map(main).polygons.single().points.size)
        // The service area is requested with the area code of the current position.
        assertEquals(HERE_AREA, TripBackend.lastCall("api/User/GetServiceArea").param("adcode"))
        assertEquals("查找附近车辆", text(main, R.id.img_local_center_tv))
        assertEquals(standardParams, App.appParam)

        // The second tab swaps the bike markers for the return site marker and adds outlines, and
        // changes the hint to finding return sites.
        main.findViewById<FragmentSwitchView>(R.id.fragmentswitchview).performClick()
        awaitMain { markers(main) == listOf("西湖站") && map(main).polylines.size == 3 }
        assertEquals("查找附近还车点", text(main, R.id.img_local_center_tv))
    }

    @Test
    fun whereThereAreNoBikesTheMapSaysTheAreaIsNotServed() {
        // With no bikes and no service area, the hint says the area is not served and no markers
        // are drawn.
        TripBackend.bikes.clear()
        serviceAreas.clear()
        loggedInRider()
        val main = openMap()
        awaitMain { text(main, R.id.img_local_center_tv) == "该区域尚未开通服务" }
        assertTrue(markers(main).isEmpty())
    }

    @Test
    fun aTappedBikeShowsItsDataAndAddressAndTheWalkToItUntilTheMapIsTapped() {
        loggedInRider()
        // At 30% the panel shows 15.0 km and the low-battery status.
        batteries["100001"] = 30.0
        val main = openMap()
        tapBike(main)
        assertEquals("可用", text(main, R.id.layout_maina_vehinfo_status_tv))
        assertEquals("30.0%", text(main, R.id.layout_maina_vehinfo_bat_tv))
        assertEquals("电量不足", text(main, R.id.layout_maina_vehinfo_batstatus_tv))
        assertEquals("15.0km", text(main, R.id.layout_maina_vehinfo_mile_tv))
        // The address line shows the bike's latitude and longitude to six decimals.
        awaitMain { text(main, R.id.layout_maina_vehinfo_location_tv) == "30.275100,120.156100" }

        val lines = map(main).polylines.size
        val hint = main.findViewById<View>(R.id.img_local_center_rl)
        val hintTop = hint.top
        // Navigating adds exactly one polyline, the walk to the bike. The hint above the centre
        // must not move when the pin goes away.
        click(main, R.id.layout_maina_vehinfo_daohang_btn)
        awaitMain { map(main).polylines.size == lines + 1 }
        assertEquals(hintTop, hint.top) // the pin is gone; the hint stays above the centre
        // Tapping the map removes the walking route and hides the bike panel.
        map(main).performMapClick(LatLng(HERE_LAT, HERE_LNG))
        assertEquals(lines, map(main).polylines.size)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_car_content_info).visibility)
    }

    @Test
    fun aBikeIsReservedRungKeptOnComingBackAndCancelledUnlessAnotherRiderHoldsIt() {
        val rider = loggedInRider()
        // Another rider holds the bike for another minute, so the first reservation attempt is
        // refused and the button keeps its label.
        reservations["other"] = Reservation("other", "100001", 0, System.currentTimeMillis() + 60000)
        val main = openMap()
        tapBike(main)
        click(main, R.id.tv_appoint_car)
        awaitMain { ShadowToast.getTextOfLatestToast() == "该车辆已被预约" }
        assertEquals("预约用车", text(main, R.id.tv_appoint_car))

        reservations.clear()
        click(main, R.id.tv_appoint_car)
        awaitMain { text(main, R.id.tv_appoint_car) == "取消预约" }
        assertEquals("100001", reservations[rider.uid]?.vid)
        assertEquals("100001", text(main, R.id.tv_car_num))
        // The bell button sends a ring command to the reserved bike.
        click(main, R.id.tv_search_for_bell)
        awaitMain { commands.any { it.name == "ring" && it.vid == "100001" } }

        controller.pause().stop()
        // Resets the label by hand, so only the state reloaded on coming back can set it to the
        // cancel label again.
        main.findViewById<TextView>(R.id.tv_appoint_car).text = "预约用车"
        controller.restart().resume()
        awaitMain { text(main, R.id.tv_appoint_car) == "取消预约" }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_booked).visibility)

        click(main, R.id.tv_appoint_car)
        awaitMain { text(main, R.id.tv_appoint_car) == "预约用车" }
        // Cancelling removes this rider's reservation from the backend.
        assertNull(reservations[rider.uid])
    }

    @Test
    fun scanningPassesTheGatesThenTakesTheScannedBikeToItsResultOrRefusesACodeWithoutId() {
        val rider = loggedInRider()
        val main = openMap()
        shadowOf(main).clearNextStartedActivities()
        // Each rider state fails one gate. Without real-name certification the tap opens
        // certification, and with no deposit it opens the deposit screen instead of the scanner.
        for ((user, gate) in listOf(
            rider.copy(certify = false) to RealNameAuthActivity::class.java,
            rider.copy(deposit = 0) to DepositRechargeActivity::class.java
        )) {
            App.userInfo = user
            click(main, R.id.img_scan_code)
            assertEquals(gate.name, started(main))
            // Lets time pass before the next tap on the scan button.
            passTime(600)
        }
        App.userInfo = rider
        click(main, R.id.img_scan_code)
        awaitStarted(main)
        val scan = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).clearNextStartedActivities()
        assertEquals(NewQrScanActivity::class.java.name, scan.intent.component?.className)
        // The scanner is started for a result with request code 101.
        assertEquals(101, scan.requestCode)

        // A scan result with no id in it is refused with the QR-code error dialog.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "hello"))
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.view_commondialog_content_tv).text.startsWith("二维码错误"))

        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "https://www.bikeshare.example/wel.html?id=100001"))
        awaitStarted(main)
        val result = shadowOf(main).nextStartedActivity
        assertEquals(ScanResultActivity::class.java.name, result.component?.className)
        val order = result.getSerializableExtra("carInfo") as RidingOrder
        assertEquals("100001", order.vid)
        // The scan created a backend order for this bike, and its status is still 0.
        assertEquals(0, orders.single { it.orderno == order.orderno }.orderstatus)
    }

    @Test
    fun anUnpaidOrderIsOfferedInsteadOfTheScannerAndAPaymentIsWaitedFor() {
        val rider = loggedInRider()
        val unpaid = RideOrder("R1", rider.uid, "100001", HERE_AREA).apply { orderstatus = 2; amount = 3.5 }
        orders.add(unpaid)
        // With the flag set, the map opens a loading dialog for the unpaid order and keeps it open
        // until the order is paid.
        creditFlag = true
        val main = openMap()
        awaitMain { ShadowDialog.getLatestDialog() is LoadingDialog }
        val waiting = ShadowDialog.getLatestDialog()

        click(main, R.id.img_scan_code)
        awaitMain { ShadowDialog.getLatestDialog() != waiting }
        // Instead of the scanner, the scan button offers the unpaid ride. Confirming opens its
        // trip detail with the 3.5 amount.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.view_commondialog_confirm_btn).performClick()
        val trip = shadowOf(main).nextStartedActivity
        assertEquals(TripDetailActivity::class.java.name, trip.component?.className)
        assertEquals(3.5, (trip.getSerializableExtra("key_orderinfo") as MyTripBean).amount, 0.0)

        TripBackend.markRidePaid("R1", 3)
        // Once the backend marks the ride paid, the loading dialog is dismissed.
        passTimeUntil { !waiting.isShowing }
    }

    @Test
    fun aRideInProgressOpensTheRideScreen() {
        val rider = loggedInRider()
        // A stored order with status 5 and a start time makes the map open the ride screen for it
        // right away.
        orders.add(RideOrder("R2", rider.uid, "100001", HERE_AREA).apply { orderstatus = 5; start = 1 })
        val main = openMap()
        awaitStarted(main)
        val ride = shadowOf(main).nextStartedActivity
        assertEquals(RidingInActivity::class.java.name, ride.component?.className)
        assertEquals("R2", (ride.getSerializableExtra("ridingOrder") as RidingOrder).orderno)
    }

    @Test
    fun theDrawerShowsTheRidersStateAndOpensEachEntryOrTheStepBeforeIt() {
        val rider = loggedInRider().copy(deposit = 0)
        // Stored in both the backend and the app, so both give the same no-deposit rider.
        TripBackend.users[rider.account] = rider
        App.saveUserInfo(rider)
        wxScoreFlag = false
        val main = openMap()
        // With no deposit and the flag cleared, opening the map itself starts the deposit screen
        // for a result with request code 1013.
        val auto = shadowOf(main).nextStartedActivityForResult
        assertEquals(DepositRechargeActivity::class.java.name, auto.intent.component?.className)
        assertEquals(1013, auto.requestCode)
        assertEquals("未缴纳押金", text(main, R.id.tv_identity_status))
        assertEquals("20.0元", text(main, R.id.tv_wallet_value))

        shadowOf(main).clearNextStartedActivities()
        // The trip entry leads to the deposit screen, the step still missing. Wallet and settings
        // open directly.
        for ((id, screen) in listOf(R.id.rl_trip to DepositRechargeActivity::class.java,
            R.id.rl_wallet to MyWalletActivity::class.java, R.id.tv_setting to SettingActivity::class.java)) {
            click(main, id)
            assertEquals(screen.name, started(main))
        }
        click(main, R.id.tv_message)
        // The message entry opens a URL that carries the rider's token.
        assertTrue(shadowOf(main).nextStartedActivity.getStringExtra("url")!!.contains("token=token-13800001111"))

        // After logout, the wallet entry leads to login.
        App.saveUserInfo(null)
        click(main, R.id.rl_wallet)
        assertEquals(LoginActivity::class.java.name, started(main))
    }

    @Test
    fun promotionsShowTheBannerAndPopupsAndAClaimedCouponOpensMyCoupons() {
        val rider = loggedInRider()
        banners.add(ADListBean("", "", 1, "https://res.bikeshare.example/banner.png", 1))
        val coupon = MyCouponBean("K1", "骑行券", "1", "", "", 0.0, 2, "", "", "", 0)
        // One promotion whose display has type 6 and which carries a coupon that tapping the popup
        // page claims.
        promotions.add(Promotion("", ActivityDisplayBean("A6", "领券", "", "img6", "", "", 6, 1), coupon))
        val main = openMap()
        // The popups wait on a second one-shot fix, which the service-area answer stops when it
        // comes in between (one location client serves both); coming back to the map asks again.
        awaitMain { map(main).polygons.isNotEmpty() }
        // Pausing and resuming makes the map ask for the popups again.
        controller.pause().resume()
        passTimeUntil { ShadowDialog.getLatestDialog() is LoopAdDialog }
        // The banner bar is shown, and tapping it opens recharge.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.mainactivity_notif_bg).visibility)
        click(main, R.id.mainactivity_notif_bg)
        assertEquals(RechargeActivity::class.java.name, started(main))

        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<View>(R.id.view_loopaddialog_checkbox_ly).performClick()
        // Ticking the popup's checkbox stores today's date under todayIfShow.
        assertEquals(TimeUtils.format(System.currentTimeMillis(), TimeUtils.DAY_PATTERN),
            LoadingDialogUtils.getParam(main, "todayIfShow", ""))
        (popup.findViewById<ViewGroup>(R.id.view_loopaddialog_vp).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "优惠券领取成功" }
        assertEquals(MyCouponActivity::class.java.name, started(main))
        // Claiming stores exactly this coupon for the rider, and My Coupons is opened.
        assertEquals(listOf(coupon), userCoupons[rider.uid])
    }

    @Test
    fun aSearchedPlaceIsCentredAndAnUpgradeFoundIsTold() {
        // Posted as a sticky event before the map opens, so the map still receives it when it
        // registers. The upgrade dialog is the result.
        EventBus.getDefault().postSticky(TypeHolder(1))
        loggedInRider()
        val main = openMap()
        // The default EventBus lives for the whole process, so the sticky event is removed here to
        // keep it from reaching tests that run later.
        EventBus.getDefault().removeAllStickyEvents()
        val tip = ShadowDialog.getShownDialogs().first { it is androidx.appcompat.app.AlertDialog }
        assertEquals("发现新版本", tip.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())

        click(main, R.id.tv_title)
        val search = shadowOf(main).nextStartedActivityForResult
        // Search is started for a result with request code 1011, and the point it returns becomes
        // the camera target.
        assertEquals(1011, search.requestCode)
        shadowOf(main).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("localPoint", LatLonPoint(30.3, 120.2)))
        passTime(100)
        assertEquals(30.3, map(main).cameraPosition.target.latitude, 0.0)
        assertEquals(120.2, map(main).cameraPosition.target.longitude, 0.0)
    }

    @Test
    fun aCountdownMadeInCodeShowsMinutesAndSecondsAndRunsDownToItsEnd() {
        loggedInRider()
        val main = openMap()
        val countdown = CountDownView(main)
        main.findViewById<ViewGroup>(android.R.id.content).addView(countdown)
        // Without this call the view stays GONE under Robolectric.
        countdown.dispatchWindowVisibilityChanged(View.VISIBLE) // as Android tells a shown window's views; Robolectric leaves it GONE
        countdown.setMinutesAndSeconds(1, 30)
        assertEquals("01:30", countdown.text.toString())
        var ended = false
        countdown.setOnTimeCompleteListener { ended = true }
        // Two seconds, so the countdown finishes quickly once started, and the end listener fires
        // with the text at "00:00".
        countdown.setMinutesAndSeconds(0, 2)
        countdown.start()
        passTimeUntil { ended }
        assertEquals("00:00", countdown.text.toString())
    }
}
