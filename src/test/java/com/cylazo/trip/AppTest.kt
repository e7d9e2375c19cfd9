/*
 * Checks that Robolectric starts App as the application object and that saveUserInfo writes
 * through to UserCache. It also checks that an upgrade found by Beta reaches EventBus as a sticky
 * TypeHolder.
 */
package com.cylazo.trip

import app.config.ApiEndpoints
import app.events.TypeHolder
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.utils.UserCache
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startsAsTheApplicationAndKeepsTheSavedUser() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, App.instance)
        // The arguments are positional UserInfo fields; only equality with what is read back
        // matters here.
        val user = UserInfo("u1", "13800001111", 1, true, 2.5, 0.0, false, 0, "tok", 0)
        App.saveUserInfo(user)
        assertEquals(user, UserCache.getObject(app, ApiEndpoints.userInfoKey))
        // Saving null removes the cached entry rather than storing a null user.
        App.saveUserInfo(null)
        assertNull(UserCache.getObject(app, ApiEndpoints.userInfoKey))
    }

    @Test
    fun anUpgradeFoundIsPostedStickyForTheMap() {
        // Clearing the sticky events first stops a TypeHolder left by another test from satisfying
        // the assertion.
        EventBus.getDefault().removeAllStickyEvents()
        Beta.upgradeListener.onUpgrade(0, UpgradeInfo(null), false, false)
        // Type 1 is the value the listener posts when an upgrade is found.
        assertEquals(1, EventBus.getDefault().getStickyEvent(TypeHolder::class.java)?.type)
    }
}
