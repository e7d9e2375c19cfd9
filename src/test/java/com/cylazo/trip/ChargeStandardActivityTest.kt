/*
 * Checks the fee screen when it is opened with no extras. After the area list loads, picking the
 * second district in the picker dialog fetches that district's parameters. Its time, distance and
 * outside-area fees are then shown, formatted from those numbers.
 */
package com.cylazo.trip

import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import app.config.ApiEndpoints
import backend.Region
import backend.TripBackend
import backend.definedAreas
import backend.regions
import backend.standardParams
import com.cylazo.trip.activity.ChargeStandardActivity
import com.cylazo.trip.model.DefinedAreaByVidBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ChargeStandardActivityTest {
    @Test
    fun theChosenDistrictsTimeAndDistanceFeesAreShown() {
        freshWorld()
        loggedInRider()
        regions.add(Region(HERE_AREA, "浙江省", "杭州市", "西湖区"))
        // The second region is the one the picker is later set to, through index 1.
        regions.add(Region("330102", "浙江省", "杭州市", "上城区"))
        // These values are traced below: freetime 3 → "3分钟以内", startmin 10 with startmile 2.0 →
        // "起步价(10分钟2.0公里以内)", everyprice 1 per everymin 10 → "1元/10分钟", and everymileprice 0.5 per
        // everymile 1.0 → "0.5元/1.0公里".
        TripBackend.areaParams["330102"] = standardParams.copy(charge_type = 2, freetime = 3, startmin = "10", startmile = 2.0,
            startprice = "2", everyprice = "1", everymin = "10", everymile = 1.0, everymileprice = 0.5)
        // The 30.0 here is shown as the outside-area fee "30.0元".
        definedAreas["330102"] = DefinedAreaByVidBean("D1", "", "上城运营区", "330102", "上城区", 8.0, 30.0, "", 2)
        // Opened from the ride's end screen with no extras.
        val screen = Robolectric.buildActivity(ChargeStandardActivity::class.java).setup().get()
        // The picker can be filled only after the area list request has gone out, and the extra
        // 300 ms lets its reply land.
        awaitMain { TripBackend.calls.any { it.path == ApiEndpoints.areasListPath } }
        passTime(300)

        screen.findViewById<TextView>(R.id.chargestandarda_choosearea_tv).performClick()
        // The dialog's content holds a row of buttons (child 0) and a row of pickers (child 1).
        // The third picker is set to 1, and the third button confirms the choice.
        val picker = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        ((picker.getChildAt(1) as ViewGroup).getChildAt(2) as NumberPicker).value = 1
        (picker.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
        assertEquals("浙江省/杭州市/上城区", text(R.id.chargestandarda_choosearea_tv))
        // The fees arrive asynchronously after the pick, so the test waits for both texts before
        // it reads any of them.
        awaitMain { text(R.id.chargestandarda_outwardfee_tv) == "30.0元" && text(R.id.chargestandarda_startprice_tv) == "2元" }
        assertEquals("330102", TripBackend.lastCall(ApiEndpoints.appParmPath).param("areaid"))
        assertEquals("3分钟以内", text(R.id.chargestandarda_freetime_tv))
        assertEquals("起步价(10分钟2.0公里以内)", text(R.id.chargestandarda_startpricetime_tv))
        assertEquals("1元/10分钟", text(R.id.chargestandarda_overtimeprice_tv))
        assertEquals("0.5元/1.0公里", text(R.id.chargestandarda_overdistanceprice_tv))
        assertEquals("无法还车", text(R.id.chargestandarda_trafficfare_tv))
    }
}
