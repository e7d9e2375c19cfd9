/*
 * Shared fixtures for the Robolectric tests. freshWorld resets the in-process TripBackend and
 * places the device at HERE, and the rider and trip builders seed both the backend and the phone.
 * The waiting helpers step the paused main looper while network answers arrive on other threads.
 * startApp strings these together through the agreement, permissions and splash to MainActivity,
 * using follow and grantAskedPermissions to start each next screen by hand. NothingLeftBehind
 * keeps requests, EventBus subscribers and static App state from one test out of the next.
 */
package com.cylazo.trip

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import backend.RideOrder
import backend.TripBackend
import backend.charge
import backend.orders
import backend.standardParams
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.cylazo.trip.model.OrderTrack
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.utils.GpsCoordinateConverter
import com.cylazo.trip.utils.LocationHelper
import com.cylazo.trip.utils.SingleLocationHelper
import com.lzy.okgo.OkGo
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.internal.ClassTracker
import org.robolectric.internal.ShadowProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import javax.imageio.ImageIO

/** Where the tests and the start runner put the rider. */
const val HERE_LAT = 30.2741
const val HERE_LNG = 120.1551
const val HERE_AREA = "330106"

/** Runs the main looper until the condition holds: network answers arrive on other threads. */
fun awaitMain(timeoutMs: Long = 10000, condition: () -> Boolean) {
    // The deadline is checked only after the condition fails, so a condition that already holds
    // returns even with a zero timeout.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling first delivers any answers already posted to the main looper before the condition
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting on the main looper" }
        // The sleep is real time, not looper time, so the network threads can make progress
        // between checks.
        Thread.sleep(20)
    }
}

/** Runs the main looper until the requests under way have handed their answers to the app. */
fun awaitAnswers() {
    // Waits until OkHttp has no running calls, then idles once more so an answer posted as the
    // last call ended is still delivered.
    awaitMain { OkGo.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0 }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Lets ms of app time pass, giving the network time to answer between steps. */
fun passTime(ms: Long) {
    // Time passes in steps of at most 100 ms. For 250 ms the looper advances 100, 100 and then 50,
    // while left goes 250, 150, 50 and -50. Each step also sleeps 15 ms of real time so answers
    // can arrive between steps. A zero or negative ms does nothing.
    var left = ms
    while (left > 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
        Thread.sleep(15)
        left -= 100
    }
}

/** Lets app time pass until the condition holds: for answers that wait on timers as well as the network. */
fun passTimeUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    // Unlike awaitMain, each round advances looper time by 100 ms, so delayed posts fire. The
    // condition is checked before any time passes.
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out letting time pass" }
        passTime(100)
    }
}

/**
 * Robolectric resets every shadow provider after each test (listed in META-INF/services); this one
 * has the test leave nothing behind for the next: requests under way finish at the backend and
 * their answers are dropped, EventBus forgets the screens left open, and the app's and the
 * location stand-in's static state is cleared.
 */
class NothingLeftBehind : ShadowProvider {
    override fun reset(tracker: ClassTracker?) {
        // Waits up to 10 seconds of real time for running and queued calls to end, then cancels
        // any still left.
        val dispatcher = OkGo.getInstance().okHttpClient.dispatcher()
        val end = System.currentTimeMillis() + 10000
        while (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10)
        }
        dispatcher.cancelAll()
        // Drops answers already posted to OkGo's delivery handler, so they never reach the next
        // test's screens.
        OkGo.getInstance().delivery.removeCallbacksAndMessages(null)

        val bus = EventBus.getDefault()
        // EventBus offers no list of its subscribers, so the private typesBySubscriber map is read
        // by reflection. Its keys are copied to a list before unregistering, because unregister
        // changes that map.
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (subscribers.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
        bus.removeAllStickyEvents()

        // These statics outlive a single activity, so they are cleared here rather than by any
        // screen.
        App.userInfo = null
        App.appParam = null
        App.adcode = null
        App.mLocation = null
        App.aMapLocation = null
        // Clearing the device position and stopping both location helpers leaves no fix or
        // location updates running into the next test.
        AMapLocationClient.setDevicePosition(null)
        LocationHelper.stopLocation()
        SingleLocationHelper.stopLocation()
    }

    /**
     * Supplies no shadow packages or classes; only reset does any work.
     */
    override fun getProvidedPackageNames() = arrayOf<String>()

    override fun getShadows() = emptyList<Map.Entry<String, String>>()
}

/** A fresh backend and a device standing at HERE, with no user stored. */
fun freshWorld() {
    // Starts the backend and then resets it, so each test begins from the backend's initial data.
    TripBackend.start()
    TripBackend.reset()
    // The device position handed to AMapLocationClient is HERE in area HERE_AREA, the point the
    // tests lay their bikes out around.
    AMapLocationClient.setDevicePosition(AMapLocation("gps").apply {
        latitude = HERE_LAT
        longitude = HERE_LNG
        adCode = HERE_AREA
    })
    // Saving null removes any stored rider, so the app starts logged out unless a test stores a
    // rider afterwards.
    App.saveUserInfo(null)
    listTheResumedActivityAsTopTask()
}

/** Android lists the app's task with the resumed activity on top; Robolectric lists no task unless told. */
private fun listTheResumedActivityAsTopTask() {
    val app = RuntimeEnvironment.getApplication()
    app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // Each resume replaces the task list with a single task topped by the resumed
            // activity, so a top-task check sees the screen in front.
            val task = ActivityManager.RunningTaskInfo().apply { topActivity = activity.componentName }
            shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(task))
        }
        override fun onActivityCreated(activity: Activity, state: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    })
}

/** A rider the backend knows, stored on the phone as after a login. */
fun loggedInRider(phone: String = "13800001111"): UserInfo {
    // The same object goes to the backend and to App.saveUserInfo, so backend changes show on the
    // returned rider, such as a balance paid down from 20.0 to 17.5. The token is "token-"
    // followed by the phone number.
    val user = UserInfo("uid-$phone", phone, 1, true, 20.0, 0.0, false, 0, "token-$phone", 0)
    TripBackend.users[phone] = user
    App.saveUserInfo(user)
    return user
}

/** A rider who has logged in but is neither certified nor allowed to ride; the phone keeps its own copy. */
fun uncertifiedRider(phone: String = "13800002222"): UserInfo {
    val user = UserInfo("uid-$phone", phone, 0, false, 0.0, 0.0, false, 0, "token-$phone", 0)
    TripBackend.users[phone] = user
    // A copy is stored on the phone, so later backend changes to this rider do not show in the
    // app's stored user.
    App.saveUserInfo(user.copy())
    return user
}

/** A 20-minute ride on bike 100001 the rider finished, started the given minutes ago 560 m north of HERE. */
fun finishedTrip(orderno: String, uid: String, startedMinutesAgo: Long, paid: Boolean) = RideOrder(orderno, uid, "100001", HERE_AREA).apply {
    // start lies startedMinutesAgo before now and end 20 minutes after it, so a trip started 30
    // minutes ago ended 10 minutes ago. The built order is also added to the backend's orders.
    start = System.currentTimeMillis() - startedMinutesAgo * 60000
    end = start + 20 * 60000
    orderstatus = 2
    // The track holds map coordinates, while slat/slng and elat/elng hold the same two points
    // converted to WGS-84 by gcj02ToWgs84.
    track.addAll(listOf(OrderTrack(HERE_LNG, HERE_LAT), OrderTrack(HERE_LNG, HERE_LAT + 0.005)))
    GpsCoordinateConverter.gcj02ToWgs84(HERE_LAT, HERE_LNG).let { slat = it.latitude; slng = it.longitude }
    GpsCoordinateConverter.gcj02ToWgs84(HERE_LAT + 0.005, HERE_LNG).let { elat = it.latitude; elng = it.longitude }
    // charge prices the 20 minutes with standardParams. The trip tests expect a start price of 1.5
    // and a time fee of 1.0, for 2.5 in all.
    charge(this, standardParams)
    amount = costprice
    paystatus = if (paid) 1 else 0
}.also { orders.add(it) }

/** A small picture in the app's cache, as the gallery would hand it over. */
fun photo(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name)
    .also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }

/** Picks the rows at these positions of a report screen's type grid. */
fun tapRows(list: RecyclerView, vararg positions: Int) = positions.forEach {
    shadowOf(Looper.getMainLooper()).idle() // laid out again after the last tap
    // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
    // then fails the test.
    list.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
}

/** Lets app time pass until the activity starts another one. */
fun awaitStarted(from: Activity, timeoutMs: Long = 10000) {
    val end = System.currentTimeMillis() + timeoutMs
    // peek leaves the started intent in place, for follow or grantAskedPermissions to take.
    while (shadowOf(from).peekNextStartedActivity() == null) {
        check(System.currentTimeMillis() < end) { "${from.javaClass.simpleName} started nothing" }
        passTime(100)
    }
}

/** Starts the activity the given one started last, as Android would. */
fun <T : Activity> follow(from: Activity, expected: Class<T>): T {
    // nextStartedActivity removes the intent from the queue, so each started screen can be
    // followed only once.
    val intent: Intent = shadowOf(from).nextStartedActivity
    check(intent.component?.className == expected.name) { "started $intent, not ${expected.name}" }
    // setup takes the new screen through create, start and resume.
    return Robolectric.buildActivity(expected, intent).setup().get()
}

/** Answers AndPermission's request the way a person would, granting (or refusing) each permission. */
fun grantAskedPermissions(from: Activity, grant: Boolean = true) {
    awaitStarted(from)
    val intent = shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val bridgeClass = Class.forName(intent.component!!.className) as Class<Activity>
    val bridge = Robolectric.buildActivity(bridgeClass, intent).setup().get()
    // lastRequestedPermission holds the permissions and request code that the bridge asked the
    // platform for.
    val asked = shadowOf(bridge).lastRequestedPermission
    shadowOf(bridge).nextStartedActivity // Android's own permission dialog, answered here
    if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
    // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, with one result per
    // requested permission.
    val results = IntArray(asked.requestedPermissions.size) { if (grant) 0 else -1 }
    bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results)
    // Half a second of app time lets the bridge report back to the screen that asked.
    passTime(500)
}

/** Launches the app at its launcher, agrees, grants the permissions and follows it to the map. */
fun startApp(onScreen: (Activity) -> Unit = {}): MainActivity {
    val splashController = Robolectric.buildActivity(SplashActivity::class.java).setup()
    val splash = splashController.get()
    // onScreen sees the splash here and MainActivity at the end, so a caller can act on both
    // screens.
    onScreen(splash)
    // The agreement dialog shows only until it is agreed. Once the agreement is stored, no showing
    // dialog is found and nothing is clicked.
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<android.view.View>(R.id.view_useragrementdialog_agree_btn)?.performClick()
    if (splash.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        grantAskedPermissions(splash) // asked only until granted
    }
    awaitStarted(splash)
    val main = follow(splash, MainActivity::class.java)
    if (splash.isFinishing) splashController.pause().stop().destroy() // as Android ends a finished screen
    // Three seconds of app time give MainActivity's start-up requests and timers a chance to
    // answer before the test goes on.
    passTime(3000)
    onScreen(main)
    return main
}

/** Writes what the activity shows to target/screens/<name>.png. */
fun shot(activity: Activity) {
    shadowOf(Looper.getMainLooper()).idle()
    val root = activity.window.decorView
    // coerceAtLeast(1) keeps createBitmap from getting a zero width or height when the window was
    // never laid out.
    val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bmp))
    val dir = File("target/screens").apply { mkdirs() }
    // The file is named after the activity's class, so a second shot of the same screen replaces
    // the first.
    FileOutputStream(File(dir, activity.javaClass.simpleName + ".png")).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("Reached ${activity.javaClass.simpleName}: target/screens/${activity.javaClass.simpleName}.png")
}
