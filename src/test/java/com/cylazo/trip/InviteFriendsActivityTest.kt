/*
 * Runs the invite flow from the map screen. It opens the invite screen from the map, shares to
 * WeChat Moments and checks what was handed to the share kit. It then opens the explanation page
 * in the in-app web view. The link shared is built from the app parameters' share URL plus the
 * rider's uid, token and account.
 */
package com.cylazo.trip

import android.view.View
import app.config.ApiEndpoints
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.moments.WechatMoments
import com.cylazo.trip.activity.InviteFriendsActivity
import com.cylazo.trip.activity.MwebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InviteFriendsActivityTest {
    @Test
    fun sharesTheInvitationFromTheMapAndOpensItsExplanation() {
        freshWorld()
        val user = loggedInRider()
        val main = startApp()
        main.findViewById<View>(R.id.tv_invite_friends).performClick()
        val invite = follow(main, InviteFriendsActivity::class.java)
        invite.findViewById<View>(R.id.tv_wechat_moment).performClick()
        val param = App.appParam!!
        // The query string is uid, token and account in that order. The assertion compares the
        // whole string, so the order matters.
        val link = param.shareurl + "?uid=${user.uid}&token=${user.token}&account=${user.account}"
        val shared = OnekeyShare.shared.last()
        // The same link goes into both url and titleUrl, and the title and text come from the app
        // parameters.
        assertEquals(listOf(WechatMoments.NAME, param.sharetitle, param.sharedesc, link, link),
            listOf(shared["platform"], shared["title"], shared["text"], shared["url"], shared["titleUrl"]))
        invite.findViewById<View>(R.id.tv_right).performClick()
        // The button at the right of the title bar opens the web view on the explanation URL.
        assertEquals(ApiEndpoints.explainUrl, follow(invite, MwebViewActivity::class.java).intent.getStringExtra("url"))
    }
}
