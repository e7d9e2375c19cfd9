/*
 * Checks the place search round trip. Tapping the title asks SearchActivity for a result with
 * request code 1011. A text query with no match lists nothing and keeps the search open. A query
 * typed as latitude,longitude yields a row whose tap hands a result back, which MainActivity uses
 * to recentre the map on those coordinates.
 */
package com.cylazo.trip

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.cylazo.trip.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Test
    fun aPlaceFoundCentresTheMapAndNoResultShowsNone() {
        freshWorld()
        val main = startApp()
        main.findViewById<View>(R.id.tv_title).performClick()
        val asked = shadowOf(main).peekNextStartedActivityForResult()
        assertEquals(1011, asked.requestCode)
        val search = follow(main, SearchActivity::class.java)
        val query = search.findViewById<EditText>(R.id.edit_query)
        val list = search.findViewById<RecyclerView>(R.id.rec_search_result)
        query.setText("西湖")
        // Each query is answered after some app time, so 200 ms pass before the list is read.
        passTime(200)
        assertEquals(0, list.adapter!!.itemCount)
        assertFalse(search.isFinishing)
        query.setText("30.2800,120.1600")
        passTime(200)
        list.getChildAt(0).performClick()
        // The search screen's result is delivered to MainActivity by hand, paired with the intent
        // of the original request.
        shadowOf(main).receiveResult(asked.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        passTime(200)
        val centre = main.findViewById<MapView>(R.id.map).map.cameraPosition.target
        assertEquals(30.28 to 120.16, centre.latitude to centre.longitude)
    }
}
