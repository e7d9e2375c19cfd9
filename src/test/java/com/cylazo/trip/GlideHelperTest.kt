/*
 * Loads a bitmap into an ImageView through the app's request builder chain and checks the result.
 * The builder gets a 10×10 size override and a centre crop, and the drawable that lands in the
 * view must have that size.
 */
package com.cylazo.trip

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.cylazo.trip.utils.GlideHelper
import com.cylazo.trip.utils.GlideRequestBuilder
import com.cylazo.trip.utils.PresetRequestOptions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The copies of Glide's generated API: GlideHelper → GlideRequests → GlideRequestBuilder with PresetRequestOptions. */
@RunWith(RobolectricTestRunner::class)
class GlideHelperTest {
    @Test
    fun loadsAnImageIntoAViewThroughTheAppsBuilderWithTheOptionsSet() {
        val app = RuntimeEnvironment.getApplication()
        val view = ImageView(app)
        // The source image is 40×20, so a 10×10 drawable can only come from the override, not from
        // the bitmap's own size.
        val image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        @Suppress("UNCHECKED_CAST")
        val request = GlideHelper.withContext(app).load(image) as GlideRequestBuilder<Drawable>
        request.apply(PresetRequestOptions.ofOverrideSize(10, 10)).centerCrop().into(view)
        // Glide finishes asynchronously, so the test waits until the view has a drawable before
        // measuring it.
        awaitMain { view.drawable != null }
        assertEquals(listOf(10, 10), listOf(view.drawable.intrinsicWidth, view.drawable.intrinsicHeight))
    }
}
