/*
 * Runs TripApi requests and raw OkGo posts against TripBackend, whose recorded calls, users and
 * sent codes the tests read, to check what JsonCallback does around a response. Each test starts
 * and resets the backend, clears App.userInfo and builds a plain Activity on which the callback
 * can show toasts and dialogs. Requests finish asynchronously, so every test waits with awaitMain
 * for a flag set in onSuccess or onFinish2 before asserting. The cases are the headers and
 * parameters sent, a server error message, an expired session posting a MessageHolder on EventBus,
 * a refused connection, tag cancellation and the loading dialog.
 */
package com.cylazo.trip

import android.app.Activity
import app.events.MessageHolder
import app.request2.TripApi
import backend.TripBackend
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.utils.JsonCallback
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // reset follows start so that users, calls and codes left by an earlier test are not seen
        // by this one.
        TripBackend.start()
        TripBackend.reset()
        App.userInfo = null
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The user is registered twice: with the backend, keyed by account, and as App.userInfo. The
     * client can then send the token and uid, and the server can match them.
     */
    private fun loggedIn(): UserInfo {
        val user = UserInfo("u1", "13800001111", 0, false, 0.0, 0.0, false, 0, "tok-1", 0)
        TripBackend.users[user.account] = user
        App.userInfo = user
        return user
    }

    @Test
    fun aCallCarriesVersionAndTheUserAndGetsTheParsedResult() {
        loggedIn()
        var result: HttpResult<UserInfo>? = null
        TripApi().fetchUserInfo(activity, object : JsonCallback<HttpResult<UserInfo>>(activity) {
            override fun onSuccess(response: Response<HttpResult<UserInfo>>?) {
                // super.onSuccess is kept so that JsonCallback's own handling still runs before
                // the body is captured.
                super.onSuccess(response)
                result = response?.body()
            }
        })
        awaitMain { result != null }
        assertEquals(0, result!!.code)
        assertEquals("13800001111", result!!.data.account)
        // The request recorded for this path shows what the client attached: the version header
        // 1.1, the user's token and the uid as a form parameter.
        val call = TripBackend.lastCall("app/MenberUser/UserInfo")
        assertEquals("1.1", call.headers["version"])
        assertEquals("tok-1", call.headers["token"])
        assertEquals("u1", call.param("uid"))
    }

    @Test
    fun serverFailureShowsItsMessageAndAnExpiredSessionClearsTheUser() {
        var finished = false
        // The backend refuses the code 0000, and JsonCallback shows the server's message as a
        // toast. Only onFinish2 is overridden because no success is expected.
        TripApi().loginWithLocation(activity, "13800002222", "0000", 30.0, 120.0, "", "", "",
            object : JsonCallback<HttpResult<UserInfo>>(activity) {
                override fun onFinish2() {
                    finished = true
                }
            })
        awaitMain { finished }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())

        val expired = mutableListOf<MessageHolder>()
        // An anonymous object with an @Subscribe method collects every MessageHolder posted on the
        // default EventBus. It is unregistered once the request has finished.
        val subscriber = object {
            @Subscribe
            fun on(event: MessageHolder) {
                expired.add(event)
            }
        }
        EventBus.getDefault().register(subscriber)
        // The backend does not know this token, so it reports the session as expired.
        App.userInfo = UserInfo("gone", "13800003333", 0, false, 0.0, 0.0, false, 0, "unknown", 0)
        finished = false
        TripApi().fetchUserInfo(activity, object : JsonCallback<HttpResult<UserInfo>>(activity) {
            override fun onFinish2() {
                finished = true
            }
        })
        awaitMain { finished }
        EventBus.getDefault().unregister(subscriber)
        assertEquals(listOf("登录已过期，请重新登录"), expired.map { it.message })
        // Besides posting the event, the expired session clears App.userInfo.
        assertNull(App.userInfo)
    }

    @Test
    fun aRefusedConnectionShowsTheNetworkToast() {
        var finished = 0
        // Nothing listens on port 1, so the post fails without any response and JsonCallback shows
        // its network toast.
        OkGo.post<HttpResult<Any>>("https://api.bikeshare.example:1/x").execute(object : JsonCallback<HttpResult<Any>>(activity) {
            override fun onFinish2() {
                finished++
            }
        })
        awaitMain { finished == 1 }
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast())
        // A callback given the type to parse into shows it too.
        OkGo.post<HttpResult<Any>>("https://api.bikeshare.example:1/x").execute(object : JsonCallback<HttpResult<Any>>(activity, HttpResult::class.java) {
            override fun onFinish2() {
                finished++
            }
        })
        awaitMain { finished == 2 }
        // Two toasts for two failed requests show that the constructor taking a type also shows
        // the network toast exactly once.
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun cancellingTheTagDropsItsCallbacks() {
        var reported = false
        // Both hooks set the same flag, so any delivery at all after the cancel fails the test.
        val callback = object : JsonCallback<HttpResult<Any>>(activity) {
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                reported = true
            }

            override fun onFinish2() {
                reported = true
            }
        }
        TripApi().sendSmsCode("tag-1", "13800004444", 4, callback)
        // The request is tagged with "tag-1" instead of the activity, so cancelTag reaches it
        // alone.
        OkGo.getInstance().cancelTag("tag-1")
        // The sleep gives a reply time to arrive. awaitMain { true } then lets the main thread run
        // anything posted, so a callback that slipped past the cancel would already have fired.
        Thread.sleep(500)
        awaitMain { true }
        assertFalse(reported)
    }

    @Test
    fun theLoadingDialogShowsWhileTheRequestRuns() {
        var finished = false
        // The true argument asks JsonCallback for a loading dialog. onSuccess checks that the
        // dialog is still showing while the response is handled, and after onFinish2 it must be
        // dismissed.
        TripApi().sendSmsCode(activity, "13800005555", 4, object : JsonCallback<HttpResult<Any>>(activity, true) {
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                super.onSuccess(response)
                assertTrue(ShadowDialog.getLatestDialog().isShowing)
            }

            override fun onFinish2() {
                super.onFinish2()
                finished = true
            }
        })
        awaitMain { finished }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The backend holds a six-character code for the number, which shows the request reached
        // it.
        assertEquals(6, TripBackend.sentCode("13800005555")?.length)
    }
}
